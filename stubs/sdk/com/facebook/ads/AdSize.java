// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network, see README.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
