// Stand-in for the AdMob SDK (com.google.android.gms.ads): no network, see README.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {}

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
