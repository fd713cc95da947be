// Stand-in for the ads SDK's AdLoader: fetches nothing; loadAd hands the listener a blank
// UnifiedNativeAd on the main thread, then reports onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) {
                    nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            // The builder's context and ad unit id are dropped here, whereas the SDK's loader uses
            // them to request ads for that unit.
            return new AdLoader(nativeAdListener, adListener);
        }
    }
}
