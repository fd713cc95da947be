/*
 * Drives VideoCropActivity on short real videos that TestSupport makes and DeviceVideos registers.
 * AsyncTasks run inline on the calling thread, so Save's work is finished when the click returns
 * and save() can read the command from AdsHelper.ffmpegCommand; open() clears that field first, so
 * null means Save built nothing. The crop rectangle is read from CropImageView's static fields.
 * Each open builds a fresh activity into screen, so one test can open several videos in turn.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import devicestub.DeviceVideos;
import devicestub.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pe.talrolor.videocrop.customview.VideoSliceSeekBar;
import pe.talrolor.videocrop.util.AdsHelper;

/** The crop screen: trim range, crop rectangle, the ffmpeg command Save builds, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {
    /**
     * Files made here are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VideoCropActivity screen;

    @Before
    public void setUp() {
        MediaStoreStandIn.install();
        AdsHelper.inputFileName = null;
        AdsHelper.outputPath = null;
        AdsHelper.nativeAd = null;
        // Runnable::run executes each AsyncTask body at once, on the thread that submitted it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File video(String name, int w, int h, int seconds, boolean sound, int rotate) throws Exception {
        File f = TestSupport.makeVideo(new File(tmp.getRoot(), name), w, h, seconds, sound, rotate);
        // Registration writes to the media store, so MediaStoreStandIn must already be installed,
        // as setUp does.
        DeviceVideos.register(RuntimeEnvironment.getApplication(), f);
        return f;
    }

    private void open(File f, boolean sound) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("inputFileName", f.getPath()).putExtra("albumId", "42");
        if (sound) {
            in.putExtra("isaudio", "yes");
        }
        AdsHelper.ffmpegCommand = null;
        screen = Robolectric.buildActivity(VideoCropActivity.class, in).setup().get();
        MediaPlayer.OnPreparedListener prepared =
                shadowOf((VideoView) screen.findViewById(R.id.videoview)).getOnPreparedListener();
        // Preparation is done by hand only when a listener was set, so open never throws on a
        // screen that set none.
        if (prepared != null) {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(f.getPath());
            mp.prepare();
            prepared.onPrepared(mp);
        }
        // Runs the main-looper work that is due now, without moving the clock.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private String[] save() {
        click(R.id.btnSave);
        return AdsHelper.ffmpegCommand;
    }

    private String nextScreen() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // null when the screen started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String out(String name) {
        return Environment.getExternalStorageDirectory() + "/Video Crop/" + name;
    }

    private void assertTimes(String left, String right) {
        assertEquals(left, ((TextView) screen.findViewById(R.id.tvLeftSeek)).getText().toString());
        assertEquals(right, ((TextView) screen.findViewById(R.id.tvRightSeek)).getText().toString());
    }

    /**
     * Down, one move straight to the end point, then up, at times 0, 10 and 20 ms.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static float cropWidth() {
        // These are static fields, shared by every CropImageView, so they hold whatever the most
        // recent crop view wrote.
        return CropImageView.cropRight - CropImageView.cropLeft;
    }

    private static float cropHeight() {
        return CropImageView.cropBottom - CropImageView.cropTop;
    }

    @Test
    public void squareCropOfTrimmedRangeIsSavedAndStoryCreateOpens() throws Exception {
        File f = video("clip.mp4", 320, 180, 4, true, 0);
        open(f, true);
        assertTimes("00:00:00", "00:00:04");

        click(R.id.imgbtn_square);
        assertEquals(cropWidth(), cropHeight(), 0.01f);
        VideoSliceSeekBar bar = screen.findViewById(R.id.seekbarVideo);
        // Progress is in milliseconds: 1000 to 3000 shows 00:00:01 to 00:00:03 and becomes -ss 1
        // (start) and -t 2 (length) in the command.
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);
        assertTimes("00:00:01", "00:00:03");

        // The 320x180 frame fills the 320x180 crop view; the centred square spans x 70..250.
        assertArrayEquals(new String[]{"ffmpeg", "-y", "-ss", "1", "-t", "2", "-i", f.getPath(), "-vf",
                "crop=w=180:h=180:x=70:y=0", "-c:a", "copy", out("clip.mp4")}, save());
        // A built command is followed by the start of StoryCreateActivity.
        assertEquals(StoryCreateActivity.class.getName(), nextScreen());
    }

    @Test
    public void saveRenamesListedExtensionsAndUsesPresetWithoutSound() throws Exception {
        // Each listed extension, in either case, is saved with .mp4; mkv keeps its own.
        for (String ext : new String[]{"3gp", "3GP", "flv", "FLV", "mov", "MOV", "wmv", "WMV", "mkv"}) {
            open(video("v." + ext, 320, 180, 2, true, 0), true);
            String[] cmd = save();
            assertEquals(out(ext.equals("mkv") ? "v.mkv" : "v.mp4"), cmd[cmd.length - 1]);
        }
        // Without sound the command ends with -preset ultrafast and the output path, where the
        // first test ends with -c:a copy.
        open(video("quiet.mp4", 320, 180, 2, false, 0), false);
        List<String> cmd = Arrays.asList(save());
        assertEquals(Arrays.asList("-preset", "ultrafast", out("quiet.mp4")), cmd.subList(cmd.size() - 3, cmd.size()));
    }

    @Test
    public void cropRectangleMapsOntoStoredFrameForEachRotation() throws Exception {
        // Stored width, height, rotation, filter. Each shows a 320x180 crop view (a 320x180 picture,
        // 160x90 for the last), where the rectangle is dragged to 60..280 x 40..150; stored
        // x = top, y = h - right for 90; x = w - bottom, y = left for 270. All fit the stored frame.
        Object[][] cases = {
            {320, 180, 0, "crop=w=220:h=110:x=60:y=40"},
            {180, 320, 90, "crop=w=110:h=220:x=40:y=40"},
            {180, 320, 270, "crop=w=110:h=220:x=30:y=60"},
            {90, 160, 90, "crop=w=55:h=110:x=20:y=20"},
        };
        // Traced for the 90 case, stored 180x320: w = 150 - 40 = 110, h = 280 - 60 = 220, x = top
        // = 40, y = 320 - 280 = 40; for 270, x = 180 - 150 = 30 and y = left = 60.
        for (Object[] c : cases) {
            open(video("r" + c[2] + "-" + c[0] + ".mp4", (int) c[0], (int) c[1], 2, true, (int) c[2]), true);
            View crop = screen.findViewById(R.id.cropperView);
            // The top-left corner goes from 0,0 to 60,40 and the bottom-right from 320,180 to
            // 280,150.
            drag(crop, 0, 0, 60, 40);
            drag(crop, 320, 180, 280, 150);
            // Index 9 is the argument after -vf, as in the full command of the first test.
            assertEquals(c[3], save()[9]);
        }
        // Stored 160x90, narrower than the screen, shows turned in a 180x320 crop view: a square
        // on screen is a square of the stored frame.
        open(video("r90-160.mp4", 160, 90, 2, true, 90), true);
        click(R.id.imgbtn_square);
        // The largest square in a 160x90 frame is 90, centred at x = (160 - 90) / 2 = 35.
        assertEquals("crop=w=90:h=90:x=35:y=0", save()[9]);
    }

    @Test
    public void saveWithEmptyRangeDoesNothing() throws Exception {
        open(video("e.mp4", 320, 180, 4, true, 0), true);
        VideoSliceSeekBar bar = screen.findViewById(R.id.seekbarVideo);
        // Both ends now sit at 2000 ms, an empty range; Save then builds no command, starts
        // nothing and leaves the screen open.
        bar.setRightProgress(2000);
        bar.setLeftProgress(2000);
        assertNull(save());
        assertNull(nextScreen());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backAndUnreadableVideoGoToSelectVideo() throws Exception {
        // An empty file has no metadata registered for it, so the screen finds no width and goes
        // back to video selection.
        open(tmp.newFile("notes.mp4"), true); // unknown to the device: no width to read
        assertEquals(SelectVideoActivity.class.getName(), nextScreen());
        assertTrue(screen.isFinishing());

        open(video("b.mp4", 320, 180, 2, true, 0), true);
        click(R.id.btnBack);
        assertEquals(SelectVideoActivity.class.getName(), nextScreen());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void seekBarKeepsThumbOrderAndIsBlockedWhilePlaying() throws Exception {
        open(video("s.mp4", 320, 180, 4, false, 0), false);
        VideoSliceSeekBar bar = screen.findViewById(R.id.seekbarVideo);
        // 320 px wide: the thumbs run from x 6 (0 s) to x 314 (4 s), 77 px a second.
        drag(bar, 314, 20, 160, 20);
        drag(bar, 6, 20, 300, 20);
        assertTimes("00:00:02", "00:00:02");
        // A right end below the left one is refused, and both times stay as they were.
        bar.setRightProgress(1000);
        assertTimes("00:00:02", "00:00:02");
        // 1 s is at x 6 + 77 = 83.
        drag(bar, 160, 20, 83, 20); // from the shared spot, a move to the left takes the left thumb
        assertTimes("00:00:01", "00:00:02");

        // While the video plays the same drag leaves the range unchanged; after the second click
        // stops it, the right thumb reaches 4 s.
        click(R.id.btnPlay);
        drag(bar, 160, 20, 314, 20);
        assertTimes("00:00:01", "00:00:02");
        click(R.id.btnPlay);
        drag(bar, 160, 20, 314, 20);
        assertTimes("00:00:01", "00:00:04");
    }

    @Test
    public void ratioButtonsFixTheirRatioAndFreeReleasesIt() throws Exception {
        open(video("q.mp4", 320, 180, 2, true, 0), true);
        // Each id is paired by index with a width:height ratio in the next array.
        int[] ids = {R.id.imgbtn_eight, R.id.imgbtn_seven, R.id.imgbtn_five, R.id.imgbtn_three,
                R.id.imgbtn_square, R.id.imgbtn_port, R.id.imgbtn_cland};
        float[][] ratios = {{16, 9}, {7, 5}, {5, 4}, {3, 2}, {1, 1}, {1, 2}, {2, 1}};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            // Height must equal width * h / w within 1 px; e.g. 16:9 at width 320 gives 180.
            assertEquals(cropWidth() * ratios[i][1] / ratios[i][0], cropHeight(), 1);
        }
        // The 2:1 rectangle is 320x160; freed, pulling its right edge in leaves the height.
        click(R.id.imbtn_o);
        // Drag starts on the right edge, at half the view's height, and moves it from x 320 to
        // 240.
        drag(screen.findViewById(R.id.cropperView), 320, 90, 240, 90);
        assertEquals(240, cropWidth(), 0.01f);
        assertEquals(160, cropHeight(), 0.01f);
    }

    @Test
    public void formatTimeGivesHoursMinutesAndSeconds() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; true pads the hours to two digits, false gives
        // "1".
        assertEquals("01:02:05", VideoCropActivity.formatTime(3725000, true));
        assertEquals("00:00:59", VideoCropActivity.formatTime(59000, true));
        assertEquals("1:02:05", VideoCropActivity.formatTime(3725000, false));
    }
}
