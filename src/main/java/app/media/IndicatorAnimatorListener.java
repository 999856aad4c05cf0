/*
 * When the animation ends, pins the indicator's selectionEnd to a fixed target, redraws it and
 * removes itself from the animator it was built with, so an instance reacts once.
 * IndicatorUpdateListener moves selectionEnd during the animation itself.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.video.common.IndicatorView;

public class IndicatorAnimatorListener extends AnimatorListenerAdapter {

  public final IndicatorView indicator;
  public final float progress;
  public final ValueAnimator animator;

  public IndicatorAnimatorListener(final IndicatorView view, final float v, final ValueAnimator anim) {
    indicator = view;
    progress = v;
    animator = anim;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    indicator.selectionEnd = progress;
    indicator.invalidate();
    animator.removeListener(this);
  }
}
