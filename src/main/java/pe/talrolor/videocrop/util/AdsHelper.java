/*
 * Static helpers shared by the screens: a kept application context, one preloaded native ad, an
 * interstitial that shows itself once loaded, a connectivity check, a media-scanner call and pixel
 * conversions. init must run before prepare, which builds its loader from the stored context. The
 * size helpers fall back to system resources until init has run. The path and command fields are
 * plain static slots that one screen writes and another reads, with no locking or clearing here.
 */
package pe.talrolor.videocrop.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import pe.talrolor.videocrop.R;

/**
 * Shared ad and screen helpers, plus the paths and ffmpeg command passed between screens.
 */
public class AdsHelper {

    /**
     * Set by init to the application context rather than the one passed in, so this static field
     * does not keep an activity alive.
     */
    static Context context;

    // A preloaded native ad, reused by the next screen that shows one.
    public static UnifiedNativeAd nativeAd;

    public static String appFolderPath;
    public static String inputFileName;
    public static String outputPath;
    public static String[] ffmpegCommand;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Returns at once while a native ad is held; otherwise it starts an asynchronous load whose
     * result lands in nativeAd. Until the first ad arrives, each call starts another load.
     */
    public static void prepare() {
        if (nativeAd != null) {
            return;
        }
        new AdLoader.Builder(context, context.getString(R.string.NADS))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        nativeAd = ad;
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @SuppressWarnings("deprecation")
    public static boolean canShowAds(Activity activity) {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both when there is no active network and when the active one is not connected.
        return info != null && info.isConnected();
    }

    public static void populateNativeAd(Activity activity, UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // The headline view must be registered before getHeadlineView can return it for the text.
        // Only the headline is wired, and setNativeAd comes last to attach the ad to the filled
        // view.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        adView.setNativeAd(ad);
    }

    /**
     * Each call builds a new interstitial that shows itself as soon as it has loaded.
     */
    public static void loadAds(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.IADS));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void scanFile(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }

    // Width in pixels, from the kept application context once init has run.
    public static int getScreenWidth() {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5, which becomes 23.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
