// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill): every banner request fails with NO_FILL.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view, declared in activity_main as com.mopub.mobileads.MoPubView. It stays empty: loadAd
 * posts onBannerFailed(NO_FILL) to the main thread, delivered to the listener set by then. After
 * destroy() nothing is delivered and further loads are ignored.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {

        void onBannerClicked(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerLoaded(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private boolean autorefreshEnabled = true;
    private boolean destroyed;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    /** Requests a banner; the answer (NO_FILL) arrives on the main thread after this returns. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = bannerAdListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /** Only recorded: with nothing to serve there is no refresh to schedule. */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    /** Drops the listener and any answer still pending; no callback follows. */
    public void destroy() {
        destroyed = true;
        bannerAdListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
