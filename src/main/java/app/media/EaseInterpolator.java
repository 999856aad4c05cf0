/*
 * A single interpolator is created once and shared. It uses the framework PathInterpolator from
 * Lollipop on, and the compat version below. The control points match the CSS ease timing
 * function.
 */
package app.media;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Simple wrapper for {@link PathInterpolator} that uses a cubic-bezier easing
 */
public final class EaseInterpolator implements Interpolator {
  public static final Interpolator interpolator =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
      new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f) :
      androidx.core.view.animation.PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

  @Override public float getInterpolation(float v) {
    return interpolator.getInterpolation(v);
  }
}
