package app.media;

import d.d.a.a.l.e_2;

/**
 * Registered on a main-thread handler by PlayerManager and called with each bandwidth sample.
 */
public final class BandwidthLogger implements e_2.EventListener {
    @Override
    public void a(int elapsedMs, long bytes, long bitrate) {
        String.valueOf(bitrate);
    }
}
