// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Statistics (library not served).
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Media time processed so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
