/*
 * Runs a one-track ExoPlayer pipeline on a private HandlerThread to fill the thumbnail strip.
 * Message 1 loads a clip's video as a progressive source and prepares its single period.
 * onPrepared then enables the renderer on the first video track it can decode and starts at tile
 * 0. showTile seeks to the middle of a tile, and message 2 (doSomeWork) loads and renders every 10
 * ms until that frame is out. Message 5 then moves on to the next tile. Every failure releases the
 * source and sends message 3 to uiHandler; message 12 shuts down the thread.
 */
package app.cutter.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import app.render.ThumbRenderer;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Decodes the frames of the thumbnail strip on its own thread: for a clip (PlayerState) one frame
 * per tile of the strip (callback), spread evenly over the clip, rendered by the video renderer
 * into the strip's surface. Messages to handler: 1 show a PlayerState, 2 work, 3 load error,
 * 5 the strip drew a frame, 11 drop the loaded video, 12 stop. To uiHandler: 1 the video's
 * bitrate (Long), 3 the strip failed.
 */
public class ThumbPlayer implements Handler.Callback, MediaSource.MediaSourceCaller, MediaPeriod.Callback {
    public final Context context;
    public final Handler uiHandler;
    /**
     * ComponentListener reports bitrate through uiHandler; this handler runs on the main thread.
     */
    public final Handler eventHandler = new Handler(Looper.getMainLooper()); // renderer events
    public HandlerThread workerThread;
    public Handler handler;
    public volatile PlayerState state;   // the clip asked for last
    public volatile PlayerState source;  // the clip whose video is loaded
    /**
     * Read from the UI thread by convertPosition and written elsewhere, hence volatile.
     */
    public volatile Renderer renderer;   // made by LinkFetchFragment with CustomRenderersFactory
    public volatile BaseRenderer videoRenderer;
    public volatile ThumbRenderer callback; // the strip

    private MediaSource mediaSource;
    private volatile MediaPeriod period;
    private Surface output;
    /**
     * TIME_UNSET until a timeline arrives, and again after releaseSource.
     */
    private long durationUs = C.TIME_UNSET;
    private long positionUs;
    /**
     * Starts at -1 and returns to -1 when the strip is done, after a release, or when the renderer
     * ends.
     */
    private int tile = -1; // the tile being decoded, -1 none

    public ThumbPlayer(Context context, Handler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
    }

    public static Handler getPlayerHandler(ThumbPlayer player) {
        return player.handler;
    }

    public boolean isPrepared() {
        // False before prepare() and after message 12 has quit the looper.
        return workerThread != null && workerThread.isAlive();
    }

