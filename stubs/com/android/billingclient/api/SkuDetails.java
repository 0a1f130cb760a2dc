// Stand-in for the store billing library's SkuDetails, which can't be had here.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** Formatted price. */
    public String b() {
        return price;
    }

    /** Product id. */
    public String c() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}
