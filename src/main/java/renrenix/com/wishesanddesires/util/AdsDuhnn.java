package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import renrenix.com.wishesanddesires.MainActivity;

/**
 * Facebook interstitials: MainActivity keeps the ad (setIntersFb / getIntersFb) and calls these
 * as the fallback when AdMob or Unity have no interstitial.
 */
public class AdsDuhnn {

    static final String PLACEMENT_INTERS_FB = "YOUR_PLACEMENT_ID";

    public AdsDuhnn() {
    }

    /**
     * Creates and loads a new interstitial and hands it to MainActivity at once, so a later
     * show_inters sees it (isAdLoaded() turns true when the load finishes).
     */
    public void load_inters_fb(final Activity activity) {
        try {
            // sp is final so the display callback can stamp "inter_shown" long after this method
            // returns.
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            InterstitialAd inters = new InterstitialAd(activity, PLACEMENT_INTERS_FB);

            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Shares the "inter_shown" timer with the AdMob and Unity interstitials.
                    sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(MainActivity.tag, "Error loading fb interstitial " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(MainActivity.tag, "OK loading fb interstitial.");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    ((MainActivity) activity).addUserClick();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // The ad goes to MainActivity as soon as loading starts, not in onAdLoaded. A reload
            // therefore replaces the kept ad before the new one is ready, which is why
            // show_inters_fb checks isAdLoaded.
            inters.loadAd(inters.buildLoadAdConfig().withAdListener(listener).build());
            ((MainActivity) activity).setIntersFb(inters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the interstitial kept by MainActivity, only when it has finished loading. */
    public void show_inters_fb(Activity activity) {
        try {
            // For any Activity other than MainActivity the cast throws, the catch prints it, and
            // nothing is shown.
            InterstitialAd inters = ((MainActivity) activity).getIntersFb();
            if (inters != null && inters.isAdLoaded()) {
                inters.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
