/*
 * A per-row VideoView listener. On error it shows a localized unknown-error message and, when the
 * fragment is visible, asks it to advance from this row. When the size is reported, it labels the
 * row's LoadEvent with a quality bucket, sets the adapter-wide aspect ratio and writes "WxH" into
 * the row title.
 */
package app.cutter.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media.LoadEvent;

import com.video.common.VideoView;
import com.webvideo.cutter.R;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.util.Locale;

public class VideoPlayerListener implements VideoView.BaseVideoListener {
    public final VideoListAdapter adapter;
    public final VideoListAdapter.ViewHolder holder;
    public final ViewGroup parent;

    public VideoPlayerListener(VideoListAdapter videoListAdapter,
                               VideoListAdapter.ViewHolder viewHolder,
                               ViewGroup viewGroup) {
        this.adapter = videoListAdapter;
        this.holder = viewHolder;
        parent = viewGroup;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        holder.videoView.setCustomErrorMessage(parent.getContext().getString(R.string.error_text_unknown));
        if(adapter.callbacks.isVisible()){
            // Skipped while the fragment is not visible, so a hidden list does not advance.
            adapter.callbacks.advanceIfIdle(holder.getAdapterPosition());
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // any state past idle clears the error text
        if(playbackState > 1)
            holder.videoView.setCustomErrorMessage(null);

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                  float pixelWidthHeightRatio) {
        // holder.a() must be a valid index into items when the size is reported.
        // A row recycled or removed since has no position (-1), and its size is dropped.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        LoadEvent ev = adapter.items.get(holder.getAdapterPosition());

        // Buckets by height upper bounds: 1920x1080 gives "1080p", while a portrait 1080x1920
        // gives "4K". A height above 2160 leaves quality unchanged.
        if(height <= 240)
            ev.quality = "240p";
        else if(height <= 360)
            ev.quality = "360p";
        else if(height <= 480)
            ev.quality = "480p";
        else if(height <= 720)
            ev.quality = "720p";
        else if(height <= 1080)
            ev.quality = "1080p";
        else if(height <= 2160)
            ev.quality = "4K";

        // For example, 1920x1080 gives about 1.78. This row's frame is not resized here; only rows
        // bound later pick up the value in onBindViewHolder.
        adapter.aspectRatio = width * 1.0f / height;
        // Locale.US keeps the digits ASCII whatever the device locale.
        holder.title.setText(String.format(Locale.US, "%dx%d", width, height));
    }
}
