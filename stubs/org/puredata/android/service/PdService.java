// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls. There is no audio device: audio "runs" once started.
package org.puredata.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/** The service that runs Pd's audio; bind to it and get it from its PdBinder. */
public class PdService extends Service {

    /** What onBind hands out: gives the service. */
    public class PdBinder extends Binder {

        public PdService getService() {
            return PdService.this;
        }
    }

    private final PdBinder binder = new PdBinder();
    private volatile boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sets up audio; a negative buffer size means the default. */
    public void initAudio(int sampleRate, int inChannels, int outChannels, float bufferMs)
            throws IOException {
        if (sampleRate <= 0 || inChannels < 0 || outChannels < 0) {
            throw new IOException("Unsupported audio parameters: " + sampleRate + " Hz, "
                    + inChannels + " in, " + outChannels + " out");
        }
    }

    /** Starts audio. */
    public void startAudio() {
        running = true;
    }

    /** Whether audio has been started. */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
