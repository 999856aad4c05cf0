package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import b.e.g.e_2;

import com.video.downloader.SelfApplication;

import d.d.a.a.E;
import d.d.a.a.G;
import d.d.a.a.K;
import d.d.a.a.a.a_2;
import d.d.a.a.a.b_2;
import d.d.a.a.b.j_2;
import d.d.a.a.c_2;
import d.d.a.a.g_2;
import d.d.a.a.i_2;
import d.d.a.a.j.d_2;
import d.d.a.a.l.p;
import d.d.a.a.m.H;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Pool of players created with size 3; getPlayer takes from it and releasePlayer hands players
 * back.
 */
public class PlayerManager {
    public static PlayerManager instance = new PlayerManager();
    public e_2<K> playerPool = new e_2<>(3);

    /**
     * Returns a pooled player if one is available; otherwise builds a new one and applies audio
     * attributes and an audio-focus command before returning it.
     */
    public K getPlayer() {
        K player = (K) playerPool.a();
        if (player == null) {
            SelfApplication application = SelfApplication.instance;
            i_2 renderersFactory = new i_2(application);
            d_2 trackSelector = new d_2();
            g_2 loadControl = PlayerSetup.loadControl;
            // The bandwidth meter is static and shared by every player, so it is built only once,
            // for the first player created.
            if (PlayerSetup.bandwidthMeter == null) {
                Context context = SelfApplication.instance;
                Context appContext = context == null ? null : context.getApplicationContext();
                String countryCode = H.a(context);
                int[] bitrateIndices = p.a.get(countryCode);
                // A country code missing from p.a falls back to index 2 for all four tables.
                if (bitrateIndices == null) {
                    bitrateIndices = new int[]{2, 2, 2, 2};
                }
                // initial bitrate estimates keyed by network type
                SparseArray initialBitrates = new SparseArray<>(6);
                // Key 0 is the default used when the current network type has no entry. Keys 2 and
                // 7 read the same table at the same index, so with {2,2,2,2} both get p.b[2].
                initialBitrates.append(0, 1000000L);
                initialBitrates.append(2, p.b[bitrateIndices[0]]);
                initialBitrates.append(3, p.c[bitrateIndices[1]]);
                initialBitrates.append(4, p.d[bitrateIndices[2]]);
                initialBitrates.append(5, p.e[bitrateIndices[3]]);
                initialBitrates.append(7, p.b[bitrateIndices[0]]);
                d.d.a.a.m.g_2 clock = d.d.a.a.m.g_2.a;
                Long bitrate = (Long) initialBitrates.get(H.b(appContext));
                // An unlisted network type gets the 1,000,000 value stored under key 0.
                if (bitrate == null) {
                    bitrate = (Long) initialBitrates.get(0);
                }
                PlayerSetup.bandwidthMeter = new p(bitrate, 2000, clock, null);
                // BandwidthLogger events are delivered on the main thread.
                PlayerSetup.bandwidthMeter.f.a(new Handler(Looper.getMainLooper()), new BandwidthLogger());
            }
            player = new K(
                application,
                renderersFactory,
                trackSelector,
                loadControl,
                null,
                PlayerSetup.bandwidthMeter,
                new a_2.Factory(),
                H.a()
            );

            j_2 attributes = new j_2(3, 0, 1, null);
            player.w();
            // Renderers and the collectors in player.g are notified only when the attributes
            // differ from the player's current ones.
            if (!H.a(player.z, attributes)) {
                player.z = attributes;
                // pass the new attributes to every audio renderer
                for (G renderer : player.b) {
                    // Only renderers whose a field is 1 receive the type-3 message carrying the
                    // attributes.
                    if (((c_2) renderer).a == 1) {
                        E message = player.c.a(renderer);
                        message.a(3);
                        message.a(attributes);
                        message.c();
                    }
                }
                for (a_2 collector : (CopyOnWriteArraySet<a_2>) (CopyOnWriteArraySet) player.g) {
                    b_2.EventTime eventTime = collector.a(collector.d_3.e);
                    for (b_2 listener : collector.a) {
                        listener.a(eventTime, attributes);
                    }
                }
            }

            d.d.a.a.b.m audioFocusManager = player.n;
            player.w();
            boolean playWhenReady = player.c.k_3;
            player.w();
            int playbackState = player.c.t.g;
            // A focus manager without a context fails here, before any command is chosen.
            if (audioFocusManager.a == null) {
                throw new NullPointerException("SimpleExoPlayer must be created with a context to handle audio focus.");
            }
            int playerCommand = -1;
            boolean commandChosen = false;
            if (!H.a(audioFocusManager.d_3, attributes)) {
                audioFocusManager.d_3 = attributes;
                int focusGain;
                // Maps usage attributes.d to a focus gain: 0, 1 and 14 give 1; 2 and 4 give 2; 3
                // gives 0; 5 to 10, 12 and 13 give 3; unknown values give 0.
                switch (attributes.d) {
                    case 0:
                    case 1:
                    case 14:
                        focusGain = 1;
                        break;
                    case 2:
                    case 4:
                        focusGain = 2;
                        break;
                    case 3:
                        focusGain = 0;
                        break;
                    // Usage 11 gives 2 only when attributes.b is 1; otherwise it falls through to
                    // the gain-3 group.
                    case 11:
                        if (attributes.b == 1) {
                            focusGain = 2;
                            break;
                        }
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 13:
                        focusGain = 3;
                        break;
                    case 16:
                        // Usage 16 gives 4 only when H.a is at least 19, and 2 otherwise.
                        focusGain = H.a >= 19 ? 4 : 2;
                        break;
                    default:
                        k.a_2.a("Unidentified audio usage: ").append(attributes.d).toString();
                        focusGain = 0;
                        break;
                }
                audioFocusManager.f = focusGain;
                int gain = audioFocusManager.f;
                d.d.a.a.m.e_2.a(gain == 1 || gain == 0,
                        "Automatic handling of audio focus is only available for USAGE_MEDIA and USAGE_GAME.");
                // A command is taken here only while play-when-ready is set and the state is 2 or
                // 3; otherwise the block below chooses it.
                if (playWhenReady && (playbackState == 2 || playbackState == 3)) {
                    playerCommand = audioFocusManager.b();
                    commandChosen = true;
                }
            }
            if (!commandChosen) {
                // In state 1 the command is 1 or -1 from play-when-ready alone; outside state 1
                // with play-when-ready false it stays -1.
                if (playbackState == 1) {
                    playerCommand = playWhenReady ? 1 : -1;
                } else if (audioFocusManager.a == null) {
                    playerCommand = 1;
                } else if (playWhenReady) {
                    playerCommand = audioFocusManager.b();
                }
            }
            player.w();
            player.a(player.c.k_3, playerCommand);
        }
        k.a_2.a("aquire ").append(player.hashCode()).toString();
        return player;
    }

    /**
     * Returns false for null; otherwise returns whatever the pool reports for the hand-back.
     */
    public boolean releasePlayer(K player) {
        if (player == null) {
            return false;
        }
        k.a_2.a("release ").append(player.hashCode()).toString();
        return this.playerPool.a(player);
    }
}
