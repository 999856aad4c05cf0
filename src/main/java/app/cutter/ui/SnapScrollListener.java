/*
 * Reacts when the results list stops scrolling with its first child centered: records that child
 * as the selected index, then either restarts playback and rebinds the trim controller to the
 * child's player, or, if the same source is still loaded on a live worker thread, only shows the
 * bottom trimmer. Either way the controller then gets the selected item's bitrate.
 * DelayedPlayRunnable feeds this same idle event to rerun the handling.
 */
package app.cutter.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.video.common.IndicatorView;
import com.video.common.VideoView;

import app.media.LoadEvent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class SnapScrollListener extends RecyclerView.OnScrollListener {
    public final LinkFetchFragment owner;

    public SnapScrollListener(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0 is RecyclerView.SCROLL_STATE_IDLE; other states are ignored.
        if (newState == 0) {
            View snappedView = recyclerView.getChildAt(0);
            if (snappedView != null) {
                // React only once the first child sits in the middle of the list.
                int snapThreshold = (snappedView.getWidth() / 2) + snappedView.getLeft();
                // Exact pixel match: a child with left 100 and width 880 has center 540, matching
                // a 1080-wide list; being off by one pixel skips everything.
                if (snapThreshold == recyclerView.getWidth() / 2) {
                    LinkFetchFragment.setDownloading(this.owner, true);

                    VideoListAdapter.ViewHolder holder = (VideoListAdapter.ViewHolder) recyclerView.getChildViewHolder(snappedView);
                    // NO_POSITION means the holder has no settled adapter position, so the
                    // selection is left unchanged.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    LinkFetchFragment.setSelectedIndex(this.owner, holder.getAdapterPosition());
                    FrameLayout videoView = holder.videoView;

                    // 0 is View.VISIBLE; an item without a visible video view keeps the new
                    // selection but only hides the bottom trimmer.
                    if (videoView == null || videoView.getVisibility() != 0) {
                        LinkFetchFragment.hideBottomTrimmer(this.owner);
                        return;
                    }

                    String videoUrl;
                    if (LinkFetchFragment.isPreviewLoaderEnabled(this.owner)) {
                        // Pick the source with the lowest bitrate.
                        LoadEvent bestSource = null;
                        // Scans every item, not just the selected one; strict less-than keeps the
                        // first of equal bitrates, so 800, 300, 300 picks the second.
                        for (LoadEvent event : LinkFetchFragment.getAdapter(this.owner).items) {
                            if (bestSource == null || event.bitrate < bestSource.bitrate) {
                                bestSource = event;
                            }
                        }
                        videoUrl = bestSource.url;
                    } else {
                        videoUrl = LinkFetchFragment.getAdapter(this.owner)
                                .items.get(LinkFetchFragment.getSelectedIndex(this.owner)).url;
                    }

                    // Restart on no player or source, a different url, the preview loader being
                    // on, or a missing or dead worker thread.
                    boolean shouldRestart = (LinkFetchFragment.getPlayer(this.owner) == null)
                            || (LinkFetchFragment.getPlayer(this.owner).source == null)
                            || !videoUrl.equals(LinkFetchFragment.getPlayer(this.owner).source.url)
                            || LinkFetchFragment.isPreviewLoaderEnabled(this.owner)
                            || (LinkFetchFragment.getPlayer(this.owner).workerThread == null)
                            || !LinkFetchFragment.getPlayer(this.owner).workerThread.isAlive();

                    if (shouldRestart) {
                        this.owner.startPlayback(videoUrl, 0L, Long.MIN_VALUE);

                        TrimController controller = LinkFetchFragment.getController(this.owner);
                        LinkFetchFragment fragment = this.owner;
                        VideoView videoViewInstance = holder.videoView;
                        // Fresh trimming params and timeline drop any range from the previous
                        // source.
                        controller.filePath = videoUrl;
                        controller.trimParams = controller.new TrimmingParams();
                        controller.timeLine = controller.new TimeLine();
                        // Detaching the listener keeps the old player's events out of this
                        // controller.
                        SimpleExoPlayer oldPlayer = controller.player;
                        if (oldPlayer != null) {
                            Player.EventListener listener = controller.playerListener;
                            oldPlayer.removeListener(listener);
                            controller.player = null;
                        }
                        controller.updateTexts();
                        IndicatorView indicator = controller.indicator;
                        long unknownDuration = -1L;
                        // Clears the selection, stops the progress ticker and resets the indicator
                        // before the new player is attached.
                        indicator.setSelection(0L, -1L);
                        controller.progressTicker.running = false;
                        controller.indicator.reset();
                        // Reaches the fragment through the listener's owner; modeListener must be
                        // a TrimModeListener or the cast throws.
                        LinkFetchFragment.getGetMeButton(((TrimModeListener) controller.modeListener).owner)
                                .setVisibility(View.INVISIBLE);
                        controller.zoomButton.setEnabled(false);
                        controller.restoreButton.setEnabled(false);
                        // The player comes from the holder's VideoView and may be null, in which
                        // case no listener is attached.
                        controller.player = videoViewInstance.getPlayer();
                        SimpleExoPlayer newPlayer = controller.player;
                        if (newPlayer != null) {
                            // Player already prepared: take over its duration right away.
                            if (newPlayer.getPlaybackState() == Player.STATE_READY) {
                                ((TrimModeListener) controller.modeListener).onPlayerReady();
                                // -9223372036854775807 is C.TIME_UNSET; otherwise milliseconds
                                // become microseconds, e.g. 90,000 gives 90,000,000, and an unset
                                // duration becomes -1.
                                controller.duration = controller.player.getDuration() != -9223372036854775807L
                                        ? controller.player.getDuration() * 1000L
                                        : unknownDuration;
                                TrimController.TimeLine timeLine = controller.timeLine;
                                // Selects the whole source: totalDuration and endOffset both equal
                                // the duration.
                                timeLine.totalDuration = timeLine.endOffset = controller.duration;
                                controller.indicator.setDuration(timeLine.endOffset);
                                controller.updateTexts();
                                SimpleExoPlayer readyPlayer = controller.player;
                                if (readyPlayer.getPlayWhenReady()) {
                                    controller.progressTicker.start();
                                }
                            }
                            // Added whether or not the player was ready, so later player events
                            // still reach the controller.
                            SimpleExoPlayer currentPlayer = controller.player;
                            Player.EventListener listener = controller.playerListener;
                            currentPlayer.addListener(listener);
                            controller.indicator.setListener(new IndicatorListener(controller, fragment, videoUrl));
                        }
                    } else {
                        LinkFetchFragment.displayBottomTrimmer(this.owner);
                    }

                    // Runs in both branches with the selected item's bitrate, even when the
                    // preview loader chose another source.
                    LinkFetchFragment.getController(this.owner).setBitrate(
                            LinkFetchFragment.getAdapter(this.owner)
                                    .items.get(LinkFetchFragment.getSelectedIndex(this.owner)).bitrate
                    );
                }
            }
        }
    }
}
