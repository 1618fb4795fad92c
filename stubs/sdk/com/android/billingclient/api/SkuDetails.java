// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

/** A product the stand-in store knows: its id and the sample price. */
public final class SkuDetails {
    /** The stand-in's one plain sample price, the same for every product. */
    static final String SAMPLE_PRICE = "$0.99";

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return SAMPLE_PRICE;
    }
}
