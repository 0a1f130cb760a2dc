// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls: a plain device with one microphone at 44100 Hz.
package org.puredata.android.io;

import android.content.Context;

public final class AudioParameters {

    private AudioParameters() {
    }

    /** Looks at the device; there is nothing to look at here. */
    public static void init(Context context) {
    }

    /** Input channels the device offers. */
    public static int suggestInputChannels() {
        return 1;
    }

    /** Sample rate the device prefers, in Hz. */
    public static int suggestSampleRate() {
        return 44100;
    }
}
