// Stand-in for the store's billing client (shrunk name), which can't be had here.
// It answers as the store would for a user who has not paid, unless a test calls holdPurchase(true).
package c.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {
    static final String PRICE = "$2.99";
    static final String TOKEN = "stand-in-purchase-token";

    // Store state outlives any one client, so it is static.
    private static boolean held;
    private static boolean acknowledged;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final i purchasesUpdated;
    private boolean connected;

    private c_2(i purchasesUpdated) {
        this.purchasesUpdated = purchasesUpdated;
    }

    /** For tests only (nothing in the app calls it): makes the store hold, or no longer hold, a purchase; always unacknowledged. */
    public static void holdPurchase(boolean hold) {
        held = hold;
        acknowledged = false;
    }

    public static a_2 d(Context context) {
        return new a_2();
    }

    /** Connects; the state listener hears OK on the main thread. */
    public void g(e_2 listener) {
        connected = true;
        handler.post(() -> listener.a(new g_2(0)));
    }

    /** Ends the connection. */
    public void b() {
        connected = false;
    }

    /** Queries purchases of the given type. */
    public void e(String type, h listener) {
        g_2 result = new g_2(connected ? 0 : -1);
        List<Purchase> list = connected && held ? purchases() : new ArrayList<>();
        handler.post(() -> listener.a(result, list));
    }

    /** Queries product details: one per queried product id, all at the stand-in's price. */
    public void f(j params, k listener) {
        g_2 result = new g_2(connected ? 0 : -1);
        List<SkuDetails> list = new ArrayList<>();
        if (connected) {
            for (String id : params.skus) {
                list.add(new SkuDetails(id, PRICE));
            }
        }
        handler.post(() -> listener.a(result, list));
    }

    /** Launches a purchase: cancelled by the user, unless a test made the store hold a purchase. */
    public g_2 c(Activity activity, f_2 params) {
        if (!connected) {
            return new g_2(-1);
        }
        g_2 result = new g_2(held ? 0 : 1);
        List<Purchase> list = held ? purchases() : null;
        handler.post(() -> purchasesUpdated.a(result, list));
        return new g_2(0);
    }

    /** Acknowledges a purchase: OK for the held purchase's token, else ITEM_NOT_OWNED. */
    public void a(c.b.a.a.a_2 params, b_2 listener) {
        int code;
        if (!connected) {
            code = -1;
        } else if (held && TOKEN.equals(params.token)) {
            acknowledged = true;
            code = 0;
        } else {
            code = 8;
        }
        g_2 result = new g_2(code);
        handler.post(() -> listener.a(result));
    }

    private static List<Purchase> purchases() {
        return Collections.singletonList(new Purchase(TOKEN, 1, acknowledged));
    }

    public static class a_2 {
        private i listener;

        a_2() {
        }

        public a_2 c(i listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public a_2 b() {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
