/*
 * Checks on a launched HomeScreen that the native ad view is visible, with its headline view
 * wired, while a network is connected. With the active network removed, that view is gone and has
 * no headline view. In both cases the banner container holds exactly one AdView. setUp clears
 * AdsHelper.nativeAd because it is static and would otherwise carry a loaded ad from one test into
 * the next.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import pe.talrolor.videocrop.util.AdsHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        AdsHelper.nativeAd = null;
    }

    @Test
    public void nativeAdOnlyOnlineAndBannerHoldsAdView() {
        // The online case runs first because removing the network below is not undone inside the
        // loop.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                        .setActiveNetworkInfo(null);
            }
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            UnifiedNativeAdView ntv = home.findViewById(R.id.ntv);
            assertEquals(online ? View.VISIBLE : View.GONE, ntv.getVisibility());
            assertEquals(online ? ntv.findViewById(R.id.ad_headline) : null, ntv.getHeadlineView());
            LinearLayout banner = home.findViewById(R.id.adaptiveBanner);
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }
}
