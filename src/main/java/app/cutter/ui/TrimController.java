/*
 * Drives trim selection for a clip played in ExoPlayer. A TimeLine in microseconds holds the
 * selected range. The controller keeps the indicator, the start/end labels and an info line
 * (length, size estimate, file size) in step with it. A tick callback follows playback and stops
 * it at the selection end, which also finishes a recording. buildTrimTask turns the selection into
 * a RecordSegment for Downloader. player, timeLine and trimParams are assigned from outside, and
 * must be set before the methods that read them run.
 */
package app.cutter.ui;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import app.media.DensityUtils;
import app.media.MiscUtils;

import com.video.common.IndicatorView;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;
import java.util.Stack;

public class TrimController implements View.OnClickListener {
    public boolean canTrim;
    /**
     * 2 dp converted to pixels for the current screen density.
     */
    public final int dpOffset;
    /**
     * Length of the whole clip in microseconds, compared against timeLine.endOffset. A value of 0
     * makes buildTrimTask return null.
     */
    public long duration;
    public String filePath;
    public IndicatorView indicator;
    public final TextView infoView;
    public final ModeListener modeListener;
    public TextView positionView;
    public SimpleExoPlayer player;
    public TickHandler progressTicker;
    public final View restoreButton;
    public TextView durationView;
    public TimeLine timeLine;
    public TrimmingParams trimParams;
    public final View zoomButton;
    /**
     * Earlier time lines for the restore button to pop; other classes push onto it through
     * getUndoStack.
     */
    public Stack<TimeLine> undoStack = new Stack<>();
    public Player.EventListener playerListener = new PlayerEventListener(this);

    public interface ModeListener {
    }

    /**
     * All fields are microseconds. The indicator spans baseTime to baseTime + totalDuration, and
     * startOffset and endOffset bound the selection relative to baseTime.
     */
    public class TimeLine {
        public long baseTime;
        public long endOffset;
        public long startOffset;
        public long totalDuration;

        /**
         * Static setter that returns the assigned value so it can be used inside an expression.
         */
        public static long setBaseTime(TimeLine line, long baseTime) {
            line.baseTime = baseTime;
            return baseTime;
        }

        /**
         * Returns the absolute start divided by 1000, which gives milliseconds since the fields
         * hold microseconds.
         */
        public long getStartSeconds() {
            return (this.baseTime + this.startOffset) / 1000;
        }

        /**
         * Field-by-field copy, so later edits to either line leave the other unchanged.
         */
        public TimeLine copy() {
            TimeLine timeLine = new TimeLine();
            timeLine.baseTime = this.baseTime;
            timeLine.startOffset = this.startOffset;
            timeLine.endOffset = this.endOffset;
            timeLine.totalDuration = this.totalDuration;
            return timeLine;
        }
    }

    /**
     * Holds the formatted start and end texts, the formatted file size (extraInfo) and the bitrate
     * used for the size estimate.
     */
    public class TrimmingParams {
        public String endText;
        public String extraInfo;
        public String startText;
        public long bitrate = 0;
    }

    /**
     * Neither timeLine, trimParams nor player is created here. setBitrate, setSize, onTick,
     * onClick and buildTrimTask dereference them, so they must be set first. Both buttons start
     * disabled until there is something to restore or zoom.
     */
    public TrimController(View mainView, ModeListener modeListener) {
        this.modeListener = modeListener;
        this.indicator = (IndicatorView) mainView.findViewById(R.id.trim_view_id);
        this.infoView = (TextView) mainView.findViewById(R.id.video_info);
        this.restoreButton = mainView.findViewById(R.id.restore_timestamp);
        this.zoomButton = mainView.findViewById(R.id.zoom_timestamp);
        this.restoreButton.setEnabled(false);
        this.zoomButton.setEnabled(false);
        this.restoreButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        initProgressTicker();
        this.positionView = (TextView) mainView.findViewById(R.id.exo_position);
        this.durationView = (TextView) mainView.findViewById(R.id.exo_duration);
        this.dpOffset = DensityUtils.dpToPx(SelfApplication.instance, 2.0f);
        this.canTrim = AppSettings.shouldShowTrimLimitDialog();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Pops the latest saved time line and redraws from it: the labels, the indicator's
        // duration and range, and progress at the selection start. The mode listener, which must
        // be a TrimModeListener, gets the span in whole seconds; baseTime 30,000,000 with
        // totalDuration 10,000,000 reports 30 to 40. The button is disabled once the stack is
        // empty.
        if (v == this.restoreButton) {
            if (!this.undoStack.empty()) {
                this.timeLine = this.undoStack.pop();
                updateTexts();
                this.indicator.setDuration(this.timeLine.totalDuration);
                this.indicator.setRange(this.timeLine.startOffset / 1000, this.timeLine.endOffset / 1000);
                this.indicator.setProgress(this.timeLine.startOffset);
                ModeListener modeListener = this.modeListener;
                String str = this.filePath;
                TimeLine timeLine = this.timeLine;
                ((TrimModeListener) modeListener).onRangeSelected(str, timeLine.baseTime / C.MICROS_PER_SECOND, (timeLine.baseTime + this.timeLine.totalDuration) / C.MICROS_PER_SECOND);
                this.restoreButton.setEnabled(!this.undoStack.isEmpty());
            }
        } else if (v == this.zoomButton) {
            this.indicator.zoomIn();
        }
    }

