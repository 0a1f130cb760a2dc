// Stand-in for the billing library's purchase-flow params (shrunk name), which can't be had here.
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

public class f_2 {
    final SkuDetails sku;

    private f_2(SkuDetails sku) {
        this.sku = sku;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private SkuDetails sku;

        a() {
        }

        public a b(SkuDetails sku) {
            this.sku = sku;
            return this;
        }

        public f_2 a() {
            return new f_2(sku);
        }
    }
}
