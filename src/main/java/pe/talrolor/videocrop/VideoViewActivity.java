/*
 * Plays one video file whose path arrives in the "videopath" intent extra, with a seek bar and
 * elapsed/total time labels, and lets the user delete or share that file; it also shows native and
 * banner ads and a share prompt built from ThemeConfig. onCreate must run initViews before
 * setupVideo, because the player listeners and progressUpdater use the views it looks up. During
 * playback, progressUpdater reposts itself on the shared handler every 100 ms; each pause path
 * removes it and shows the play button again. Delete goes through a managed dialog to deleteFile,
 * and back, delete-success and error-OK all end in onBackPressed, which opens HomeScreen and ends
 * the process.
 */
package pe.talrolor.videocrop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import pe.talrolor.videocrop.config.ThemeConfig;
import pe.talrolor.videocrop.util.AdsHelper;

public class VideoViewActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog and removeDialog for the delete
     * confirmation.
     */
    private static final int DELETE_DIALOG_ID = 1;
    Button backButton, deleteButton, shareButton, playButton;
    RelativeLayout playContainer;
    /**
     * videoPath is set once in setupVideo and is read later by deleteFile and shareVideo.
     */
    SeekBar seekBar; String videoPath;
    /**
     * dialog holds the managed delete dialog that onCreateDialog builds and returns.
     */
    Dialog dialog; AdLoader adLoader;
    private VideoView videoView;
    private TextView leftTimeText, rightTimeText;
    /******
     * SeekBar Updater
     ********/
    Handler handler = new Handler();
    /**
     * Self-rescheduling tick: it copies the player position in milliseconds to the seek bar and
     * the left label, then queues itself again, so it runs until removeCallbacks is called.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            int pos = videoView.getCurrentPosition();
            seekBar.setProgress(pos);
            leftTimeText.setText(formatTime(pos, true));
            // Reposting is what keeps the loop alive; removing the callback anywhere stops it
            // after the current tick.
            VideoViewActivity.this.handler.postDelayed(progressUpdater, 100);

        }
    };

    /**
     * When the file delete fails, only the error dialog is shown; its OK returns to HomeScreen.
     */
    private void deleteFile() {

        File file = new File(videoPath);
        boolean deleted = file.delete();

        // On failure only the error dialog appears; its OK button still leads to onBackPressed.
        if (!deleted) {
            showError("Error in deleting file");
            return;
        }

        // The scan and the MediaStore row delete keep gallery queries from still listing the
        // removed file.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{videoPath}, null, null);
        deleteFromMediaStore(VideoViewActivity.this, videoPath);

        // Ends in onBackPressed, which opens HomeScreen and exits the process.
        onBackPressed();

    }

    /**
     * Flips playback state, keeping the play-button visibility and the updater loop in step with
     * it.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            handler.postDelayed(progressUpdater, 100);
        }

    }

    /**
     * Splits milliseconds into h:mm:ss, e.g. 3,725,000 gives hours 1, minutes 62, seconds
     * (3,725,000 − 3,720,000)/1000 = 5, so "01:02:05"; minutes are taken modulo 60 and hours are
     * not, so they can exceed 23.
     */
    public static String formatTime(int millis, boolean padHours) {

        int hours = millis / (1000 * 60 * 60);
        int minutes = millis / (1000 * 60);
        int seconds = (millis - (minutes * 60 * 1000)) / 1000;
        String hoursString = ((padHours && hours < 10) ? "0" : "") + hours + ":";
        return hoursString + (minutes % 60 < 10 ? "0" : "") + (minutes % 60) + ":"
                + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Non-cancelable, so the only way out is OK, which runs onBackPressed.
     */
    private void showError(final CharSequence error) {

        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).setCancelable(false).show();
    }

    /**
     * showDialog builds the dialog through onCreateDialog on first use and reuses it until
     * removeDialog discards it.
     */
    private void showDeleteDialog() {
        VideoViewActivity.this.showDialog(DELETE_DIALOG_ID);
    }

    /**
     * Builds the share-prompt config from the app's primary colours and name; onCreate builds it
     * twice, once to attach and once for the delayed show.
     */
    private ThemeConfig createShareConfig() {

        int imageToolbarColor = VideoViewActivity.this.getResources().getColor(R.color.colorPrimary);
        int statusBarColor = VideoViewActivity.this.getResources().getColor(R.color.colorPrimaryDark);

        return new ThemeConfig.ThemeConfigBuilder().statusBarColor(statusBarColor)
                .toolbarColor(imageToolbarColor)
                .headerColor(statusBarColor)
                .buttonColor(imageToolbarColor)
                .appName(VideoViewActivity.this.getResources().getString(R.string.app_name))
                .textColor(statusBarColor).email("support@app.example").build();
    }

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp,
     * which is the width the adaptive anchored banner size needs.
     */
    private AdSize createAdSize(){
        Display mDisplay = VideoViewActivity.this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mDisplay.getMetrics(outMetrics);
        float mAdWidthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (mAdWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(VideoViewActivity.this, adWidth);
    }

    /**
     * Player units are milliseconds throughout: the seek bar max is the duration, so progress
     * values can be passed straight to seekTo.
     */
    private void setupVideo() {

        videoPath = getIntent().getStringExtra("videopath");

        videoView.setVideoPath(videoPath);
        videoView
                .setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        int totalDuration = mediaPlayer.getDuration();
                        String duration = formatTime(totalDuration, true);
                        rightTimeText.setText(duration);
                        // Playback is positioned at 100 ms and the seek bar mirrors that, rather
                        // than starting at 0.
                        videoView.seekTo(100);
                        seekBar.setMax(totalDuration);
                        seekBar.setProgress(100);

                        Log.d("TimeDu", mediaPlayer.getDuration() + "");
                    }
                });
        videoView
                .setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        // On completion, the loop stops and the view rewinds to 100 ms;
                        // formatTime(100) yields "00:00:00" because 100/1000 truncates to 0
                        // seconds.
                        VideoViewActivity.this.handler.removeCallbacks(progressUpdater);
                        videoView.pause();
                        seekBar.setProgress(100);
                        videoView.seekTo(100);
                        leftTimeText.setText(formatTime(seekBar.getProgress(), true));
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * The AdView is created in code and added to the adaptiveBanner container; its size comes from
     * createAdSize before loadAd is called.
     */
    private void setupBannerAd() {

        LinearLayout container = findViewById(R.id.adaptiveBanner);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(VideoViewActivity.this.getString(R.string.bid));
        container.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdSize(createAdSize());
        mAdView.loadAd(adRequest);
    }

    public void deleteFromMediaStore(final Context context, final String file) {
        Uri mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Removes rows in the external video table whose _data column equals the given path.
        context.getContentResolver().delete(mUri, "_data=?", new String[]{file});
    }

    /**
     * Pauses if needed, then starts HomeScreen and calls System.exit(0), so nothing after it in
     * any caller runs.
     */
    @Override
    public void onBackPressed() {

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressUpdater);

        }
        Intent intent = new Intent(getApplicationContext(),
                HomeScreen.class);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                // Because videoView is null after this, the null check in onBackPressed skips its
                // own pause and visibility reset.
                videoView = null;
                handler.removeCallbacks(progressUpdater);

            }
            this.onBackPressed();

        } else if (v == deleteButton) {

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressUpdater);
            }

            // Playback is paused first so the video does not keep running behind the confirmation
            // dialog.
            showDeleteDialog();

        } else if (v == shareButton) {

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressUpdater);

            }
            shareVideo();

        }else if (v == playContainer){
            togglePlayPause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // If AdsHelper already holds a native ad it is shown at once; otherwise an AdLoader
        // fetches one, and the view stays hidden until a load succeeds or when ads are not
        // allowed.
        AdsHelper.init(getApplicationContext());
        AdsHelper.prepare();
        final View nativead = findViewById(R.id.ntv);
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) nativead;

        if (!AdsHelper.canShowAds(VideoViewActivity.this)){
            nativead.setVisibility(View.GONE);
        }
        else {
            if (AdsHelper.nativeAd != null) {
                AdsHelper.populateNativeAd(VideoViewActivity.this, AdsHelper.nativeAd, adView);
                nativead.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(VideoViewActivity.this, VideoViewActivity.this.getResources().getString(R.string.NADS))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                nativead.setVisibility(View.VISIBLE);
                                AdsHelper.populateNativeAd(VideoViewActivity.this, nativeAd, adView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Each time the ad is closed, the same loader requests again.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AdsHelper.loadAds(VideoViewActivity.this);
        }

        // The banner is set up even when canShowAds is false; only the native ad view depends on
        // it.
        setupBannerAd();
        initViews();

        createShareConfig().attach(this);
            // The share prompt check runs 1500 ms later and is skipped if the activity is
            // finishing by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!VideoViewActivity.this.isFinishing()) {
                        createShareConfig().showIfNeeded(VideoViewActivity.this);
                    }
                }
            }, 1500);
        setupVideo();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For any other id, the method returns whatever the dialog field currently holds.
        if (id == DELETE_DIALOG_ID) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.setContentView(R.layout.aalertdialog);
            dialog.setCancelable(true);
            TextView btnOk = dialog.findViewById(R.id.btnOk);
            TextView btnCancle = dialog.findViewById(R.id.btnCancle);

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleteFile();
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // removeDialog discards the cached instance, so the next showDialog builds a
                    // fresh one.
                    removeDialog(DELETE_DIALOG_ID);
                }
            });

        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressUpdater);

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags by the user seek; setProgress from progressUpdater reports fromUser false, so
        // it does not trigger a seek back into the player.
        if (fromUser) {
            videoView.seekTo(progress);
            leftTimeText.setText(formatTime(progress, true));

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void shareVideo() {
        try {
            // The authority is the package name plus ".fileprovider"; getUriForFile throws if the
            // path lies outside the provider's configured roots, and the catch below swallows
            // that.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser target can read the content URI only because of this grant.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception e) {
            // share failures are ignored
        }
    }

    /**
     * Must run before setupVideo and before any click or seek callback, since those dereference
     * these fields.
     */
    void initViews() {
        backButton = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btnDelete);
        shareButton = findViewById(R.id.btnShare);
        playButton = findViewById(R.id.btnPlay);
        playContainer = findViewById(R.id.btnPlayContent);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playContainer.setOnClickListener(this);
        videoView = findViewById(R.id.videoview);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        leftTimeText = findViewById(R.id.tvLeftSeek);
        rightTimeText = findViewById(R.id.tvRightSeek);

    }

}
