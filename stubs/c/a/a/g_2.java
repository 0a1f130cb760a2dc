// Stand-in for the AdColony ad SDK (under its shrunk names), which can't be had here: only the
// members the app calls. This network has no ads to serve (no fill).
package c.a.a;

/** App options handed to b_2.n when AdColony is configured. */
public class g_2 {

    private boolean flag;

    /** Sets the option the app turns on at configuration (its consent-required setting); returns this. */
    public g_2 o(boolean value) {
        flag = value;
        return this;
    }
}
