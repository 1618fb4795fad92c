// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network, see README.
package com.facebook.ads;

/** Banner heights in dp; a banner takes the width it is given. */
public enum AdSize {
    BANNER_HEIGHT_50(50), BANNER_HEIGHT_90(90);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
