/*
 * Checks that SelectVideoActivity shows one full-width header per album above half-width duration
 * cells. Tapping a cell must start VideoCropActivity with the file path, a numeric album id and an
 * audio flag, then finish the activity. The tests also drive VideoAlbumAdapter directly to pin its
 * positions, view types and span sizes, including an album with no videos. Two videos in separate
 * folders are built and registered before every test.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.*;
import devicestub.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import pe.talrolor.videocrop.adapter.VideoAlbumAdapter;
import pe.talrolor.videocrop.model.*;
import pe.talrolor.videocrop.util.AdsHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SelectVideoTest {
    File a, b;

    @Before
    public void setUp() throws Exception {
        AdsHelper.nativeAd = null;
        MediaStoreStandIn.install();
        File ext = Environment.getExternalStorageDirectory();
        a = TestSupport.makeVideo(new File(ext, "Alpha/a.mp4"), 160, 120, 3, true, 0);
        b = TestSupport.makeVideo(new File(ext, "Beta/b.mp4"), 160, 120, 2, false, 0);
        DeviceVideos.register(RuntimeEnvironment.getApplication(), a);
        DeviceVideos.register(RuntimeEnvironment.getApplication(), b);
    }

    SelectVideoActivity open() {
        SelectVideoActivity act = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Opens a fresh activity each time, because a tap finishes it.
     */
    void tap(int cell, File video, String audio) {
        SelectVideoActivity act = open();
        ((RecyclerView) act.findViewById(R.id.list)).getChildAt(cell).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(video.getPath(), i.getStringExtra("inputFileName"));
        String folder = video.getParentFile().getPath().toLowerCase(Locale.ROOT);
        // albumId is the decimal hashCode of the lowercased parent folder path.
        assertEquals(String.valueOf(folder.hashCode()), i.getStringExtra("albumId"));
        // Video a, made with the true flag, expects "yes"; b expects no extra at all.
        assertEquals(audio, i.getStringExtra("isaudio"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void listsAlbumsAsHeadersOverGridAndOpensCrop() {
        RecyclerView list = open().findViewById(R.id.list);
        int w = list.getWidth();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.cuTxtduration);
            seen.add(t.getText() + " " + v.getWidth());
        }
        // Header rows span the list width and cells take half of it. The texts are the album names
        // and each clip's duration as hours, minutes and seconds.
        assertEquals(Arrays.asList("Alpha " + w, "00:00:03 " + w / 2, "Beta " + w, "00:00:02 " + w / 2), seen);
        tap(1, a, "yes");
        tap(3, b, null);

        SelectVideoActivity act = open();
        act.findViewById(R.id.btnBack).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void sectionsIncludingEmptyAlbum() {
        SelectVideoActivity act = open();
        Video v = new Video("1", a.getPath(), 3000);
        ArrayList<Album> albums = new ArrayList<>(List.of(new Album(1, "A", new ArrayList<>(List.of(v, v))),
                new Album(2, "Empty", new ArrayList<>()), new Album(3, "B", new ArrayList<>(List.of(v)))));
        VideoAlbumAdapter adapter = new VideoAlbumAdapter(act, albums);
        GridLayoutManager grid = new GridLayoutManager(act, 2);
        adapter.setLayoutManager(grid);
        // Six positions: one header per album, empty ones included, plus 2, 0 and 1 videos.
        assertEquals(6, adapter.getItemCount());
        // -2 marks a header and -1 a video: A's header, its two videos, Empty's header, B's
        // header, then B's video.
        int[] types = {-2, -1, -1, -2, -2, -1};
        for (int p = 0; p < 6; p++) {
            assertEquals(types[p], adapter.getItemViewType(p));
            // Headers take both spans of the two-column grid, and videos take one.
            assertEquals(types[p] == -2 ? 2 : 1, grid.getSpanSizeLookup().getSpanSize(p));
        }
        VideoAlbumAdapter.AlbumViewHolder h = adapter.createViewHolder(act.findViewById(R.id.list), -2);
        // Position 4 is B's header, directly after Empty's header with nothing between them.
        adapter.bindViewHolder(h, 4);
        assertEquals("B", ((TextView) h.itemView).getText().toString());
    }
}
