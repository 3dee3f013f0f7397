// Stand-in for AdMob: an error of the ad service.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final AdError cause;

    /**
     * Drops domain; AdMob's AdError keeps it for getDomain.
     */
    public AdError(int code, String message, String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AdError getCause() {
        return cause;
    }
}
