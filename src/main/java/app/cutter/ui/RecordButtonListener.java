/*
 * Toggles recording of a clip from the selected stream. A start click checks storage permission,
 * opens a RecordSegment for the selected item's url, pushes the timeline on the undo stack and
 * narrows it to at most one minute from the current position, then replays that range. A stop
 * click sets the segment's duration and end time and passes it to downloadSegment if it ends after
 * the window start, else shows an error toast. Each click that passes the early checks flips the
 * recording flag at its end.
 */
package app.cutter.ui;

import android.view.View;
import android.widget.Toast;

import com.webvideo.cutter.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import app.media.AppUtils;
import app.media.LoadEvent;
import app.media.MiscUtils;

public class RecordButtonListener implements View.OnClickListener {
    public final LinkFetchFragment owner;

    public RecordButtonListener(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        SimpleExoPlayer player;
        long absolutePosition;

        if (LinkFetchFragment.getController(this.owner) == null) {
            return;
        }

        player = LinkFetchFragment.getController(this.owner).player;
        if (!AppUtils.isReady(player)) {
            return;
        }

        // ExoPlayer reports milliseconds; times 1000 gives microseconds, e.g. 50,000 ms becomes
        // 50,000,000.
        absolutePosition = player.getCurrentPosition() * 1000;

        long playbackPosition;
        // Chosen by the recording state before this click; the flag only flips at the end.
        if (LinkFetchFragment.isRecording(this.owner)) {
            playbackPosition = LinkFetchFragment.getPlayer(this.owner).convertRecordingPosition(absolutePosition);
        } else {
            playbackPosition = this.owner.player.convertPosition(absolutePosition);
        }

        if (LinkFetchFragment.isRecording(this.owner)) {
            LinkFetchFragment.applyRecordingMode(this.owner, false);
            if (LinkFetchFragment.getDownloadRequest(this.owner) != null) {
                TrimController.TimeLine timeLine = LinkFetchFragment.getController(this.owner).timeLine;
                // After a start click startOffset is 0 and baseTime is the recording start, so
                // only a stop past that point is sent.
                if (playbackPosition > timeLine.startOffset + timeLine.baseTime) {
                    RecordSegment segment = LinkFetchFragment.getDownloadRequest(this.owner);
                    TrimController.TimeLine timeLine2 = LinkFetchFragment.getController(this.owner).timeLine;
                    // Worked example: baseTime 50,000,000 and stop position 62,500,000 give
                    // (62,500,000 - 50,000,000) / 1000 = 12,500.
                    segment.duration = (playbackPosition - (timeLine2.startOffset + timeLine2.baseTime)) / 1000L;
                    LinkFetchFragment.getDownloadRequest(this.owner).endTime = MiscUtils.formatMicros(playbackPosition);
                    new StringBuilder().append("E ").append(
                            LinkFetchFragment.getDownloadRequest(this.owner).endTime).toString();
                    LinkFetchFragment fragment = this.owner;
                    LinkFetchFragment.downloadSegment(fragment,
                            LinkFetchFragment.getDownloadRequest(fragment));
                    // Cleared after the handoff, so a later stop with no new start takes the error
                    // branch.
                    LinkFetchFragment.setDownloadRequest(this.owner, null);
                } else {
                    Toast.makeText(this.owner.getActivity(),
                            R.string.error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.owner.getActivity(),
                        R.string.error,
                        Toast.LENGTH_SHORT).show();
            }
            LinkFetchFragment.getController(this.owner).resetView();
        } else {
            // Denied permission returns before the flag flip, so the next click is treated as a
            // start again.
            if (!LinkFetchFragment.askStoragePermission(this.owner)) {
                return;
            }
            Analytics.instance.eventLogger.logEvent("record_click", null);
            if (!AppUtils.isPlayable(player)) {
                player.setPlayWhenReady(true);
            }
            VideoListAdapter adapter = LinkFetchFragment.getAdapter(this.owner);
            int selectedIndex = LinkFetchFragment.getSelectedIndex(this.owner);
            LoadEvent streamInfo = adapter.items.get(selectedIndex);
            if (streamInfo != null) {
                LinkFetchFragment.applyRecordingMode(this.owner, true);
                LinkFetchFragment.setDownloadRequest(this.owner, new RecordSegment(streamInfo.url));
                // Formatted from the converted position plus a fixed offset, while the window
                // below uses the absolute position.
                LinkFetchFragment.getDownloadRequest(this.owner).startTime = MiscUtils.formatMicros(playbackPosition + 260868);
                TrimController controller = LinkFetchFragment.getController(this.owner);
                // Pushed as a copy because the fields below are rewritten in place.
                TrimController.TimeLine persistedState = controller.timeLine.copy();
                controller.undoStack.push(persistedState);
                controller.indicator.setSelection(0L, -1L);
                TrimController.TimeLine timeLine3 = controller.timeLine;
                // Example: position 50,000,000 and duration 80,000,000 give endOffset
                // min(110,000,000, 80,000,000) = 80,000,000, a 30-second window.
                timeLine3.startOffset = absolutePosition;
                // Recording window is capped at one minute (in microseconds).
                timeLine3.endOffset = Math.min(60000000L + absolutePosition, controller.duration);
                TrimController.TimeLine timeLine4 = controller.timeLine;
                // Rebases the window: the example gives baseTime 50,000,000, startOffset 0, and
                // endOffset and totalDuration 30,000,000.
                long sourceDuration = timeLine4.endOffset - timeLine4.startOffset;
                timeLine4.baseTime = timeLine4.startOffset;
                timeLine4.startOffset = 0L;
                timeLine4.totalDuration = sourceDuration;
                timeLine4.endOffset = sourceDuration;
                TrimController.ModeListener targetMode = controller.modeListener;
                String mediaPath = controller.filePath;
                // Integer division to seconds: the example gives 50 and 80; modeListener must be a
                // TrimModeListener or the cast throws.
                long startSeconds = (timeLine4.startOffset + timeLine4.baseTime) / C.MICROS_PER_SECOND;
                long endSeconds = (timeLine4.baseTime + timeLine4.endOffset) / C.MICROS_PER_SECOND;
                ((TrimModeListener) targetMode).onRangeSelected(mediaPath, startSeconds, endSeconds);
                // The indicator now spans only the window, with progress at its start and editing
                // on.
                controller.indicator.setDuration(controller.timeLine.totalDuration);
                controller.indicator.setProgress(controller.timeLine.startOffset);
                controller.indicator.setEditing(true);
                controller.updateTexts();
                new StringBuilder().append("S ").append(
                        LinkFetchFragment.getDownloadRequest(this.owner).startTime).toString();
            }
        }
        LinkFetchFragment fragment = this.owner;
        LinkFetchFragment.setRecording(fragment, !LinkFetchFragment.isRecording(fragment));
    }
}
