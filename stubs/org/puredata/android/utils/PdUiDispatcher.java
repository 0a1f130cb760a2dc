// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls.
package org.puredata.android.utils;

import android.os.Handler;
import android.os.Looper;

import org.puredata.core.utils.PdDispatcher;

/** A PdDispatcher whose listeners hear their messages on the main thread. */
public class PdUiDispatcher extends PdDispatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void receiveBang(String source) {
        if (onMainThread()) {
            super.receiveBang(source);
        } else {
            handler.post(() -> super.receiveBang(source));
        }
    }

    @Override
    public void receiveFloat(String source, float x) {
        if (onMainThread()) {
            super.receiveFloat(source, x);
        } else {
            handler.post(() -> super.receiveFloat(source, x));
        }
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
