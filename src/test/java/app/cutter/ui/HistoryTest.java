/*
 * Runs the history screen under Robolectric against a loopback HTTP server that answers from the
 * in-memory bodies map. Each test first inserts rows into the entry table, then starts
 * WebLinkActivity and waits for the list to load. Broadcasts, clicks and dialogs are then driven
 * through the adapter's view holders. Asynchronous work is awaited by waitFor, which advances the
 * fake main looper and also sleeps in real time. holder forces a layout so view holders exist.
 */
package app.cutter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.PlayerSetup;
import com.video.downloader.TestClips;
import com.video.downloader.TestHosts;
import com.video.downloader.WatchActivity;
import com.video.downloader.WebLinkActivity;
import com.webvideo.cutter.R;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The history grid and its hashtags, through WebLinkActivity's DownloadListFragment. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Holds the downloaded files the rows point at. It is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set once per class to the server's root address, with the trailing slash.
     */
    static String base;
    /**
     * Maps request path to body. Unknown paths get a 404 with an empty body.
     */
    static final Map<String, byte[]> bodies = new HashMap<>();
    WebLinkActivity activity;
    DownloadListFragment fragment;

    /** 127.0.0.1 server; the hashtag page's fixed https host is pointed at it. */
    @BeforeClass
    public static void serve() throws Exception {
        // A real MP4 from TestClips, so a.mp4 and b.mp4 serve a playable clip.
        File mp4 = TestClips.make(File.createTempFile("clip", ".mp4"), 1);
        // Port 0 picks a free port, bound to loopback only.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        bodies.put("/a.mp4", Files.readAllBytes(mp4.toPath()));
        bodies.put("/b.mp4", bodies.get("/a.mp4"));
        // The page links to both clips under base.
        bodies.put("/page.html", ("<a href=\"" + base + "a.mp4\">a</a> <a href=\"" + base + "b.mp4\">b</a>").getBytes());
        // The hashtag test expects only #cats, #dogs and #catlife, so the repeated #cats and
        // #ffffff have to be left out.
        bodies.put("/explore/tags/cats", "<p>#cats #dogs #ffffff #cats</p><i>#catlife</i>".getBytes());
        Thread t = new Thread(() -> {
            // Serves one connection at a time. try-with-resources closes each socket, which
            // matches the Connection: close header.
            while (true) try (Socket c = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // The second token of the request line is the path, query included.
                String path = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) ;
                // Requested paths missing from the map get a 404 and an empty body.
                byte[] body = bodies.getOrDefault(path, new byte[0]);
                c.getOutputStream().write(("HTTP/1.1 " + (bodies.containsKey(path) ? "200 OK" : "404 Not Found")
                        + "\r\nContent-type: " + (path.endsWith(".mp4") ? "video/mp4" : "text/html")
                        + "\r\ncontent-length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                c.getOutputStream().write(body);
            } catch (IOException e) {
                // Errors on a single connection are ignored while the server is open. The daemon
                // thread ends with the test JVM.
                if (server.isClosed()) return;
            }
        });
        t.setDaemon(true);
        t.start();
        TestHosts.route("www.instagram.com", base);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds, each advancing the main looper's clock by 50 ms and sleeping 20
        // ms of real time so background threads can progress. The condition is then asserted, so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // the clock moves too: Picasso delivers in delayed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the new row's id. Every row shares page.html as its host page.
     */
    static int row(String title, String url, String path, String state, long duration, String videoData) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("hostUrl", base + "page.html");
        v.put("filePath", path);
        v.put("params", "");
        v.put("state", state);
        v.put("duration", duration);
        v.put("videoData", videoData);
        return (int) PlayerSetup.dataSourceFactory.getWritableDatabase().insert("entry", null, v);
    }

    /**
     * Returns null when the row no longer exists.
     */
    static String column(int id, String name) {
        try (Cursor c = PlayerSetup.dataSourceFactory.getReadableDatabase().query("entry", new String[]{name},
                "_id=?", new String[]{"" + id}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    void start() throws InterruptedException {
        activity = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DownloadListFragment) fragment = (DownloadListFragment) f;
        // The list is only inspected after its loading indicator is gone.
        waitFor(() -> fragment.loadingView.getVisibility() == View.GONE);
    }

    /** Lays the list out and returns the row at adapter position pos. */
    static RecyclerView.ViewHolder holder(RecyclerView rv, int pos) {
        // Robolectric does not lay the list out by itself. Without a fixed measure and layout,
        // findViewHolderForAdapterPosition would find no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    DownloadListFragment.ViewHolder item(int pos) {
        return (DownloadListFragment.ViewHolder) holder(fragment.recyclerView, pos);
    }

    /**
     * Looks the model up by row id.
     */
    String status(int id) {
        return fragment.adapter.models.get(id).status;
    }

    @Test
    public void gridListsRowsNewestFirstAndFollowsBroadcasts() throws Exception {
        File file = tmp.newFile("Clip one.mp4");
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        row("A", base + "a.mp4", file.getPath(), "FINISHED", 1700, "");
        // A finished row whose file is missing is expected to be deleted on load, so only A and C
        // are listed and its state column reads null.
        int gone = row("B", base + "a.mp4", tmp.getRoot() + "/gone.mp4", "FINISHED", 0, "");
        int pending = row("C", base + "a.mp4", null, "PENDING", 0, "");
        start();
        assertEquals(2, fragment.adapter.getItemCount());
        assertNull(column(gone, "state"));
        // The newest row comes first, so position 0 is C and position 1 is A.
        assertEquals("C", item(0).titleView.getText().toString());
        DownloadListFragment.ViewHolder first = item(1);
        assertEquals("Clip one.mp4", first.titleView.getText().toString());
        // A duration of 1700 is expected to show as 00:02.
        assertEquals("00:02", first.durationView.getText().toString());
        waitFor(() -> item(1).thumbView.getDrawable() instanceof BitmapDrawable);
        // the row bound again to an entry without a duration shows none
        fragment.adapter.onBindViewHolder(first, 0);
        assertEquals("", first.durationView.getText().toString());

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        // The progress extra makes C's bar determinate at 40.
        lbm.sendBroadcast(new Intent("splity.intent.action").putExtra("_id", pending).putExtra("_progress", 40));
        waitFor(() -> item(0).progressBar.getProgress() == 40);
        assertFalse(item(0).progressBar.isIndeterminate());

        int added = row("D", base + "b.mp4", null, "PENDING", 0, "");
        // After the insert broadcast the new row is listed first.
        lbm.sendBroadcast(new Intent("item.inserted.action").putExtra("row_id", added));
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        assertEquals("D", item(0).titleView.getText().toString());

        // a finished download: FINISHED with its file; a failed one: FAILED
        lbm.sendBroadcast(new Intent("splity.intent.action").putExtra("_id", pending).putExtra("_file_name", file.getPath()));
        lbm.sendBroadcast(new Intent("splity.intent.action").putExtra("_id", added).putExtra("_failed", true));
        waitFor(() -> "FAILED".equals(status(added)));
        // Both outcomes are checked after waiting on the later broadcast.
        assertTrue(fragment.adapter.models.get(pending).isCompleted());
        assertEquals(file.getPath(), fragment.adapter.models.get(pending).path);
    }

    @Test
    public void tapFinishedOpensWatchAndTapPendingCancels() throws Exception {
        File file = tmp.newFile("w.mp4");
        row("A", base + "a.mp4", file.getPath(), "FINISHED", 0, "");
        int pending = row("B", base + "a.mp4", null, "PENDING", 0, "");
        start();
        // Position 1 is the finished row A. Its click should start WatchActivity with the file
        // path.
        item(1).itemView.performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(file.getPath(), watch.getStringExtra("path"));

        // Clicking a pending row cancels it in both the database and the model.
        item(0).itemView.performClick();
        assertEquals("FAILED", column(pending, "state"));
        assertEquals("FAILED", status(pending));
    }

    @Test
    public void tapFailedWithLiveLinkRetries() throws Exception {
        // The row's link still answers 200, so the click is expected to requeue it.
        int failed = row("A", base + "a.mp4", null, "FAILED", 0, "");
        start();
        item(0).itemView.performClick();
        waitFor(() -> "PENDING".equals(column(failed, "state")));
    }

    @Test
    public void tapFailedWithDeadLinkOffersPageSizes() throws Exception {
        // videoData joins the clip's byte length, 1000, a file name and the page address with one
        // separator. The row's own dead.mp4 answers 404.
        String data = bodies.get("/a.mp4").length + "tiko-google1000tiko-googleClip.mp4tiko-google" + base + "page.html";
        int failed = row("A", base + "dead.mp4", null, "FAILED", 0, data);
        start();
        // cancelling the size list marks the row failed again
        item(0).itemView.performClick();
        AlertDialog cancelled = sizes();
        cancelled.cancel();
        waitFor(() -> "FAILED".equals(status(failed)));

        item(0).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != cancelled);
        AlertDialog sizes = sizes();
        String label = sizes.getListView().getAdapter().getItem(0).toString();
        // The label is expected to start with the file name from videoData and end with the size
        // text.
        assertTrue(label, label.startsWith("Clip.mp4") && label.endsWith("~0MB"));
        // Picking entry 1 should close the dialog and requeue the row with a link under base that
        // no longer points at dead.mp4.
        sizes.getListView().performItemClick(null, 1, 1);
        assertFalse(sizes.isShowing());
        waitFor(() -> "PENDING".equals(column(failed, "state")));
        assertTrue(column(failed, "url").startsWith(base) && !column(failed, "url").contains("dead"));
    }

    static AlertDialog sizes() throws InterruptedException {
        // Waits for the latest dialog to be an AlertDialog listing at least two entries.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() >= 2);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tapFailedWithoutPageOffersGoTo() throws Exception {
        // With no videoData, the only offer is the row's host page.
        int failed = row("A", base + "dead.mp4", null, "FAILED", 0, "");
        start();
        item(0).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog goTo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("FAILED", status(failed));
        assertEquals(base + "page.html ?", ((TextView) goTo.findViewById(android.R.id.message)).getText().toString());
        goTo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is expected to put the page address into the search field.
        waitFor(() -> (base + "page.html").equals(activity.searchView.getQuery().toString()));
    }

    @Test
    public void longPressSearchesHashtagsAndCopiesSelection() throws Exception {
        row("A", base + "a.mp4", null, "FAILED", 0, "");
        start();
        assertTrue(item(0).itemView.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enter_keyword)).setText("#cats and dogs");
        dialog.findViewById(R.id.btn_search).performClick();
        RecyclerView list = dialog.findViewById(R.id.hashtag_list);
        TagAdapter tags = (TagAdapter) list.getAdapter();
        waitFor(() -> tags.getItemCount() > 0);
        // Order is kept and duplicates are dropped.
        assertEquals(Arrays.asList("#cats", "#dogs", "#catlife"), tags.tags);
        assertEquals(View.GONE, dialog.findViewById(R.id.hashtag_loading).getVisibility());

        // Taps go 0, 2, 1, 2: chip 2 is toggled on and then off, and chips 0 and 1 stay selected.
        holder(list, 0).itemView.performClick();
        holder(list, 2).itemView.performClick();
        holder(list, 1).itemView.performClick();
        holder(list, 2).itemView.performClick();
        assertTrue(holder(list, 1).itemView.isSelected());
        assertFalse(holder(list, 2).itemView.isSelected());
        // removing a chip drops it from the selection
        ((TagAdapter.Holder) holder(list, 0)).removeButton.performClick();
        assertEquals(Arrays.asList("#dogs", "#catlife"), tags.tags);
        dialog.findViewById(R.id.copy_hashtags).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#dogs", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
