// Stand-in for the billing library's product-details listener (shrunk name), which can't be had here.
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface k {
    void a(g_2 billingResult, List<SkuDetails> skuDetailsList);
}
