package app.cutter.ui;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import b.i.a.h_2;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import d.d.a.a.A;
import d.d.a.a.C;
import d.d.a.a.D;
import d.d.a.a.K;
import d.d.a.a.M;
import d.d.a.a.e.e_2;
import d.d.a.a.h.q;
import d.d.a.a.j_2;
import d.d.a.a.l.u;
import d.d.a.a.l.w;
import app.media.AppUtils;
import app.media.PlayerManager;

import java.io.File;

import k.a_2;

/**
 * Plays the local file named by the "path" argument. It also handles back, share, delete and
 * fullscreen, and offers playback in another app when the player reports an error.
 */
public class VideoPlayerFragment extends h_2
    implements View.OnClickListener, PlayerControlView.VisibilityListener, View.OnSystemUiVisibilityChangeListener, C.EventListener
{
    public File videoFile;
    public PlayerView playerView;
    public K player;
    public boolean playWhenReady;
    public AlertDialog deleteDialog;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_final, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        Bundle arguments = this.i;
        if (arguments != null && arguments.containsKey("path")) {
            final String path = arguments.getString("path", "");
            final VideoPlayerFragment fragment = this;
            this.videoFile = new File(path);

            // A missing file returns before the player is set up, so player stays null; z(), A()
            // and x() check for that.
            if (!videoFile.exists()) {
                return;
            }

            playerView = (PlayerView) view.findViewById(R.id.player);
            e_2 extractorsFactory = new e_2();
            u errorPolicy = new u();

            q mediaSource = new q(
                Uri.fromFile(new File(path)),
                new w(null),
                extractorsFactory,
                errorPolicy,
                null,
                1048576,
                null,
                null
            );

            // The player is shared through PlayerManager and is handed back in x(), where the view
            // is also detached from it.
            player = PlayerManager.instance.getPlayer();
            playerView.setPlayer(player);
            player.a(mediaSource, true, true);
            playerView.setControllerVisibilityListener(this);
            playerView.setOnSystemUiVisibilityChangeListener(this);

            Button videoName = (Button) view.findViewById(R.id.video_name);
            videoName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_back_black_24dp, 0, 0, 0);
            videoName.setText(videoFile.getName());
            videoName.setOnClickListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(f());
            SpannableString message = new SpannableString(a_2.a("Are you sure you want to delete\n", path));
            // Highlight the file path at the end of the message
            message.setSpan(
                new ForegroundColorSpan(b.e.b.a_2.a(SelfApplication.instance, R.color.secondary_color)),
                message.length() - path.length(),
                message.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );

            builder
                .setMessage(message)
                .setPositiveButton(p().getString(R.string.action_ok), (observer, position) -> {
                    // Only a successful delete closes the host, with result -1 (RESULT_OK). A
                    // failed delete just dismisses the dialog and leaves playback paused.
                    if (fragment.videoFile.delete() && fragment.f() != null) {
                        fragment.f().setResult(-1);
                        fragment.f().finish();
                    }
                })
                .setNegativeButton(p().getString(R.string.action_cancel), (observer, position) -> {
                    // Cancel and back-press both restore the play state saved when the dialog
                    // opened.
                    fragment.player.b(fragment.playWhenReady);
                })
                .setOnCancelListener(dialog -> fragment.player.b(fragment.playWhenReady));

            deleteDialog = builder.create();
            view.findViewById(R.id.delete_video).setOnClickListener(this);
            view.findViewById(R.id.v_share).setOnClickListener(this);
            view.findViewById(R.id.exo_full).setOnClickListener(this);
            // Starts true so that dismissing the dialog resumes playback unless a pause was
            // recorded.
            playWhenReady = true;
            player.w();
            player.c.h.add(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.v_share) {
            AppUtils.shareVideo(videoFile, f());
        } else if (view.getId() == R.id.video_name && f() != null) {
            f().setResult(0);
            f().finish();
        } else if (view.getId() == R.id.delete_video) {
            player.w();
            // The state is saved before pausing so that a cancel resumes only if the video was
            // already playing.
            playWhenReady = player.c.k_3;
            player.b(false);

            deleteDialog.show();
        } else if (view.getId() == R.id.exo_full) {
            // Orientation 1 is portrait. Requested orientation 0 is landscape and 1 is portrait,
            // so each click flips between them.
            boolean isPortrait = f().getResources().getConfiguration().orientation == 1;

            if (isPortrait) {
                f().setRequestedOrientation(0);
            } else {
                f().setRequestedOrientation(1);
            }
        } else if (view.getId() == R.id.play_outside) {
            AppUtils.openVideo(videoFile, f());
        }
    }

    @Override
    public void a(j_2 error) {
        if (K != null) {
            K.findViewById(R.id.playback_controls).setVisibility(8);
            View playOutside = K.findViewById(R.id.play_outside);
            playOutside.setVisibility(0);
            playOutside.setOnClickListener(this);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Bit 4 is the fullscreen flag; playerView.g() runs only once that flag has been cleared.
        if ((visibility & 4) == 0) {
            playerView.g();
        }
    }

    public void d(int visibility) {
        // Visibility 0 clears every system UI flag.
        if (visibility == 0) {
            playerView.setSystemUiVisibility(0);
        } else {
            // Immersive sticky fullscreen with hidden navigation and status bars
            playerView.setSystemUiVisibility(3846);
        }
    }

    @Override
    public void z() {
        I = true;

        if (player != null) {
            player.w();
            playWhenReady = player.c.k_3;

            if (playWhenReady) {
                player.b(false);
            }
        }
    }

    @Override
    public void A() {
        I = true;

        if (player != null) {
            player.b(playWhenReady);
        }
    }

    @Override
    public void x() {
        if (player != null) {
            player.c(true);
            PlayerManager.instance.releasePlayer(player);
            playerView.setPlayer(null);
        }

        I = true;
    }

    @Override
    public void a() {
        D.a(this);
    }

    @Override
    public void a(int state) {
        D.a(this, state);
    }

    @Override
    public void a(A params) {
        D.a(this, params);
    }

    @Override
    public void a(M timeline, Object manifest, int reason) {
        D.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(d.d.a.a.h.C groups, d.d.a.a.j.j_2 selections) {
        D.a(this, groups, selections);
    }

    @Override
    public void a(boolean enabled) {
        D.a(this, enabled);
    }

    @Override
    public void a(boolean ready, int state) {
        D.a(this, ready, state);
    }

    @Override
    public void b(int reason) {
        D.b(this, reason);
    }

    @Override
    public void b(boolean enabled) {
        D.b(this, enabled);
    }
}
