// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill): every interstitial request fails with NO_FILL and
// isReady() stays false, unless a test has called setFill(true).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad. load() answers on the main thread after it returns (the app sets its listener
 * just after calling load()), to the listener set by then: onInterstitialFailed(NO_FILL), or, when
 * a test has called setFill(true) beforehand, onInterstitialLoaded and isReady() becomes true.
 * show() then reports onInterstitialShown followed by onInterstitialDismissed, posted the same way,
 * and the ad is no longer ready from the moment show() is called. After destroy() nothing is
 * delivered and the ad is never ready.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialShown(MoPubInterstitial interstitial);
    }

    private static volatile boolean fill;

    /**
     * For tests only; nothing in the app calls it. Whether interstitial requests made by later
     * load() calls are filled. Defaults to false (no fill), and stays set until changed.
     */
    public static void setFill(boolean fill) {
        MoPubInterstitial.fill = fill;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    /** Requests an ad; whether it fills is decided now, the answer arrives later on the main thread. */
    public void load() {
        if (destroyed) {
            return;
        }
        final boolean filled = fill;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = filled;
                InterstitialAdListener listener = interstitialAdListener;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * Shows the loaded ad, which the user then dismisses: onInterstitialShown, then
     * onInterstitialDismissed, on the main thread after this returns. Returns false, and reports
     * nothing, when no ad is ready.
     */
    public boolean show() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = interstitialAdListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener = interstitialAdListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    /** Drops the listener and any answer still pending; no callback follows. */
    public void destroy() {
        destroyed = true;
        ready = false;
        interstitialAdListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
