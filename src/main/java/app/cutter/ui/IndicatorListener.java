/*
 * Connects the range indicator to the trim player. Dragging a range updates the shared TimeLine
 * offsets and the shown range. Letting go seeks to the range start and enables the follow-up
 * actions. Zooming makes the chosen range the whole time line and saves the previous one for undo.
 * All three callbacks change the same TimeLine held by TrimController, and each casts its mode
 * listener to TrimModeListener.
 */
package app.cutter.ui;

import android.view.View;

import com.google.android.exoplayer2.C;

import com.video.common.IndicatorView;

public class IndicatorListener implements IndicatorView.IndicatorChangeListener {

    public final String key;
    public final LinkFetchFragment progressCallback;
    public final TrimController player;

    public IndicatorListener(TrimController player, LinkFetchFragment progressCallback, String key) {
        this.player = player;
        this.progressCallback = progressCallback;
        this.key = key;
    }

    // Times are microseconds on the shown time line (TimeLine.baseTime is its start in the clip).
    @Override
    public void onRangeChanged(long start, long end) {
        TrimController.TimeLine timeLine = TrimController.getTimeLine(player);
        timeLine.startOffset = start;
        timeLine.endOffset = end;
        // The download waits until the range is let go.
        ((TrimModeListener) TrimController.getModeListener(player)).hideAction();
        TrimController.showRange(player, start, end);
    }

    @Override
    public void onRangeSelected(long start, long end) {
        // Reuses the drag update, so hideAction also runs here before the range is acted on.
        onRangeChanged(start, end);
        // Offsets are relative to the shown line, so baseTime is added to get a clip position. For
        // example, baseTime 10,000,000 and start 2,000,000 seek to 12,000,000.
        TrimController.seekTo(player, TrimController.getTimeLine(player).baseTime + start);
        // A range narrower than the time line can be zoomed into.
        TrimController.getZoomButton(player).setEnabled(end - start < TrimController.getTimeLine(player).totalDuration);
        // The get-me button becomes visible once a range is chosen.
        LinkFetchFragment.getGetMeButton(progressCallback).setVisibility(View.VISIBLE);
        if (TrimController.getCanTrim(player)) {
            ((TrimModeListener) TrimController.getModeListener(player)).showTrimDialog();
        }
    }

    // The range becomes the whole time line; undo restores the one before.
    @Override
    public void onZoom(long start, long end) {
        TrimController.TimeLine timeLine = TrimController.getTimeLine(player);
        // A copy is pushed before any field changes, so restoring brings back the earlier view.
        TrimController.getUndoStack(player).push(timeLine.copy());
        // Example: baseTime 10,000,000, start 2,000,000 and end 5,000,000 give a new baseTime of
        // 12,000,000, offsets of 0 to 3,000,000 and a duration of 3,000,000.
        TrimController.TimeLine.setBaseTime(timeLine, timeLine.baseTime + start);
        timeLine.startOffset = 0L;
        timeLine.totalDuration = timeLine.endOffset = end - start;
        TrimController.getRestoreButton(player).setEnabled(true);
        // The range now covers the whole line, so zooming again is turned off. The mode listener
        // gets the new bounds in whole seconds by integer division, so 12,000,000 to 15,000,000
        // becomes 12 to 15.
        TrimController.getZoomButton(player).setEnabled(false);
        ((TrimModeListener) TrimController.getModeListener(player)).onRangeSelected(key,
                timeLine.baseTime / C.MICROS_PER_SECOND, (timeLine.baseTime + timeLine.totalDuration) / C.MICROS_PER_SECOND);
        // The indicator is rescaled to the new duration, and playback restarts at the new base.
        TrimController.getIndicator(player).setDuration(timeLine.totalDuration);
        TrimController.getIndicator(player).setProgress(0L);
        TrimController.seekTo(player, timeLine.baseTime);
        TrimController.refreshTexts(player);
    }
}
