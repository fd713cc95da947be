/*
 * Loads one video, lets the user pick a time range on a slice seek bar and draw a crop rectangle
 * over a preview, then builds an ffmpeg crop command and hands off to the story screen. On create,
 * the input path comes from the intent extras or a retained TrimSession, and setupVideoPlayer
 * reads the frame size and rotation and sizes the crop overlay. Seek-bar moves and playback write
 * start and end milliseconds into trimSession. On save, computeCropOffsets scales the overlay
 * rectangle to video pixels, and CropVideoTask turns those pixels and times into
 * AdsHelper.ffmpegCommand and AdsHelper.outputPath, which are static state read by the next
 * activity.
 */
package pe.talrolor.videocrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import pe.talrolor.videocrop.customview.VideoSliceSeekBar;
import pe.talrolor.videocrop.util.AdsHelper;
import pe.talrolor.videocrop.helper.TrimSession;

public class VideoCropActivity  extends AppCompatActivity implements View.OnClickListener{

    Context activity;
    long albumId;
    int rotation;
    CropImageView cropImageView;
    /**
     * Holds the input path and the trim range in milliseconds; the seek-bar listener and
     * playOrPauseVideo update it, and CropVideoTask reads it.
     */
    private TrimSession trimSession = new TrimSession();
    /**
     * Null when the launching intent has no "isaudio" extra; CropVideoTask then picks the "-preset
     * ultrafast" command, and any non-null value picks "-c:a copy".
     */
    String isAudio;
    Boolean isPlaying = false;
    String startTime, clipDuration;
    int videoWidth, videoHeight, cropX, cropY;
    /**
     * Set to true on the first window focus change and again on save; nothing else in this class
     * reads it.
     */
    boolean ready = false;

    private TextView rightSeekText;
    private TextView leftSeekText;
    VideoSliceSeekBar sliceSeekBar;
    Button btnPlay;
    /**
     * Drives the progress loop that moves the seek bar's position marker during playback and stops
     * playback at the right thumb.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    /**
     * A separate plain Handler is used for the 50 ms delayed repost, so PlaybackHandler's own
     * queue only ever holds the one message guarded by its pending flag.
     */
    Handler uiHandler = new Handler();
    private VideoView videoView;

    ImageView freeRatioButton;
    ImageView ratioEightButton;
    ImageView ratioSevenButton;
    ImageView ratioFiveButton;
    ImageView ratioThreeButton;
    ImageView squareButton;
    ImageView portraitButton;
    ImageView landscapeButton;
    Bitmap trannBitmap;

    AdLoader adLoader;

    Button btnBack,btnSave;

    /**
     * Must run after setContentView and before setupVideoPlayer, which uses videoView,
     * cropImageView and sliceSeekBar.
     */
    private void bindViews() {
        rightSeekText = findViewById(R.id.tvRightSeek);
        leftSeekText = findViewById(R.id.tvLeftSeek);
        sliceSeekBar = findViewById(R.id.seekbarVideo);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        btnPlay = findViewById(R.id.btnPlay);
        videoView = findViewById(R.id.videoview);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        cropImageView = findViewById(R.id.cropperView);
        cropImageView.setVisibility(View.VISIBLE);

        freeRatioButton = findViewById(R.id.imbtn_o);
        // Each ratio button gets its own listener, which only changes the crop view's aspect lock;
        // nothing is recomputed until save.
        freeRatioButton.setOnClickListener(freeRatioListener());
        ratioEightButton = findViewById(R.id.imgbtn_eight);
        ratioEightButton.setOnClickListener(eightRatioListener());
        ratioSevenButton = findViewById(R.id.imgbtn_seven);
        ratioSevenButton.setOnClickListener(sevenRatioListener());
        ratioFiveButton = findViewById(R.id.imgbtn_five);
        ratioFiveButton.setOnClickListener(fiveRatioListener());
        ratioThreeButton = findViewById(R.id.imgbtn_three);
        ratioThreeButton.setOnClickListener(threeRatioListener());
        squareButton = findViewById(R.id.imgbtn_square);
        squareButton.setOnClickListener(squareRatioListener());
        portraitButton = findViewById(R.id.imgbtn_port);
        portraitButton.setOnClickListener(portraitRatioListener());
        landscapeButton = findViewById(R.id.imgbtn_cland);
        landscapeButton.setOnClickListener(landscapeRatioListener());
    }

