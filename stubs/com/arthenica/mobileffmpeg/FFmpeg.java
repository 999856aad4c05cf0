// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (library not served):
// runs Debian's ffmpeg program (system property "ffmpeg.path" or env FFMPEG_PATH, else
// /usr/bin/ffmpeg) and feeds Config's callbacks from its output.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    /** Exit code mobile-ffmpeg returns for a cancelled run. */
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d)(?:\\.(\\d+))?");
    private static final Pattern LEVEL = Pattern.compile("^(?:\\[[^\\]]*\\] )*\\[(quiet|panic|fatal|error|warning|info|verbose|debug|trace)\\] ?");
    private static Process process;
    private static boolean cancelled;

    /**
     * Unlike the library, which runs ffmpeg inside the process, this starts a separate program and
     * puts -nostdin and a level-prefixed info log level ahead of the caller's arguments.
     */
    public static int execute(String[] arguments) {
        String path = System.getProperty("ffmpeg.path", System.getenv("FFMPEG_PATH"));
        List<String> command = new ArrayList<>();
        command.add(path != null ? path : "/usr/bin/ffmpeg");
        // "level" prefixes each line with its level, which the log callback receives.
        command.addAll(Arrays.asList("-nostdin", "-loglevel", "level+info"));
        command.addAll(Arrays.asList(arguments));
        Process p;
        synchronized (FFmpeg.class) {
            cancelled = false;
            try {
                p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                log(Level.AV_LOG_ERROR, String.valueOf(e.getMessage()));
                // Failing to start the program is reported through the log callback and returns 1,
                // with no exception thrown.
                return 1;
            }
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            StringBuilder line = new StringBuilder();
            int c;
            // Progress lines end with '\r', log lines with '\n'.
            while ((c = in.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    handle(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            handle(line.toString());
            int code = p.waitFor();
            synchronized (FFmpeg.class) {
                process = null;
                return cancelled ? RETURN_CODE_CANCEL : code;
            }
        } catch (IOException | InterruptedException e) {
            p.destroy();
            return RETURN_CODE_CANCEL;
        }
    }

    public static void cancel() {
        synchronized (FFmpeg.class) {
            if (process != null) {
                cancelled = true;
                process.destroy();
            }
        }
    }

    private static void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        Level level = Level.AV_LOG_INFO;
        Matcher m = LEVEL.matcher(line);
        if (m.find()) {
            level = Level.valueOf("AV_LOG_" + m.group(1).toUpperCase());
            line = line.substring(0, m.start(1) - 1) + line.substring(m.end());
        }
        log(level, line);
        Matcher t = TIME.matcher(line);
        StatisticsCallback stats = Config.statisticsCallback;
        // Only the time field of a progress line reaches the statistics callback; the frame, size
        // and bitrate figures the library reports are not parsed here.
        if (t.find() && stats != null) {
            String frac = t.group(4) == null ? "0" : (t.group(4) + "00").substring(0, 3);
            long ms = ((Long.parseLong(t.group(1)) * 60 + Integer.parseInt(t.group(2))) * 60
                    + Integer.parseInt(t.group(3))) * 1000 + Integer.parseInt(frac);
            stats.apply(new Statistics((int) ms));
        }
    }

    private static void log(Level level, String text) {
        LogCallback callback = Config.logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(level, text));
        }
    }
}
