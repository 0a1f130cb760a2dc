// Stand-in for the AdColony ad SDK (under its shrunk names), which can't be had here: only the
// members the app calls. This network has no ads to serve (no fill).
package c.a.a;

import android.app.Activity;

/** SDK entry point. */
public class b_2 {

    private b_2() {
    }

    /**
     * Configures the SDK for an app id and its ad zones. Always succeeds and, with no zones that
     * could ever fill, has nothing further to do or report.
     */
    public static void n(Activity activity, g_2 options, String appId, String[] zoneIds) {
    }
}