    /**
     * Returns null when duration is 0 or the selection is empty or inverted. A selection covering
     * the whole clip leaves startTime null, so Downloader copies the file whole. Otherwise
     * startTime and endTime are absolute positions. The segment's duration is set in milliseconds.
     */
    public RecordSegment buildTrimTask() {
        RecordSegment sa = new RecordSegment(this.filePath);
        long j = this.duration;
        if (j != 0) {
            long j2 = this.timeLine.endOffset;
            long j3 = this.timeLine.startOffset;
            if (j2 > j3) {
                if (j3 > 0 || j2 < j) {
                    long j4 = this.timeLine.startOffset;
                    // The start moves 260868 µs later unless that would reach the end. For
                    // example, base 0, start 1,000,000 and end 5,000,000 give a start of 1,260,868
                    // µs and a duration of 4000.
                    long j5 = j4 + 260868;
                    if (j5 >= this.timeLine.endOffset) {
                        j5 = j4;
                    }
                    sa.startTime = MiscUtils.formatMicros(this.timeLine.baseTime + j5);
                    sa.endTime = MiscUtils.formatMicros(this.timeLine.baseTime + this.timeLine.endOffset);
                }
                sa.duration = (this.timeLine.endOffset - this.timeLine.startOffset) / 1000;
                sa.bitrate = this.trimParams.bitrate;
                return sa;
            }
        }
        return null;
    }

    /**
     * The callback ignores the elapsed value and hands the ticker to onTick. Ticking is stopped by
     * clearing the ticker's running flag.
     */
    public final void initProgressTicker() {
        this.progressTicker = new TickHandler();
        this.progressTicker.callback = new TickHandler.Callback() {
            @Override // app.cutter.ui.TickHandler.Callback
            public final void onTick(long elapsed) {
                TrimController.this.onTick(progressTicker);
            }
        };
    }

    /**
     * The player position, in milliseconds, is scaled to microseconds. Inside the selection,
     * progress is shown relative to baseTime. For example, with base 10,000,000 and end offset
     * 5,000,000, playback stops once the position passes 15,000 ms.
     */
    public void onTick(TickHandler tickHandler) {
        SimpleExoPlayer k = this.player;
        if (k != null && this.timeLine.endOffset > 0) {
            long currentPosition = this.player.getCurrentPosition() * 1000;
            TimeLine timeLine = this.timeLine;
            long j = timeLine.baseTime;
            if (currentPosition <= timeLine.endOffset + j) {
                this.indicator.setProgress(currentPosition - j);
                return;
            }
            // While recording, reaching the end finishes it: recording mode is switched off, the
            // download is started and the controller view is reset.
            if (LinkFetchFragment.isRecording(((TrimModeListener) this.modeListener).owner)) {
                LinkFetchFragment.applyRecordingMode(((TrimModeListener) this.modeListener).owner, false);
                LinkFetchFragment.triggerDownload(((TrimModeListener) this.modeListener).owner);
                LinkFetchFragment.getController(((TrimModeListener) this.modeListener).owner).resetView();
            }
            // Stops ticking and pauses, then seeks back to the selection start (converted to
            // milliseconds) so the next play begins there.
            this.progressTicker.running = false;
            this.player.setPlayWhenReady(false);
            TimeLine timeLine2 = this.timeLine;
            long j2 = timeLine2.baseTime + timeLine2.startOffset;
            SimpleExoPlayer k2 = this.player;
            if (k2 != null) {
                long j3 = j2 / 1000;
                k2.seekTo(k2.getCurrentWindowIndex(), j3);
            }
            this.indicator.setProgress(this.timeLine.startOffset);
            this.indicator.onPlaybackEnded();
        }
    }

    /**
     * The texts are refreshed only when the selection is non-empty.
     */
    public void setBitrate(long bitrate) {
        this.trimParams.bitrate = bitrate;
        TimeLine timeLine = this.timeLine;
        if (timeLine.endOffset - timeLine.startOffset > 0) {
            updateTexts();
        }
    }

    // The clip's size in bytes, shown after the range info; 0 or less is unknown.
    public void setSize(long size) {
        this.trimParams.extraInfo = size > 0 ? Formatter.formatShortFileSize(SelfApplication.instance, size) : null;
        updateTexts();
    }

