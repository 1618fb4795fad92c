package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import renrenix.com.wishesanddesires.util.DuhnnApps;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Configurations
     */
    public static int LIMIT_DWARF = 3;
    public static int LIMIT_DWARF2 = 7;
    private com.google.android.gms.ads.AdView adView;
    com.facebook.ads.AdView adViewFb;

    public static String tag = "renrenix.com.wishes";
    public static int saved_limit = 12;
    int MAX_CLICKS;

    static Typeface typeface;
    SharedPreferences sp;

    float sound_volume;
    int applause;
    SoundPool soundpool;

    Activity activity;


    /**
     * Shows the AdMob banner in R.id.ad_main, creating and loading it once and re-showing it on
     * later calls. It falls back to the Facebook banner while an AdMob failure is recent.
     */
    public void loadAds(final Activity activity) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        // Banners are requested only while ad-free mode is off and the user has clicked ads at
        // most 3 times. Otherwise nothing is loaded and any existing banner is left as it is.
        if (!isAdFreeActive(activity) && getUserClicks() <= 3) {
            // A failure recorded under "last_ad_fail" blocks new AdMob requests for 25 seconds and
            // sends this call to the Facebook banner instead. Math.abs also treats a stored time
            // up to 25 s in the future as recent.
            if (Math.abs(sp.getLong("last_ad_fail", 0) - System.currentTimeMillis()) > 25000) {
                if (adView == null) {
                    // Start loading ad in the background.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdSize adSize = getAdSize();
                    // Create the ad view and attach it to the View
                    adView = new com.google.android.gms.ads.AdView(activity);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    adView.setAdSize(adSize);
                    adView.loadAd(adRequest);
                    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    adView.setVisibility(View.GONE);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            ((MainActivity)activity).addUserClick();
                            if (getUserClicks() > MAX_CLICKS) {
                                destroyAd();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            try {
                                LinearLayout mAdLayout = activity.findViewById(R.id.ad_main);

                                LinearLayout.LayoutParams layoutAdParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutAdParams.gravity = Gravity.CENTER;

                                // A View can have only one parent, and addView throws if it is
                                // still attached elsewhere. It is detached first so a reload can
                                // re-add it.
                                if (adView.getParent() != null) {
                                    ViewGroup parent = (ViewGroup) adView.getParent();
                                    if (parent != null) {
                                        parent.removeView(adView);
                                    }
                                }

                                mAdLayout.addView(adView, layoutAdParams);

                                adView.setVisibility(View.VISIBLE);
                                adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                // Only one banner network is kept on screen. Whichever banner
                                // loads or is re-shown destroys the other.
                                if (adViewFb != null) {
                                    destroyAdFb();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Records the failure time so that loadAds calls within the next 25
                            // seconds skip AdMob and go straight to the Facebook fallback.
                            sp.edit().putLong("last_ad_fail", System.currentTimeMillis()).commit();
                            destroyAd();

                            /**
                             * Try loading facebook ads
                             */
                            load_banner_fb();
                        }
                    });
                } else {
                    activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);

                    if (adViewFb != null) {
                        destroyAdFb();
                    }
                }
            } else {
                load_banner_fb();
            }
        }
    }

    /**
     * Shows the Facebook banner as a fallback. This requires the Audience Network to be
     * initialized and "show_fb_ads2" not to be 0, and it applies a 35-second backoff after a
     * failed load.
     */
    public void load_banner_fb() {
        if (AudienceNetworkAds.isInitialized(activity) && sp.getInt("show_fb_ads2", 1) != 0) {
            if (!isAdFreeActive(activity) && getUserClicks() <= 3) {
                if (Math.abs(sp.getLong("last_fb_banner_fail", 0) - System.currentTimeMillis()) > 35000) {
                    if (adViewFb == null) {
                        // Instantiate an AdView object.

                        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

                        if (DuhnnApps.isTablet(activity)) {
                            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                        }

                        adViewFb = new AdView(activity, "YOUR_PLACEMENT_ID", adSize);

                        // Set a listener to get notified on changes or when the user interact with the ad.
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                Log.d(tag, "Error loading fb banner ad " + adError.getErrorMessage());
                                // Stores the failure time so that load_banner_fb skips new
                                // Facebook requests for 35 seconds.
                                sp.edit().putLong("last_fb_banner_fail", System.currentTimeMillis()).commit();
                                destroyAdFb();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(tag, "OK loading fb banner ad.");

                                try {
                                    LinearLayout mAdLayout = activity.findViewById(R.id.ad_main);

                                    LinearLayout.LayoutParams layoutAdParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutAdParams.gravity = Gravity.CENTER;

                                    if (adViewFb.getParent() != null) {
                                        ViewGroup parent = (ViewGroup) adViewFb.getParent();
                                        if (parent != null) {
                                            parent.removeView(adViewFb);
                                        }
                                    }

                                    mAdLayout.addView(adViewFb, layoutAdParams);
                                    adViewFb.setVisibility(View.VISIBLE);

                                    if (adView != null) {
                                        destroyAd();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                ((MainActivity) activity).addUserClick();
                                // Facebook banner clicks are capped separately, and the banner is
                                // destroyed after the 6th recorded click.
                                if (getUserClicks() > 5) {
                                    destroyAdFb();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };

                        // Request an ad
                        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(adListener).build());

                    } else {
                        activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                        adViewFb.setVisibility(View.VISIBLE);

                        if (adView != null) {
                            destroyAd();
                        }

                    }
                }
            }
        } else {
            Log.d(tag, "Error loading fb banner ad. Not initialized or disabled");
        }
    }
    /**
     * Returns an anchored adaptive AdMob size that matches the full display width in the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width from pixels to dp for the adaptive banner. For example, 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Find dwarf functions here
     */
    public void showFindDwarf() {
        // Stores the open page so the dwarf dialog can be identified as the current page.
        sp.edit().putString("curr_page", "dwarf").commit();

        final View dialog = createDialog("dialog_dwarf");

        // Tries-left is hidden until at least one search has been counted.
        if (sp.getInt("dwarf_search", 0) == 0) {
            dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
        }

        ((TextView)dialog.findViewById(R.id.tv_left)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv_left_txt)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv_left)).setText(String.valueOf(LIMIT_DWARF - sp.getInt("dwarf_search", 0)));

        ((TextView)dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);

        final TextView tv_body = dialog.findViewById(R.id.editTextBody);
        tv_body.setTypeface(typeface);

        // Slot 1..3 that reveals the dwarf when the mole/worm/chest handlers are active.
        int dwarf_position = new Random().nextInt(3) + 1; // from 1 to 3

        // Bota em posicoes aleatorias
        final int widthPixels = getResources().getDimensionPixelOffset(R.dimen.icon_button2);

        for (int i=1; i<=3; i++) {
            int layoutId = getResources().getIdentifier("layout_" + i, "id", getPackageName());
            final RelativeLayout relativeLayout = dialog.findViewById(layoutId);

            // Every slot except dwarf_position gets this mole/worm/chest handler, but only after a
            // dwarf has been found before and fewer than 3 moles have been found in a row. In any
            // other case all three slots reveal a dwarf, so the very first search always succeeds.
            if (dwarf_position != i && sp.getBoolean("drawf_found", false) && sp.getInt("mole_found", 0) < 3) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sp.edit().putBoolean("never_used_search", false).commit();

                        int rand = new Random().nextInt(100);

                        // Verifica se achou ou nao um tesouro
                        if (rand >= 3 && (sp.getBoolean("found_chest", false) || !sp.getBoolean("found_first_mole", false))) {
                            sp.edit().putBoolean("found_first_mole", true).commit();

                            // Verifica se achou topeira ou um verme
                            if (new Random().nextBoolean()) {
                                sp.edit().putInt("mole_found", sp.getInt("mole_found", 0) + 1).commit();

                                ImageView dwarfImage = new ImageView(activity);
                                dwarfImage.setAdjustViewBounds(true);
                                dwarfImage.setImageDrawable(getResources().getDrawable(R.drawable.topo));

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                dwarfImage.setLayoutParams(layoutParams);
                                relativeLayout.addView(dwarfImage);

                                tv_body.setText(getResources().getString(R.string.luck_dwarf));
                            } else {
                                sp.edit().putInt("worm_found", sp.getInt("worm_found", 0) + 1).commit();

                                ImageView wormImage = new ImageView(activity);
                                wormImage.setAdjustViewBounds(true);
                                wormImage.setImageDrawable(getResources().getDrawable(R.drawable.worm));

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                wormImage.setLayoutParams(layoutParams);
                                relativeLayout.addView(wormImage);

                                tv_body.setText(getResources().getString(R.string.found_worm));
                            }
                        } else {
                            // Finding a chest resets the consecutive-mole count that gates the
                            // non-dwarf handlers above.
                            sp.edit().putInt("mole_found", 0).commit();

                            // Verifica se achou tesouro
                            int paddingButton = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
                            ImageView chestImage = new ImageView(activity);
                            chestImage.setAdjustViewBounds(true);
                            int drawableResourceId = getResources().getIdentifier("save", "drawable", getPackageName());
                            chestImage.setImageDrawable(getResources().getDrawable(drawableResourceId));

                            chestImage.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                            chestImage.setLayoutParams(layoutParams);
                            relativeLayout.addView(chestImage);

                            // Adiciona mais um armazenamento para novos desejos
                            sp.edit().putInt("curr_storage", sp.getInt("curr_storage", saved_limit) + 1)
                                    .commit();
                            sp.edit().putBoolean("found_chest", true).commit();

                            tv_body.setText(getResources().getString(R.string.good_luck_chest));
                        }

                        disableButtons(dialog);
                    }
                });
            } else {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sp.edit().putBoolean("never_used_search", false).commit();

                        if (sp.getBoolean("sound_active", true)) {
                            try {
                                soundpool.play(applause, sound_volume, sound_volume, 0, 0, 1);
                            } catch (Exception ignored) {}
                        }

                        // Finding a dwarf resets the mole streak and marks a dwarf as found, which
                        // enables the non-dwarf prizes on later searches.
                        sp.edit().putInt("mole_found", 0).commit();
                        sp.edit().putBoolean("drawf_found", true).commit();
                        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs", 0) + 1).commit();

                        // Atualiza a quantidade de gemas
                        refreshGems();

                        // Adiciona o anao
                        ImageView dwarfImage = new ImageView(activity);
                        dwarfImage.setAdjustViewBounds(true);

                        int curr_dwarf = sp.getInt("curr_dwarf", 1);
                        int drawableResourceId = getResources().getIdentifier("dwarf" + curr_dwarf,
                                "drawable", getPackageName());
                        dwarfImage.setImageDrawable(getResources().getDrawable(drawableResourceId));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        dwarfImage.setLayoutParams(layoutParams);
                        relativeLayout.addView(dwarfImage);

                        tv_body.setText(getResources().getString(R.string.good_luck_dwarf));

                        // Desativa os botoes e especificamente o botao selecionado
                        disableButtons(dialog);

                        // Finding a dwarf enables wishes only when the stored "lastwish" time is
                        // now or already past.
                        if (sp.getLong("lastwish", 0) - System.currentTimeMillis() <= 0) {
                            enableWishes();
                        }
                    }
                });
            }
        }

        ImageView close_dialog = dialog.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // Exibicao de anuncio aleatoria
        if (new Random().nextBoolean()) {
            // Each time the dialog opens, it picks at random between the square and the other ad
            // format read by displayAd.
            sp.edit().putBoolean("ad_square", false).commit();
        } else {
            sp.edit().putBoolean("ad_square", true).commit();
        }

        displayAd(dialog);
    }

    /**
     * Shows the pond and treasure buttons and the gem count. The treasure button applies both
     * search limits before opening the dwarf dialog.
     */
    public void refreshGems() {
        // Clamps a negative stored gem count to 0 before it is displayed.
        if (sp.getInt("amount_dwarfs", 0) < 0) {
            sp.edit().putInt("amount_dwarfs", 0).commit();
        }

        View viewRefresh = findViewById(R.id.buttonPond);
        viewRefresh.setVisibility(View.VISIBLE);
        viewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPond();
            }
        });

        check_refresh_dwarf();

        View viewBuyDwarf = findViewById(R.id.buttonTreasure);
        viewBuyDwarf.setVisibility(View.VISIBLE);
        viewBuyDwarf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exibe caso seja a primeira vez
                if (sp.getBoolean("never_used_search", true)) {
                    sp.edit().putInt("dwarf_search2", 0).commit();
                    sp.edit().putInt("dwarf_search", LIMIT_DWARF).commit();
                    // On first use the counters are seeded as if the limit were reached 75 s ago.
                    // The dialog is shown right away regardless, and never_used_search turns false
                    // on the first slot click.
                    sp.edit().putLong("last_dwarf_search", System.currentTimeMillis() - 75000).commit();

                    showFindDwarf();
                } else {
                    // Compara ultimo usada e o dia atual caso seja a ultima vez
                    long diff_last = Math.abs(sp.getLong("last_dwarf_search", 0) - System.currentTimeMillis());
                    long diff_second_cap = Math.abs(System.currentTimeMillis() - sp.getLong("last_dwarf_search2", 0));

                    // Once 30 minutes (1800000 ms) have passed since the window start, the second
                    // counter, capped at LIMIT_DWARF2 = 7 per window, starts again from 0.
                    if (diff_second_cap > 1800000) {
                        sp.edit().putInt("dwarf_search2", 0).commit();
                    }

                    check_refresh_dwarf();

                    Log.d(tag, "Checking diff_last: " + diff_last);
                    Log.d(tag, "Checking diff_second_cap: " + diff_second_cap);

                    if (sp.getInt("dwarf_search2", 0) < LIMIT_DWARF2) {
                        // Time left in the 75 s cooldown between searches. For example, 30000 ms
                        // since the last search gives |75000 - 30000| = 45000 ms.
                        long msLeft = Math.abs(75000 - diff_last);

                        // A search is allowed while fewer than LIMIT_DWARF searches were used, or
                        // when msLeft exceeds 75000, which happens once more than 150000 ms have
                        // passed since the last search.
                        if (sp.getInt("dwarf_search", 0) < LIMIT_DWARF || msLeft > 75000) {
                            showFindDwarf();
                        } else {
                            String timeLeft = convertDate2(String.valueOf(msLeft));
                            showCustomToast(getResources().getString(R.string.next_ask) + " " + timeLeft);
                        }
                    } else {
                        // Time until the 30-minute window ends. For example, 600000 ms into it
                        // leaves 1200000 ms.
                        long msLeft = Math.abs(1800000 - diff_second_cap);
                        String timeLeft = convertDate2(String.valueOf(msLeft));
                        showCustomToast(getResources().getString(R.string.next_ask2) + " " + timeLeft);
                    }
                }
            }
        });

        findViewById(R.id.linear_gem).setVisibility(View.VISIBLE);
        TextView gemText = findViewById(R.id.tv_gems);
        gemText.setText(String.valueOf(sp.getInt("amount_dwarfs", 0)));
    }

    public void enableWishes() {
        enableButtonLastWish();
        enableButtonWish();
        hideDwarf();
        findViewById(R.id.layout_time).setVisibility(View.GONE);
        findViewById(R.id.button_menu).setVisibility(View.GONE);
    }

    /**
     * Ends the current search turn. It detaches every slot's handler so only one pick counts,
     * updates both rate-limit counters and timestamps, advances the dwarf image, and refreshes the
     * dialog's remaining-tries view.
     */
    public void disableButtons(View dialog) {
        for (int i=1; i<=3; i++) {
            String layout = "layout_" + i;
            int layoutId = getResources().getIdentifier(layout, "id", getPackageName());
            RelativeLayout relativeLayout = dialog.findViewById(layoutId);
            relativeLayout.setOnClickListener(null);
        }

        // Both counters rise on every pick, whichever prize the pick revealed.
        sp.edit().putInt("dwarf_search", sp.getInt("dwarf_search", 0) + 1).commit();
        sp.edit().putInt("dwarf_search2", sp.getInt("dwarf_search2", 0) + 1).commit();
        sp.edit().putLong("last_dwarf_search", System.currentTimeMillis()).commit();

        // The 30-minute window start moves only when the previous window has expired, so searches
        // inside a window do not extend it.
        if (Math.abs(System.currentTimeMillis() - sp.getLong("last_dwarf_search2", 0)) > 1800000) {
            sp.edit().putLong("last_dwarf_search2", System.currentTimeMillis()).commit();
        }
        // Once the per-cooldown limit is used up, hideDwarf is called.
        if (sp.getInt("dwarf_search", 0) >= LIMIT_DWARF) {
            hideDwarf();
        }


        // Rotate to the next dwarf image
        int curr_dwarf = sp.getInt("curr_dwarf", 1);
        int next_dwarf = curr_dwarf + 1;
        // Cycles the dwarf image through 1, 2, 3, then back to 1, matching the "dwarf" + n
        // drawables looked up on reveal.
        if (next_dwarf >= 4) {
            next_dwarf = 1;
        }
        sp.edit().putInt("curr_dwarf", next_dwarf).commit();

        try {
            // Remaining tries in the current cooldown. With LIMIT_DWARF = 3 and one search used,
            // this shows 2.
            int dwarf_left = LIMIT_DWARF - sp.getInt("dwarf_search", 0);
            ((TextView)dialog.findViewById(R.id.tv_left)).setText(String.valueOf(dwarf_left));
            if (dwarf_left <= 0) {
                dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
            } else if (sp.getLong("lastwish", 0) - System.currentTimeMillis() <= 0) {
                dialog.findViewById(R.id.lv_search).setVisibility(View.GONE);
                dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.lv_search).setVisibility(View.VISIBLE);
                ((TextView)dialog.findViewById(R.id.tv_search)).setTypeface(typeface, Typeface.BOLD);

                dialog.findViewById(R.id.lv_search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFindDwarf();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
