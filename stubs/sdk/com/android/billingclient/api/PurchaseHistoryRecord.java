// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The stand-in store has no history, so it never creates one. */
public final class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {}

    public List<String> getProducts() {
        return new ArrayList<>();
    }

    public String getPurchaseToken() {
        return "";
    }
}
