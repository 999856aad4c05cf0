/*
 * Applies a matrix to the children's drawing in dispatchDraw. A ScaleGestureDetector updates it
 * during two-finger pinches, and lifting the fingers starts a reused animator that leads back
 * toward identity. Only multi-finger gestures are intercepted, so single touches still reach the
 * children. The static accessors let the animator's listeners read and replace the matrix.
 */
package com.video.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import app.media.EaseInterpolator;
import app.media.ZoomAnimationEndListener;
import app.media.ZoomMatrixUpdater;

/**
 * Pinch to zoom: two fingers scale and move the children's drawing; when the fingers lift, the
 * content glides back to its rest (identity) matrix.
 */
public class ZoomContainer extends FrameLayout {

    /**
     * Not final because setZoomMatrix swaps in a new instance.
     */
    private Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    // Reused for every glide back; ZoomAnimationEndListener removes itself when a run ends.
    private final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
    private float lastFocusX, lastFocusY;

    public ZoomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        animator.setDuration(300);
        animator.setInterpolator(new EaseInterpolator());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A glide back still running is stopped, so the new pinch starts from the matrix
                // as it currently is.
                animator.cancel();
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the focus keeps the point under the fingers in place. The
                // translation then follows the focus: if it moves 10 px right, the content moves
                // 10 px right.
                zoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                zoomMatrix.postTranslate(detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public static Matrix getZoomMatrix(ZoomContainer container) {
        return container.zoomMatrix;
    }

    public static void setZoomMatrix(ZoomContainer container, Matrix matrix) {
        container.zoomMatrix = matrix;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only multi-pointer events are taken from the children, so single taps and scrolls still
        // reach them.
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // ACTION_UP comes only when the last finger lifts, so restore runs once per gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restore();
        }
        return true;
    }

    /** Animates from the current matrix back to identity. */
    public void restore() {
        animator.cancel();
        // Update listeners from the previous glide are cleared, so only this run's updater moves
        // the matrix.
        animator.removeAllUpdateListeners();
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        Matrix rest = new Matrix();
        // Passes the current translation and each scale's distance from 1 (a scale of 2 gives 1)
        // to the updater.
        animator.addUpdateListener(new ZoomMatrixUpdater(this, rest, values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
                values[Matrix.MSCALE_X] - 1f, values[Matrix.MSCALE_Y] - 1f));
        animator.addListener(new ZoomAnimationEndListener(this, rest, animator));
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The zoom matrix applies only to the children's drawing. Touch coordinates are not
        // transformed.
        canvas.concat(zoomMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
