/*
 * Hands out ExoPlayer instances from a pool that keeps at most three idle players, and builds a
 * new one when the pool is empty. Every built player shares PlayerSetup's load control and a
 * bandwidth meter that is created on the first build. PlayerSetup.init must therefore run before
 * the first getPlayer call. Players go back through releasePlayer, and the next getPlayer caller
 * receives a kept player as it was left.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.util.Pools;

import com.video.downloader.SelfApplication;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.concurrent.CopyOnWriteArraySet;

public class PlayerManager {
    public static PlayerManager instance = new PlayerManager();
    /**
     * The pool is synchronized, so acquire and release can be called from several threads. Its
     * capacity of 3 limits how many idle players are kept, not how many can be built.
     */
    public Pools.SimplePool<SimpleExoPlayer> playerPool = new Pools.SynchronizedPool<>(3);

    public SimpleExoPlayer getPlayer() {
        SimpleExoPlayer player = playerPool.acquire();
        if (player == null) {
            SelfApplication application = SelfApplication.instance;
            // The meter is built once and stored in PlayerSetup. Every later player therefore
            // reports into the same meter and the same BandwidthLogger.
            if (PlayerSetup.bandwidthMeter == null) {
                Context context = SelfApplication.instance;
                PlayerSetup.bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
                PlayerSetup.bandwidthMeter.addEventListener(new Handler(Looper.getMainLooper()), new BandwidthLogger());
            }
            player = new SimpleExoPlayer.Builder(application, new DefaultRenderersFactory(application))
                    .setTrackSelector(new DefaultTrackSelector(application))
                    .setLoadControl(PlayerSetup.loadControl)
                    .setBandwidthMeter(PlayerSetup.bandwidthMeter).build();

            // The true argument makes the player handle audio focus itself, for movie content with
            // media usage.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build(), true);
        }
        return player;
    }

    /**
     * Returns false for null and when the pool already holds three players. In either case the
     * player stays with the caller.
     */
    public boolean releasePlayer(SimpleExoPlayer player) {
        if (player == null) {
            return false;
        }
        return this.playerPool.release(player);
    }
}
