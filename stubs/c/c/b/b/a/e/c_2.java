// Stand-in for the in-app review library's manager factory (shrunk name), which can't be had here.
package c.c.b.b.a.e;

import android.content.Context;

public class c_2 {
    private c_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }
}
