// Stand-in for the ads SDK's AdSize: keeps a banner width in dp and a fixed height; it asks no
// ad service for the size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    // The stand-in's own choice of banner height, in dp.
    private static final int BANNER_HEIGHT_DP = 50;

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The context is ignored, whereas the SDK works out the adaptive height from the device's
        // screen.
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }

    public int getWidth() {
        return widthDp;
    }

    public int getHeight() {
        return heightDp;
    }
}
