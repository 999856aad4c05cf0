/*
 * Checks how SelfApplication.onTrimMemory treats PlayerManager's pool of released players. A
 * pooled player survives a UI-hidden trim and is handed out again, while a background trim empties
 * the pool and lets the player's playback thread end. Picasso's singleton is cleared after the
 * test through PlayerTest's helper.
 */
package com.video.downloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ComponentCallbacks2;

import org.robolectric.RuntimeEnvironment;

import app.media.PlayerManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trimming memory in the background releases the pooled players. */
@RunWith(RobolectricTestRunner.class)
public class TrimMemoryTest {

    @Test
    public void backgroundTrimReleasesPooledPlayers() throws Exception {
        SelfApplication app = (SelfApplication) RuntimeEnvironment.getApplication();
        PlayerManager manager = PlayerManager.instance;
        SimpleExoPlayer player = manager.getPlayer();
        // Puts the player back into the pool, which the asserts below read directly.
        manager.releasePlayer(player);

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // below background: kept
        // The very same object comes back, showing it was kept rather than recreated.
        assertSame(player, manager.playerPool.acquire());
        manager.releasePlayer(player);

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertNull(manager.playerPool.acquire());
        // A released ExoPlayer quits its playback thread. Waiting up to 2 s for that thread to die
        // shows the trim released the player rather than only dropping it from the pool.
        Thread playback = player.getPlaybackLooper().getThread();
        playback.join(2000);
        assertFalse(playback.isAlive());
    }

    @After
    public void clearPicasso() throws Exception {
        app.cutter.ui.PlayerTest.clearPicasso();
    }
}
