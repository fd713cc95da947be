// Stand-in for the ads SDK's MobileAds: initialize only accepts the app id; it contacts no ad
// service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
