/*
 * Runs Save on the crop screen against real ffmpeg-made files, then StoryCreateActivity. AsyncTask
 * submissions are collected in tasks instead of being run, so each test chooses when background
 * work happens through runTask. setUp clears AdsHelper's static fields, which would otherwise
 * carry values from one test to the next, and traps System.exit, which StoryCreateActivity calls
 * when it hands over to the viewer; tearDown must release the trap. The second test replaces
 * VideoKit.run with a shadow that fails to link, to reach the unsupported-device dialog.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import com.syllogismobile.jni.VideoKit;
import devicestub.*;
import java.io.File;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import pe.talrolor.videocrop.util.AdsHelper;

/** Save on the crop screen; StoryCreateActivity runs ffmpeg, opens the viewer. */
@RunWith(RobolectricTestRunner.class)
public class StoryCreateTest {
    /**
     * First in, first out: runTask takes index 0, so calling it with nothing queued throws
     * IndexOutOfBoundsException.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.trapExit();
        MediaStoreStandIn.install();
        AdsHelper.nativeAd = null;
        AdsHelper.inputFileName = AdsHelper.outputPath = null;
        AdsHelper.ffmpegCommand = null;
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @After
    public void tearDown() {
        TestSupport.releaseExit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void runTask() {
        tasks.remove(0).run();
        // idle(0) runs main-looper work that the task posted, without moving the clock.
        idle(0);
    }

    @Test
    public void saveCropsTurnedVideoWithFfmpegThenOpensViewer() throws Exception {
        // Stored 320x240, shown turned 90 (ffprobe: rotation -90) in a 240x320 crop view.
        File ext = Environment.getExternalStorageDirectory();
        File clip = TestSupport.makeVideo(new File(ext, "Movies/clip.mp4"), 320, 240, 4, true, 90);
        new File(ext + "/Video Crop").mkdir();
        DeviceVideos.register(RuntimeEnvironment.getApplication(), clip);
        // albumId is the hash of the lower-cased folder path, the same value DeviceVideos stores
        // as BUCKET_ID, so it matches the registered row.
        Intent open = new Intent().putExtra("inputFileName", clip.getPath()).putExtra("isaudio", "yes")
                .putExtra("albumId", "" + clip.getParent().toLowerCase(Locale.ROOT).hashCode());
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, open).setup().get();
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(clip.getPath());
        mp.prepare();
        // The listener is called by hand with a player prepared on the clip, which carries the
        // duration registered for it.
        shadowOf((VideoView) crop.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(mp);
        crop.findViewById(R.id.imgbtn_cland).performClick();
        crop.findViewById(R.id.btnSave).performClick();
        // Save only queues its work; the next screen is read after that task has run.
        runTask();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(StoryCreateActivity.class.getName(), next.getComponent().getClassName());

        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class, next).setup().get();
        assertTrue(story.findViewById(R.id.avi).isShown() || story.findViewById(R.id.avi1).isShown());
        // With the ffmpeg task still queued, Back shows the toast and the screen stays open.
        story.onBackPressed();
        assertEquals("Wait until your video will be complete!", ShadowToast.getTextOfLatestToast());
        assertFalse(story.isFinishing());

        // The second task is the ffmpeg run; nothing starts in the next 1999 ms, and at 2000 ms
        // the app calls System.exit(0), which the trap turns into ExitCalled thrown out of idle.
        runTask();
        idle(1999);
        assertNull(shadowOf(story).getNextStartedActivity());
        try {
            idle(1);
            fail();
        } catch (TestSupport.ExitCalled e) {
            assertEquals(0, e.status);
        }
        // The viewer's start was recorded before the exit call, so it can still be read after the
        // exception.
        Intent viewer = shadowOf(story).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), viewer.getComponent().getClassName());
        String out = ext + "/Video Crop/clip.mp4";
        assertEquals(out, viewer.getStringExtra("videopath"));
        assertTrue(new File(out).isFile());

        // The upright 240x120 (2:1) rectangle is 120x240 on the stored frame; the clip keeps -90.
        Process probe = new ProcessBuilder("ffprobe", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1:nk=1", out).start();
        // With nk=1 ffprobe prints bare values, one per line: width, height, rotation, then
        // duration; the first three are compared exactly and the duration within 0.3 s of 4.
        String[] got = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
        assertArrayEquals(new String[]{"120", "240", "-90"}, Arrays.copyOf(got, 3));
        assertEquals(4.0, Double.parseDouble(got[3]), 0.3);
    }

    /** A device without the native library: the library's call fails to link. */
    @Implements(VideoKit.class)
    public static class VideoKitWithoutLibrary {
        @Implementation
        protected int run(String[] args) {
            throw new UnsatisfiedLinkError("no videokit library");
        }
    }

    @Test
    @Config(shadows = VideoKitWithoutLibrary.class)
    public void missingVideoLibraryShowsUnsupportedDialog() {
        // The command is set directly so StoryCreateActivity has something to run without going
        // through the crop screen.
        AdsHelper.ffmpegCommand = new String[]{"ffmpeg"};
        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class).setup().get();
        runTask();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ffmpeg not supported on your device",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Two seconds pass with the dialog up and no viewer starts; only the positive button
        // finishes the screen.
        idle(2000);
        assertNull(shadowOf(story).getNextStartedActivity());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(story.isFinishing());
    }
}
