/*
 * Serves a 4 s clip from an in-process HTTP server on a local port and opens WebLinkActivity's
 * result screen with two links to it. It then checks the TrimController that takes the centred
 * card's preview player: previewing, range selection, zoom, recording a cut, and the download row
 * each action writes. The class-wide setup starts the server once. Each @Before empties the player
 * pool, grants storage permission, shows the result screen and waits for a ready preview, then
 * keeps the fragment and controller in fields. The helpers turn fractions of the clip into drags
 * on the trim bar and read the stored cut back from the download database by URL.
 */
package app.cutter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import com.video.downloader.TestClips;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.video.common.IndicatorView;
import com.video.downloader.SelfApplication;
import com.video.downloader.WebLinkActivity;
import com.webvideo.cutter.R;

import app.media.LoadEvent;
import app.media.MediaPage;
import app.media.MiscUtils;
import app.media.PlayerManager;
import app.media.PlayerSetup;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Preview, trim and cut: the result screen as WebLinkActivity shows it, clips served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Shared by all tests: the server, the clip bytes it serves, and its base URL.
     */
    static HttpServer server;
    static byte[] clip;
    static String base;
    WebLinkActivity activity;
    LinkFetchFragment f;
    TrimController c;

    @BeforeClass
    public static void serve() throws Exception {
        // The faststart flag puts the MP4 index at the front of the file, so a player reading from
        // byte 0 can start without fetching the tail first.
        File mp4 = TestClips.make(File.createTempFile("clip", ".mp4"), 4, "-movflags", "faststart");
        clip = Files.readAllBytes(mp4.toPath());
        // Port 0 lets the system choose a free port. The base URL is built from the real port
        // after start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the start of a "bytes=N-" Range header is used, so the reply always runs to the
            // end of the file. For example, "bytes=500-" on a 1000-byte clip sends 206 with "bytes
            // 500-999/1000" and 500 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (clip.length - 1) + "/" + clip.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, clip.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(clip, from, clip.length - from);
            } catch (IOException ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void show() throws Exception {
        // players that earlier test classes handed back to the shared pool belong to their own, ended, tests
        for (SimpleExoPlayer p; (p = PlayerManager.instance.playerPool.acquire()) != null; ) p.release();
        // The permission is granted up front so the download path does not stop at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        // Wi-Fi is reported as connected so downloads start without the cellular dialog.
        // trimRangeIsTheCutOfTheDownload turns this off to reach that dialog.
        SelfApplication.instance.networkState.wifiConnected = true;
        ArrayList<LoadEvent> links = new ArrayList<>();
        links.add(new LoadEvent(base + "a.mp4"));
        links.add(new LoadEvent(base + "b.mp4"));
        WebLinkActivity.showVideoResult(activity, new MediaPage(links, base + "page.html"));
        f = WebLinkActivity.getResultFragment(activity);
        // The centred card's preview player goes to the trim controller, which takes its duration when ready.
        try {
            // The wait covers four steps: the controller exists, it holds a player, it has a
            // duration, and the player is ready. The catch below reports which step failed.
            await(() -> f.controller != null && f.controller.player != null && f.controller.duration > 0
                    && f.controller.player.getPlaybackState() == Player.STATE_READY);
        } catch (AssertionError e) {
            // says which part of the way to a ready preview was not reached
            TrimController t = f.controller;
            // Reports the selected card, how many cards the list holds, and the player's state,
            // error and duration, so a timeout says where loading stopped.
            throw new AssertionError("card " + f.selectedIndex + (f.resultsList == null ? ", no list" : " of " + f.resultsList.getChildCount())
                    + (t == null || t.player == null ? ", no player" : ", state " + t.player.getPlaybackState()
                    + ", error " + t.player.getPlayerError() + ", duration " + t.duration), e);
        }
        c = f.controller;
    }

    @After
    public void release() throws Exception {
        // Players returned to the static pool by this test are released so they do not leak into
        // the next class.
        SimpleExoPlayer p;
        while ((p = PlayerManager.instance.playerPool.acquire()) != null) p.release();
        // SelfApplication sets the Picasso singleton, which outlives each test's application.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    // Waits up to 30 s of real time: the players load their clips on threads of their own, slower on a busy machine.
    static void await(BooleanSupplier done) throws InterruptedException {
        // The loop checks a 30 s deadline from System.nanoTime. Each round lets the main looper
        // run 20 ms of its clock, then sleeps 5 ms of real time.
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static void drag(IndicatorView v, float from, float to) {
        // All three events share one timestamp. DOWN lands at the from position and MOVE and UP at
        // the target, all at half the view's height.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? from : to, y, 0));
        }
    }

    // Drags the ends of the trim bar to the given parts of the clip.
    void selectRange(float start, float end) {
        IndicatorView bar = c.indicator;
        // A fraction of the clip becomes an x position: timelineStart plus the fraction times the
        // timeline width. On the 4 s clip, 0.25 and 0.75 give handles at about 1 s and 3 s.
        float w = IndicatorView.getTimelineWidth(bar);
        // The start handle is dragged before the end one, taking each from where it currently is.
        drag(bar, bar.selectionStart, bar.timelineStart + start * w);
        drag(bar, bar.selectionEnd, bar.timelineStart + end * w);
    }

    // The cut ("start--end") of the download row of url, or null while there is none.
    static String cutOf(String url) {
        // params holds the cut as "start--end", or an empty string for an uncut download. No row
        // yet means null.
        try (Cursor q = PlayerSetup.dataSourceFactory.getReadableDatabase()
                .rawQuery("SELECT params FROM entry WHERE url = ?", new String[]{url})) {
            return q.moveToFirst() ? q.getString(0) : null;
        }
    }

    /**
     * Seeking is asynchronous, so the wait for STATE_READY keeps the next read of the position
     * from seeing the old one.
     */
    void seek(long ms) throws InterruptedException {
        c.player.seekTo(ms);
        await(() -> c.player.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void centredCardPreviewsAndTrims() throws Exception {
        VideoListAdapter.ViewHolder card = (VideoListAdapter.ViewHolder) f.resultsList.findViewHolderForAdapterPosition(0);
        assertSame(card.videoView.getPlayer(), c.player);
        // Durations on the timeline are in microseconds: the 4 s clip is 4,000,000.
        assertEquals(4_000_000L, c.timeLine.totalDuration);
        assertEquals("00:04", c.durationView.getText().toString());
        // The link check's size of the shown card goes into the info line.
        LoadEvent shown = f.adapter.items.get(0);
        // 1,500,000 bytes must be shown as "1.5 MB" at the end of the info line once the callback
        // passes the checked item on.
        shown.size = 1_500_000L;
        new WebLinkItemCallback(activity).onResult(shown);
        assertTrue(c.infoView.getText().toString().endsWith("1.5 MB"));

        selectRange(0.25f, 0.75f);
        // Each end may be off by up to 40,000 µs because a drag lands on whole pixels.
        assertEquals(1_000_000L, c.timeLine.startOffset, 40_000);
        assertEquals(3_000_000L, c.timeLine.endOffset, 40_000);
        // The position label follows the new start of the selection, 1 s.
        assertEquals("00:01", c.positionView.getText().toString());
        assertTrue(c.zoomButton.isEnabled());

        // Zoom: the range fills the bar; undo brings the whole clip back.
        c.zoomButton.performClick();
        // Zooming makes the selected range the whole bar: the end offset becomes the total, and
        // the base moves to the old start, about 1 s.
        assertEquals(c.timeLine.endOffset, c.timeLine.totalDuration);
        assertEquals(1_000_000L, c.timeLine.baseTime, 40_000);
        assertTrue(c.restoreButton.isEnabled());
        c.restoreButton.performClick();
        assertEquals(0L, c.timeLine.baseTime);
        assertEquals(4_000_000L, c.timeLine.totalDuration);
        assertFalse(c.restoreButton.isEnabled());

        // A tap on the page indicator centres the next card, whose clip the trimmer then takes.
        f.getView().findViewById(R.id.pager_indicator).performClick();
        await(() -> f.selectedIndex == 1 && (base + "b.mp4").equals(c.filePath));
    }

    @Test
    @Config(qualifiers = "land")
    public void reopeningThePageShowsPlayableCards() throws Exception {
        MediaPage page = f.videoInfo;
        // The close-and-reopen cycle runs twice, so the second reopening starts from a screen that
        // was itself reopened.
        for (int i = 0; i < 2; i++) {
            activity.onBackPressed();
            // the result screen slides away and is destroyed before the page is searched again
            await(() -> f.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED);
            WebLinkActivity.showVideoResult(activity, page);
            await(() -> f.isAdded() && c.player != null && c.duration > 0
                    && c.player.getPlaybackState() == Player.STATE_READY);
        }
        VideoListAdapter.ViewHolder card = (VideoListAdapter.ViewHolder) f.resultsList.findViewHolderForAdapterPosition(0);
        assertSame(card.videoView.getPlayer(), c.player);
        assertEquals("00:04", c.durationView.getText().toString());
        // The reopened screen follows the preview_loader setting and, in landscape, is a fetch listener again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preview_loader", true).commit();
        // commit() writes synchronously, so the fragment must already have taken the new value
        // when the assert runs.
        assertTrue(f.previewLoaderEnabled);
        assertTrue(FetchRegistry.items.contains(f.fetchListener));
    }

    @Test
    public void trimRangeIsTheCutOfTheDownload() throws Exception {
        selectRange(0.25f, 0.75f);
        TrimController.TimeLine t = c.timeLine;
        // The expected start is the selected start plus 260868 µs, the same shift
        // recordStartAndStopAreTheCut expects after a seek to 1000 ms.
        String cut = MiscUtils.formatMicros(t.startOffset + 260868) + "--" + MiscUtils.formatMicros(t.endOffset);
        // Without a network the cellular dialog asks first; its download button goes ahead.
        SelfApplication.instance.networkState.wifiConnected = false;
        f.getMeButton.performClick();
        // The negative button of the cellular dialog is the one that goes ahead with the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The download row is written asynchronously, so the test waits until it exists before
        // comparing its cut.
        await(() -> cutOf(base + "a.mp4") != null);
        assertEquals(cut, cutOf(base + "a.mp4"));
    }

    @Test
    public void recordStartAndStopAreTheCut() throws Exception {
        // A seek to 1000 ms before recording makes the record start 1 s in.
        seek(1000);
        f.recordButton.performClick();
        assertTrue(f.recording);
        assertFalse(f.getMeButton.isEnabled());
        // The bar now shows the recording window: from the start to a minute later, or the clip's end.
        assertEquals(1_000_000L, c.timeLine.baseTime);
        // The window is capped by the clip's end: 4 s minus the 1 s start leaves 3,000,000 µs,
        // well under a minute.
        assertEquals(3_000_000L, c.timeLine.totalDuration);
        // Playback is paused so the seek below leaves the position at exactly 2500 ms for the
        // stop.
        c.player.setPlayWhenReady(false);
        seek(2500);
        f.recordButton.performClick();
        assertFalse(f.recording);
        await(() -> cutOf(base + "a.mp4") != null);
        assertEquals("00:01.260868--00:02.500000", cutOf(base + "a.mp4"));
    }

    @Test
    public void stopBeforeStartIsAnError() throws Exception {
        // Recording starts at 2 s and the stop comes at 1 s, so the stop lands before the start.
        seek(2000);
        f.recordButton.performClick();
        c.player.setPlayWhenReady(false);
        seek(1000);
        f.recordButton.performClick();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(f.recording);
        // Half a second of looper time is given to any pending write; still no row means no
        // download began.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(cutOf(base + "a.mp4"));
    }

    @Test
    public void wholeClipDownloadsUncut() throws Exception {
        f.getMeButton.performClick();
        await(() -> cutOf(base + "a.mp4") != null);
        // An empty params value marks a download with no cut.
        assertEquals("", cutOf(base + "a.mp4"));
        // size, duration, label, page: the size picker's title is the card's label, empty and never "null"
        try (Cursor q = PlayerSetup.dataSourceFactory.getReadableDatabase()
                .rawQuery("SELECT videoData FROM entry WHERE url = ?", new String[]{base + "a.mp4"})) {
            assertTrue(q.moveToFirst());
            // The third field of videoData, split on that separator, is the label, which must stay
            // empty.
            assertEquals("", q.getString(0).split("tiko-google")[2]);
        }
    }

    @Test
    public void tooBigForTheCardWarnsAndStartsNothing() throws Exception {
        // The size is set far beyond any free space, so the memory warning shows instead of a
        // download.
        f.adapter.items.get(0).size = Long.MAX_VALUE / 2;
        f.getMeButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_error_no_memory),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(cutOf(base + "a.mp4"));
    }
}
