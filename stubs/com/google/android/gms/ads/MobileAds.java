/* Stand-in for AdMob (com.google.android.gms.ads), which no registry serves: it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
