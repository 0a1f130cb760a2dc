// Stands in for AndroidX (core's ActivityCompat, shrunk name), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.g.d;

import android.app.Activity;

public final class a_2 {

    private a_2() {
    }

    /** Asks for permissions. */
    public static void j(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Whether to show the rationale for a permission. */
    public static boolean k(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
