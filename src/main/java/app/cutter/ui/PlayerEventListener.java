package app.cutter.ui;

import d.d.a.a.A;
import d.d.a.a.C;
import d.d.a.a.D;
import d.d.a.a.M;
import d.d.a.a.j.j_2;

/**
 * Only the two-argument a has its own logic. Every other callback passes its arguments to D
 * unchanged.
 */
public class PlayerEventListener implements C.EventListener {

    public final TrimController player;

    public PlayerEventListener(TrimController player) {
        this.player = player;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Runs on every state change until a positive duration is stored. A stored -1 for unknown
        // also retries.
        if (TrimController.getTimeLine(player).duration <= 0L) {
            // A known duration is scaled by 1000, e.g. 5000 becomes 5000000. The unknown marker
            // becomes -1.
            long duration = TrimController.getPlayer(player).getDuration();
            // -9223372036854775807L marks an unknown duration
            TrimController.setDuration(player, duration == -9223372036854775807L ? -1L : TrimController.getPlayer(player).getDuration() * 1000L);
            TrimController.resetTimeLine(player);
        }
        // The ticker runs only while playWhenReady is set. Otherwise its flag is cleared and the
        // indicator paused.
        if (playbackState == 3) {
            ((TrimModeListener) TrimController.getModeListener(player)).onReady();
            TrimController.refreshTexts(player);
            if (playWhenReady) {
                TrimController.getProgressTicker(player).start();
            } else {
                TrimController.getProgressTicker(player).running = false;
                TrimController.getIndicator(player).pause();
            }
        }
    }

    @Override
    public void a() {
        D.a(this);
    }

    @Override
    public void a(M timeline, Object manifest, int reason) {
        D.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(d.d.a.a.h.C groups, j_2 selections) {
        D.a(this, groups, selections);
    }

    @Override
    public void a(boolean isLoading) {
        D.a(this, isLoading);
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        D.b(this, shuffleModeEnabled);
    }

    @Override
    public void a(int repeatMode) {
        D.a(this, repeatMode);
    }

    @Override
    public void b(int value) {
        D.b(this, value);
    }

    @Override
    public void a(A error) {
        D.a(this, error);
    }

    @Override
    public void a(d.d.a.a.j_2 o) {
        D.a(this, o);
    }
}
