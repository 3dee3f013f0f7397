// Stand-in for AdMob (Google Mobile Ads): the ad service is not reachable here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
