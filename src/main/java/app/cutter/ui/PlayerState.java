/*
 * An immutable clip request: start and end in whole seconds and the video's address.
 */
package app.cutter.ui;

/**
 * A clip the thumbnail strip shows: start and end in seconds (end Long.MIN_VALUE, C.TIME_END_OF_SOURCE,
 * means the end of the video) of the video at url.
 */
public class PlayerState {
    public final long start;
    public final long end;
    public final String url;

    public PlayerState(long start, long end, String url) {
        this.start = start;
        this.end = end;
        this.url = url;
    }
}