    /**
     * Does nothing until a player is attached. Otherwise it stores the absolute start and end as
     * formatted text, shows them in the position and duration views, and rebuilds the info line.
     */
    public final void updateTexts() {
        if (this.player != null) {
            TrimmingParams trimmingParams = this.trimParams;
            TimeLine timeLine = this.timeLine;
            trimmingParams.startText = MiscUtils.formatMillis((timeLine.baseTime + timeLine.startOffset) / 1000);
            TrimmingParams trimmingParams2 = this.trimParams;
            TimeLine timeLine2 = this.timeLine;
            trimmingParams2.endText = MiscUtils.formatMillis((timeLine2.baseTime + timeLine2.endOffset) / 1000);
            this.positionView.setText(this.trimParams.startText);
            this.durationView.setText(this.trimParams.endText);
            TimeLine timeLine3 = this.timeLine;
            updateInfo(timeLine3.endOffset - timeLine3.startOffset);
        }
    }

    /**
     * Builds text such as "30s, ~2.00Mb, 4.1 MB". The seconds part appears only up to 60 s. The
     * estimate is bitrate / 1024 / 1024 scaled by the selection's share of duration: bitrate
     * 8,388,608 with 30 s of a 120 s clip gives 8.0 × 0.25 = "~2.00Mb". The file size is added
     * when set.
     */
    public final void updateInfo(long durationMicros) {
        StringBuilder sb = new StringBuilder();
        if (durationMicros <= 60000000) {
            sb.append(durationMicros / 1000000).append("s");
        }
        if (this.trimParams.bitrate > 0) {
            float f = this.trimParams.bitrate / 1024.0f / 1024.0f;
            long j = this.duration;
            float f2 = (f * ((float) durationMicros)) / ((float) j);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("~").append(String.format(Locale.US, "%.2f", Float.valueOf(f2))).append("Mb");
        }
        if (!TextUtils.isEmpty(this.trimParams.extraInfo)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(this.trimParams.extraInfo);
        }
        this.infoView.setText(sb.toString());
    }

    /**
     * Same display as updateTexts but for offsets given by the caller. It stores nothing in
     * trimParams and does not check for a player.
     */
    private void updateLabels(long i0, long i1) {
        this.positionView.setText(MiscUtils.formatMillis((this.timeLine.baseTime + i0) / 1000));
        this.durationView.setText(MiscUtils.formatMillis((this.timeLine.baseTime + i1) / 1000));
        updateInfo(i1 - i0);
    }

    /**
     * The argument is in microseconds: it is divided by 1000 because seekTo takes milliseconds.
     */
    private void seekPlayer(long seconds) {
        SimpleExoPlayer k = this.player;
        if (k != null) {
            long j = seconds / 1000;
            k.seekTo(k.getCurrentWindowIndex(), j);
        }
    }

    /**
     * Leaves zoom mode and performs one restore step, as if the restore button were clicked. With
     * an empty stack, only the zoom change happens.
     */
    public void resetView() {
        this.indicator.setZoomMode(false);
        onClick(this.restoreButton);
    }

    /**
     * The static helpers below let other classes read and change this controller's fields.
     */
    public static TimeLine getTimeLine(TrimController controller) {
        return controller.timeLine;
    }

    public static boolean getCanTrim(TrimController controller) {
        return controller.canTrim;
    }

    public static int getDpOffset(TrimController controller) {
        return controller.dpOffset;
    }

    public static View getZoomButton(TrimController controller) {
        return controller.zoomButton;
    }

    public static Stack getUndoStack(TrimController controller) {
        return controller.undoStack;
    }

    public static View getRestoreButton(TrimController controller) {
        return controller.restoreButton;
    }

    public static SimpleExoPlayer getPlayer(TrimController controller) {
        return controller.player;
    }

    public static long getDuration(TrimController controller) {
        return controller.duration;
    }

    // Stretches the time line over the whole clip.
    public static void resetDuration(TrimController controller) {
        // startOffset is left as it was; only the end and the span change.
        TimeLine timeLine = controller.timeLine;
        timeLine.totalDuration = timeLine.endOffset = controller.duration;
        controller.indicator.setDuration(timeLine.endOffset);
    }

    public static ModeListener getModeListener(TrimController controller) {
        return controller.modeListener;
    }

    public static void refreshTexts(TrimController controller) {
        controller.updateTexts();
    }

    public static TickHandler getProgressTicker(TrimController controller) {
        return controller.progressTicker;
    }

    public static IndicatorView getIndicator(TrimController controller) {
        return controller.indicator;
    }

    public static long setDuration(TrimController controller, long duration) {
        controller.duration = duration;
        return duration;
    }

    /**
     * Updates the labels and the info line only; timeLine and trimParams are not changed.
     */
    public static void showRange(TrimController controller, long start, long end) {
        controller.updateLabels(start, end);
    }

    public static void seekTo(TrimController controller, long position) {
        controller.seekPlayer(position);
    }
}
