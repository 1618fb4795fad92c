package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import renrenix.com.wishesanddesires.util.CallPhpServer;

public class MainActivity extends AppCompatActivity {

    Activity activity;
    static Typeface typeface;
    private BillingClient billingClient;
    public String price_wizs;

    SharedPreferences sp;

    public SkuDetails wizsSkuDetails;


    /**
     * Builds the wizard picker for one blessing type. Without a connection only a message is
     * shown. The page is recorded as "choose" first, and any exception while building the dialog
     * is printed rather than thrown.
     */
    public void show_dialog_wizards(String type_bless) {
        if (CallPhpServer.isOnline(activity)) {
            sp.edit().putString("curr_page", "choose").commit();
            try {
                // The title comes from a string resource named "choose_" plus the blessing type.
                // If no such resource exists, the lookup throws and the whole dialog is abandoned
                // by the outer catch.
                String title = getResources().getString(getResources().getIdentifier("choose_" + type_bless, "string", getPackageName()));
                sp.edit().putBoolean("ad_square", true).commit();
                View dialog = createDialog("custom_dialog_list");
                // Closing the dialog also triggers the interstitial.
                dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        hideDialog();
                        show_inters();
                    }
                });

                TextView tvDialogTitle = dialog.findViewById(R.id.dialogTitleSettings);
                tvDialogTitle.setText(title);
                tvDialogTitle.setTypeface(typeface, Typeface.BOLD);

