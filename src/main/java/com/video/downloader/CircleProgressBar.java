/*
 * Draws a circular progress ring: a faint full circle as the track and a solid arc from the top
 * for the current progress. Style attributes seed the stroke width, progress, colour and range.
 * Setters update the fields and paints and then invalidate. onMeasure makes the view square and
 * sets the arc bounds that onDraw relies on.
 */
package com.video.downloader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.cutter.ui.Styleable;

public class CircleProgressBar extends View {
  public int min = 0;
  public int max = 100;
  public float progress = 0;
  public float strokeWidth;
  public Paint trackPaint;
  public Paint progressPaint;
  public RectF arcBounds = new RectF();
  public int startAngle = -90;
  public int color;
  
  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    strokeWidth = 4;
    progress = 0;
    color = Color.BLACK;
    // Indices into Styleable.CircleProgressBar are 0 max, 1 min, 2 progress, 3 stroke width and 4
    // colour; the values assigned just above are the fallbacks when an attribute is absent.
    TypedArray array = context.getTheme().obtainStyledAttributes(attrs, Styleable.CircleProgressBar, 0, 0);
    try {
      strokeWidth = array.getDimension(3, strokeWidth);
      progress = array.getFloat(2, progress);
      color = array.getInt(4, color);
      min = array.getInt(1, min);
      max = array.getInt(0, max);
    } finally {
      // Recycled in finally so the styled array is returned even if a read throws.
      array.recycle();
    }

    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The track uses the same colour at 30% of its alpha, so opaque black (alpha 255) becomes
    // alpha round(76.5) = 77.
    trackPaint.setColor(scaleAlpha(color, 0.3f));
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(color);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
  }

  public int scaleAlpha(int color, float factor) {
    int a = Math.round(Color.alpha(color) * factor);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    return Color.argb(a, r, g, b);
  }

  public int getColor() {
    return color;
  }

  public int getMax() {
    return max;
  }

  public int getMin() {
    return min;
  }

  public float getProgress() {
    return progress;
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawOval(arcBounds, trackPaint);
    // The sweep in degrees comes from progress and max: progress 25 of max 100 gives 90°, a
    // quarter ring drawn clockwise from startAngle -90 (twelve o'clock).
    float sweeep = progress * 360 / max;
    canvas.drawArc(arcBounds, startAngle, sweeep, false, progressPaint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int viewH = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int viewW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int size = Math.min(viewW, viewH);
    setMeasuredDimension(size, size);
    // Inset by half the stroke because strokes are centred on the path; size 200 with stroke 4
    // gives bounds 2..198, keeping the ring inside the view.
    arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
  }

  public void setColor(int color) {
    this.color = color;
    trackPaint.setColor(scaleAlpha(color, 0.3f));
    progressPaint.setColor(color);
    invalidate();
    requestLayout();
  }

  public void setMax(int max) {
    this.max = max;
    invalidate();
  }

  public void setMin(int min) {
    this.min = min;
    invalidate();
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  public void setProgressWithAnimation(float progress) {
    // With a single target value, the animator reads the start from getProgress and drives
    // setProgress through the property name, redrawing on each frame over 1.5 s.
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", new float[]{progress});
    animator.setDuration(1500);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.start();
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    trackPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeWidth(strokeWidth);
    invalidate();
    // requestLayout is needed because arcBounds depends on strokeWidth and is only recomputed in
    // onMeasure.
    requestLayout();
  }
}
