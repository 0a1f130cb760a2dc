// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill).
package com.mopub.common;

/** Told once MoPub.initializeSdk has finished, on the main thread. */
public interface SdkInitializationListener {

    void onInitializationFinished();
}
