/*
 * A retry handler for a row's error view. It clears the row's custom error message and, if the
 * VideoView has a player, sets it to play when ready; the adapter argument is not stored.
 */
package app.cutter.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final VideoListAdapter.ViewHolder holder;

    public RetryClickListener(VideoListAdapter videoListAdapter,
                              VideoListAdapter.ViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        holder.videoView.setCustomErrorMessage(null);
        if(holder.videoView.getPlayer() != null){
            holder.videoView.getPlayer().setPlayWhenReady(true);
        }
    }
}
