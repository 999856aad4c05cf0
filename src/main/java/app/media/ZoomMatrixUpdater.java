/*
 * Animates a ZoomContainer's zoom matrix from a start matrix. Each frame restores the start
 * values, adds the translation and scale deltas multiplied by the animator's current value, writes
 * the result back and redraws. The animator must produce Float values for the cast to work.
 */
package app.media;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.video.common.ZoomContainer;

public class ZoomMatrixUpdater implements ValueAnimator.AnimatorUpdateListener {


  public final ZoomContainer container;
  public final Matrix startMatrix;
  public final float deltaX;
  public final float deltaY;
  public final float deltaScaleX;
  public final float deltaScaleY;

  public final float[] values;
  public final Matrix matrix;

  public ZoomMatrixUpdater(final ZoomContainer container, Matrix matrix, float deltaX, float deltaY,
    float deltaScaleX, float deltaScaleY) {

    this.container = container;
    startMatrix = matrix;
    this.deltaX = deltaX;
    this.deltaY = deltaY;
    this.deltaScaleX = deltaScaleX;
    this.deltaScaleY = deltaScaleY;

    // One working matrix and one value array are allocated up front and reused on every frame. The
    // initial copy of the current zoom matrix is overwritten on the first update.
    this.matrix = new Matrix(ZoomContainer.getZoomMatrix(container));
    values = new float[9];
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    final float value = (float) animation.getAnimatedValue();

    // Restarting from startMatrix on every frame keeps the offsets from piling up. With deltaX 100
    // and value 0.5, translation X is the start value plus 50.
    matrix.set(startMatrix);
    matrix.getValues(values);

    values[Matrix.MTRANS_X] += deltaX * value;
    values[Matrix.MTRANS_Y] += deltaY * value;

    values[Matrix.MSCALE_X] += deltaScaleX * value;
    values[Matrix.MSCALE_Y] += deltaScaleY * value;

    matrix.setValues(values);

    ZoomContainer.setZoomMatrix(container, matrix);
    container.invalidate();
  }
}
