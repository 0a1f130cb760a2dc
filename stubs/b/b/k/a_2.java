// Stands in for AndroidX (appcompat's ActionBar, shrunk name), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.b.k;

import android.app.ActionBar;

public class a_2 {

    private final ActionBar bar;

    public a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the bar's subtitle. */
    public void s(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
