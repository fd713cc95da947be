/*
 * Mutable holder that pairs an album's id and name with its video list, which it keeps by
 * reference and does not copy.
 */
package pe.talrolor.videocrop.model;

import java.util.ArrayList;

/**
 * A video bucket of the media store with its videos.
 */
public class Album {
    public int id;
    public String name;
    public ArrayList<Video> videos;

    public Album(int id, String name, ArrayList<Video> videos) {
        this.id = id;
        this.name = name;
        this.videos = videos;
    }
}
