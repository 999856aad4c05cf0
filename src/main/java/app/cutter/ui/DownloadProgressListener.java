/*
 * Turns FFmpeg statistics into a whole-number percentage of the segment's duration and passes it
 * to the listener. The listener must be a DownloadNotifier for the cast to succeed.
 */
package app.cutter.ui;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.math.BigDecimal;

public class DownloadProgressListener implements StatisticsCallback {
    public final Downloader.DownloadingListener listener;
    public final RecordSegment segment;

    public DownloadProgressListener(Downloader downloader, RecordSegment segment, Downloader.DownloadingListener listener) {
        this.segment = segment;
        this.listener = listener;
    }

    @Override // d.b.a.h_2
    public void apply(Statistics log) {
        if (log == null) {
            return;
        }
        int time = log.getTime();
        long duration = this.segment.duration;
        // Unknown duration: use the next multiple of 20 seconds as the total.
        if (duration == 0 || duration == -9223372036854775807L) {
            duration = ((time / 20000) + 1) * 20000;
        }
        // time × 100 / duration, rounded half up to no decimals (rounding mode 4). For example,
        // time 45000 with an unknown duration gives a total of (2 + 1) × 20000 = 60000 and
        // progress 75.
        int progress = new BigDecimal(time).multiply(new BigDecimal(100)).divide(new BigDecimal(duration), 0, 4).intValue();
        ((DownloadNotifier) this.listener).updateProgress(progress);
    }
}
