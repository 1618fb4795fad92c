// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The stand-in store owns nothing, so it never creates one. */
public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;

        private PurchaseState() {}
    }

    private Purchase() {}

    public List<String> getProducts() {
        return new ArrayList<>();
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    public String getPurchaseToken() {
        return "";
    }

    public int getPurchaseState() {
        return PurchaseState.UNSPECIFIED_STATE;
    }

    public boolean isAcknowledged() {
        return false;
    }
}
