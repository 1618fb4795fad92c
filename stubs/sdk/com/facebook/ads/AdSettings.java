// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network, see README.
package com.facebook.ads;

public class AdSettings {
    private AdSettings() {}

    /**
     * Does nothing; no device is marked for test ads.
     */
    public static void addTestDevice(String deviceIdHash) {}
}
