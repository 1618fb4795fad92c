package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity {

    Activity activity;

    SharedPreferences sp;

    static Typeface typeface;

    private BillingClient billingClient;
    public SkuDetails freeSkuDetails;
    SkuDetails subs_details2;
    SkuDetails subs_details3;
    Dialog dialog;
    public String price_free;
    String price_subs2;
    String price_subs3;


    public void showDialogPremium() {
        // Both preferences are written with commit(), which blocks until they are stored, so later
        // reads of "ad_square" and "curr_page" already see the new values.
        sp.edit().putBoolean("ad_square", false).commit();
        View layout = createDialog("custom_dialog_premium");

        (layout.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads2)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads)).setText(price_subs2);
        ((TextView) layout.findViewById(R.id.price_ads)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView) layout.findViewById(R.id.price_info)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_info4)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) layout.findViewById(R.id.detail_info)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads_2)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads_3)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_ads_4)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads_4)).setText(price_free);
        ((TextView) layout.findViewById(R.id.price_ads_2)).setText(price_subs3);
        ((TextView) layout.findViewById(R.id.price_ads_2)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView) layout.findViewById(R.id.price_info2)).setTypeface(typeface, Typeface.BOLD);

        // The flag defaults to true, so the purchase button is hidden only when the details for
        // this offer are missing or "valid_country" was explicitly stored as false; the same rule
        // guards the other two purchase buttons below.
        if (subs_details2 == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An active ad-free state short-circuits the purchase and only shows a
                            // thank-you message, so a subscriber is never sent into a second
                            // billing flow from this dialog.
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(subs_details2)
                                        .build();
                                // The response code is read but not acted on; any result of the
                                // flow arrives through the billing client's purchase listener
                                // rather than here.
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // Same visibility rule as the first offer, applied to the third set of details and its own
        // button.
        if (subs_details3 == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads2)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads2)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(subs_details3)
                                        .build();
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // Same visibility rule again, applied to the free offer's details and its own button.
        if (freeSkuDetails == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads4)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads4)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(freeSkuDetails)
                                        .build();
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // "curr_page" is set after all listeners are attached, once the dialog content is fully
        // built.
        sp.edit().putString("curr_page", "overview3").commit();
    }

    public void showDialogRedeem() {
        // Without a connection no dialog is built at all, and only the no-connection message is
        // shown.
        if (CallPhpServer.isOnline(activity)) {
            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_bg").commit();
            dialog = new Dialog(activity, R.style.FullHeightDialog);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.custom_dialog_redeem);
            dialog.setCanceledOnTouchOutside(false);

            (dialog.findViewById(R.id.close_dialog)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close handler reads the shared field, so it dismisses whichever
                            // dialog was last stored there; a failure in dismiss is swallowed.
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //
                                }
                            }
                        }
                    });

            ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
            ((EditText) dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.dialogButtonOK)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.info_follow)).setTypeface(typeface);

            ((TextView) dialog.findViewById(R.id.ig_user)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.ig_user)).setText("@sample_user");
            (dialog.findViewById(R.id.ln_ig)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.instagram.com/sample_user/";
                    try {
                        Intent socialMedia = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(socialMedia);
                    } catch (ActivityNotFoundException e) {
                        showCustomToast(getResources().getString(R.string.error_browser));
                    }
                }
            });

            final EditText code_view = dialog.findViewById(R.id.editTextBody);
            (dialog.findViewById(R.id.layout_send)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final String code = code_view.getText().toString();
                            // An empty code only shows the length hint and never reaches the
                            // server check or the wait timer.
                            if (code.length() > 0) {
                                hideInput();

                                long lastTimeUsed = sp.getLong("last_redeem", 0);
                                // Math.abs keeps the difference positive if the stored time lies
                                // in the future, such as after a clock change, so such a gap
                                // counts as elapsed instead of blocking for a negative wait.
                                long difference = Math.abs(System.currentTimeMillis() - lastTimeUsed);
                                // 300000 ms is 5 minutes; with "last_redeem" unset the default of
                                // 0 makes the difference the whole epoch time, so the first redeem
                                // always passes.
                                final long interval = 300000;//5min
                                // Strictly greater than, so a request made exactly at the interval
                                // boundary is still refused.
                                if (difference > interval) {
                                    new AsynkTasks.CheckRedeemCode(activity, code).execute();
                                } else {
                                    // The remaining wait is passed as milliseconds in a string;
                                    // after 120000 ms have passed, 300000 - 120000 = 180000 is
                                    // shown.
                                    showCustomToast(getResources().getString(R.string.redeem_wait) + "\n\n" + convertDate2(String.valueOf(interval - difference)));
                                }
                            } else {
                                showCustomToast(getResources().getString(R.string.text_length));
                            }
                        }
                    });

            dialog.show();
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void showDialogPond() {
        // The pond dialog sets "ad_square" to true, while the premium dialog sets it to false.
        sp.edit().putBoolean("ad_square", true).commit();
        sp.edit().putString("curr_page", "dialog_pond").commit();
        View layout = createDialog("dialog_pond");

        (layout.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                    }
                });
        final VideoView videocandle = (VideoView) layout.findViewById(R.id.videoViewCandle);
        // The video is loaded from the app's raw resources through an android.resource URI built
        // from the package name.
        videocandle.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pond_vid));
        videocandle.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping and the 0.4x speed can only be applied once the player is prepared, so
                // they are set in this callback rather than before start().
                mediaPlayer.setLooping(true);
                PlaybackParams pp = new PlaybackParams();
                pp.setSpeed(0.4f);
                mediaPlayer.setPlaybackParams(pp);
            }
        });
        // start() may be called before preparation finishes; the VideoView begins playback once
        // the player is ready.
        videocandle.start();
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setShadowLayer(3, 1, 1, Color.WHITE);

        ((TextView) layout.findViewById(R.id.dialogButtonOK)).setShadowLayer(3, 1, 1, Color.BLACK);
        ((TextView) layout.findViewById(R.id.dialogButtonOK)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.pond_info)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.info_follow)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_1)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_2)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_3)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_4)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_5)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_6)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_1)).setText("10 " + getResources().getString(R.string.gems) + " - 1%");
        ((TextView) layout.findViewById(R.id.price_2)).setText("5 " + getResources().getString(R.string.gems) + " - 4%");
        ((TextView) layout.findViewById(R.id.price_3)).setText("2 " + getResources().getString(R.string.gems) + " - 20%");
        ((TextView) layout.findViewById(R.id.price_4)).setText("1 " + getResources().getString(R.string.gem) + " - 25%");
        ((TextView) layout.findViewById(R.id.price_5)).setText("1 " + getResources().getString(R.string.chest) + " - 10%");
        ((TextView) layout.findViewById(R.id.price_6)).setText("1 " + getResources().getString(R.string.bless) + " - 40%");
        // An empty or absent phrase gives a length of 0, which leaves the lore section in its
        // layout's default visibility.
        @SuppressWarnings("ConstantConditions") int amount = sp.getString("curr_pond_phrase", "").length();
        if (amount > 0) {
            (layout.findViewById(R.id.ln_lore)).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.pond_info2_lore)).setTypeface(typeface);
            ((TextView) layout.findViewById(R.id.pond_info2)).setTypeface(typeface);
            ((TextView) layout.findViewById(R.id.pond_info2)).setText(String.valueOf(sp.getString("curr_pond_phrase", "")));
        }

        (layout.findViewById(R.id.layout_send)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pond can be used only while "amount_dwarfs" is positive; at 0 the
                        // cost hint is shown and neither the timer nor the task is touched.
                        if (sp.getInt("amount_dwarfs", 0) > 0) {
                            long lastTimeUsed = sp.getLong("last_pond_used", 0);
                            long difference = Math.abs(System.currentTimeMillis() - lastTimeUsed);
                            // 100000 ms is 100 seconds; a remaining 40000 ms is shown after 60
                            // seconds have passed since "last_pond_used".
                            final long interval = 100000; //100sec
                            if (difference > interval) {
                                // The pond dialog is closed before the loading task starts, so the
                                // task's result is not shown on top of it.
                                dismissDialog2();
                                new AsynkTasks.CreateLoadingTaskPond(activity).execute();

                            } else {
                                showCustomToast(getResources().getString(R.string.pond_wait) + "\n\n" + convertDate2(String.valueOf(interval - difference)));
                            }
                        } else {
                            showCustomToast(getResources().getString(R.string.cost_pond));
                        }
                    }
                });
    }

    /**
     * type selects the reward shown: 1 to 4 are gem amounts of 10, 5, 2 and 1, 5 is a chest and 6
     * clears the amount text; any other value leaves the layout's default icon and texts.
     */
    public void showDialogPondFinish(int type) {
        // This overwrites the shared dialog field, so a dialog stored there earlier is no longer
        // reachable through it.
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_pond_finish);
        dialog.setCanceledOnTouchOutside(false);

        (dialog.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                //
                            }
                        }
                    }
                });

        if (type == 1) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_1));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("10 " + getResources().getString(R.string.gems));
        } else if (type == 2) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_2));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("5 " + getResources().getString(R.string.gems));
        } else if (type == 3) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_3));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("2 " + getResources().getString(R.string.gems));
        } else if (type == 4) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_4));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("1 " + getResources().getString(R.string.gem));
        } else if (type == 5) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.save));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_5));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("1 " + getResources().getString(R.string.chest));
        } else if (type == 6) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.waterdrop));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_6));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("");
        }
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) dialog.findViewById(R.id.pond_info)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.pond_info2)).setTypeface(typeface, Typeface.BOLD);

        // Gems are refreshed after the dialog is shown, so the displayed count updates behind the
        // result dialog.
        dialog.show();
        refreshGems();
    }
}
