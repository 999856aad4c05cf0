// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (library not served):
// holds the callbacks that FFmpeg.execute feeds.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
