// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store with no products, see README.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
