package renviza.kme.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.tuning.PitchTracker;
import com.kme.baglamatuner.R;
import app.tuning.TuningInstrument;
import c.b.a.a.c_2;
import com.mopub.mobileads.MoPubInterstitial;

import org.puredata.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the Android host's part for MainActivity under Robolectric, and no more. */
public final class AppHost {

    private AppHost() {
    }

    /** Grants the microphone, answers the PdService binding and gives MediaPlayer its media info. */
    public static void prepare() {
        // class statics outlive a test under Robolectric: start each run as a fresh process would
        MainActivity.tuneData = new TuningInstrument();
        MainActivity.currentMode = 0;
        PitchTracker.midiPitch = 0;
        c_2.holdPurchase(false);
        MoPubInterstitial.setFill(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PdService service = Robolectric.setupService(PdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PdService.class),
                service.onBind(new Intent(app, PdService.class)));
        // each sample lasts 400 ms; a second, asynchronous prepare (a device refuses it once the
        // player is prepared) never completes, so it can't undo start() as it would here otherwise
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, -1));
    }

    /** Creates, starts, resumes and shows MainActivity, then waits for the Pd service to be bound. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPd();
        return controller;
    }

    /**
     * bindPdService binds from a thread of its own: waits until every such thread has called
     * bindService, then lets the connections reach the app, so that none arrives in a later test.
     */
    public static void awaitPd() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity start() {
        prepare();
        return launch().get();
    }

    /** The resource id of the screen's background image. */
    public static int background(MainActivity app) {
        return shadowOf(app.findViewById(R.id.relativelayoutID).getBackground()).getCreatedFromResId();
    }

    /** The picker's chosen row: the middle one of the three it shows. */
    public static String middleRow(ListView picker) {
        return String.valueOf(picker.getAdapter().getItem(picker.getFirstVisiblePosition() + 1));
    }
}
