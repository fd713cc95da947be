/*
 * Opens VideoViewActivity on a clip in the Video Crop folder of external storage and checks its
 * controls, the rate prompt's timing and two time formatters. Back and a confirmed delete start
 * HomeScreen and then call System.exit, so setUp traps exit and assertGoesHome catches it. open()
 * reads the clock right after create, so the prompt's delay can be measured from that instant.
 * openPrepared makes and registers a real 3 s clip before opening, so the viewer can read its
 * length.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import devicestub.*;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import pe.talrolor.videocrop.adapter.VideoAlbumAdapter;
import pe.talrolor.videocrop.util.AdsHelper;

/** The viewer; rules: rate prompt timing, time formats. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /**
     * The same path that StoryCreateActivity saves to.
     */
    private File clip;
    private long created;

    @Before
    public void setUp() {
        TestSupport.trapExit();
        MediaStoreStandIn.install();
        AdsHelper.nativeAd = null;
        clip = new File(Environment.getExternalStorageDirectory(), "Video Crop/clip.mp4");
    }

    @After
    public void tearDown() {
        TestSupport.releaseExit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private VideoViewActivity open() {
        ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("videopath", clip.getPath())).create();
        // Delays posted during create count from this instant, as in StartTest.
        created = SystemClock.uptimeMillis();
        return c.start().resume().visible().get();
    }

    private VideoViewActivity openPrepared() throws Exception {
        TestSupport.makeVideo(clip, 160, 120, 3, true, 0);
        DeviceVideos.register(RuntimeEnvironment.getApplication(), clip);
        VideoViewActivity a = open();
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(clip.getPath());
        mp.prepare();
        shadowOf((VideoView) a.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(mp);
        return a;
    }

    /**
     * The tap must end in System.exit(0), caught as ExitCalled, with the start of HomeScreen
     * recorded before it; a tap that returns normally fails the test.
     */
    private static void assertGoesHome(VideoViewActivity a, View tapped) {
        try {
            tapped.performClick();
            fail();
        } catch (TestSupport.ExitCalled e) {
            assertEquals(0, e.status);
        }
        assertEquals(HomeScreen.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsLengthPlaysPausesSharesAndGoesBack() throws Exception {
        VideoViewActivity a = openPrepared();
        VideoView video = a.findViewById(R.id.videoview);
        View play = a.findViewById(R.id.btnPlay), tap = a.findViewById(R.id.btnPlayContent);
        // The 3 s clip shows its length at the right end.
        assertEquals("00:00:03", ((TextView) a.findViewById(R.id.tvRightSeek)).getText().toString());
        // Tapping the content toggles playback; the play button is hidden only while the video
        // plays.
        tap.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        tap.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The receiving app gets a content link that it may read, and it resolves to the clip.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Queried through the app's own resolver, the link gives the file's name and a size equal
        // to its length.
        Cursor shared = a.getContentResolver().query(stream, null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals("clip.mp4", shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(clip.length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));

        assertGoesHome(a, a.findViewById(R.id.btnBack));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        VideoViewActivity a = openPrepared();
        a.findViewById(R.id.btnDelete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Robolectric's removeDialog doesn't dismiss (Android's does): Cancel gives a new dialog.
        d.findViewById(R.id.btnCancle).performClick();
        assertTrue(clip.exists());
        a.findViewById(R.id.btnDelete).performClick();
        // A new dialog shows that Cancel left the first one undismissed.
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertGoesHome(a, ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertFalse(clip.exists());
        // Deleting also removes the media store row whose _data is the clip's path.
        assertEquals(0, a.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{clip.getPath()}, null).getCount());
    }

    @Test
    public void ratePromptFromThirdOpeningUntilRated() {
        for (int i = 1; i <= 4; i++) {
            VideoViewActivity a = open();
            // Shown dialogs add up over the loop, so the 1 at the fourth opening is the third
            // opening's prompt, and its staying at 1 after 1500 ms shows that no prompt follows
            // once the app has been rated.
            idle(created + 1499 - SystemClock.uptimeMillis());
            assertEquals(i > 3 ? 1 : 0, ShadowDialog.getShownDialogs().size());
            idle(1);
            assertEquals(i >= 3 ? 1 : 0, ShadowDialog.getShownDialogs().size());
            // On the third opening the positive button opens the store page for this package.
            if (i == 3) {
                AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                ArrayList<View> found = new ArrayList<>();
                d.getWindow().getDecorView().findViewsWithText(found, "Video Crop",
                        View.FIND_VIEWS_WITH_TEXT);
                assertEquals("Video Crop", ((TextView) found.get(0)).getText().toString());
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(0);
                assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + a.getPackageName())).filterEquals(shadowOf(a).getNextStartedActivity()));
            }
        }
    }

    @Test
    public void formatsHoursMinutesAndSeconds() {
        // Only index 1 passes false and gets unpadded hours; 36000000 ms is 10 h. Both formatters
        // must agree on every case.
        int[] ms = {3725000, 3725000, 59000, 36000000};
        String[] want = {"01:02:05", "1:02:05", "00:00:59", "10:00:00"};
        for (int i = 0; i < ms.length; i++) {
            assertEquals(want[i], VideoViewActivity.formatTime(ms[i], i != 1));
            assertEquals(want[i], VideoAlbumAdapter.formatDuration(ms[i], i != 1));
        }
    }
}
