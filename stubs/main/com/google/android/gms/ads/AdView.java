// Stand-in for the ads SDK's AdView: an empty FrameLayout; loadAd fetches nothing and shows no ad,
// it only reserves the banner's height from the AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            setMinimumHeight(Math.round(adSize.getHeight() * density));
        }
    }
}
