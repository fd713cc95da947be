/*
 * Lays out a grid of saved videos as square cells sized to half the screen width, with Glide
 * loading each thumbnail from the video path. Tapping a cell opens VideoViewActivity with that
 * path in the "videopath" extra and finishes the host, so the adapter's context must be a
 * MyCreationVideo.
 */
package pe.talrolor.videocrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import pe.talrolor.videocrop.MyCreationVideo;
import pe.talrolor.videocrop.R;
import pe.talrolor.videocrop.VideoViewActivity;
import pe.talrolor.videocrop.model.Video;
import pe.talrolor.videocrop.util.AdsHelper;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> {
    ArrayList<Video> videos;
    Context context;

    public VideoGridAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final Video video = videos.get(position);
        // Cell side is half of the screen width after a 6 dp deduction, giving two square cells
        // per row.
        int w = ((AdsHelper.getScreenWidth()) - AdsHelper.dpToPx(6))/2;
        ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(w, w);
        holder.container.setLayoutParams(frameLayoutParams);
        holder.container.setPadding(AdsHelper.dpToPx(2), AdsHelper.dpToPx(2), AdsHelper.dpToPx(2), AdsHelper.dpToPx(2));
        final ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        // The thumbnail uses a 10 dp deduction before halving, so it comes out 2 dp smaller than
        // the cell on each axis.
        params.height = ((AdsHelper.getScreenWidth()) - AdsHelper.dpToPx(10))/2;
        params.width = ((AdsHelper.getScreenWidth()) - AdsHelper.dpToPx(10))/2;
        holder.thumbnail.setLayoutParams(params);
        // override(w, w) makes Glide decode at the cell size; the placeholder shows while loading
        // and the error drawable if loading fails.
        Glide.with(context).load(video.path).apply(new RequestOptions().centerCrop()
                .error(R.drawable.error).override(w, w).placeholder(R.drawable.video_images)).into(holder.thumbnail);
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the list by the bind-time position when the click happens, so a list
                // changed since binding yields whatever sits at that index now.
                Video video = videos.get(position);
                Intent intent = new Intent(context,
                        VideoViewActivity.class);
                intent.putExtra("videopath", video.path);
                context.startActivity(intent);
                ((MyCreationVideo) context).finish();

            }

        });

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycustomvideorow, parent, false);
        return new VideoViewHolder(view);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail, playIcon;
        final FrameLayout container;

        public VideoViewHolder(View itemView) {

            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoThumb);
            playIcon = itemView.findViewById(R.id.imageView1);
            container = itemView.findViewById(R.id.flGridRowCell);
        }

    }

}
