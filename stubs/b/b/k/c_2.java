// Stands in for AndroidX (appcompat's AppCompatActivity, shrunk name), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.b.k;

import android.app.ActionBar;
import android.app.Activity;

public class c_2 extends Activity {

    /** The action bar, wrapped; null when there is none. */
    public a_2 B() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
