/*
 * Shows the user's videos grouped into sections, one per Album, with the album name as the header
 * and each video as a cell with a Glide thumbnail and an h:mm:ss duration. Section and child
 * counts come straight from the albums list and each album's videos list. Tapping a cell reads the
 * file's artist and has-audio metadata, passes them with the path and album id to
 * VideoCropActivity, and finishes the host, so the context must be a SelectVideoActivity.
 */
package pe.talrolor.videocrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import pe.talrolor.videocrop.R;
import pe.talrolor.videocrop.SelectVideoActivity;
import pe.talrolor.videocrop.VideoCropActivity;
import pe.talrolor.videocrop.customview.SectionedAdapter;
import pe.talrolor.videocrop.customview.SquareFrameLayout;
import pe.talrolor.videocrop.model.Album;
import pe.talrolor.videocrop.model.Video;

public class VideoAlbumAdapter extends SectionedAdapter<VideoAlbumAdapter.AlbumViewHolder> {

    Context context;
    ArrayList<Album> albums;

    /**
     * Same h:mm:ss split as in VideoViewActivity but on long, e.g. 59,999 ms gives hours 0,
     * minutes 0, seconds 59, so "00:00:59" when padHours is true.
     */
    public static String formatDuration(long millis, boolean padHours) {
        long hours = millis / (1000 * 60 * 60);
        long minutes = millis / (1000 * 60);
        long seconds = (millis - (minutes * 60 * 1000)) / 1000;

        return ((padHours && hours < 10) ? "0" : "") + hours + ":" + (minutes % 60 < 10 ? "0" : "") + (minutes % 60) + ":" + (seconds < 10 ? "0" : "") + seconds;

    }

    public VideoAlbumAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getViewTypeFor(int areaType, int sectionIndex, int itemIndex) {
        // Delegates unchanged, so view types are exactly those the base SectionedAdapter assigns.
        return super.getViewTypeFor(areaType, sectionIndex, itemIndex);
    }

    @Override
    public void bindSectionHeader(AlbumViewHolder holder, int sectionIndex) {
        Album album = albums.get(sectionIndex);
        holder.titleView.setText(album.name);
    }

    @Override
    public void bindChildItem(AlbumViewHolder holder, final int sectionIndex, final int itemIndex,
                              int viewType) {
        Album album = albums.get(sectionIndex);
        final Video video = album.videos.get(itemIndex);
        // Duration is a millisecond count formatted with padded hours.
        holder.durationView.setText(VideoAlbumAdapter.formatDuration(video.duration, true));
        Glide.with(context).load(video.path).apply(new RequestOptions().centerCrop()
                .error(R.drawable.error)).into(holder.thumbView);
        holder.cellLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The video is looked up again from the captured section and item indices when the
                // click happens, not taken from the bind-time variable.
                Video video = albums.get(sectionIndex).videos.get(itemIndex);
                Intent intent = new Intent(context, VideoCropActivity.class);
                Log.d("videoLength", "" + video.duration);
                intent.putExtra("inputFileName", video.path);
                intent.putExtra("albumId", video.albumId);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // setDataSource reads the file by path synchronously on the click thread before
                // the activity starts.
                retriever.setDataSource(video.path);
                String artistName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                    // release() declares IOException from API 29 on; the metadata is already read.
                }
                // String concatenation turns a missing artist (null) into the text "null";
                // hasAudio is passed as-is and can be null when the key is absent.
                intent.putExtra("inputArtistName", ""+artistName);
                intent.putExtra("isaudio", hasAudio);
                context.startActivity(intent);
                ((SelectVideoActivity) context).finish();

            }

        });


    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // list_item_main_bold is the default for any view type other than header and child.
        int layoutId = R.layout.list_item_main_bold;
        // Headers and video rows get their own layouts; every other view type falls back to
        // list_item_main_bold.
        switch (viewType) {
            case VIEW_TYPE_SECTION_HEADER:
                layoutId = R.layout.list_item_header;
                break;
            case VIEW_TYPE_CHILD_ITEM:
                layoutId = R.layout.custom_row_video;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getSectionCount() {
        // One section per album, so section indices match positions in albums.
        return albums.size();
    }

    @Override
    public int getChildCount(int sectionIndex) {
        Album album = albums.get(sectionIndex);
        Log.d("video size", "" + album.videos.size());
        return album.videos.size();
    }

    /**
     * One holder type serves headers and cells, so the lookups for views that a given layout lacks
     * return null.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        final SquareFrameLayout cellLayout;
        final TextView titleView;
        final TextView durationView;
        final ImageView thumbView;


        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            thumbView = itemView.findViewById(R.id.ivPhotoThumb);
            cellLayout = itemView.findViewById(R.id.flGridRowCell);
            durationView = itemView.findViewById(R.id.cuTxtduration);
        }
    }

}
