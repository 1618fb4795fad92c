// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network, see README.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        // The error code is dropped; only the message is kept.
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
