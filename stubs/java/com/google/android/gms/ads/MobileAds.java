// Stand-in for the Mobile Ads SDK entry point: no ad service here, nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
