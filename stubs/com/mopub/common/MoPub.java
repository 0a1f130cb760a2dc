// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill): initialisation completes, ad requests fail with NO_FILL.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry point: initialisation and the activity lifecycle hooks. */
public class MoPub {

    private MoPub() {
    }

    /**
     * Always completes: the listener's onInitializationFinished is posted to the main thread, so it
     * runs after this call has returned.
     */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
            final SdkInitializationListener sdkInitializationListener) {
        if (sdkInitializationListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitializationListener.onInitializationFinished();
            }
        });
    }

    // Lifecycle hooks: with no ad ever showing there is nothing to pause, resume or release.

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
