/*
 * On each animation frame, copies the animator's current value into the indicator's selectionEnd
 * and invalidates it to redraw. The animator must produce Float values, or the cast throws.
 */
package app.media;

import android.animation.ValueAnimator;

import com.video.common.IndicatorView;

public class IndicatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final IndicatorView indicator;

  public IndicatorUpdateListener(final IndicatorView view) {
    indicator = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    indicator.selectionEnd = (float) animator.getAnimatedValue();
    indicator.invalidate();
  }
}
