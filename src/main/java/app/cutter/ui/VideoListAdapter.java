/*
 * A RecyclerView adapter over LoadEvent items that shows each row as a Picasso image or a
 * VideoView, chosen by URL text. onCreateViewHolder gives every holder a VideoPlayerListener for
 * player events and a RetryClickListener on its error view. aspectRatio is shared across rows:
 * VideoPlayerListener sets it from a reported video size, and later binds apply it to each row's
 * frame.
 */
package app.cutter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.video.common.VideoView;
import com.webvideo.cutter.R;

import com.squareup.picasso.Picasso;

import app.media.LoadEvent;

import java.util.ArrayList;
import java.util.List;


public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * The fragment that VideoPlayerListener checks for visibility and calls advanceIfIdle on after
     * a playback error.
     */
    public final LinkFetchFragment callbacks;
    public List<LoadEvent> items = new ArrayList<>();

    /**
     * Stays 0 until a video reports its size, and only positive values are applied in
     * onBindViewHolder.
     */
    public float aspectRatio;
    /**
     * When true, only the row at position 0 starts playing on load.
     */
    public boolean autoPlayFirst;

    public VideoListAdapter(LinkFetchFragment linkFetchFragment) {

        callbacks = linkFetchFragment;

    }

    /**
     * Exactly one of the thumbnail and the video is visible. GONE keeps the hidden one from taking
     * layout space.
     */
    public final void showImage(VideoListAdapter.ViewHolder holder, boolean show){

        holder.thumbnail.setVisibility(show ?
                View.VISIBLE : View.GONE);
        holder.videoView.setVisibility(show ?
                View.GONE : View.VISIBLE);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoListAdapter.ViewHolder h = (VideoListAdapter.ViewHolder) holder;
        String u = items.get(position).url;


        if(aspectRatio > 0)
            h.aspectFrame.setAspectRatio(aspectRatio);
        if (u.contains(".jpg") || u.contains(".png") || u.contains("ico")) {
            Picasso.get().load(u).into(h.thumbnail, null);
            showImage(h, true);
        }
        else {
            // Clears any error text left by the item this recycled holder showed before.
            h.videoView.setCustomErrorMessage(null);
            showImage(h, false);
            // The second argument asks for autoplay, which is true only for the first row when
            // autoPlayFirst is set.
            h.videoView.load(u,
                    autoPlayFirst && position == 0);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_image_layout, parent, false);
        VideoListAdapter.ViewHolder holder = new VideoListAdapter.ViewHolder(itemView);

        // The parent is passed so the listener can reach a Context for string lookups.
        holder.videoView.setPlayerListener(new VideoPlayerListener(VideoListAdapter.this, holder , parent));
        holder.errorView.setOnClickListener(new RetryClickListener(VideoListAdapter.this, holder));
        return holder;
    }

    /**
     * An inner class whose views are looked up once per holder in text_image_layout and reused on
     * every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public VideoView videoView;
        public ImageView thumbnail;
        public View errorView;
        public AspectRatioFrameLayout aspectFrame;

        public ViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.image);
            title = v.findViewById(R.id.text);
            videoView = v.findViewById(R.id.video);
            errorView = v.findViewById(R.id.exo_error_message);
            aspectFrame = v.findViewById(R.id.exo_content_frame);

        }

    }

}
