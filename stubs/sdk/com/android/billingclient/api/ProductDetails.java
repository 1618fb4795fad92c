// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

/** The app only declares a list of these; the stand-in never creates one. */
public final class ProductDetails {
    private ProductDetails() {}
}
