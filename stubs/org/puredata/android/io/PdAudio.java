// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls. There is no audio device, so these do nothing.
package org.puredata.android.io;

import android.content.Context;

public final class PdAudio {

    private PdAudio() {
    }

    /** Starts the audio device. */
    public static void startAudio(Context context) {
    }

    /** Stops the audio device. */
    public static void stopAudio() {
    }

    /** Lets go of the audio device. */
    public static void release() {
    }
}
