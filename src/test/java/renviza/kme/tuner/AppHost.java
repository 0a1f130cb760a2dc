package renviza.kme.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PdService service = Robolectric.setupService(PdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PdService.class),
                service.onBind(new Intent(app, PdService.class)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** Creates, starts, resumes and shows MainActivity, then waits for the Pd service to be bound. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 500 && activity.pdDispatcher == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static MainActivity start() {
        prepare();
        return launch().get();
    }

    /** The picker's chosen row: the middle one of the three it shows. */
    public static String middleRow(ListView picker) {
        return String.valueOf(picker.getAdapter().getItem(picker.getFirstVisiblePosition() + 1));
    }
}
