/*
 * Detects a two-finger gesture and answers it with an animated drawing. Each finger must go down
 * within 60 px of the vertical centre and within 30 px of the left or right edge. During moves,
 * each finger's travel is checked against a third of the view's size. Once both fingers have
 * travelled far enough, an L-shaped path is built for each. With both paths and a listener set,
 * the paths are drawn with a dash animation for 6 s and the listener runs.
 */
package com.video.downloader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.webvideo.cutter.R;

public class EggView extends View {
  public PointF firstPoint = new PointF();
  public PointF secondPoint = new PointF();
  public Paint firstPaint;
  public Paint secondPaint;
  public int activePointerId;
  public Path firstPath;
  public Path secondPath;
  public Runnable developerListener;
  /**
   * Animates the phase property from 1 to 0 through setPhase, which must stay public and be kept
   * for reflection.
   */
  public final ObjectAnimator phaseAnim;
  public boolean animating;
  /**
   * Measured from the first path only, yet both dash effects use it.
   */
  public float pathLength;
  public float threshX;
  public float threshY;
  
  public EggView(Context context, AttributeSet attrs) {
    super(context, attrs, -1);
    firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    firstPaint.setStyle(Paint.Style.STROKE);
    firstPaint.setStrokeWidth(50f);
    firstPaint.setColor(ContextCompat.getColor(getContext(), R.color.prim_color));
    secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    secondPaint.setStyle(Paint.Style.STROKE);
    secondPaint.setStrokeWidth(50f);
    secondPaint.setColor(ContextCompat.getColor(getContext(), R.color.secondary_color));
    phaseAnim = ObjectAnimator.ofFloat(this, "phase", new float[]{1f, 0f});
    phaseAnim.setInterpolator(new FastOutSlowInInterpolator());
    phaseAnim.setDuration(1500);
  }
  
  public static PathEffect dashEffect(float length, float phase, float minPhase) {
    // Dash and gap both equal length, so an offset of length hides a path of that length and an
    // offset of 0 shows it fully.
    return new DashPathEffect(new float[]{length, length}, Math.max(phase * length, minPhase));
  }
  
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (animating) {
      canvas.drawPath(firstPath, firstPaint);
      canvas.drawPath(secondPath, secondPaint);
    }
  }
  
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The move thresholds are a third of the view; a 900×1800 view gives 300 and 600.
    threshX = ((float) w) / 3;
    threshY = ((float) h) / 3;
  }
  
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
        int x = 0;
        int y = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          firstPoint.set(event.getX(0), event.getY(0));
          activePointerId = event.getPointerId(0);
          x = (int) firstPoint.x;
          y = (int) firstPoint.y;
        } else {
          secondPoint.set(event.getX(1), event.getY(1));
          event.getPointerId(1);
          x = (int) secondPoint.x;
          y = (int) secondPoint.y;
        }
        String debug = "first " + firstPoint.x;
        // w/2 − |w/2 − x| is the distance to the nearer side edge, so a touch is accepted within
        // 30 px of either edge and 60 px of the vertical centre; returning false on ACTION_DOWN
        // stops further events of that gesture.
        return Math.abs((getHeight() / 2) - y) < 60 && ((getWidth() / 2) - Math.abs((getWidth() / 2) - x)) < 30;
      }
      case MotionEvent.ACTION_UP: {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        // Paths that are being animated are kept here; the delayed reset in startAnimating clears
        // them.
        if ( !animating) {
          secondPath = null;
          firstPath = null;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        boolean state = true;
        if (firstPath != null && secondPath != null) {
          return super.onTouchEvent(event);
        }
        if (event.getPointerCount() != 2) {
          return super.onTouchEvent(event);
        }
        for (int c = 0; c < event.getPointerCount(); c++) {
          int pointerId = event.getPointerId(c);
          // Each pointer is measured from its own down point, and the first finger is matched by
          // its id.
          PointF point = pointerId == activePointerId ? firstPoint : secondPoint;
          float dx = Math.abs(event.getX(c) - point.x);
          float dy = Math.abs(event.getY(c) - point.y);
          String s = "index = " + c + " dx = " + dx + " dy = " + dy;
          if (dx >= threshX && dy >= threshY) {
            float x = event.getX(c);
            float y = event.getY(c);
            if (pointerId == activePointerId) {
              firstPath = new Path();
              firstPath.moveTo(firstPoint.x, firstPoint.y);
              firstPath.lineTo(x, firstPoint.y);
              // The path draws a horizontal leg at the start height, then goes vertically to the
              // bottom edge if the finger is below the middle, otherwise to the top edge.
              firstPath.lineTo(x, y > (float) getHeight() / 2 ? getHeight() : 0);
              String.format("FIRST: (%s,%s) -> (%s,%s) -> (%s,%s)", firstPoint.x, firstPoint.y, x, firstPoint.y, x, y);
              pathLength = (new PathMeasure(firstPath, false)).getLength();
            } else {
              secondPath = new Path();
              secondPath.moveTo(secondPoint.x, secondPoint.y);
              secondPath.lineTo(x, secondPoint.y);
              secondPath.lineTo(x, y > (float) getHeight() / 2 ? getHeight() : 0);
              String.format("SECOND: (%s,%s) -> (%s,%s) -> (%s,%s)", secondPoint.x, secondPoint.y, x, secondPoint.y, x, y);
            }
            if (firstPath != null && secondPath != null) {
              if (developerListener != null) {
                startAnimating();
                developerListener.run();
              }
              return false;
            }
          }
          // Movement must stay mostly horizontal (dx > dy) until dx reaches threshX, and mostly
          // vertical after that; one pointer breaking this rule makes the event return false.
          state &= dx < threshX ? dx > dy : dx < dy;
        }
        return state;
      }
    }
    return super.onTouchEvent(event);
  }
  
  public void setDeveloperListener(Runnable developerListener) {
    this.developerListener = developerListener;
  }
  
  @Keep
  public void setPhase(float phase) {
    String debug = "setPhase called with:" + String.valueOf(phase);
    secondPaint.setPathEffect(dashEffect(pathLength, phase, 0));
    firstPaint.setPathEffect(dashEffect(pathLength, phase, 0));
    invalidate();
  }
  
  public final void startAnimating() {
    animating = true;
    phaseAnim.start();
    postDelayed(() -> {
      animating = false;
      secondPath = firstPath = null;
      invalidate();
    }, 6000);
  }
}
