// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads.MobileAds), which no registry
// here serves. It holds only the members this app calls and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
