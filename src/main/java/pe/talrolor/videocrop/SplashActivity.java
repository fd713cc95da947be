/*
 * Shows the splash layout, starts the ads library and AdsHelper, and after 1000 ms opens
 * HomeScreen and closes itself.
 */
package pe.talrolor.videocrop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import pe.talrolor.videocrop.util.AdsHelper;

public class SplashActivity extends AppCompatActivity {

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, getString(R.string.appid));
        AdsHelper.init(SplashActivity.this);
        AdsHelper.loadAds(this);
        handler = new Handler();
        // The Handler is created on the main thread, so navigateRunnable runs there.
        handler.postDelayed(navigateRunnable, 1000);
    }

    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this runnable before navigating.
            handler.removeCallbacks(navigateRunnable);
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
            finish();
        }
    };
}