    /**
     * Must run before anything is sent: handler is null until then. Every message is handled on
     * this thread, in order.
     */
    public void prepare() {
        workerThread = new HandlerThread("ThumbPlayer");
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), this);
    }

    /** The sync frame at or before positionUs: where a cut without re-encoding starts. */
    public long convertPosition(long positionUs) {
        return adjust(positionUs, SeekParameters.PREVIOUS_SYNC);
    }

    /** The sync frame at or after positionUs. */
    public long convertRecordingPosition(long positionUs) {
        return adjust(positionUs, SeekParameters.NEXT_SYNC);
    }

    /**
     * Takes one snapshot of period and renderer, so it can be called from any thread. While
     * nothing is prepared or the renderer is disabled, the position comes back unchanged.
     */
    private long adjust(long positionUs, SeekParameters seek) {
        MediaPeriod p = period;
        Renderer r = renderer;
        return p == null || r == null || r.getState() == Renderer.STATE_DISABLED
                ? positionUs : p.getAdjustedSeekPositionUs(positionUs, seek);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    show((PlayerState) msg.obj);
                    break;
                case 2:
                    doSomeWork();
                    break;
                case 5:
                    // Ignored while no tile is pending; otherwise the next tile is shown, and past
                    // the last one the strip stops.
                    if (tile >= 0) showTile(tile + 1);
                    break;
                case 3:
                    fail();
                    break;
                case 11:
                    releaseSource();
                    break;
                // Shuts down in order: release the source, reset the renderer, forget the surface
                // so a later surface is set again, then quit the looper; later messages are not
                // handled.
                case 12:
                    releaseSource();
                    if (renderer != null) renderer.reset();
                    output = null;
                    workerThread.quit();
                    break;
            }
        } catch (ExoPlaybackException | IOException | RuntimeException e) {
            fail();
        }
        return true;
    }

    private void fail() {
        releaseSource();
        uiHandler.sendEmptyMessage(3);
    }

    private void show(PlayerState clip) throws ExoPlaybackException {
        state = clip;
        // A clip from the same url reuses the loaded video. A new url releases the old source
        // first; prepareSource then calls onSourceInfoRefreshed on this thread.
        if (source == null || !source.url.equals(clip.url)) {
            releaseSource();
            source = clip;
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context))
                    .createMediaSource(MediaItem.fromUri(clip.url));
            mediaSource.addEventListener(handler, new LoadErrorListener(this));
            mediaSource.prepareSource(this, null);
        } else if (renderer.getState() != Renderer.STATE_DISABLED) {
            showTile(0);
        }
        // Starts the work loop; while the renderer is disabled, that loop is what makes the period
        // prepare.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource src, Timeline timeline) {
        // Only window 0 is used; an unknown length leaves TIME_UNSET, and then an end-of-source
        // clip shows no tiles.
        durationUs = timeline.getWindow(0, new Timeline.Window()).durationUs;
        // One period per source; later timeline refreshes reuse it until releaseSource clears it.
        if (period == null) {
            period = src.createPeriod(new MediaSource.MediaPeriodId(timeline.getUidOfPeriod(0)),
                    new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), 0);
            period.prepare(this, 0);
        }
    }

    @Override
    public void onPrepared(MediaPeriod mediaPeriod) {
        try {
            TrackGroupArray groups = mediaPeriod.getTrackGroups();
            // The first track group whose first format the video renderer fully handles is
            // selected as track 0 and fed to renderer starting at position 0.
            for (int i = 0; i < groups.length; i++) {
                Format format = groups.get(i).getFormat(0);
                if (RendererCapabilities.getFormatSupport(videoRenderer.supportsFormat(format)) == C.FORMAT_HANDLED) {
                    SampleStream[] streams = new SampleStream[1];
                    mediaPeriod.selectTracks(new ExoTrackSelection[]{new FixedTrackSelection(groups.get(i), 0)},
                            new boolean[1], streams, new boolean[1], 0);
                    renderer.enable(RendererConfiguration.DEFAULT, new Format[]{format}, streams[0], 0, false, true, 0, 0);
                    showTile(0);
                    return;
                }
            }
        } catch (ExoPlaybackException e) {
            // no decodable video: fail below
        }
        // Reached when no group is handled or enabling throws, and the strip is reported failed.
        fail();
    }

    @Override
    public void onContinueLoadingRequested(MediaPeriod mediaPeriod) {
        // loading goes on from doSomeWork
    }

    /** Seeks to the middle of tile index of the clip; past the last tile the strip is done. */
    private void showTile(int index) throws ExoPlaybackException {
        PlayerState clip = state;
        // Seconds to microseconds; an end of TIME_END_OF_SOURCE takes the loaded duration instead.
        long startUs = clip.start * C.MICROS_PER_SECOND;
        long endUs = clip.end == C.TIME_END_OF_SOURCE ? durationUs : clip.end * C.MICROS_PER_SECOND;
        int count = callback == null ? 0 : callback.frameCount;
        // Stops when the strip has no tiles, the duration is unknown, the clip is empty or
        // reversed, or the index is past the last tile.
        if (index >= count || endUs == C.TIME_UNSET || endUs <= startUs) {
            tile = -1;
            return;
        }
        tile = index;
        // The middle of tile index out of count. E.g. a 0-10 s clip with 5 tiles gives 1 s for
        // tile 0, 3 s for tile 1 and 9 s for tile 4. The period may move the seek, and its result
        // is what the renderer uses.
        positionUs = period.seekToUs(startUs + (endUs - startUs) * (2 * index + 1) / (2 * count));
        // Clears the renderer's state from the previous seek, so it decodes from the new position.
        renderer.resetPosition(positionUs);
        handler.sendEmptyMessage(2);
    }

    /** Loads and decodes until the tile's frame is out; it waits while the strip has no surface. */
    private void doSomeWork() throws ExoPlaybackException, IOException {
        MediaPeriod p = period;
        if (p == null) {
            return;
        }
        // While disabled, the period is still preparing; loading is pushed and any prepare error
        // is thrown here, so the catch in handleMessage ends in fail().
        if (renderer.getState() == Renderer.STATE_DISABLED) {
            p.maybeThrowPrepareError();
            p.continueLoading(0);
        } else {
            Surface surface = callback == null ? null : callback.surface;
            // With no tile pending or no surface yet, the loop stops; a later message 1 or 2
            // starts it again.
            if (tile < 0 || surface == null) {
                return;
            }
            // The surface is passed to the renderer only when it changes.
            if (surface != output) {
                renderer.handleMessage(Renderer.MSG_SET_VIDEO_OUTPUT, output = surface);
            }
            // Drops buffered data before the tile's position.
            p.discardBuffer(positionUs, false);
            // More is loaded only while less than 5 s is buffered past the position.
            if (p.getBufferedPositionUs() - positionUs < 5 * C.MICROS_PER_SECOND) {
                p.continueLoading(positionUs);
            }
            // The renderer works at a fixed position, and real time is passed in microseconds.
            renderer.render(positionUs, SystemClock.elapsedRealtime() * 1000);
            renderer.maybeThrowStreamError();
            // An ended stream leaves the tile pending no longer.
            if (renderer.isEnded()) {
                tile = -1;
                return;
            }
        }
        // Removing first keeps at most one pending tick, so a show() during the loop does not
        // double the 10 ms rate.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 10);
    }

    /**
     * Safe to call with nothing loaded. The steps go: stop the loop, disable the renderer, release
     * the period before its source, then clear state, so a later show() reloads from scratch.
     */
    private void releaseSource() {
        handler.removeMessages(2);
        if (renderer != null && renderer.getState() != Renderer.STATE_DISABLED) {
            renderer.disable();
        }
        if (period != null) {
            mediaSource.releasePeriod(period);
        }
        if (mediaSource != null) {
            mediaSource.releaseSource(this);
        }
        period = null;
        mediaSource = null;
        source = null;
        tile = -1;
        durationUs = C.TIME_UNSET;
    }

    /** Renderer events: the video's bitrate goes to the trim bar. */
    public final class ComponentListener implements VideoRendererEventListener, MetadataOutput {
        /**
         * The argument is ignored.
         */
        public ComponentListener(Object unused) {
        }

        @Override
        public void onVideoInputFormatChanged(Format format, DecoderReuseEvaluation evaluation) {
            if (format.bitrate != Format.NO_VALUE) {
                uiHandler.obtainMessage(1, (long) format.bitrate).sendToTarget();
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
        }
    }
}
