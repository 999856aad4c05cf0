/*
 * Receives bandwidth samples from the shared meter. PlayerManager registers it on that meter with
 * a main-thread handler.
 */
package app.media;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class BandwidthLogger implements BandwidthMeter.EventListener {
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        String.valueOf(bitrate);
    }
}
