/*
 * Checks that MyCreationVideo lists only the videos in the app's own folder, newest first and two
 * to a row. It also checks that tapping a cell opens the viewer with that path and that the back
 * button returns to HomeScreen. setUp builds three small videos on external storage and registers
 * each with DeviceVideos, one minute apart.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import devicestub.*;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import pe.talrolor.videocrop.util.AdsHelper;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    /**
     * Ends up as the last file made, which carries the latest modification time.
     */
    File newest;

    @Before
    public void setUp() throws Exception {
        AdsHelper.nativeAd = null;
        MediaStoreStandIn.install();
        // A fixed base time; each file is stamped one minute after the previous one.
        long t = 1_700_000_000_000L;
        // Oldest registered first, so store order is not newest first.
        for (String name : new String[]{"Video Crop/old.mp4", "Other/x.mp4", "Video Crop/new.mp4"}) {
            newest = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), name), 160, 120, 1, false, 0);
            newest.setLastModified(t += 60_000);
            DeviceVideos.register(RuntimeEnvironment.getApplication(), newest);
        }
    }

    MyCreationVideo open() {
        MyCreationVideo act = Robolectric.buildActivity(MyCreationVideo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void listsOwnAlbumNewestFirstTwoARowAndOpensViewer() {
        MyCreationVideo act = open();
        RecyclerView list = act.findViewById(R.id.list);
        // Two children, because the file under Other is left out.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The same top and no overlap mean both cells share one row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        first.performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), i.getComponent().getClassName());
        // The first cell holds the newest file, even though it was registered last.
        assertEquals(newest.getPath(), i.getStringExtra("videopath"));
        assertTrue(act.isFinishing());

        act = open();
        act.findViewById(R.id.btnBack).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
