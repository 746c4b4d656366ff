// Stand-in for the ads SDK (no ad server here): its entry point.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** Initialises the ads SDK. There is no ad server, so this does nothing. */
    public static void initialize(Context context, String applicationCode) {
    }
}
