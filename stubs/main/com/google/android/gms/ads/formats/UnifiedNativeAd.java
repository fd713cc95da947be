// Stand-in for the ads SDK's UnifiedNativeAd: a blank native ad with no content.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public UnifiedNativeAd() {
    }

    // A blank ad has no headline.
    public String getHeadline() {
        return null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
