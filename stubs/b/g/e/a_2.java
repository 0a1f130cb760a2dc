// Stands in for AndroidX (core's ContextCompat, shrunk name), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.g.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {

    private a_2() {
    }

    /** Permission check. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Colour. */
    public static int b(Context context, int id) {
        return context.getColor(id);
    }

    /** Drawable. */
    public static Drawable d(Context context, int id) {
        return context.getDrawable(id);
    }
}
