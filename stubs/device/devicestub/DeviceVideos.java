// Stand-in of the device's media services for running the app under Robolectric: like the media
// scanner, it makes a real video file known to the device (its media store row, and what
// MediaMetadataRetriever and MediaPlayer report for it). The app's code does not know it.
package devicestub;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class DeviceVideos {

    static final String FFPROBE = "/usr/bin/ffprobe";

    private DeviceVideos() {
    }

    /**
     * Registers a real video file with the device stand-in and returns its media store row's Uri.
     * Its width, height, rotation, duration and whether it has sound are read with ffprobe.
     * MediaStoreStandIn must be installed first: Robolectric's own media provider refuses _data.
     */
    public static Uri register(Context context, File video) {
        Probe probe = probe(video);
        String path = video.getAbsolutePath();

        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(probe.rotation));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
        // A device reports "yes" for a file with sound and nothing (null) otherwise.
        if (probe.hasAudio) {
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) probe.durationMs, 0));

        File folder = video.getAbsoluteFile().getParentFile();
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Video.Media.DURATION, probe.durationMs);
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder.getName());
        // As Android does: the hash of the folder's lower-cased path.
        values.put(MediaStore.Video.Media.BUCKET_ID,
                folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put(MediaStore.Video.Media.DATE_ADDED, video.lastModified() / 1000);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    static final class Probe {
        int width;
        int height;
        int rotation;
        long durationMs;
        boolean hasAudio;
    }

    static Probe probe(File video) {
        String json = run(FFPROBE, "-v", "error",
                "-show_entries",
                "stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation"
                        + ":format=duration",
                "-of", "json", video.getAbsolutePath());
        try {
            JSONObject root = new JSONObject(json);
            Probe probe = new Probe();
            JSONArray streams = root.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                if (type.equals("audio")) {
                    probe.hasAudio = true;
                } else if (type.equals("video")) {
                    probe.width = stream.getInt("width");
                    probe.height = stream.getInt("height");
                    probe.rotation = rotation(stream);
                }
            }
            probe.durationMs = Math.round(root.getJSONObject("format").getDouble("duration") * 1000);
            return probe;
        } catch (JSONException e) {
            throw new IllegalStateException("cannot read ffprobe output for " + video + ": " + json, e);
        }
    }

    /**
     * The clockwise turn for display, as METADATA_KEY_VIDEO_ROTATION reports it. ffprobe gives the
     * display matrix's rotation counterclockwise (-90 means shown turned 90 clockwise); an older
     * "rotate" tag already gives it clockwise.
     */
    static int rotation(JSONObject stream) throws JSONException {
        double clockwise = 0;
        JSONArray sideData = stream.optJSONArray("side_data_list");
        JSONObject tags = stream.optJSONObject("tags");
        boolean found = false;
        for (int i = 0; sideData != null && i < sideData.length(); i++) {
            JSONObject entry = sideData.getJSONObject(i);
            if (entry.has("rotation")) {
                clockwise = -entry.getDouble("rotation");
                found = true;
                break;
            }
        }
        if (!found && tags != null && tags.has("rotate")) {
            clockwise = Double.parseDouble(tags.getString("rotate"));
        }
        int quarter = (int) Math.round(clockwise / 90.0);
        return ((quarter % 4 + 4) % 4) * 90;
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IllegalStateException(String.join(" ", command) + " failed (" + exit + ")");
            }
            return output;
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + command[0], e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted running " + command[0], e);
        }
    }
}
