/*
 * Saves a remote stream, or a cut of it, to a file in a folder on external storage by running
 * FFmpeg with stream copy. download resolves the address, picks an output path that does not
 * overwrite anything, builds the argument list and registers the log and statistics callbacks. It
 * then runs FFmpeg synchronously, may retry, and reports through DownloadingListener.
 * currentSession is shared with cancel so a cancel request can reach the running FFmpeg call.
 * outputDir is refreshed before every path is built.
 */
package app.cutter.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.crashlytics.android.Crashlytics;

import app.media.AppUtils;
import app.media.FileExtensions;
import app.media.MiscUtils;
import app.media.PlayerSetup;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class Downloader {
    public boolean cancelled;
    public int currentSession = -1;
    public LogCallback logCallback;
    public String outputDir;

    public Downloader(Context context) {
        new Handler();
        refreshOutputDir();
    }

    /**
     * Creates the "Getto" folder under external storage when it is absent. Each download calls
     * this again, so a folder removed since construction is created anew.
     */
    public void refreshOutputDir() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Getto");
        if (!directory.exists()) {
            directory.mkdir();
        }
        this.outputDir = directory.getPath();
    }

    /**
     * Blocks the calling thread, so it must not run on the UI thread: the address lookup goes over
     * the network, FFmpeg.execute is synchronous and retries sleep.
     */
    public void download(int retries, int sessionId, RecordSegment segment, DownloadingListener listener) {
        try {
            refreshOutputDir();
            segment.url = resolveUrl(segment.url);
            boolean success = true;
            this.cancelled = this.cancelled | retries == 3;
            // Recorded so cancel(id) can tell whether this session's FFmpeg run is the one in
            // progress; reset to -1 once execute returns.
            this.currentSession = sessionId;
            String outputPath = buildFileName(segment.title);
            // Outputs ending in ".mpeg" get the vob muxer forced through -f vob.
            String formatOption = outputPath.endsWith(".mpeg") ? " -f vob" : "";
            String startTime = segment.startTime;
            // With no start time the input is copied whole. Otherwise -ss and -to cut it by stream
            // copy, and -avoid_negative_ts keeps the copied timestamps from going negative.
            String[] args = (startTime == null
                    ? String.format("%s -i %s%s -c copy %s -hide_banner",
                    "-y -reconnect 1 -reconnect_at_eof 1 -reconnect_streamed 1 -reconnect_delay_max 2 -user_agent {agent}",
                    segment.url, formatOption, "outfile")
                    : String.format("%s -ss %1s -to %2s -i %3s -c copy -avoid_negative_ts 1 %4s -hide_banner",
                    "-y -reconnect 1 -reconnect_at_eof 1 -reconnect_streamed 1 -reconnect_delay_max 2 -user_agent {agent}",
                    startTime, segment.endTime, segment.url, "outfile")).split(" ");
            // The output placeholder and the "{agent}" token are replaced after splitting.
            args[args.length - 2] = outputPath;
            // Index 10 is the "{agent}" token: the shared prefix is "-y", four option/value pairs
            // and "-user_agent" at index 9. The output slot is second to last because
            // "-hide_banner" ends every command. Substituting after the split keeps spaces in the
            // user agent or output path from splitting into extra arguments.
            args[10] = AppUtils.getUserAgent();
            // The log callback is registered once per Downloader and kept. The statistics callback
            // is replaced on every call, so progress goes to this segment's listener, and it is
            // cleared after execute.
            if (this.logCallback == null) {
                this.logCallback = new NativeErrorListener(this);
                Config.enableLogCallback(this.logCallback);
            }
            Config.enableStatisticsCallback(new DownloadProgressListener(this, segment, listener));
            // If this check fails, the method returns without running FFmpeg and without calling
            // onFinished.
            if (!MiscUtils.verifyPackage()) {
                return;
            }
            int result = FFmpeg.execute(args);
            this.currentSession = -1;
            Config.enableStatisticsCallback(null);
            // Codes other than 0 and 255 can lead to a retry while retries remain. The wait grows
            // per attempt: retries 2 waits 1400 ms and retries 1 waits 2800 ms. A non-zero code
            // with no retries left, or 255, reports failure.
            if (result != 0 && result != 255 && retries > 0) {
                Thread.sleep((3 - retries) * 1400);
                if (this.cancelled) {
                    if (!TextUtils.isEmpty(outputPath)) {
                        File file = new File(outputPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    download(retries - 1, sessionId, segment, listener);
                    return;
                }
                success = false;
            } else if (result != 0) {
                success = false;
            }
            listener.onFinished(success, outputPath);
        } catch (Error | InterruptedException e) {
            listener.onFinished(false, null);
        }
    }

    /**
     * Returns false for negative ids and after stopping the running session. For any other id it
     * marks that row "FAILED" through the data source and returns the result of that call.
     */
    public boolean cancel(int id) {
        if (id < 0) {
            return false;
        }
        this.cancelled = false;
        if (this.currentSession == id) {
            try {
                FFmpeg.cancel();
                return false;
            } catch (Error e) {
                return false;
            }
        } else {
            return PlayerSetup.dataSourceFactory.updateState(id, "FAILED");
        }
    }

    /**
     * Returns a full path in outputDir for fileName that does not overwrite an existing file.
     * Directory parts are dropped, and a name with no extension keeps its text and gets "mp4". For
     * example, "a/clip.mp4" becomes stem "clip" with extension "mp4".
     */
    public final String buildFileName(String fileName) {
        try {
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            if (TextUtils.isEmpty(fileName)) {
                return joinPath(UUID.randomUUID().toString(), "mp4");
            }
            String ext = FileExtensions.getFileExtension(fileName);
            if (TextUtils.isEmpty(ext)) {
                ext = "mp4";
            } else if (fileName.lastIndexOf(ext) > 1) {
                // Cut at the extension's last place, so "mp4 clip.mp4" keeps "mp4 clip".
                fileName = fileName.substring(0, fileName.lastIndexOf(ext) - 1);
            } else if (fileName.indexOf(ext) == 1) {
                // Here the extension starts at index 1, as in ".mp4", so the stem before the dot
                // would be empty and a random name is used.
                fileName = UUID.randomUUID().toString();
            } else {
                // Reached when the extension is at index 0 or is not found. substring then gets a
                // negative end and throws, and the catch turns that into a random "mp4" name.
                fileName = fileName.substring(0, fileName.indexOf(ext) - 1);
            }
            String candidate = fileName;
            int idx = 1;
            // Tries the stem, then "stem (1)" up to "stem (48)"; the 50th attempt uses a random
            // UUID. With "clip.mp4" and "clip (1).mp4" present, the result ends in "clip (2).mp4".
            while (true) {
                String path = this.outputDir + "/" + candidate + "." + ext;
                if (!new File(path).exists()) {
                    return joinPath(candidate, ext);
                }
                Object[] objArr = new Object[2];
                objArr[0] = fileName;
                int idx2 = idx + 1;
                objArr[1] = Integer.valueOf(idx);
                candidate = String.format(Locale.US, "%s (%d)", objArr);
                if (idx2 == 50) {
                    candidate = UUID.randomUUID().toString();
                }
                idx = idx2;
            }
        } catch (StringIndexOutOfBoundsException ex) {
            Analytics.logEvent("a_file_name_ex", fileName);
            return joinPath(UUID.randomUUID().toString(), "mp4");
        }
    }

    /**
     * Only dailymotion addresses are rewritten. The page is fetched with jsoup, which follows
     * redirects, and location() gives the final address, cut right after its last ".mp4" so
     * anything after it, such as a query, is dropped. On a network error the original address is
     * returned.
     */
    public final String resolveUrl(String sourceUrl) {
        if (sourceUrl.matches("^https://(www\\.)?dailymotion\\.com.*")) {
            try {
                org.jsoup.Connection connection = org.jsoup.Jsoup.connect(sourceUrl);
                connection.ignoreContentType(true);
                sourceUrl = connection.get().location();
                // An address without ".mp4" is kept whole.
                if (!sourceUrl.contains(".mp4")) return sourceUrl;
                sourceUrl = sourceUrl.substring(0, sourceUrl.lastIndexOf(".mp4") + 4);
            } catch (IOException e) {
                Crashlytics.logException(e);
            } catch (StringIndexOutOfBoundsException e2) {
                Crashlytics.logException(e2);
            }
        }
        return sourceUrl;
    }

    public final String joinPath(String fileName, String fileExt) {
        String namePart = fileName + "." + fileExt;
        return this.outputDir + "/" + namePart;
    }

    /**
     * Receives the outcome of download; path is null when an Error or an interruption ended the
     * run.
     */
    public interface DownloadingListener {
        void onFinished(boolean success, String path);
    }
}
