// Stand-in for the InMobi ad SDK (under its shrunk names), which can't be had here: only the
// members the app calls. This network has no ads to serve (no fill).
package c.e.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** SDK entry point. */
public class a_2 {

    /** Told how initialisation ended: null when it succeeded, otherwise the Error that stopped it. */
    public interface InitListener {

        void onInitialized(Error error);
    }

    private a_2() {
    }

    /**
     * Initialises the SDK for an account with the given consent object. Always succeeds: the
     * listener is given null, posted to the main thread so it runs after this call has returned.
     */
    public static void j(Context context, String accountId, JSONObject consent, final InitListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized(null);
            }
        });
    }
}
