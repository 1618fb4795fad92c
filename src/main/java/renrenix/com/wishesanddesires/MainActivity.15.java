package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    SharedPreferences sp;
    public static String[] wizards_names = {
            "Nerbem",
            "Aurimel",
            "Inuka",
            "Erberah",
            "Onom",
            "Kaulam",
            "Batiem",
            "Leiure",
            "Moneiva",
            "Usildena",
            "Bernardo",
            "Tim & Tam",
            "Elisenda",
            "Melania",
    };
    public static int NUM_PHRASES_WAIT = 20;
    static Typeface typeface;
    Activity activity;
    Dialog dialog;
    public String price_cloud;
    public SkuDetails cloudSkuDetails;
    private BillingClient billingClient;

    public void showDialogChangeBg() {
        // Without a connection the dialog is not built and only the no-connection message is
        // shown; the same check guards the cloud dialog.
        if (CallPhpServer.isOnline(activity)) {

            // "ad_square" and "curr_page" are saved before the dialog is built, so the ad shown in
            // it and the rest of the app see this page as the current one.
            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_bg").commit();
            View view = createDialog("custom_dialog_change_background");
            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    show_inters();
                }
            });
            TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            tv_title.setTypeface(typeface, Typeface.BOLD);

            // load the background miniatures, stopping at the first one that fails
            for (int i = 1; i <= 8; ++i) {
                try {
                    ImageView iv = (ImageView) view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName()));
                    int resMin = getResources().getIdentifier("background" + i + "_small", "drawable", activity.getPackageName());
                    // The decoded bitmap is discarded; only the drawable set on the next line is
                    // shown.
                    BitmapFactory.decodeResource(getResources(), resMin);
                    iv.setImageDrawable(getResources().getDrawable(resMin));
                } catch (Exception e) {
                    break;
                }
            }
            view.findViewById(R.id.iv_bg1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_current_background(1);
                    hideDialog();
                }
            });
            view.findViewById(R.id.iv_bg2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_current_background(2);
                    hideDialog();
                }
            });
            // Backgrounds 1 and 2 are always free; 3 to 8 are applied only when
            // "unlock_backgroundN" is true, and otherwise the click opens the unlock flow for that
            // background.
            for (int i = 3; i <= 8; ++i) {
                // The loop variable cannot be captured by the listener, so each pass copies it
                // into its own final value.
                final int curr_bg = i;
                view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                        String bg = "background" + curr_bg;
                        if (!sp.getBoolean("unlock_" + bg, false)) {
                            showCreateStorage(bg);
                        } else {
                            change_current_background(curr_bg);
                        }
                    }
                });
                // Locked backgrounds are dimmed, and a progress bar is added only once some
                // progress has been stored for them, that is, when the stored value is above 0.
                if (!sp.getBoolean("unlock_background" + i, false)) {
                    view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName())).setAlpha(0.85f);
                    int curr_progress = sp.getInt("progress_background" + i, 0);
                    if (curr_progress > 0) {
                        addProgressBar("linear_" + i, curr_progress);
                    }
                }
            }
            displayAd(view);
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void showDialogChangeCloud() {
        if (CallPhpServer.isOnline(activity)) {

            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_cloud").commit();
            View view = createDialog("custom_dialog_change_cloud");
            ((ImageView) view.findViewById(R.id.iv_cloud1)).setImageDrawable(getResources().getDrawable(R.drawable.nube2));
            ((ImageView) view.findViewById(R.id.iv_cloud2)).setImageDrawable(getResources().getDrawable(R.drawable.nube3));
            ((ImageView) view.findViewById(R.id.iv_cloud5)).setImageDrawable(getResources().getDrawable(R.drawable.nube6));
            ((ImageView) view.findViewById(R.id.iv_cloud7)).setImageDrawable(getResources().getDrawable(R.drawable.nube7));
            ((ImageView) view.findViewById(R.id.iv_cloud9)).setImageDrawable(getResources().getDrawable(R.drawable.nube9));
            ((ImageView) view.findViewById(R.id.iv_cloud3)).setImageDrawable(getResources().getDrawable(R.drawable.nube4));
            ((ImageView) view.findViewById(R.id.iv_cloud4)).setImageDrawable(getResources().getDrawable(R.drawable.nube5));
            ((ImageView) view.findViewById(R.id.iv_cloud8)).setImageDrawable(getResources().getDrawable(R.drawable.nube8));
            ((ImageView) view.findViewById(R.id.iv_cloud10)).setImageDrawable(getResources().getDrawable(R.drawable.nube10));

            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    show_inters();
                }
            });
            TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            tv_title.setTypeface(typeface, Typeface.BOLD);
            ((ImageView) view.findViewById(R.id.iv_cloud1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 1).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            ((ImageView) view.findViewById(R.id.iv_cloud2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 2).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_cloud3);
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cloud 3 opens at 20 wishes and cloud 4 at 25, or at any count once clouds
                    // are unlocked; the same thresholds decide the dimming below, so both checks
                    // must change together.
                    if (sp.getInt("numberOfWishes", 0) >= 20 || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 3).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        sp.edit().putBoolean("show_wish_ico", true).commit();
                        showMessage(getResources().getString(R.string.next_cloud) + "\n\n" + "20 " + getResources().getString(R.string.wishes).toLowerCase() + "\n\n");
                    }
                }
            });
            // Uses the inverse of the click condition so the image is dimmed exactly when a tap
            // would show the requirement message.
            if (sp.getInt("numberOfWishes", 0) < 20 && !areCloudsUnlocked(activity)) {
                iv3.setAlpha(0.65f);
            }
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_cloud4);
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getInt("numberOfWishes", 0) >= 25 || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 4).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        sp.edit().putBoolean("show_wish_ico", true).commit();
                        showMessage(getResources().getString(R.string.next_cloud) + "\n\n" + "25 " + getResources().getString(R.string.wishes).toLowerCase());
                    }
                }
            });
            if (sp.getInt("numberOfWishes", 0) < 25 && !areCloudsUnlocked(activity)) {
                iv4.setAlpha(0.65f);
            }
            view.findViewById(getResources().getIdentifier("iv_cloud7", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    if (sp.getBoolean("unlock_nube7", false) || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 7).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        showCreateStorage("nube7");
                    }
                }
            });
            // Cloud 7 is unlocked through the storage flow, and its progress bar is drawn only
            // when the stored progress is above 0.
            if (!sp.getBoolean("unlock_nube7", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud7", "id", getPackageName())).setAlpha(0.65f);
                int curr_progress = sp.getInt("progress_nube7", 0);
                if (curr_progress > 0) {
                    addProgressBar("linear_7", curr_progress);
                }
            }
            view.findViewById(getResources().getIdentifier("iv_cloud5", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    sp.edit().putInt("curr_cloud", 5).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            view.findViewById(getResources().getIdentifier("iv_cloud8", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getBoolean("unlock_nube8", false) || areCloudsUnlocked(activity)) {
                        dismissDialog();
                        sp.edit().putInt("curr_cloud", 8).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        // Clouds 8 and 10 cost 10 dwarfs each; with fewer than 10 the "show_gem"
                        // flag is set and a message gives the cost instead of opening the purchase
                        // dialog.
                        if (sp.getInt("amount_dwarfs", 0) >= 10) {
                            showDialogPurchase4(10, "nube8", 8);
                        } else {
                            sp.edit().putBoolean("show_gem", true).commit();
                            showMessage(getResources().getString(R.string.unlock2_gem) + "\n\n10 " + getResources().getString(R.string.unlock_gem2));
                        }
                    }
                }
            });
            if (!sp.getBoolean("unlock_nube8", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud8", "id", getPackageName())).setAlpha(0.73f);
            }
            view.findViewById(getResources().getIdentifier("iv_cloud10", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getBoolean("unlock_nube10", false) || areCloudsUnlocked(activity)) {
                        dismissDialog();
                        sp.edit().putInt("curr_cloud", 10).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        if (sp.getInt("amount_dwarfs", 0) >= 10) {
                            showDialogPurchase4(10, "nube10", 10);
                        } else {
                            sp.edit().putBoolean("show_gem", true).commit();
                            showMessage(getResources().getString(R.string.unlock2_gem) + "\n\n10 " + getResources().getString(R.string.unlock_gem2));
                        }
                    }
                }
            });
            if (!sp.getBoolean("unlock_nube10", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud10", "id", getPackageName())).setAlpha(0.73f);
            }
            ((ImageView) view.findViewById(R.id.iv_cloud9)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 9).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            // The paid unlock row appears only when clouds are not yet unlocked, product details
            // have loaded and "valid_country" is not false; "valid_country" counts as true when it
            // has never been stored.
            if (!areCloudsUnlocked(activity)) {
                if (cloudSkuDetails != null && sp.getBoolean("valid_country", true)) {
                    view.findViewById(R.id.ln_unlock).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_unlock)).setTypeface(typeface, Typeface.BOLD);
                    ((TextView) view.findViewById(R.id.tv_unlock)).setShadowLayer(4, 1, 1, 0xFFFFFFFF);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setTypeface(typeface);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setShadowLayer(4, 1, 1, 0xFF000000);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setText(price_cloud);
                    view.findViewById(R.id.ln_unlock).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A nonzero "unlocked_clouds" means the purchase was already recorded,
                            // so a thank-you message is shown instead of starting the billing flow
                            // again.
                            if (sp.getInt("unlocked_clouds", 0) == 0) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(cloudSkuDetails)
                                        .build();
                                // The response code is read but not used; the result of the
                                // purchase is handled elsewhere.
                                billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                            } else {
                                showMessage(getResources().getString(R.string.thanks_purchase3));
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }
            } else {
                // Once clouds are unlocked, the lock markers and the purchase row are hidden
                // because every cloud can already be chosen.
                view.findViewById(R.id.dleon_3).setVisibility(View.GONE);
                view.findViewById(R.id.dleon_4).setVisibility(View.GONE);
                view.findViewById(R.id.iv_cloud8_gem).setVisibility(View.GONE);
                view.findViewById(R.id.iv_cloud10_gem).setVisibility(View.GONE);
                view.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
            }
            displayAd(view);
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void updateCloud() {
        ImageView iv_cloud = ((ImageView) findViewById(R.id.iv_cloud));
        TextView button_close = (TextView) findViewById(R.id.button1);
        button_close.setTypeface(typeface, Typeface.BOLD);
        int amount = sp.getInt("curr_cloud", 1);
        // Maps the stored "curr_cloud" index to a drawable: for 1 to 5 the drawable number is one
        // higher than the index (index 3 shows nube4), while 10 and everything from 7 up use the
        // index itself.
        if (amount == 1) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube2));
        } else if (amount == 2) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube3));
        } else if (amount == 3) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube4));
        } else if (amount == 4) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube5));
        } else if (amount == 5) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube6));
        } else if (amount == 10) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube10));
        } else if (amount >= 7) {
            // Only reached for stored values 7, 8 and 9; values of 6 or 0 and below fall through
            // every branch and leave the current image as it is. Stored value 7 loads "nube7", 8
            // loads "nube8", 9 loads "nube9", so the drawable name equals the stored number only
            // from 7 upward.
            iv_cloud.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("nube" + sp.getInt("curr_cloud", 1), "drawable", getPackageName())));
        }
    }

    public void showPhraseWizard() {
        View view = createDialog("custom_dialog_overview");
        sp.edit().putString("curr_page", "phrase_wiz").commit();
        ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                show_inters();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
        // "curr_wizard" is 1-based, so it must stay between 1 and the length of wizards_names
        // (14); a stored 0 or 15 indexes outside the array and throws.
        tv_title.setText(wizards_names[sp.getInt("curr_wizard", 1) - 1] + " " + getResources().getString(R.string.says));
        tv_title.setTypeface(typeface, Typeface.BOLD);
        ImageView iw = (ImageView) view.findViewById(R.id.img_pro);

        if (sp.getInt("curr_wizard", 1) == 1) {
            iw.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard" + sp.getInt("curr_wizard", 1), "drawable", getPackageName())));
        } else {
            iw.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard" + sp.getInt("curr_wizard", 1), "drawable", getPackageName())));
        }
        TextView tv_phrase = (TextView) view.findViewById(R.id.tv_phrase);
        tv_phrase.setTypeface(typeface);
        TextView btn_enabled = (TextView) view.findViewById(R.id.tv_view_ad);
        btn_enabled.setText(getResources().getString(R.string.understood));
        btn_enabled.setTypeface(typeface);

        try {

            // A stored 0 means no phrase has been picked yet, so a random start between 1 and
            // NUM_PHRASES_WAIT inclusive is saved; with 20 phrases nextInt(20) + 1 gives 1 to 20.
            if (sp.getInt("curr_phrase_wait", 0) == 0) {
                sp.edit().putInt("curr_phrase_wait", new Random().nextInt(NUM_PHRASES_WAIT) + 1).commit();
            }
            // The phrase string is looked up by name, "phrase_wait" followed by the index; if no
            // such string exists the lookup throws and the exception is swallowed, so the phrase
            // text is simply left unset.
            tv_phrase.setText(getResources().getString(R.string.no_luck) + ".\n\n" + getResources().getString(getResources().getIdentifier("phrase_wait" + sp.getInt("curr_phrase_wait", 1), "string", getPackageName())));
        } catch (Exception e) {

        }
        LinearLayout ln_view_last = (LinearLayout) view.findViewById(R.id.ln_view_last);
        ln_view_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        LinearLayout ln_change_compa = (LinearLayout) view.findViewById(R.id.ln_change_compa);
        ln_change_compa.setVisibility(View.GONE);
        LinearLayout ln_change_phrase = (LinearLayout) view.findViewById(R.id.ln_change_phrase);
        ln_change_phrase.setVisibility(View.GONE);
        LinearLayout ln_change_back = (LinearLayout) view.findViewById(R.id.ln_change_back);
        ln_change_back.setVisibility(View.GONE);

        ImageView bt1_ico = (ImageView) view.findViewById(R.id.button1_ico);
        bt1_ico.setImageDrawable(getResources().getDrawable(R.drawable.understood));

        view.findViewById(R.id.search_treasure).setVisibility(View.GONE);

        // Advances the phrase index for the next call and wraps it: from 20 it goes back to 1, so
        // the text cycles through all NUM_PHRASES_WAIT phrases in order after the random start.
        if (sp.getInt("curr_phrase_wait", 1) < NUM_PHRASES_WAIT) {
            sp.edit().putInt("curr_phrase_wait", sp.getInt("curr_phrase_wait", 1) + 1).commit();
        } else {
            sp.edit().putInt("curr_phrase_wait", 1).commit();
        }
        // "ad_square" is cleared here, while the background and cloud dialogs set it to true.
        sp.edit().putBoolean("ad_square", false).commit();
    }

    /**
     * Any exception from hiding the dialog is swallowed, so calling this when no dialog is open
     * does nothing.
     */
    public void dismissDialog() {
        try {
            hideDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Closes the stored dialog only when it exists and is showing; exceptions such as the window
     * already being gone are ignored.
     */
    public void dismissDialog2() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }

}
