package app.tuning;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

/**
 * One-time preparation for the ad networks, before MainActivity.initAdConsent configures them:
 * the banner and interstitials render in a WebView, so its engine is loaded once up front. Later
 * calls (initAdConsent runs again whenever no ad is ready) do nothing.
 */
public class AdSetup {

    private static boolean prepared;

    public static synchronized void init(Context context) {
        if (prepared) {
            return;
        }
        prepared = true;
        Log.d("TUNER", "AdSetup: WebView " + WebSettings.getDefaultUserAgent(context));
    }
}
