/*
 * Runs a video processing command while the user waits, then opens the result in
 * VideoViewActivity. The command and output path are read from static fields on AdsHelper.
 * onCreate sets up the native ad and banner, picks which loading indicator to show, and starts
 * ProcessVideoTask with AdsHelper.ffmpegCommand. When the task finishes, it clears the command,
 * has the output file scanned into the media store, and posts openVideoRunnable two seconds later
 * to pass the path on. If the native library is missing, the task is cancelled and a dialog closes
 * the screen. The back key does nothing but show a message throughout.
 */
package pe.talrolor.videocrop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syllogismobile.jni.VideoKit;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;

import pe.talrolor.videocrop.util.AdsHelper;

public class StoryCreateActivity extends AppCompatActivity {

    /**
     * avi1 is shown when ads are off and avi when they are on; only one of the two is visible at a
     * time.
     */
    AVLoadingIndicatorView firstLoader, secondLoader;

    AdLoader adLoader;

    @SuppressWarnings("deprecation")
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        LinearLayout adContainer = findViewById(R.id.adaptiveBanner);
        AdView adaptiveBanner = new AdView(this);
        adaptiveBanner.setAdUnitId(getString(R.string.bid));
        adContainer.addView(adaptiveBanner);

        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adaptiveBanner.setAdSize(adSize);
        adaptiveBanner.loadAd(adRequest);
    }

    @Override
    @SuppressLint("ShowToast")
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Wait until your video will be complete!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown, so the screen does not turn off
        // mid-processing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_story_create);

        AdsHelper.init(this.getApplicationContext());
        AdsHelper.prepare();

        final View adContainer = findViewById(R.id.ntv);
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView)adContainer;

        if (AdsHelper.canShowAds(this))
        {
            UnifiedNativeAd mNativeAd = AdsHelper.nativeAd;
            if(mNativeAd!=null)
            {
                AdsHelper.populateNativeAd(StoryCreateActivity.this, mNativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            }
            else{

                adLoader = new AdLoader.Builder(StoryCreateActivity.this, getResources().getString(R.string.NADS))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Show the ad.
                                adContainer.setVisibility(View.VISIBLE);
                                AdsHelper.populateNativeAd(StoryCreateActivity.this, unifiedNativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AdsHelper.loadAds(this);
        }else{
            adContainer.setVisibility(View.GONE);
        }

        loadBannerAd();

        firstLoader = findViewById(R.id.avi1);
        secondLoader = findViewById(R.id.avi);

        // Repeats the ad check to choose the loading indicator. In the ad branch the container is
        // made visible here even before the loader's callback has delivered an ad.
        if (AdsHelper.canShowAds(this))
        {
            adContainer.setVisibility(View.VISIBLE);
            firstLoader.setVisibility(View.GONE);
            secondLoader.setVisibility(View.VISIBLE);
        }else{
            adContainer.setVisibility(View.GONE);
            firstLoader.setVisibility(View.VISIBLE);
            secondLoader.setVisibility(View.GONE);
        }

        try {
            // AdsHelper.ffmpegCommand is the argument list handed to the background task, which
            // shows the unsupported dialog when the native library cannot be loaded.
            new ProcessVideoTask(this).execute(AdsHelper.ffmpegCommand);
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    /**
     * Runs the VideoKit command off the main thread. Afterwards, on the main thread, it clears the
     * command, scans the output file, and opens the viewer 2000 ms later; without the native
     * library it shows the unsupported dialog instead.
     */
    private class ProcessVideoTask extends AsyncTask<String, Void, Void> {
        private final WeakReference<StoryCreateActivity> activityRef;

        ProcessVideoTask(StoryCreateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                VideoKit cutter = new VideoKit();
                // The whole params array, which is the ffmpegCommand passed to execute, goes to
                // VideoKit.run unchanged.
                cutter.run(params);
            } catch (UnsatisfiedLinkError e) {
                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute. As a
                // result the unsupported dialog appears and no viewer is opened.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            showUnsupportedDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Resets the static command to null after it has run.
            if (AdsHelper.ffmpegCommand != null) {
                AdsHelper.ffmpegCommand = null;
            }

            AdsHelper.scanFile(StoryCreateActivity.this, new File(AdsHelper.outputPath), "video/*");
            // The viewer opens 2000 ms after the scan is requested. The delay runs on handler,
            // which is created along with the activity on the main thread.
            handler.postDelayed(openVideoRunnable, 2000);
        }
    }

    Handler handler = new Handler();

    /**
     * Not cancelable, so the only way out is OK, which finishes this activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Device not supported")
                .setMessage("ffmpeg not supported on your device")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StoryCreateActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    Runnable openVideoRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this runnable before navigating.
            handler.removeCallbacks(openVideoRunnable);

            Intent intent = new Intent(StoryCreateActivity.this, VideoViewActivity.class);
            // The path goes into the extra before AdsHelper.outputPath is reset to "". Reversing
            // the order would send an empty path to VideoViewActivity.
            intent.putExtra("videopath", AdsHelper.outputPath);
            AdsHelper.outputPath = "";
            startActivity(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            System.exit(0);
            startActivity(intent);
        }
    };
}
