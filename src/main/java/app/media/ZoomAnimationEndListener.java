/*
 * Finishes a zoom animation by resetting the container's zoom matrix to startMatrix, detaching
 * itself from the animator and redrawing the container.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.video.common.ZoomContainer;

public class ZoomAnimationEndListener extends AnimatorListenerAdapter {

  public final ZoomContainer container;
  public final Matrix startMatrix;
  public final ValueAnimator animator;

  public ZoomAnimationEndListener(ZoomContainer container, Matrix startMatrix, ValueAnimator animator) {
    this.container = container;
    this.startMatrix = startMatrix;
    this.animator = animator;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The container receives a new Matrix copied from startMatrix rather than startMatrix itself.
    ZoomContainer.setZoomMatrix(container, new Matrix(startMatrix));
    // Removing itself means a reused animator will not run this reset again at a later end.
    animator.removeListener(this);
    container.invalidate();
  }
}