    /**
     * Reads width, height and rotation from the file, then sizes the crop overlay so its longer
     * on-screen side equals the screen width. If the width or height metadata is missing or not
     * numeric, Integer.valueOf throws NumberFormatException, which onCreate catches to leave the
     * screen.
     */
    private void setupVideoPlayer() {

        videoView.setVideoPath(trimSession.getInputPath());

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // The retriever is opened only for metadata; the finally block releases it even when
        // parsing throws.
        metadataRetriever.setDataSource(trimSession.getInputPath());


        try {
            // Store the video width:
            videoWidth = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            // Store the video height:
            videoHeight = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Store the video rotation:
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // The rotation key is only queried on API 17 and above; older devices are treated
                // as unrotated.
                Log.d("video rotation", Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))+"");
                rotation = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } else {
                rotation = 0;
            }
        } finally {
            try {
                metadataRetriever.release();
            } catch (java.io.IOException ignored) {
                // release() declares IOException from API 29 on.
            }
        }

        // Size the crop view to the video's aspect ratio.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) cropImageView.getLayoutParams();
        // At 90 or 270 degrees the frame is shown turned, so the stored width is the on-screen
        // height. Example: stored 1920x1080 on a 1080 px wide screen gives height 1080 and width
        // 1080 / (1920/1080) = 607.
        if (rotation == 90 || rotation == 270) { // video is rotated.
            if (videoWidth >= videoHeight) { // video's Width >= video's height
                if (videoWidth >= AdsHelper.getScreenWidth()) { // video's width >= screen width.
                    relativeParams.height =AdsHelper.getScreenWidth();
                    relativeParams.width = (int) (AdsHelper.getScreenWidth() / ((float) videoWidth / videoHeight));
                } else { // video's width < screen width.
                    // Shown turned, the frame is videoHeight wide and videoWidth tall.
                    relativeParams.width = (int) (videoHeight * ((float) AdsHelper.getScreenWidth() / videoWidth));
                    relativeParams.height = AdsHelper.getScreenWidth();
                }
            } else { // video's height > video's width.
                if (videoHeight >= AdsHelper.getScreenWidth()) { // video's height >= screen width.
                    relativeParams.width = AdsHelper.getScreenWidth();
                    relativeParams.height = (int) (AdsHelper.getScreenWidth() / ((float) videoHeight / videoWidth));
                } else { // video's height < screen width.
                    // Shown turned, the frame is videoHeight wide and videoWidth tall.
                    relativeParams.width = AdsHelper.getScreenWidth();
                    relativeParams.height = (int) (videoWidth * ((float) AdsHelper.getScreenWidth() / videoHeight));
                }
            }
            Log.d("CVWidth:", relativeParams.width + "");
            Log.d("CVHeight:", relativeParams.height + "");
        } else { // video is not rotated.
            // Unrotated landscape is fitted to the screen width. Example: 1920x1080 on 1080 px
            // gives width 1080 and height 607, and 640x360 gives 360 * (1080/640) = 607 as well.
            // In each of the four cases, the inner screen-width test produces the same size.
            if (videoWidth >= videoHeight) { // video's width >= video's height.
                if (videoWidth >= AdsHelper.getScreenWidth()) { // video's width >= screen width.
                    relativeParams.width = AdsHelper.getScreenWidth();
                    relativeParams.height = (int) (AdsHelper.getScreenWidth() / ((float) videoWidth / videoHeight));
                } else { // video's width < screen width.
                    relativeParams.width = AdsHelper.getScreenWidth();
                    relativeParams.height = (int) (videoHeight * ((float) AdsHelper.getScreenWidth() / videoWidth));
                }
            } else { // video's height > video's width.
                if (videoHeight >= AdsHelper.getScreenWidth()) { // video's height >= screen width.
                    relativeParams.height = AdsHelper.getScreenWidth();
                    relativeParams.width = (int) (AdsHelper.getScreenWidth() / ((float) videoHeight / videoWidth));
                } else { // video's height < screen width.
                    relativeParams.width = (int) (videoWidth * ((float) AdsHelper.getScreenWidth() / videoHeight));
                    relativeParams.height = AdsHelper.getScreenWidth();
                }
            }
        }

        cropImageView.setLayoutParams(relativeParams);
        // A blank transparent bitmap of exactly the overlay size gives the crop view a surface to
        // draw its rectangle on, and fixes the coordinate space that computeCropOffsets later
        // scales from.
        cropImageView.setImageBitmap(Bitmap.createBitmap(relativeParams.width, relativeParams.height, Bitmap.Config.ARGB_8888));

        // Duration is only known once the player is prepared, so the seek bar range, the thumbs
        // and the play button listener are all set up here.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {

                // Each thumb move shows both ends as hh:mm:ss and stores them as the trim range in
                // milliseconds.
                sliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSeekChangeListener() {
                    @Override
                    public void onSeekChanged(long leftProgress, long rightProgress) {

                        leftSeekText.setText(formatTime(leftProgress, true));
                        rightSeekText.setText(formatTime(rightProgress, true));
                        trimSession.setStartTime(leftProgress);
                        trimSession.setEndTime(rightProgress);
                    }
                });

                // Both thumbs start at the full length, so saving without dragging crops the whole
                // clip.
                sliceSeekBar.setMaxValue(mediaPlayer.getDuration());
                sliceSeekBar.setLeftProgress(0);
                sliceSeekBar.setRightProgress(mediaPlayer.getDuration());
                Log.d("TimeDu",mediaPlayer.getDuration()+"");
                // Moves the player 100 ms into the clip before any playback starts.
                videoView.seekTo(100);
                // The play button gets its click listener only here, so until the player is
                // prepared this class sets no handler on it.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayPauseButton();
                    }
                });
            }
        });
        // This runs right after setVideoPath, before onPrepared; the end time set here is replaced
        // as soon as a thumb moves.
        trimSession.setEndTime(videoView.getDuration());

    }

    /**
     * Decides from the player's real state, not from the isPlaying flag. Starting always rewinds
     * to the left thumb, locks the slices and begins the progress loop; pausing unlocks them and
     * redraws them.
     */
    private void playOrPauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.refreshSlices();
        } else {
            // The seek position is the left thumb in milliseconds, cast to int as VideoView.seekTo
            // requires.
            videoView.seekTo((int) sliceSeekBar.getLeftProgress());
            // The trim start is taken from the position the player reports after the seek, which
            // can differ from the thumb value.
            trimSession.setStartTime(videoView.getCurrentPosition());
            sliceSeekBar.setCurrentPosition(videoView.getCurrentPosition());
            videoView.start();
            // Slices stay blocked while playing; they are unblocked on pause here and in
            // PlaybackHandler when playback reaches the right thumb.
            sliceSeekBar.setSliceBlocked(true);
            Log.d("Left thumb Position", sliceSeekBar.getLeftProgress() + "");
            Log.d("Video Current Position", videoView.getCurrentPosition() + "");
            // Kicks off the repeating position update; it keeps itself going only while the video
            // plays before the right thumb.
            playbackHandler.scheduleProgressUpdate();
        }
    }

    /**
     * Flips the icon and the isPlaying flag first, then lets playOrPauseVideo act on the player,
     * so button, flag and player change together on each press.
     */
    private void togglePlayPauseButton() {

        if (!isPlaying) {
            btnPlay.setBackgroundResource(R.drawable.btn_pause_selector);
            isPlaying = true;
        } else {
            btnPlay.setBackgroundResource(R.drawable.btn_play_selector);
            isPlaying = false;
        }
        playOrPauseVideo();
    }

    /**
     * Runs the crop mapping off the main thread, then switches to the story screen. No ffmpeg
     * process is started here; only the command array is stored for later use.
     */
    @SuppressLint({"NewApi", "StaticFieldLeak"})
    private class CropVideoTask extends AsyncTask<Void, Void, Boolean> {

        int w, h;
        int top;
        String inputPath;

        // Converts the view-scaled rectangle from computeCropOffsets into x, y, width and height
        // in stored-frame pixels, and the trim range into whole seconds.
        @Override
        protected Boolean doInBackground(Void... voids) {

            // Map the crop rectangle onto the stored (unrotated) video frame.
            if (rotation == 90) {
                // Example at 90 degrees, stored 1920x1080, shown 1080 wide: with left 100, right
                // 600, top 200, bottom 1200 this gives w 1000, h 500, x 200 and y 1080 - (100 +
                // 500) = 480.
                top = cropTopPx;
                cropX = top;
                int left = cropLeftPx;
                int right = cropRightPx;
                int bottom = cropBottomPx;
                cropRight = top;
                cropBottom = right;
                cropLeft = bottom;
                cropTopRotated = left;
                cropBottomRotated = bottom;
                cropRightRotated = right;
                // The on-screen vertical extent becomes the stored width, and the horizontal
                // extent becomes the stored height.
                w = bottom - top;
                h = right - left;
                cropY = videoHeight - (left + h);
            } else if (rotation == 270) {
                // At 270 degrees the axes swap the other way: y comes straight from the on-screen
                // left edge, and x is measured from the far stored edge as videoWidth - (top + w).
                top = cropTopPx;
                cropX = top;
                int left = cropLeftPx;
                int right = cropRightPx;
                int bottom = cropBottomPx;
                cropY = left;
                cropRight = top;
                cropBottom = right;
                cropLeft = bottom;
                cropTopRotated = left;
                cropBottomRotated = bottom;
                cropRightRotated = right;
                w = bottom - top;
                h = right - left;
                // This overrides the cropX = top set a few lines above.
                cropX = videoWidth - (top + w);
            } else {

                // Unrotated frames need no axis swap; the scaled rectangle is used as it stands.
                cropX = cropLeftPx;
                cropY = cropTopPx;

                cropRight = cropRightPx;
                cropBottom = cropTopPx;

                cropLeft = cropLeftPx;
                cropTopRotated = cropBottomPx;
                cropBottomRotated = cropRightPx;
                cropRightRotated = cropBottomPx;

                // A zero or negative size results if the scaled bottom or right is not past the
                // top or left.
                h = cropBottomPx - cropTopPx;
                w = cropRightPx - cropLeftPx;
            }

            inputPath = trimSession.getInputPath();

            // Integer division drops the milliseconds, so 12500 ms becomes "12".
            startTime = trimSession.getStartTime() / 1000 + "";

            long endtime = trimSession.getEndTime() / 1000;
            // Both ends are truncated to seconds before subtracting. Example: start 12500 and end
            // 30900 give 30 - 12 = 18 seconds.
            long cDuration = endtime - (trimSession.getStartTime() / 1000);
            clipDuration = cDuration + "";

            // Both commands put -ss and -t before -i, so seeking and duration apply to the input.
            if (isAudio == null) {
                // The input is AdsHelper.inputFileName, the same path that onCreate copied into
                // trimSession.
                AdsHelper.ffmpegCommand = new String[]{"ffmpeg", "-y", "-ss", startTime, "-t", clipDuration, "-i", AdsHelper.inputFileName, "-vf", "crop=w=" + w + ":h=" + h + ":x=" + cropX + ":y=" + cropY, "-preset", "ultrafast", AdsHelper.outputPath};
            } else {
                // With the isaudio extra present, the audio stream is copied unchanged, and no
                // preset is passed.
                AdsHelper.ffmpegCommand = new String[]{"ffmpeg", "-y", "-ss", startTime, "-t", clipDuration, "-i", AdsHelper.inputFileName, "-vf", "crop=w=" + w + ":h=" + h + ":x=" + cropX + ":y=" + cropY, "-c:a", "copy", AdsHelper.outputPath};
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Intent intent = new Intent(VideoCropActivity.this, StoryCreateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Formats milliseconds as hours, minutes and seconds. needHour only decides whether a
     * single-digit hour is zero-padded; the hour field and its colon are always present.
     */
    public static String formatTime(long millis, boolean needHour) {
        long hour_value, minute_value;
        long second_value;
        // Minutes are counted in total and reduced with % 60 below. Example: 3725000 ms gives hour
        // 1, minute_value 62, second 5, so "01:02:05".
        hour_value = millis / (60 * 60 * 1000);
        minute_value = millis / (60 * 1000);

        // Subtracting the whole minutes leaves under 60000 ms, so seconds stay within 0 to 59.
        second_value = (millis - minute_value * 60 * 1000) / 1000;

        String strHour = (needHour && hour_value < 10) ? "0" + hour_value + ":" : "" + hour_value + ":";

        String strMinute = (minute_value % 60 < 10) ? "0" + minute_value % 60 + ":" : "" + minute_value % 60 + ":";

        String strSecond = (second_value < 10) ? "0" + second_value : "" + second_value;

        return strHour + strMinute + strSecond;
    }

    @SuppressLint("HandlerLeak")
    private class PlaybackHandler extends Handler {

        /**
         * Keeps at most one update message queued, however often scheduleProgressUpdate is called.
         */
        private boolean updatePending = false;

        /**
         * Delayed re-entry point; it goes back through the guard instead of posting a message
         * directly.
         */
        private Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {
                scheduleProgressUpdate();
            }
        };

        /**
         * Sends message 0 to this handler only when none is pending, so a repeat play press during
         * playback cannot start a second loop.
         */
        private void scheduleProgressUpdate() {
            if (!updatePending) {
                updatePending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            updatePending = false;

            Log.d("video ob cur position", videoView.getCurrentPosition() + "");
            sliceSeekBar.setCurrentPosition(videoView.getCurrentPosition());

            // The right thumb is an end bound in milliseconds; playback stops once the position
            // reaches it.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {
                uiHandler.postDelayed(progressRunnable, 50);
            } else {
                // Reaching the right thumb, or the video's end, resets both the flag and the icon,
                // so the next press starts again from the left thumb.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                isPlaying = false;
                sliceSeekBar.setSliceBlocked(false);
                btnPlay.setBackgroundResource(R.drawable.btn_play_selector);
                sliceSeekBar.refreshSlices();
            }
        }
    }

    public View.OnClickListener threeRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ratios are passed as width and height; 3:2 here.
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(3, 2);
                Log.d("Three", "Three");
            }
        };
    }

    public View.OnClickListener eightRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(16, 9);
                Log.d("Eight", "Eight");

            }
        };
    }

    public View.OnClickListener sevenRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(7, 5);
                Log.d("Sevan", "Sevan");

            }
        };
    }

    public View.OnClickListener fiveRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 4);
                Log.d("Five", "Five");
            }
        };
    }

    public View.OnClickListener squareRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                // 10:10 gives a 1:1 square.
                cropImageView.setAspectRatio(10, 10);
                Log.d("Square", "Square");
            }
        };
    }

    public View.OnClickListener portraitRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(true);
                // 8:16 is a 1:2 tall rectangle; the landscape button uses 16:8, which is 2:1.
                cropImageView.setAspectRatio(8, 16);
                Log.d("Port", "Port");

            }
        };
    }

    public View.OnClickListener landscapeRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(16, 8);
                Log.d("Land", "Land");

            }
        };
    }

    public View.OnClickListener freeRatioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlocks the ratio without resetting it, so the rectangle keeps its current shape
                // until dragged.
                cropImageView.setFixedAspectRatio(false);
                Log.d("Or", "OR");
            }
        };
    }


    @Override
    public void onBackPressed() {
        // Goes through the toggle instead of pausing directly, so the icon and flag are reset
        // along with the player.
        if (videoView.isPlaying()) {
            togglePlayPauseButton();
        }
        // Also reached from onCreate when the video metadata cannot be parsed, which returns the
        // user to video selection.
        Intent intent = new Intent(VideoCropActivity.this, SelectVideoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back and save buttons share this handler and are told apart by reference.
        if (v == btnBack)
            onBackPressed();
        else if (v == btnSave) {

            if (videoView.isPlaying()) {
                togglePlayPauseButton();
            }

            // Only the file name is kept; the output always goes into a "Video Crop" folder on
            // external storage.
            File f = new File(AdsHelper.inputFileName);
            // Only all-lowercase or all-uppercase extensions are matched. Example:
            // "/DCIM/clip.MOV" gives ".../Video Crop/clip.mp4", while "clip.Mov" falls to the last
            // branch and keeps its name.
            if (AdsHelper.inputFileName.contains(".3gp")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".3gp", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".3GP")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".3GP", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".flv")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".flv", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".FLV")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".FLV", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".mov")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".mov", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".MOV")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".MOV", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".wmv")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".wmv", ".mp4");
            } else if (AdsHelper.inputFileName.contains(".WMV")) {
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName().replace(".WMV", ".mp4");
            } else {
                // Any other extension, such as .mp4 or .mkv, keeps the input name unchanged.
                AdsHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Crop/" + f.getName();
            }

            // The crop pixels must be computed here, on the main thread, before CropVideoTask
            // reads them.
            computeCropOffsets();
            ready = true;
            videoView.pause();
            // When the trim session is not valid, save does nothing further: no command is built
            // and the screen stays.
            if (!trimSession.isValid())
                return;
            System.gc();
            // A new task instance is made for each save, since an AsyncTask can run only once.
            new CropVideoTask().execute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during playback and cropping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_crop);

        // The ad helper is set up before its state is read below.
        AdsHelper.init(getApplicationContext());
        AdsHelper.prepare();

        final View ntv = findViewById(R.id.ntv);

        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) ntv;
        // If a native ad is already held in AdsHelper it is shown at once; otherwise a loader
        // fetches one and shows the view when it arrives.
        if (AdsHelper.canShowAds(this)) // ads enabled: show the native ad
        {
            if (AdsHelper.nativeAd != null) {
                AdsHelper.populateNativeAd(this, AdsHelper.nativeAd, nativeAdView);
                ntv.setVisibility(View.VISIBLE);
            } else {
                // The ad unit id comes from the NADS string resource.
                adLoader = new AdLoader.Builder(VideoCropActivity.this,getResources().getString(R.string.NADS))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                ntv.setVisibility(View.VISIBLE);
                                AdsHelper.populateNativeAd(VideoCropActivity.this, nativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // A closed ad triggers a fresh request on the same loader.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs whenever ads are allowed, whichever native ad path was taken.
            AdsHelper.loadAds(this);
        } else // ads disabled: hide the ad view
        {
            ntv.setVisibility(View.GONE);
        }

        activity = this;

        // A retained object, when present, is cast to TrimSession and replaces the new one; in
        // that case the intent extras are not read, so albumId and isAudio keep their defaults.
        final Object data = getLastNonConfigurationInstance();

        if (data != null) {
            trimSession = (TrimSession) data;
        } else {
            Bundle bundle = getIntent().getExtras();
            // The input path goes both into the static AdsHelper.inputFileName, which the save
            // path and ffmpeg command use, and into trimSession for the player.
            AdsHelper.inputFileName = bundle.getString("inputFileName");
            // The album id arrives as a string extra and is parsed as a long.
            albumId = Long.parseLong(bundle.getString("albumId"));
            isAudio = bundle.getString("isaudio");
            trimSession.setInputPath(AdsHelper.inputFileName);
        }
        trannBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trann);
        bindViews();
        // Catches only the NumberFormatException from metadata parsing; any other failure in setup
        // is not caught here.
        try{
            setupVideoPlayer();
        }catch (java.lang.NumberFormatException e){
            // The video metadata could not be parsed.
            onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the flag on the first focus change; once true it stays true.
        if (!ready)
            ready = true;
    }

    /**
     * Crop rectangle in video pixels, in on-screen orientation, written by computeCropOffsets and
     * read by CropVideoTask.
     */
    int cropLeftPx;
    int cropRightPx;
    int cropTopPx;
    int cropBottomPx;
    int cropLeft;
    int cropRight;
    int cropBottom;
    int cropTopRotated;
    int cropBottomRotated;
    int cropRightRotated;

    // Scales the crop rectangle from crop view coordinates to video pixels.
    private void computeCropOffsets() {
        // At 90 or 270 degrees the on-screen width is the stored height, so the dimensions swap
        // before scaling.
        float videoWidthTmp , videoHeightTmp;

        if (rotation == 90 || rotation == 270) {
            videoWidthTmp = videoHeight;
            videoHeightTmp = videoWidth;
        } else {
            videoWidthTmp = videoWidth;
            videoHeightTmp = videoHeight;
        }

        float cropViewWidth = CropImageView.getCropViewWidth();
        float cropViewHeight = CropImageView.getCropViewHeight();

        // Each edge is scaled from overlay pixels to video pixels and truncated. Example:
        // 1920x1080 unrotated in a 1080x607 overlay, with a left edge at 108, gives 108 * 1920 /
        // 1080 = 192.
        cropLeftPx = (int) ((CropImageView.cropLeft * videoWidthTmp) / cropViewWidth);
        cropRightPx = (int) ((CropImageView.cropRight * videoWidthTmp) / cropViewWidth);
        cropTopPx = (int) ((CropImageView.cropTop * videoHeightTmp) / cropViewHeight);
        cropBottomPx = (int) ((CropImageView.cropBottom * videoHeightTmp) / cropViewHeight);
    }
}
