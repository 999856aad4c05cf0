/*
 * Reacts to ExoPlayer state changes on the trim screen. It fills in the time line duration once
 * the player knows it. When the player becomes ready, it notifies the mode listener, refreshes the
 * texts, and starts or stops the progress ticker. The other callbacks are left empty.
 */
package app.cutter.ui;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener implements Player.EventListener {

    public final TrimController player;

    public PlayerEventListener(TrimController player) {
        this.player = player;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The duration is filled in only while the time line still has none, so later state
        // changes don't overwrite a known value.
        if (TrimController.getTimeLine(player).totalDuration <= 0L) {
            long duration = TrimController.getPlayer(player).getDuration();
            // -9223372036854775807L marks an unknown duration
            TrimController.setDuration(player, duration == -9223372036854775807L ? -1L : TrimController.getPlayer(player).getDuration() * 1000L);
            TrimController.resetDuration(player);
        }
        // 3 is ExoPlayer's ready state.
        if (playbackState == 3) {
            ((TrimModeListener) TrimController.getModeListener(player)).onPlayerReady();
            TrimController.refreshTexts(player);
            if (playWhenReady) {
                TrimController.getProgressTicker(player).start();
            } else {
                // Pausing clears the ticker's running flag rather than calling a stop method, and
                // it freezes the indicator.
                TrimController.getProgressTicker(player).running = false;
                TrimController.getIndicator(player).pause();
            }
        }
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray groups, TrackSelectionArray selections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }
}
