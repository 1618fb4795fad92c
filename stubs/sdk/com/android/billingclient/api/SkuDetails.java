// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store with no products, see README.
package com.android.billingclient.api;

/** The stand-in store knows no products, so it never creates one. */
public final class SkuDetails {
    private SkuDetails() {}

    public String getSku() {
        return "";
    }

    public String getPrice() {
        return "";
    }
}
