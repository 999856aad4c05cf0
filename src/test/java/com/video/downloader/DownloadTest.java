/*
 * End-to-end Robolectric tests of DownloadService with ffmpeg. setUp builds a 4 s clip through
 * TestClips and serves it from a local HttpServer with byte ranges. It also points external
 * storage at a temporary folder and gathers local broadcasts into progress and inserted.
 * saveAndStart runs the app's save step, waits for job 101, reads the new row id, and rebuilds the
 * work intent through a Parcel. handle then runs onHandleWork on the test thread. Each test checks
 * the database row, the file's duration through the host's ffprobe, and the broadcasts sent.
 */
package com.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import app.cutter.ui.RecordSegment;
import app.media.DataSourceProvider;
import app.media.MiscUtils;
import app.media.PlayerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Downloads and cuts: DownloadService -> Downloader -> FFmpeg from a local HTTP server into /Getto. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private byte[] video;
    private String base;
    private final List<Intent> progress = new ArrayList<>();
    private final List<Intent> inserted = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        File src = tmp.newFile("src.mp4");
        // ffmpeg options: a keyframe every 5 frames, no B-frames, and the index at the front of
        // the file.
        TestClips.make(src, 4, "-g", "5", "-bf", "0", "-movflags", "faststart");
        video = Files.readAllBytes(src.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the video with byte ranges (ffmpeg seeks); "/slow" trickles it out.
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Reads N from a "bytes=N-..." header, or 0 without one. Any range end is ignored, and
            // the reply always runs to the end of the file.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
            // 206 with the remaining byte count for a range request, 200 with the whole length
            // otherwise.
            ex.sendResponseHeaders(range == null ? 200 : 206, video.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < video.length; i += 1024) {
                    out.write(video, i, Math.min(1024, video.length - i));
                    // On "/slow" each 1024-byte chunk waits 100 ms, so the download is still
                    // running when the cancel test acts.
                    if (ex.getRequestURI().getPath().startsWith("/slow")) Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Output files land in sdcard/Getto under the temporary root.
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sdcard").toPath());
        app = RuntimeEnvironment.getApplication();
        // JobIntentService keeps the JobScheduler of the first test's application: forget it.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // "splity.intent.action" carries progress, the finished file name and the failed flag.
        // "item.inserted.action" carries the new row_id.
        lbm.registerReceiver(collect(progress), new IntentFilter("splity.intent.action"));
        lbm.registerReceiver(collect(inserted), new IntentFilter("item.inserted.action"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsWholeVideo() throws Exception {
        // No start or end time, so the whole 4 s clip is downloaded.
        RecordSegment segment = segment("v.mp4", "clip.mp4");
        segment.duration = 4000;
        Intent work = saveAndStart(segment);
        DataSourceProvider.DBModel row = row(work);
        assertEquals("PENDING", row.status);
        handle(work);

        File out = new File(tmp.getRoot(), "sdcard/Getto/clip.mp4");
        // 0.15 s tolerance allows for container and frame rounding in ffprobe's figure.
        assertEquals(4.0, probeDuration(out), 0.15);
        row = row(work);
        assertEquals("FINISHED", row.status);
        assertEquals(out.getPath(), row.path);
        assertTrue(progress.stream().anyMatch(i -> i.getIntExtra("_progress", 0) > 0));
        assertEquals(out.getPath(), progress.get(progress.size() - 1).getStringExtra("_file_name"));
        // Gallery sync is on by default: the file is media-scanned.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && out.getPath().equals(i.getData().getPath())));
    }

    @Test
    public void cutsSegment() throws Exception {
        RecordSegment segment = segment("v.mp4", "cut.mp4");
        // 1 s becomes "00:01.000000". The row stores the cut as start--end.
        segment.startTime = MiscUtils.formatMicros(1_000_000);
        segment.endTime = MiscUtils.formatMicros(3_000_000);
        segment.duration = 2000;
        Intent work = saveAndStart(segment);
        assertEquals("00:01.000000--00:03.000000", row(work).parts);
        handle(work);
        assertEquals(2.0, probeDuration(new File(tmp.getRoot(), "sdcard/Getto/cut.mp4")), 0.15);
        assertEquals("FINISHED", row(work).status);
    }

    /** A dailymotion address downloads from where it leads, which need not name ".mp4". */
    @Test
    public void dailymotionAddressDownloadsFromItsLocation() throws Exception {
        // Requests for this host must reach the local server for the 4 s clip to come back.
        TestHosts.route("www.dailymotion.com", base);
        RecordSegment segment = new RecordSegment("https://www.dailymotion.com/video/x7");
        segment.key = "https://www.dailymotion.com/video/x7";
        segment.title = "daily.mp4";
        Intent work = saveAndStart(segment);
        handle(work);
        assertEquals(4.0, probeDuration(new File(tmp.getRoot(), "sdcard/Getto/daily.mp4")), 0.15);
        assertEquals("FINISHED", row(work).status);
    }

    /** Cancelling a running download (tap on a pending row) stops ffmpeg, drops the file, marks FAILED. */
    @Test
    public void cancelRemovesPartialFile() throws Exception {
        // The slow path keeps ffmpeg writing long enough to be cancelled.
        Intent work = saveAndStart(segment("slow.mp4", "slow.mp4"));
        int id = work.getIntExtra("_id", -1);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // onHandleWork blocks until the job ends, so it runs on its own thread while the test
        // thread cancels it.
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();
        File out = new File(tmp.getRoot(), "sdcard/Getto/slow.mp4");
        // Waits up to 5 s for the output file to appear, which shows writing has begun.
        for (int i = 0; i < 100 && !out.exists(); i++) Thread.sleep(50);
        assertTrue(out.exists());
        PlayerSetup.cacheHelper.cancel(id);
        // Waits up to 10 s for the job to stop, then idles the main looper so posted broadcasts
        // are delivered.
        job.join(10000);
        ShadowLooper.idleMainLooper();
        assertFalse(out.exists());
        assertEquals("FAILED", row(work).status);
        assertTrue(progress.get(progress.size() - 1).getBooleanExtra("_failed", false));
    }

    /**
     * key is a page address separate from the video URL the segment is built from.
     */
    private RecordSegment segment(String path, String fileName) {
        RecordSegment segment = new RecordSegment(base + path);
        segment.key = "https://example.org/page";
        segment.title = fileName;
        return segment;
    }

    /** The app's start; the job's intent as JobIntentService hands it over (through a Parcel). */
    private Intent saveAndStart(RecordSegment segment) throws Exception {
        DownloadService.saveAndStart(app, -1, segment);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Up to 100 rounds of 20 ms. Each idles the main looper so the insert's posted work runs
        // and job 101 gets scheduled.
        for (int i = 0; i < 100 && scheduler.getPendingJob(101) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(scheduler.getPendingJob(101));
        // The last inserted broadcast names the row just created.
        int id = inserted.get(inserted.size() - 1).getIntExtra("row_id", -1);
        Intent intent = new Intent(app, DownloadService.class).putExtra("_id", id).putExtra("_video", segment);
        // The Parcel round trip gives the worker an unmarshalled copy of the segment, not the
        // test's own object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent work = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need the app's class loader so the RecordSegment extra can be read back.
        work.setExtrasClassLoader(DownloadService.class.getClassLoader());
        return work;
    }

    private void handle(Intent work) {
        // A fresh service per job. The work runs synchronously, then the main looper is idled so
        // its broadcasts arrive before the checks.
        Robolectric.buildService(DownloadService.class).create().get().onHandleWork(work);
        ShadowLooper.idleMainLooper();
    }

    private DataSourceProvider.DBModel row(Intent work) {
        // A missing "_id" extra looks up row -1.
        return PlayerSetup.dataSourceFactory.findById(work.getIntExtra("_id", -1));
    }

    private static BroadcastReceiver collect(List<Intent> into) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.add(intent);
            }
        };
    }

    private static double probeDuration(File file) throws Exception {
        // Checks that the file exists first, so a missing file fails with its path instead of an
        // ffprobe error.
        assertTrue(file.getPath(), file.exists());
        // csv=p=0 prints the format duration as a bare number.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged in, so a non-zero exit shows the tool's output in the assertion
        // message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
