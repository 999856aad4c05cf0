/*
 * Drives WatchActivity under Robolectric against short clips written to external storage, and
 * checks how its VideoPlayerFragment takes, shows and returns a player from PlayerManager's pool.
 * The tests also cover the delete, share, fullscreen and error paths, the renderers factory, and
 * ThumbPlayer's handling of an unreadable source. Every test builds the activity through watch(),
 * which runs the full create/start/resume setup. await() then pumps the main looper while
 * ExoPlayer works on its own threads. After each test, drainPool() empties the static pool and
 * clears Picasso, so players and images from one test never reach the next.
 */
package app.cutter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import app.media.PlayerManager;

import com.video.downloader.TestClips;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;
import com.video.downloader.WatchActivity;
import com.webvideo.cutter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** WatchActivity plays a file in a pooled ExoPlayer 2.14 player; thumb strip joins. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Keeps acquiring until the pool hands back null and releases each player, so the next test's
     * first getPlayer() starts from an empty pool and a fresh player.
     */
    @After
    public void drainPool() throws Exception {
        SimpleExoPlayer p;
        while ((p = PlayerManager.instance.playerPool.acquire()) != null) p.release();
        clearPicasso();
    }

    // SelfApplication.onCreate sets the Picasso singleton, which outlives each test's application.
    public static void clearPicasso() throws Exception {
        // Reflection sets the static field to null so the next application's onCreate can install
        // its own instance without a clash.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    static File file(String name) {
        // The folder is made before use because a test writes into it right after, and writing
        // would fail if it did not exist.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A 2 s, 160x120 H.264 clip made with Debian's ffmpeg. */
    static File video(String name) throws Exception {
        return TestClips.make(file(name), 2);
    }

    /**
     * The "path" extra carries the file to play, and setup() takes the activity through create,
     * start and resume, so the fragment's view and player exist on return.
     */
    static ActivityController<WatchActivity> watch(File f) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class)
                .putExtra("path", f.getPath());
        return Robolectric.buildActivity(WatchActivity.class, i).setup();
    }

    // The player loads on its own threads and reports on the main looper.
    static void await(BooleanSupplier done) throws InterruptedException {
        // Allows at most 1000 rounds of idling the looper and sleeping 10 ms, about 10 s of real
        // time in all. The final assertTrue makes a timeout fail the test instead of letting it
        // pass silently.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void watchPreparesTheFileInAPooledPlayer() throws Exception {
        ActivityController<WatchActivity> c = watch(video("clip.mp4"));
        VideoPlayerFragment f = c.get().watchMe;
        SimpleExoPlayer player = f.player;
        // The fragment's player is the one attached to its PlayerView, so the ready state and
        // duration checked below are those of what is shown.
        assertSame(player, f.playerView.getPlayer());
        await(() -> player.getPlaybackState() == Player.STATE_READY);
        // The clip lasts 2 s, so ExoPlayer reports 2000 ms once it is ready.
        assertEquals(2000, player.getDuration());

        // Tearing down detaches the view and returns the player to the pool. The next getPlayer()
        // then gets the same instance back, stopped in STATE_IDLE, not a new one.
        c.pause().stop().destroy();
        assertNull(f.playerView.getPlayer());
        assertSame(player, PlayerManager.instance.getPlayer()); // handed back and taken again
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void deleteAsksFirstAndCancelResumes() throws Exception {
        File clip = video("del.mp4");
        ActivityController<WatchActivity> c = watch(clip);
        VideoPlayerFragment f = c.get().watchMe;
        // Playback is switched on first so the tests below can see the dialog pause it and Cancel
        // resume it.
        f.player.setPlayWhenReady(true);
        View delete = f.getView().findViewById(R.id.delete_video);

        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(f.player.getPlayWhenReady());
        // The negative button is Cancel. It must restore playWhenReady and leave the file on disk.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(f.player.getPlayWhenReady());
        assertTrue(clip.exists());

        delete.performClick();
        // The positive button confirms. The file is deleted and the activity ends with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(clip.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void shareSendsTheFileAsStream() throws Exception {
        File clip = video("share.mp4");
        ActivityController<WatchActivity> c = watch(clip);
        // FileProvider keeps the roots it read first, from an earlier test's storage folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        View share = c.get().watchMe.getView().findViewById(R.id.v_share);
        share.performClick();
        Intent sent = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // below API 24 the file's own address is the stream
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared by all tests, so it is put back in finally even if the
        // click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            share.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Uri.fromFile(clip), shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fullscreenTurnsAndBackCancels() throws Exception {
        ActivityController<WatchActivity> c = watch(video("full.mp4"));
        View root = c.get().watchMe.getView();
        // The fullscreen button asks for landscape orientation.
        root.findViewById(R.id.exo_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());

        // A click on the title finishes the activity with RESULT_CANCELED, like going back.
        root.findViewById(R.id.video_name).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void playerErrorOffersAnotherApp() throws Exception {
        File bad = file("bad.mp4");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // HTML bytes under an .mp4 name make the player fail, which brings up the error
            // controls.
            out.write("<html>no video here</html>".getBytes());
        }
        ActivityController<WatchActivity> c = watch(bad);
        View root = c.get().watchMe.getView();
        View outside = root.findViewById(R.id.play_outside);
        // The error is reported asynchronously, so the test waits for the "play outside" button.
        // Once it shows, the playback controls must be gone.
        await(() -> outside.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.playback_controls).getVisibility());

        outside.performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("video/*", next.getType());
    }

    @Test
    public void missingFileTakesNoPlayer() {
        // Taking one player and returning it leaves exactly that instance in the pool, so the
        // final check can tell whether the activity took it.
        SimpleExoPlayer pooled = PlayerManager.instance.getPlayer();
        PlayerManager.instance.releasePlayer(pooled);
        ActivityController<WatchActivity> c = watch(file("gone.mp4"));
        // The file was never created, so the fragment must not take a player.
        assertNull(c.get().watchMe.player);
        c.pause().stop().destroy();
        // The pooled player is still there untouched after teardown, so nothing took it and
        // nothing returned a different one.
        assertSame(pooled, PlayerManager.instance.playerPool.acquire());
    }

    @Test
    public void renderersFactoryBuildsOnlyTheVideoRenderer() {
        // The output listeners are all null here, so this checks only which renderers are built:
        // one, for video.
        Renderer[] renderers = new CustomRenderersFactory(RuntimeEnvironment.getApplication())
                .createRenderers(new Handler(Looper.getMainLooper()), null, null, null, null);
        assertEquals(1, renderers.length);
        assertEquals(C.TRACK_TYPE_VIDEO, renderers[0].getTrackType());
    }

    @Test
    public void unrecognizedClipHidesTheStrip() throws Exception {
        File bad = file("page.mp4");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("<html>not a clip</html>".getBytes());
        }
        List<Integer> ui = new ArrayList<>();
        ThumbPlayer player = new ThumbPlayer(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper(), m -> ui.add(m.what)));
        player.prepare();
        // A listener and a single video renderer from the factory are given to the player by hand,
        // the same way createRenderers is called in the test above.
        ThumbPlayer.ComponentListener listener = player.new ComponentListener(null);
        player.renderer = new CustomRenderersFactory(player.context)
                .createRenderers(player.eventHandler, listener, null, null, listener)[0];
        // Message 1 carries a PlayerState pointing at the unreadable file. Once code 3 reaches the
        // ui handler, the player must have dropped its source.
        player.handler.obtainMessage(1, new PlayerState(0, C.TIME_END_OF_SOURCE, bad.toURI().toString())).sendToTarget();
        await(() -> ui.contains(3));
        assertNull(player.source);

        // After message 12 the worker thread is joined for at most 2 s, so a thread still running
        // makes the next assert fail instead of hanging the test.
        player.handler.sendEmptyMessage(12);
        player.workerThread.join(2000);
        assertFalse(player.isPrepared());
    }
}
