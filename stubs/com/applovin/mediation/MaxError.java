// Stand-in for AppLovin MAX (an ad service): why an ad failed to load.
package com.applovin.mediation;

/**
 * No error code, unlike the SDK's MaxError.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
