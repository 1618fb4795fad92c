// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            // The token is dropped, unlike Play Billing, which sends it with the acknowledgement.
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
