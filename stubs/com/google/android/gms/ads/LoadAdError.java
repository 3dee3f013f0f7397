// Stand-in for AdMob: why an ad did not load. Here always "no fill".
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
