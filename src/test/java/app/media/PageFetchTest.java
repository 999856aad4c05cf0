/*
 * Runs WebLinkActivity against a small raw-socket HTTP server on a local port, and checks how
 * typed, pasted and failed addresses become result cards through PageCache. It also checks the
 * link checks in VideoResolver, and the address rules of UrlFilter and PageRepository. The server
 * is started once per class. It answers each connection on its own thread from a static map of
 * path to body, so one held-back request does not block the others. Each test builds a fresh
 * activity, submits a query through the search view, and polls the main looper until the fragment
 * shows the expected number of cards.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cutter.ui.LinkFetchFragment;
import com.video.downloader.TestClips;
import com.video.downloader.SettingsActivity;
import com.video.downloader.WebLinkActivity;
import com.webvideo.cutter.R;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageFetchTest {
    /**
     * The listening socket and its base URL, shared by every test in the class.
     */
    static ServerSocket server;
    static String base;
    /**
     * Request path to response body. Paths not in the map get a 404 with an empty body.
     */
    static final Map<String, byte[]> bodies = new HashMap<>();
    /**
     * Holds every request for /slow.html until counted down once. After that the latch stays at
     * zero and later requests pass straight through.
     */
    static final CountDownLatch slow = new CountDownLatch(1);
    WebLinkActivity activity;

    /** A tiny HTTP server on 127.0.0.1. It names its headers as servers usually do (Content-Length). */
    @BeforeClass
    public static void serve() throws Exception {
        File mp4 = TestClips.make(File.createTempFile("clip", ".mp4"), 1);
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        bodies.put("/a.mp4", Files.readAllBytes(mp4.toPath()));
        // Both clip paths serve the same bytes, so each card's checked size equals the length of
        // "/a.mp4".
        bodies.put("/b.mp4", bodies.get("/a.mp4"));
        bodies.put("/page.html", ("<html><title>Clips</title><a href=\"" + base + "a.mp4\">a</a> <video src=\""
                + base + "b.mp4\"></video></html>").getBytes());
        bodies.put("/one.html", ("<a href=\"" + base + "a.mp4\">a</a>").getBytes());
        bodies.put("/slow.html", bodies.get("/page.html"));
        // The accept loop ends when accept() throws, for example once the socket is closed. Being
        // a daemon thread, it never keeps the JVM alive.
        Thread t = new Thread(() -> {
            while (true) try {
                Socket s = server.accept();
                new Thread(() -> answer(s)).start();
            } catch (IOException e) { return; }
        });
        t.setDaemon(true);
        t.start();
    }

    static void answer(Socket s) {
        try (Socket c = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
            // The path is the second token of the request line with any query dropped.
            // "a.mp4?check" therefore gets the same bytes as a.mp4 while being a different URL.
            String path = in.readLine().split(" ")[1].split("\\?")[0];
            while (!in.readLine().isEmpty()) ;
            if (path.equals("/slow.html")) slow.await();
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // The status depends only on whether the path is known, and the content type only on
            // whether it ends in ".mp4".
            String head = "HTTP/1.1 " + (bodies.containsKey(path) ? "200 OK" : "404 Not Found")
                    + "\r\nContent-Type: " + (path.endsWith(".mp4") ? "video/mp4" : "text/html")
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            OutputStream out = c.getOutputStream();
            out.write(head.getBytes());
            out.write(body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows at most 500 rounds of idling the looper and sleeping 20 ms, about 10 s of real
        // time. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    int cards() {
        LinkFetchFragment f = WebLinkActivity.getResultFragment(activity);
        // Returns -1 while no result fragment is attached, so a wait for 0 cards cannot pass
        // before the screen exists.
        return f == null || !f.isAdded() ? -1 : LinkFetchFragment.getAdapter(f).items.size();
    }

    void submit(String query) {
        // Passing true submits the query as if the user had pressed search.
        activity.searchView.setQuery(query, true);
    }

    @Test
    public void addressShowsOneCardPerLink() throws Exception {
        submit(base + "page.html");
        waitFor(() -> cards() == 2);
        assertEquals(base + "b.mp4", LinkFetchFragment.getAdapter(WebLinkActivity.getResultFragment(activity)).items.get(1).url);
        // the link checks keep both playable links
        waitFor(() -> PageCache.pages.get(base + "page.html").items.get(1).size == bodies.get("/a.mp4").length);
    }

    @Test
    public void textThatIsNoAddressShowsToast() {
        submit("funny cats");
        assertEquals(activity.getString(R.string.no_video_resource_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelButtonCancelsPendingRequest() throws Exception {
        String url = base + "slow.html";
        submit(url);
        // The request is held by the latch, so it is still in progress when cancel is pressed. The
        // latch is released after cancelling so the server thread can finish.
        assertTrue(PageCache.inProgress.contains(url));
        activity.cancelButton.performClick();
        slow.countDown();
        waitFor(() -> !PageCache.inProgress.contains(url));
        assertNull(PageCache.pages.get(url));
        // A cancelled request leaves nothing cached and opens no result screen, even though the
        // server answers in the end.
        assertNull(WebLinkActivity.getResultFragment(activity));
    }

    @Test
    public void clipboardAddressOfferedAndSearched() throws Exception {
        String url = base + "one.html";
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The address is buried in other text, so the offer row must pull the URL out of the clip.
        cm.setPrimaryClip(ClipData.newPlainText("", "look " + url));
        View row = activity.findViewById(R.id.copied_link);
        // Losing and then regaining focus is what makes the activity check the clipboard again.
        activity.searchText.clearFocus();
        activity.searchText.requestFocus();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(url, WebLinkActivity.getCopiedLink(activity).textView.getText().toString());
        row.performClick();
        waitFor(() -> cards() == 1);
        // a known address is not offered again
        activity.searchText.clearFocus();
        activity.searchText.requestFocus();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void failedFetchFallsBackToWebViewResources() throws Exception {
        String url = base + "gone.html";
        submit(url);
        waitFor(() -> activity.findViewById(R.id.web_view_id) != null);
        WebView web = activity.findViewById(R.id.web_view_id);
        // the failed page is no longer in progress: a later search fetches it again
        assertFalse(PageCache.inProgress.contains(url));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan#Intent;end"));
        // Robolectric's WebView loads nothing: hand the client the media resource the page loads
        client.onLoadResource(web, base + "b.mp4?fallback");
        waitFor(() -> cards() == 1);
        // Once a card is found from the loaded resource, the hidden WebView is removed.
        assertNull(activity.findViewById(R.id.web_view_id));
    }

    @Test
    public void youtubeWatchAddressShowsRestrictDialog() {
        String url = "https://www.youtube.com/watch?v=abc";
        submit(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.got_it));
        // A YouTube watch address stops at the dialog: no fetch is started and no result screen
        // opens.
        assertFalse(PageCache.inProgress.contains(url));
        assertNull(WebLinkActivity.getResultFragment(activity));
    }

    @Test
    public void checkMediaTakesServedMp4AndRejectsHtml() throws Exception {
        bolts.Task<LoadEvent> mp4 = VideoResolver.checkMedia(RequestManager.checkExecutor, new LoadEvent(base + "a.mp4?check"));
        bolts.Task<LoadEvent> html = VideoResolver.checkMedia(RequestManager.checkExecutor, new LoadEvent(base + "page.html?check"));
        mp4.waitForCompletion();
        html.waitForCompletion();
        assertEquals(bodies.get("/a.mp4").length, mp4.getResult().size);
        assertEquals("mp4", mp4.getResult().mimeType);
        // HTML served as a link is rejected quietly: the task ends with a null result and no
        // error.
        assertNull(html.getError());
        assertNull(html.getResult());
    }

    @Test
    public void lastItemThatFailsToResolveStillEndsThePage() throws Exception {
        String url = base + "items.html";
        PageCache.pages.put(url, new MediaPage(new ArrayList<>(Arrays.asList(
                new LoadEvent(base + "a.mp4?items"), new LoadEvent(base + "dead.mp4"))), url));
        List<LoadEvent> results = new ArrayList<>();
        // refreshItems passes each item that resolves to the callback and ends with null. The wait
        // for null therefore waits for the whole page.
        PageCache.refreshItems(url, results::add);
        waitFor(() -> results.contains(null));
        assertEquals(base + "a.mp4?items", results.get(0).url);
        // The 404 item is dropped from the cached page, which keeps only the one playable link.
        assertEquals(1, PageCache.pages.get(url).items.size());
    }

    @Test
    public void urlFilterBlocksListedHostsAndTheirSubdomainsOnly() {
        // A subdomain of a listed host is blocked. The same name appearing in the path, or as the
        // end of a longer host label, is not.
        assertTrue(UrlFilter.isBlocked("https://securepubads.g.doubleclick.net/tag/js/gpt.js"));
        assertFalse(UrlFilter.isBlocked("https://example.com/doubleclick.net/a.mp4"));
        assertFalse(UrlFilter.isBlocked("https://notdoubleclick.net/"));
        assertFalse(UrlFilter.shouldOverride("https://example.com/page"));
    }

    @Test
    public void pageRepositoryRules() {
        // A mobile host still counts as YouTube. Short links and watch links both become the www
        // watch address.
        assertTrue(PageRepository.getPage("https://m.youtube.com/watch?v=x").isYoutube());
        assertEquals("https://www.youtube.com/watch?v=x", PageRepository.getPage("https://youtu.be/x").host);
        assertEquals("https://www.youtube.com/watch?v=x", PageRepository.getPage("https://www.youtube.com/watch?v=x").host);
        // Addresses without a video id, and hosts that only start with the YouTube name, give
        // null.
        assertNull(PageRepository.getPage("https://www.youtube.com/"));
        assertNull(PageRepository.getPage("https://youtu.be/"));
        assertNull(PageRepository.getPage("https://youtube.com.evil.org/watch?v=x"));
        // showYoutube is static and outlives the test, so it is reset in finally.
        SettingsActivity.showYoutube = true;
        try {
            assertNull(PageRepository.getPage("https://www.youtube.com/watch?v=x"));
        } finally {
            SettingsActivity.showYoutube = false;
        }
        // A generic binary type is judged by the file extension, regardless of case and of the
        // query string. Plain text with a .txt name is not a known type.
        assertTrue(PageRepository.isKnownType("application/octet-stream", "https://h.org/dl/Clip.MKV?t=1"));
        assertFalse(PageRepository.isKnownType("text/plain", "https://h.org/readme.txt"));
    }
}
