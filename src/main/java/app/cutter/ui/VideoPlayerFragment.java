/*
 * Plays a local video file, given under the "path" argument, in an ExoPlayer view. It has buttons
 * to go back, share, delete and flip orientation, plus one to open the file in another app after a
 * playback error. The player is borrowed from PlayerManager in onViewCreated and given back in
 * onDestroyView. playWhenReady keeps the play state across pause and resume and across the delete
 * dialog, so playback restarts only if it was running. Going back or deleting successfully
 * finishes the activity with a result code.
 */
package app.cutter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;
import app.media.AppUtils;
import app.media.PlayerManager;

import java.io.File;


public class VideoPlayerFragment extends Fragment
    implements View.OnClickListener, PlayerControlView.VisibilityListener, View.OnSystemUiVisibilityChangeListener, Player.EventListener
{
    /**
     * Set from the path argument. Share, open-outside and delete all act on this file.
     */
    public File videoFile;
    public PlayerView playerView;
    /**
     * Stays null when the path argument is missing or the file does not exist, which is why the
     * lifecycle methods check it.
     */
    public SimpleExoPlayer player;
    /**
     * Saved before a pause and before the delete dialog opens, and restored on resume or when the
     * dialog is dismissed.
     */
    public boolean playWhenReady;
    public AlertDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_final, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without a path argument nothing is set up, so player, playerView and deleteDialog stay
        // null.
        if (arguments != null && arguments.containsKey("path")) {
            final String path = arguments.getString("path", "");
            final VideoPlayerFragment fragment = this;
            this.videoFile = new File(path);

            // A missing file returns before any view, player or button listener is set up.
            if (!videoFile.exists()) {
                return;
            }

            playerView = (PlayerView) view.findViewById(R.id.player);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();

            // Builds a progressive source that reads the file directly through FileDataSource,
            // using default extractors and the default load error policy.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new FileDataSource.Factory(),
                extractorsFactory).setLoadErrorHandlingPolicy(
                errorPolicy).setContinueLoadingCheckIntervalBytes(
                ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(path)))
            );

            player = PlayerManager.instance.getPlayer();
            playerView.setPlayer(player);
            // Both flags set to true reset the position and the state, so a reused player does not
            // carry over the previous item.
            player.prepare(mediaSource, true, true);
            playerView.setControllerVisibilityListener(this);
            playerView.setOnSystemUiVisibilityChangeListener(this);

            Button videoName = (Button) view.findViewById(R.id.video_name);
            videoName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_back_black_24dp, 0, 0, 0);
            videoName.setText(videoFile.getName());
            videoName.setOnClickListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With a 6-character path, the span runs from length minus 6 to length, so it colors
            // exactly the last 6 characters.
            SpannableString message = new SpannableString("Are you sure you want to delete\n" + path);
            // Highlight the file path at the end of the message
            message.setSpan(
                new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(SelfApplication.instance, R.color.secondary_color)),
                message.length() - path.length(),
                message.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );

            builder
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> {
                    // The activity closes with RESULT_OK only when the file was deleted. Otherwise
                    // the dialog simply closes and the player stays paused.
                    if (fragment.videoFile.delete() && fragment.getActivity() != null) {
                        fragment.getActivity().setResult(Activity.RESULT_OK);
                        fragment.getActivity().finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> {
                    // Cancel and back-dismiss both restore the play state that was saved when the
                    // dialog opened.
                    fragment.player.setPlayWhenReady(fragment.playWhenReady);
                })
                .setOnCancelListener(dialog -> fragment.player.setPlayWhenReady(fragment.playWhenReady));

            deleteDialog = builder.create();
            view.findViewById(R.id.delete_video).setOnClickListener(this);
            view.findViewById(R.id.v_share).setOnClickListener(this);
            view.findViewById(R.id.exo_full).setOnClickListener(this);
            // Starts out wanting to play. onPause overwrites this with the player's actual state.
            playWhenReady = true;
            player.addListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.v_share) {
            AppUtils.shareVideo(videoFile, getActivity());
        } else if (view.getId() == R.id.video_name && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (view.getId() == R.id.delete_video) {
            // Saves the current state before pausing, so cancelling the dialog resumes playback
            // only if it was playing.
            playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);

            deleteDialog.show();
        } else if (view.getId() == R.id.exo_full) {
            // Requests the orientation opposite to the activity's current configuration. Any
            // orientation other than portrait switches to portrait.
            boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            if (isPortrait) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (view.getId() == R.id.play_outside) {
            AppUtils.openVideo(videoFile, getActivity());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // On a playback error, the controls are hidden and the play-outside button is set to
        // visibility 0 and wired to this listener.
        if (getView() != null) {
            getView().findViewById(R.id.playback_controls).setVisibility(View.GONE);
            View playOutside = getView().findViewById(R.id.play_outside);
            playOutside.setVisibility(0);
            playOutside.setOnClickListener(this);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The controller is shown again whenever bit 4 is clear in the new system UI flags.
        if ((visibility & 4) == 0) {
            playerView.showController();
        }
    }

    public void onVisibilityChange(int visibility) {
        // A controller visibility of 0 clears every system UI flag. Any other value applies the
        // combined flags below.
        if (visibility == 0) {
            playerView.setSystemUiVisibility(0);
        } else {
            // Immersive sticky fullscreen with hidden navigation and status bars
            playerView.setSystemUiVisibility(3846);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            // Records the state even when it is false, so onResume restores exactly what the user
            // had.
            playWhenReady = player.getPlayWhenReady();

            if (playWhenReady) {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            // Stops and resets the player before returning it to PlayerManager. The view is
            // detached so it no longer holds the shared player.
            player.stop(true);
            PlayerManager.instance.releasePlayer(player);
            playerView.setPlayer(null);
        }

        super.onDestroyView();
    }

    /**
     * The remaining listener callbacks do nothing. Of the player events, only onPlayerError has an
     * effect.
     */
    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray groups, com.google.android.exoplayer2.trackselection.TrackSelectionArray selections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
}
