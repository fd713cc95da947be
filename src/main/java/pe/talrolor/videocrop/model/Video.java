/*
 * Mutable record of one media-store video. Title and albumId stay null unless set, since only the
 * four-argument constructor fills title and no constructor fills albumId.
 */
package pe.talrolor.videocrop.model;

/**
 * One video of the media store: its row id, file path, length in ms and, where known, its title
 * and the bucket id of its album (a decimal string, as the crop screen parses it).
 */
public class Video {
    public String id;
    public String path;
    public long duration;
    public String title;
    public String albumId;

    public Video(String id, String path, long duration, String title) {
        this(id, path, duration);
        this.title = title;
    }

    public Video(String id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }
}
