// Stand-in for the in-app review library's review manager (shrunk name), which can't be had here.
// The request succeeds with a ReviewInfo and the launch completes, with no UI.
package c.c.b.b.a.e;

import android.app.Activity;

import c.c.b.b.a.g.e_2;

import com.google.android.play.core.review.ReviewInfo;

public class b_2 {
    b_2() {
    }

    /** Requests the review flow. */
    public e_2<ReviewInfo> b() {
        return new e_2<>(new ReviewInfo());
    }

    /** Launches the review flow. */
    public e_2<Void> a(Activity activity, ReviewInfo info) {
        return new e_2<>(null);
    }
}