                // Labels tv_1 to tv_14 must all exist. A missing one makes setTypeface throw, and
                // the outer catch then abandons the dialog.
                for (int i = 1; i <= 14; i++) {
                    TextView tv = dialog.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName()));
                    tv.setTypeface(typeface);
                }

                // Wizards 13 and 14 get their images in a separate loop. A failure for one wizard
                // only skips that image and does not stop the others.
                for (int i = 13; i <= 14; i++) {
                    //set drawable images
                    try {
                        ImageView iv = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                        int resIv = getResources().getIdentifier("wizard" + i, "drawable", activity.getPackageName());
                        iv.setImageDrawable(getResources().getDrawable(resIv));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                // Each image is looked up by name, so view "travelerN" shows drawable "wizardN". A
                // missing drawable is printed and skipped.
                for (int i = 1; i <= 12; i++) {
                    //set drawable images
                    try {
                        ImageView iv = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                        int resIv = getResources().getIdentifier("wizard" + i, "drawable", activity.getPackageName());
                        iv.setImageDrawable(getResources().getDrawable(resIv));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ImageView re_wiz = dialog.findViewById(R.id.traveler1);
                re_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        change_protection_pre(type_bless, 1);
                    }
                });

                ImageView de_wiz = dialog.findViewById(R.id.traveler2);
                de_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        change_protection_pre(type_bless, 2);
                    }
                });

                // Wizard 5 needs 30 wishes or a stored unlock flag. Below 30 without the flag, the
                // wish icon flag is set and the unlock message is shown. Otherwise the
                // pre-selection path runs. Owning all wizards skips every check and selects
                // directly.
                ImageView dleon_wiz = dialog.findViewById(R.id.traveler5);
                dleon_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 5);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 30) {
                                if (!sp.getBoolean("unlock_wizard5", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n30 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 5);
                                }
                            } else
                                change_protection_pre(type_bless, 5);
                        }
                    }
                });
                // The badge stays visible only while the wizard is still locked by wish count; it
                // is hidden once the bundle is owned, the flag is set, or 30 wishes are reached.
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler5_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard5", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 30) {
                            // A locked wizard is dimmed to 54% opacity.
                            dleon_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler5_dleon");
                    } else
                        hideHint(dialog, "traveler5_dleon");
                }


                // Wizard 6 follows the same wish rule as wizard 5, with a threshold of 20.
                ImageView dena_wiz = dialog.findViewById(R.id.traveler6);
                dena_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 6);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 20) {
                                if (!sp.getBoolean("unlock_wizard6", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n20 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 6);
                                }
                            } else
                                change_protection_pre(type_bless, 6);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler6_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard6", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 20) {
                            dena_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler6_dleon");
                    } else
                        hideHint(dialog, "traveler6_dleon");
                }


                // Wizard 7 is unlocked with gems. With at least 5 "amount_dwarfs" the purchase
                // dialog opens for wizard 7 at cost 5. With fewer, the gem flag is set and the
                // shortfall message is shown.
                ImageView torquel_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 7, "id", getPackageName()));
                torquel_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 7);
                        } else {
                            if (!sp.getBoolean("unlock_wizard7", false)) {
                                if (sp.getInt("amount_dwarfs", 0) >= 5)
                                    showDialogPurchase3(7, 5);
                                else {
                                    sp.edit().putBoolean("show_gem", true).commit();
                                    showMessage(getResources().getString(R.string.unlock_gem) + "\n\n" + "5 " + getResources().getString(R.string.unlock_gem2));
                                }
                            } else {
                                change_protection_pre(type_bless, 7);
                            }
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler7_gem");
                else {
                    // Unlike the wish-gated wizards, gem wizards stay dimmed until their flag is
                    // set, however many gems are held.
                    if (!sp.getBoolean("unlock_wizard7", false)) {
                        torquel_wiz.setAlpha((float) 0.54);
                    } else
                        hideHint(dialog, "traveler7_gem");
                }

                // Wizard 8 follows the gem rule of wizard 7, with a cost of 10.
                ImageView leon_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 8, "id", getPackageName()));
                leon_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 8);
                        } else {
                            if (!sp.getBoolean("unlock_wizard8", false)) {
                                if (sp.getInt("amount_dwarfs", 0) >= 10)
                                    showDialogPurchase3(8, 10);
                                else {
                                    sp.edit().putBoolean("show_gem", true).commit();
                                    showMessage(getResources().getString(R.string.unlock_gem) + "\n\n" + "10 " + getResources().getString(R.string.unlock_gem2));
                                }
                            } else {
                                change_protection_pre(type_bless, 8);
                            }
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler8_gem");
                else {
                    if (!sp.getBoolean("unlock_wizard8", false)) {
                        leon_wiz.setAlpha((float) 0.54);
                    } else
                        hideHint(dialog, "traveler8_gem");
                }

                // Wizards 9, 10, 3 and 4 have no lock of their own; when not all are unlocked they
                // only take the pre-selection path.
                ImageView luna_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 9, "id", getPackageName()));
                luna_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 9);
                        } else {
                            change_protection_pre(type_bless, 9);
                        }
                    }
                });

                ImageView forest_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 10, "id", getPackageName()));
                forest_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 10);
                        } else {
                            change_protection_pre(type_bless, 10);
                        }
                    }
                });

                // Wizard 11 follows the wish rule with a threshold of 10.
                ImageView hope_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 11, "id", getPackageName()));
                hope_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 11);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 10) {
                                if (!sp.getBoolean("unlock_wizard11", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n10 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 11);
                                }
                            } else
                                change_protection_pre(type_bless, 11);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler11_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard11", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 10) {
                            hope_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler11_dleon");
                    } else
                        hideHint(dialog, "traveler11_dleon");
                }


                // Wizard 12 follows the wish rule with a threshold of 25.
                ImageView luthien = dialog.findViewById(getResources().getIdentifier("traveler" + 12, "id", getPackageName()));
                luthien.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 12);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 25) {
                                if (!sp.getBoolean("unlock_wizard12", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n25 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 12);
                                }
                            } else
                                change_protection_pre(type_bless, 12);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler12_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard12", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 25) {
                            luthien.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler12_dleon");
                    } else
                        hideHint(dialog, "traveler12_dleon");
                }


                ImageView beren_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 3, "id", getPackageName()));
                beren_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 3);
                        } else {
                            change_protection_pre(type_bless, 3);
                        }
                    }
                });

                ImageView flora_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 4, "id", getPackageName()));
                flora_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 4);
                        } else {
                            change_protection_pre(type_bless, 4);
                        }
                    }
                });

                // Wizard 13 cannot be bought with wishes or gems. While locked, a click closes
                // this dialog and opens the storage screen for "wizard13".
                ImageView seral_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 13, "id", getPackageName()));
                seral_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 13);
                        } else {
                            if (!sp.getBoolean("unlock_wizard13", false)) {
                                hideDialog();
                                showCreateStorage("wizard13");
                            } else
                                change_protection_pre(type_bless, 13);
                        }

                    }
                });


                // A locked wizard 13 is dimmed to 65%. A progress bar is added only when its
                // stored progress is above zero, so no bar appears for zero or missing progress.
                if (!areWizardUnlocked(activity)) {
                    if (!sp.getBoolean("unlock_wizard" + 13, false)) {
                        dialog.findViewById(getResources().getIdentifier("traveler" + 13, "id", getPackageName())).setAlpha((float) 0.65);
                        int progress = sp.getInt("progress_wizard" + 13, 0);
                        if (progress > 0) {
                            addProgressBar("linear_" + 13, progress);
                        }
                    }
                }

                // Wizard 14 mirrors wizard 13, using its own unlock flag, storage key and progress
                // key.
                ImageView seral2_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 14, "id", getPackageName()));
                seral2_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 14);
                        } else {
                            if (!sp.getBoolean("unlock_wizard14", false)) {
                                hideDialog();
                                showCreateStorage("wizard14");
                            } else
                                change_protection_pre(type_bless, 14);
                        }

                    }
                });

                if (!areWizardUnlocked(activity)) {
                    if (!sp.getBoolean("unlock_wizard" + 14, false)) {
                        dialog.findViewById(getResources().getIdentifier("traveler" + 14, "id", getPackageName())).setAlpha((float) 0.65);
                        int progress = sp.getInt("progress_wizard" + 14, 0);
                        if (progress > 0) {
                            addProgressBar("linear_" + 14, progress);
                        }
                    }
                }


                // Styling and the price text for the unlock-all row are applied only while some
                // wizard is still locked.
                if (!areWizardUnlocked(activity)) {
                    ((TextView) dialog.findViewById(R.id.tv_unlock)).setTypeface(typeface, Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.tv_unlock)).setShadowLayer(4, 1, 1, Color.WHITE);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setTypeface(typeface);
                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setShadowLayer(4, 1, 1, Color.BLACK);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_extra)).setTypeface(typeface);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setText(price_wizs);

                    // The unlock-all row is shown only when product details have loaded and the
                    // stored "valid_country" flag is not false; a missing flag counts as valid.
                    if (wizsSkuDetails != null && sp.getBoolean("valid_country", true)) {
                        dialog.findViewById(R.id.ln_unlock).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.ln_unlock).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // A nonzero "unlocked_wizs" means the bundle was already bought,
                                // so a thanks message is shown instead of a second billing flow.
                                if (sp.getInt("unlocked_wizs", 0) == 0) {
                                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(wizsSkuDetails).build();
                                    billingClient.launchBillingFlow(activity, purchaseParams).getResponseCode();
                                } else {
                                    showMessage(getResources().getString(R.string.thanks_purchase2));
                                }
                            }
                        });
                    } else {
                        dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                    }

                } else {
                    // When everything is unlocked, all lock badges and the purchase row are
                    // removed.
                    dialog.findViewById(R.id.traveler8_gem).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler7_gem).setVisibility(View.GONE);

                    dialog.findViewById(R.id.traveler6_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler5_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler11_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler12_dleon).setVisibility(View.GONE);

                    dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }


                // The country check is applied after both branches, so the purchase row is hidden
                // for an invalid country whatever the unlock state.
                if (!sp.getBoolean("valid_country", true)) {
                    dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }

                // Every wizard tile gets the same background, height, scale and 88% opacity, and
                // every label is made white with a shadow. This runs after the per-wizard setup
                // above.
                for (int i = 1; i <= 14; i++) {
                    ImageView im = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                    im.setBackground(getResources().getDrawable(R.drawable.mage_bg));
                    ViewGroup.LayoutParams layoutParams = im.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.width_bg);
                    im.setLayoutParams(layoutParams);
                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    im.setAlpha((float) 0.88);

                    TextView tv = dialog.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName()));
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setShadowLayer(4.5f, 2, 2, Color.BLACK);
                }
                // The ad is attached only after the dialog is fully built.
                displayAd(dialog);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            showMessage(getResources().getString(R.string.no_connex2));
    }

}
