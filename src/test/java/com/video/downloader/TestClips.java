/*
 * Builds small real video files for tests by running the ffmpeg program found on the PATH with the
 * lavfi testsrc source, so no media fixtures are needed.
 */
package com.video.downloader;

import static org.junit.Assert.assertEquals;

import java.io.File;

/** Test videos made with Debian's ffmpeg: a 160x120, 10 fps test pattern. */
public final class TestClips {
    private TestClips() {
    }

    /** Writes a clip of the given seconds to out; extra ffmpeg output options may follow. */
    public static File make(File out, int seconds, String... extra) throws Exception {
        String[] head = {"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p"};
        // Leaves room for the head, the extra options and the output path, which goes last because
        // ffmpeg takes the final argument as its output file.
        String[] command = new String[head.length + extra.length + 1];
        System.arraycopy(head, 0, command, 0, head.length);
        System.arraycopy(extra, 0, command, head.length, extra.length);
        command[command.length - 1] = out.getPath();
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        // Any non-zero exit fails the calling test, with ffmpeg's combined output as the message.
        // Reading all output before waitFor keeps a full pipe from stalling the process.
        assertEquals(log, 0, p.waitFor());
        return out;
    }
}
