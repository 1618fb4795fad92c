// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network, see README.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
