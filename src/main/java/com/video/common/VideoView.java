/*
 * Embeds a PlayerView and manages a SimpleExoPlayer that is borrowed from PlayerManager's pool the
 * first time load runs and returned by stop(true). The listener is moved onto or off whichever
 * player is current, so it is attached only while the view holds a player. Each load replaces the
 * media source with an HTTP progressive source read through the shared player cache.
 */
package com.video.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.webvideo.cutter.R;

import app.media.PlayerManager;
import app.media.PlayerSetup;

/**
 * Card preview: an ExoPlayer PlayerView (its error text, content frame and controls) playing a
 * player taken from PlayerManager's pool, whose events go to the listener.
 */
public class VideoView extends FrameLayout {

    /** The player events a card reacts to, under ExoPlayer's names. */
    public interface BaseVideoListener extends Player.Listener {
        @Override
        void onPlayerError(ExoPlaybackException error);

        @Override
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        @Override
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public final PlayerView playerView;
    /**
     * Null until load runs and again after stop(true).
     */
    public SimpleExoPlayer player;
    public BaseVideoListener listener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        addView(playerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The trim bar's labels carry these ids and are looked up from the screen's root, which
        // holds the cards too; the controller keeps its own references to its labels.
        playerView.findViewById(R.id.exo_position).setId(View.NO_ID);
        playerView.findViewById(R.id.exo_duration).setId(View.NO_ID);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayerListener(BaseVideoListener listener) {
        // Swaps the listener on the current player. With no player yet, the listener is only
        // stored, and load attaches it later.
        if (player != null && this.listener != null) {
            player.removeListener(this.listener);
        }
        this.listener = listener;
        if (player != null && listener != null) {
            player.addListener(listener);
        }
    }

    /** Null hides the error text. */
    public void setCustomErrorMessage(CharSequence message) {
        playerView.setCustomErrorMessage(message);
    }

    /**
     * Prepares the address (through the player cache) on this view's player, taken from the pool
     * on first use; plays at once only when autoPlay is set.
     */
    public void load(String url, boolean autoPlay) {
        if (player == null) {
            player = PlayerManager.instance.getPlayer();
            if (listener != null) {
                player.addListener(listener);
            }
            playerView.setPlayer(player);
        }
        // Reads go through PlayerSetup.playerCache first. Redirects between http and https are
        // followed.
        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory()
                .setCache(PlayerSetup.playerCache)
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true));
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        // The play flag is set before prepare, so playback starts by itself once buffered only
        // when autoPlay is true.
        player.setPlayWhenReady(autoPlay);
        player.prepare();
    }

    /** Stops playback; with release the player is detached and handed back to the pool. */
    public void stop(boolean release) {
        if (player == null) {
            return;
        }
        // With release, ExoPlayer is also asked to reset its media and position, leaving the
        // pooled player empty.
        player.stop(release);
        if (release) {
            if (listener != null) {
                // The listener is detached before the player returns to the pool, so a later user
                // of that player does not notify this card.
                player.removeListener(listener);
            }
            playerView.setPlayer(null);
            PlayerManager.instance.releasePlayer(player);
            player = null;
        }
    }
}
