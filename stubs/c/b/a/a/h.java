// Stand-in for the billing library's purchases-response listener (shrunk name), which can't be had here.
package c.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void a(g_2 billingResult, List<Purchase> purchases);
}
