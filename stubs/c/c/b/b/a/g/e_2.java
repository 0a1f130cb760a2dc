// Stand-in for the in-app review library's task (shrunk name), which can't be had here.
// It is complete when made; each listener is called on the main thread after the call that added it returns.
package c.c.b.b.a.g;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception failure;

    public e_2(T result) {
        this(result, null);
    }

    public e_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** Whether it succeeded. */
    public boolean h() {
        return failure == null;
    }

    /** The result. */
    public T f() {
        return result;
    }

    /** Adds an on-complete listener. */
    public e_2<T> a(a_2<T> listener) {
        handler.post(() -> listener.a(this));
        return this;
    }

    /** Adds an on-failure listener. */
    public e_2<T> b(b_2 listener) {
        if (failure != null) {
            handler.post(() -> listener.b(failure));
        }
        return this;
    }
}
