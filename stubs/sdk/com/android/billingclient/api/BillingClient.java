// Stand-in for Play Billing 5.x (com.android.billingclient.api): a store that knows the products asked for and is never paid, see README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Connects; knows each product asked for, at the sample price; the user owns none; a billing flow is always cancelled. */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {}
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, which throws on build without a purchases listener or without
         * enablePendingPurchases, this stub accepts both and ignores the Context.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // The connection always succeeds here; Play Billing may instead report an error code or a
        // disconnect.
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /** One SkuDetails for each id asked for, at the sample price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final ArrayList<SkuDetails> details = new ArrayList<>();
        // Every id asked for gets a product here, where Play Billing returns only products set up
        // for the app.
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The product type in params is ignored; the answer is the same empty list either way.
        queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<Purchase>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener listener) {
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<PurchaseHistoryRecord>()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    /** The flow opens (OK); the user never pays, so the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            // No purchase screen opens; Play Billing would let the user pay.
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }
}
