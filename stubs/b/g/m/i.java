// Stands in for AndroidX (core's MenuItemCompat, shrunk name), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.g.m;

import android.view.ActionProvider;
import android.view.MenuItem;

public final class i {

    private i() {
    }

    /** The item's action provider. */
    public static ActionProvider a(MenuItem item) {
        return item.getActionProvider();
    }
}
