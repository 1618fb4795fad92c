package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    public static String tag = "renrenix.com.wishes";

    public static String sku_free = "no_ads";   // sku for premium unlock
    public static String sku_wizs = "unlock_all";  // sku for unlocking all wizards
    public static String sku_cloud = "unlock_clouds";  // sku for unlocking all cloud themes
    public static String sku_gem5 = "gem_5";
    public static String sku_gem10 = "gem_10";
    public static String sku_gem50 = "gem_50";

    public SkuDetails freeSkuDetails;
    public SkuDetails wizsSkuDetails;
    public SkuDetails cloudSkuDetails;
    public SkuDetails gem5SkuDetails;
    public SkuDetails gem10SkuDetails;
    public SkuDetails gem50SkuDetails;

    public String price_free;
    public String price_wizs;
    public String price_cloud;
    public String price_gem5;
    public String price_gem10;
    public String price_gem50;

    SharedPreferences sp;

    private BillingClient billingClient;

    public static String sku_subs2 = "sub_month2";
    public static String sku_subs3 = "sub_year2";

    SkuDetails subs_details2;
    SkuDetails subs_details3;

    String price_subs2;
    String price_subs3;

    String text_to_speak;
    TextToSpeech ttobj;

    Activity activity;
    String W_PURCH;

    private void check_old_purchases(){
        if(!(billingClient == null)) {
            long last_check = sp.getLong("last_purchase_check", 0);
            // Re-query the purchase history only when at least 10,000,000 ms (about 2 h 47 min)
            // separate the stored check time from now. Math.abs makes a clock set backwards also
            // count as stale, and a missing key (0) always triggers the query.
            if (Math.abs(last_check - System.currentTimeMillis()) > 10000000) {
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        try {
                            // Any exception thrown while walking the history, including one from
                            // the list itself, is caught below, so one bad record stops the rest
                            // of the scan rather than crashing the activity.
                            for (PurchaseHistoryRecord purch : list) {

                                // One history record can carry several products, so each product
                                // is matched on its own against the known SKUs.
                                for (Object singlesku : purch.getProducts()) {

                                    if (singlesku.equals(sku_free)) { // Checking for PREMIUM

                                        String purchaseToken = purch.getPurchaseToken();
                                        // An empty token gives the remote check nothing to look
                                        // up, so that record is skipped.
                                        if (purchaseToken.length() > 0) {

                                            // The token goes to a different check depending on
                                            // whether ad-free is already active locally:
                                            // checkPToken when it is not, checkPToken3 when it is.
                                            if(!isAdFreeActive(activity)) { // If ad-free is not active locally
                                                new AsynkTasks.checkPToken(activity, purchaseToken, singlesku.toString()).execute();
                                            } else {
                                                new AsynkTasks.checkPToken3(activity, purchaseToken, singlesku.toString()).execute();
                                            }

                                        }

                                    } else if (singlesku.equals(sku_wizs)) { // Checking for UNLOCK ALL WIZARDS
                                        // The wizard unlock is verified remotely only while it is
                                        // still locked locally, so an already unlocked device
                                        // makes no network call.
                                        if (!areWizardUnlocked(activity)) {
                                            String purchaseToken = purch.getPurchaseToken();
                                            if (purchaseToken.length() > 0) {
                                                Log.d(W_PURCH, "Checking token on remote DB Wizs");
                                                // The extra argument names what checkPToken2 should
                                                // unlock for this SKU: "unlocked_wizs" here,
                                                // "unlocked_clouds" for the cloud themes.
                                                new AsynkTasks.checkPToken2(activity, purchaseToken, "unlocked_wizs", singlesku.toString()).execute();
                                            }
                                        }

                                    } else if (singlesku.equals(sku_cloud)) { // Checking for UNLOCK CLOUDS
                                        if (!areCloudsUnlocked(activity)) {
                                            String purchaseToken = purch.getPurchaseToken();
                                            if (purchaseToken.length() > 0) {
                                                Log.d(W_PURCH, "Checking token on remote DB Clouds");
                                                new AsynkTasks.checkPToken2(activity, purchaseToken, "unlocked_clouds", singlesku.toString()).execute();
                                            }
                                        }

                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    } // END CHECK OLD PURCHASES

    /**
     * Writing 0 under "trifule" clears the ad-free marker that removeAds sets to 1024.
     */
    public void activateAds(){
        try {
            sp.edit().putInt("trifule", 0).commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void removeAds(){
        try {
            // 1024 is the value this class writes under "trifule" to mark ads as removed. It is
            // committed before any view work, so the marker is saved even if a later step throws.
            sp.edit().putInt("trifule", 1024).commit();
            destroyAd();
            destroyAdFb();
            findViewById(R.id.button_premium).setVisibility(View.GONE);
            // The premium dialog is closed only when the stored current page is "overview3".
            if(sp.getString("curr_page","").equals("overview3")){
                hideDialog();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void check_pending_purchases(){
        if(!(billingClient == null)) {
            QueryPurchasesParams qparams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(qparams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                    // Each purchase is cast and checked inside its own try, so a bad entry is
                    // logged and the loop goes on to the next one.
                    for (Object obj : list) {
                        Purchase purch;
                        try {
                            Log.d(W_PURCH, "Checking pending purchases");
                            purch = (Purchase) obj;
                            for (String single_sku : purch.getProducts()) {
                                Log.d(W_PURCH, "Checking pending purchases");
                                // Every product in every owned in-app purchase is checked against
                                // the server, whatever its purchase state.
                                new AsynkTasks.CheckValidTokenNoAction(activity, purch.getPurchaseToken(), single_sku, purch).execute();
                            }
                        } catch (Exception e) {
                            Log.d(W_PURCH, "Error trying to parse purchase");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only PURCHASED items are consumed. Pending purchases are left alone until they complete.
     */
    public void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The grant check runs only after Play confirms the consume. A failed consume
                    // leaves the item owned, and it will show up again in the pending-item
                    // queries.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // The consume callback may arrive off the main thread, so the
                            // AsyncTasks are started from the UI thread.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (String single_sku : purchase.getProducts()) {
                                        new AsynkTasks.CheckValidToken(activity, purchase.getPurchaseToken(), single_sku).execute();
                                    }
                                }
                            });
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }


    /**
     * Builds the client and starts the connection. Each part has its own try, so a failed build
     * still reaches startConnection, where a null client throws and that exception is caught and
     * printed.
     */
    public void create_billing_client(){

        try {
            // enablePendingPurchases is required by the billing library before build. Without it,
            // purchases that complete later cannot be delivered.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult purchaseResult, @Nullable List<Purchase> purchases) {

                            Log.d(MainActivity.tag, "Purchases updated");

                            try {
                                // A cancelled or failed flow, or a null list, grants nothing.
                                if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        Log.d(MainActivity.tag, "User purchased item " + purchase.getSkus());

                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            for(String single_sku: purchase.getSkus()) {
                                                // contains rather than equals, so any product id
                                                // that includes a subscription id is routed to the
                                                // subscription check. The final true asks that check
                                                // to acknowledge the purchase.
                                                if(single_sku.contains(sku_subs2)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), single_sku, purchase, true).execute();
                                                } else if(single_sku.contains(sku_subs3)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), single_sku, purchase, true).execute();
                                                } else {
                                                    // Every other product is verified as a one-time
                                                    // item.
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), single_sku, purchase).execute();
                                                }
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                            e.printStackTrace();
                            }
                        }
                    }).build();

        } catch (Exception e){
            e.printStackTrace();
        }

        try {

            // Establish a connection to Google Play.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(MainActivity.tag, "Billing Result response code on setupfinished " + billingResult.getResponseCode());

                    // All catalog and ownership queries run only after a successful setup. They
                    // are started one after another but complete asynchronously, in no guaranteed
                    // order.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Log.d(MainActivity.tag, "Billing Client ready to purchase");

                        billing_request_items();

                        billing_request_subs();

                        // Checks preexisting subscription
                        check_subscription();

                        // Check unconsumed items
                        check_pending_items();

                        check_old_purchases();

                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects here, so after a disconnect the client stays unusable
                    // until create_billing_client runs again.
                    Log.d(MainActivity.tag, "Billing disconnected");
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void check_pending_items(){


        try {

            // With no client yet, this call only creates one. The query itself then runs from
            // onBillingSetupFinished once setup succeeds, not on this call.
            if (billingClient == null) {
                create_billing_client();
            } else {

                billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP,
                        (billingResult, list) -> {
                            for (Purchase purch : list) {
                                // Unlike check_pending_purchases, only completed purchases are
                                // sent for verification.
                                if(purch.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                                    for (String single_sku : purch.getProducts()) {
                                        Log.d(MainActivity.tag, "Checking pending purchases");
                                        new AsynkTasks.CheckValidTokenNoAction(activity, purch.getPurchaseToken(), single_sku, purch).execute();
                                    }
                                }
                            }
                        }); // QUERYPURCHASES
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void check_subscription(){

        try {

            if (billingClient == null) {
                create_billing_client();
            } else {

                billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // An empty or null result means no active subscription is owned.
                                // The stored subscription marker is then cleared, but only if it
                                // is currently set.
                                if (list != null && list.size() > 0){
                                    for( Purchase purch : list){
                                        for (String single_sku : purch.getSkus()) {
                                            // Acknowledged subscriptions are only verified
                                            // (false). Unacknowledged ones are also acknowledged
                                            // (true), because Play refunds purchases that are
                                            // never acknowledged.
                                            if (purch.isAcknowledged()) {
                                                new AsynkTasks.CheckValidSubscription(activity, purch.getPurchaseToken(), single_sku, purch, false).execute();
                                            } else {
                                                new AsynkTasks.CheckValidSubscription(activity, purch.getPurchaseToken(), single_sku, purch, true).execute();
                                            }
                                        }
                                    }
                                } else {
                                    // 1027 under "wetrislo" is the marker that unlock_subscription
                                    // writes for an active subscription.
                                    if (sp.getInt("wetrislo", 0) == 1027) {
                                        disable_subscription();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void check_subscription_status(){
        // Reads the per-SKU validity flags stored under "v_s_sk_" plus the SKU id. The
        // subscription is dropped only when both the monthly and the yearly flag are 0, including
        // when neither has ever been written.
        int u_s2 = sp.getInt("v_s_sk_" + sku_subs2, 0);
        int u_s3 = sp.getInt("v_s_sk_" + sku_subs3, 0);

        if(u_s2 == 0 && u_s3 == 0){
            disable_subscription();
        }
    }

    public void unlock_subscription(){
        // This reads the default preferences of the stored activity, which hides the field sp.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            int current_version_trifule = sp.getInt("wetrislo", 0);

            // The check makes the call idempotent: ads are removed and the toast is shown only on
            // the first transition to subscribed.
            if (current_version_trifule != 1027) {
                sp.edit().putInt("wetrislo", 1027).commit();
                destroyAd();
                destroyAdFb();
                findViewById(R.id.button_premium).setVisibility(View.GONE);

                if(sp.getString("curr_page","").equals("overview3")){
                    hideDialog();
                }
                showCustomToast(getResources().getString(R.string.now_premium));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disable_subscription(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        int current_version_trifule = sp.getInt("wetrislo", 0);
        // Ads come back only when a subscription was actually recorded, so repeated calls do
        // nothing.
        if (current_version_trifule == 1027) {
            sp.edit().putInt("wetrislo", 0).commit();
            try {
                loadAds(activity); // Removes subscription and load ads as usual
                findViewById(R.id.button_premium).setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        } // If subscription is still set in defaults to remove

    }

    public void billing_request_subs(){

        try {

            if (billingClient == null) {
                create_billing_client();
            } else {
                List<String> skuList2 = new ArrayList<>();
                skuList2.add(sku_subs2);
                skuList2.add(sku_subs3);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The subscription ids must be queried with SkuType.SUBS. Sending them with INAPP
                // would return no details for them.
                params.setSkusList(skuList2).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails curr_sku : skuDetailsList) {
                                        try {
                                            String sku = curr_sku.getSku();
                                            String price = curr_sku.getPrice();
                                            // Entries with an empty price are ignored, so the
                                            // stored details and price stay null until a priced
                                            // entry arrives.
                                            if (price.length() > 0) {
                                                if (sku_subs2.equals(sku)) {
                                                    subs_details2 = curr_sku;
                                                    price_subs2 = price;
                                                } else if (sku_subs3.equals(sku)) {
                                                    subs_details3 = curr_sku;
                                                    price_subs3 = price;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } // END FOR
                                }
                            }
                        });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    } // END billing_request_subs

    // Queries the in-app catalog
    public void billing_request_items(){


        try {

            if (billingClient == null) {
                create_billing_client();
            } else {

                List<String> skuList = new ArrayList<>();
                skuList.add(sku_free);
                skuList.add(sku_wizs);
                skuList.add(sku_cloud);
                skuList.add(sku_gem5);
                skuList.add(sku_gem10);
                skuList.add(sku_gem50);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // All six one-time products go in one request. A returned id that matches none of
                // them is ignored.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails curr_sku : skuDetailsList) {
                                        try {
                                            String sku = curr_sku.getSku();
                                            String price = curr_sku.getPrice();

                                            Log.d(MainActivity.tag, "Sku: " + sku + " | Price: " + price);

                                            // An empty price leaves that product's details and
                                            // price unset, so any UI that reads them must handle
                                            // null.
                                            if (price.length() > 0) {
                                                if (sku_free.equals(sku)) {
                                                    freeSkuDetails = curr_sku;
                                                    price_free = price;
                                                } else if (sku_wizs.equals(sku)) {
                                                    wizsSkuDetails = curr_sku;
                                                    price_wizs = price;
                                                } else if (sku_cloud.equals(sku)) {
                                                    cloudSkuDetails = curr_sku;
                                                    price_cloud = price;
                                                } else if (sku_gem5.equals(sku)) {
                                                    gem5SkuDetails = curr_sku;
                                                    price_gem5 = price;
                                                } else if (sku_gem10.equals(sku)) {
                                                    gem10SkuDetails = curr_sku;
                                                    price_gem10 = price;
                                                } else if (sku_gem50.equals(sku)) {
                                                    gem50SkuDetails = curr_sku;
                                                    price_gem50 = price;
                                                }

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Queries shared preferences to enable or disable the Premium button
                                    check_premium();

                                }
                            }
                        });

            }

        } catch (Exception e){
            e.printStackTrace();
        }

    } // END billing_request_items

    // To hide premium button if it is not needed
    public void check_premium(){

         // A missing "valid_country" key defaults to true. The button shows only when the country
         // is valid and ad-free is not active.
         if (sp.getBoolean("valid_country", true) && !isAdFreeActive(activity)){ // For some regions
            findViewById(R.id.button_premium).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_premium).setVisibility(View.GONE);
        }
    }

    // Sets text to speak
    public void setText_to_speak(String text){
        text_to_speak = text;
    }

    // Launches speak feature
    public void launchVoice(String to_speak) {
        try {
            // Without an initialized TextToSpeech engine the request is silently dropped.
            if (ttobj != null) {
                // Any ongoing speech is stopped before the new text starts.
                if (ttobj.isSpeaking())
                    ttobj.stop();
                // This logs the stored text_to_speak, while the text actually spoken is the
                // to_speak argument.
                Log.d(tag, "Launching to speak: " + text_to_speak);
                speak(to_speak);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void speak(String text_to_speak) {

        try { // Set maximum volume for the voice stream
            // This raises the music stream to its maximum with no UI flag (0). Any failure here is
            // ignored so that speech is still attempted.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
            audioManager.setStreamVolume(streamType, streamMaxVolume, 0);
        } catch (Exception e) {
        }

        try {
            Log.v(tag, "Speak new API");
            Bundle bundle = new Bundle();
            // The voice is routed to STREAM_MUSIC, the same stream whose volume was just raised.
            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            // QUEUE_FLUSH drops anything still queued, so only the latest text is spoken.
            ttobj.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, bundle, null);
        } catch (Exception e) {
            showMessage(getResources().getString(R.string.error_audio));
        }
    }

    public Color getRandomColor() {
        Random rnd = new Random();
        // Alpha is fixed at 255 (fully opaque). Each channel is drawn from 0 to 255 inclusive,
        // since nextInt(256) excludes 256. Color.valueOf requires API 26 or higher.
        Color color = Color.valueOf(Color.argb( 255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        return color;
    }

} // END MAIN ACTIVITY
