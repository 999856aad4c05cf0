/*
 * Gesture listener for the trim indicator that reacts only to taps whose x lies strictly between
 * selectionStart and selectionEnd. A double tap calls the indicator's handleDoubleTap. A confirmed
 * single tap moves the progress and seeks the player to the tapped time, but only when the
 * indicator has a listener.
 */
package app.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.video.common.IndicatorView;

import app.cutter.ui.IndicatorListener;
import app.cutter.ui.TrimController;

public class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {

  public final IndicatorView indicator;

  public SeekGestureListener(final IndicatorView view) {
    indicator = view;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    if (e.getX() > indicator.selectionStart && e.getX() < indicator.selectionEnd) {
      indicator.handleDoubleTap();
      return true;
    }
    return false;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (e.getX() > indicator.selectionStart && e.getX() < indicator.selectionEnd && IndicatorView.getListener(indicator) != null) {
      float timeDelta = IndicatorView.getDuration(indicator);
      float xPos = e.getX();
      // tap position on the timeline converted to milliseconds
      long shift = (long) ((xPos - indicator.timelineStart) * timeDelta / IndicatorView.getTimelineWidth(indicator)) * 1000L;
      indicator.setProgress(shift);
      TrimController player = ((IndicatorListener) IndicatorView.getListener(indicator)).player;
      // The seek target adds the timeline's baseTime to the tap offset.
      TrimController.seekTo(player, TrimController.getTimeLine(player).baseTime + shift);
    }
    // The super call returns false, so the tap is not reported as consumed.
    return super.onSingleTapConfirmed(e);
  }
}
