/*
 * Keeps the selection as fractions of the time line and turns them into pixels with setFractions.
 * Every way of setting the range (setRange, setSelection, zoomIn, a resize) goes through that
 * step, so a range set before layout survives until the view has a width. Touches move the pixel
 * ends directly, and timeAt turns them back into microseconds for the listener. The
 * GestureDetector sees every event alongside the drag logic, and the ValueAnimator drives the demo
 * through its listeners.
 */
package com.video.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.media.DensityUtils;
import app.media.EaseInterpolator;
import app.media.IndicatorAnimatorListener;
import app.media.IndicatorUpdateListener;
import app.media.SeekGestureListener;

/**
 * Trim range bar. A time line of `duration` ms spans the view between its two handles' radii; the
 * selected range runs from selectionStart to selectionEnd (pixels). The ends are dragged by touch,
 * a tap inside the range seeks (SeekGestureListener), a double tap zooms into the range. Times
 * passed in and reported are microseconds relative to the shown time line, except setRange (ms).
 */
public class IndicatorView extends View {

    public interface IndicatorChangeListener {
        /** While an end of the selection is dragged. */
        void onRangeChanged(long start, long end);

        /** Finger lifted after moving an end. */
        void onRangeSelected(long start, long end);

        /** zoomIn(): zoom into [start, end]. */
        void onZoom(long start, long end);
    }

    /**
     * Which end, if any, the current touch is dragging.
     */
    private static final int NONE = 0, START = 1, END = 2;

    /**
     * Pixel positions, public so other classes can read or move them. They are only meaningful
     * after onSizeChanged has set the time line geometry.
     */
    public float selectionStart;
    public float selectionEnd;
    public float timelineStart;
    private float timelineWidth;
    // Selection as fractions of the time line, kept while the view has no size.
    private float startFraction = 0f, endFraction = 1f;
    /**
     * Stored in milliseconds. A value of 0 disables touch handling and zooming and pins every
     * fraction to 0.
     */
    private float duration;
    /**
     * Playback position in milliseconds. It is not clamped here; fraction() clamps it when
     * drawing.
     */
    private float progress;
    private boolean showMarker;
    private boolean zoomMode;
    private boolean editing;
    private IndicatorChangeListener listener;
    private int dragging = NONE;
    private boolean moved;

    private final float handleRadius;
    private final float minGap;
    private final GestureDetector gestureDetector;
    // Reused by startDemo; each run adds its own IndicatorAnimatorListener, which removes itself.
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint editPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = DensityUtils.dpToPx(context, 8f);
        // One handle diameter, so the two end circles can never overlap.
        minGap = 2 * handleRadius;
        gestureDetector = new GestureDetector(context, new SeekGestureListener(this));
        animator.setDuration(1000);
        animator.setInterpolator(new EaseInterpolator());
        animator.addUpdateListener(new IndicatorUpdateListener(this));
        barPaint.setColor(0x66FFFFFF);
        rangePaint.setColor(0xFF2196F3);
        editPaint.setColor(0xFFF44336);
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2f));
    }

    public static IndicatorChangeListener getListener(IndicatorView view) {
        return view.listener;
    }

    /** Milliseconds shown across the time line. */
    public static float getDuration(IndicatorView view) {
        return view.duration;
    }

    public static float getTimelineWidth(IndicatorView view) {
        return view.timelineWidth;
    }

    public void setListener(IndicatorChangeListener listener) {
        this.listener = listener;
    }

    /** Microseconds; an unknown (negative) duration counts as 0. */
    public void setDuration(long duration) {
        // Converts microseconds to milliseconds: 90,000,000 becomes 90000 ms, and -1 becomes 0.
        this.duration = Math.max(0, duration) / 1000f;
        invalidate();
    }

    /** Moves the position marker to the given microseconds and shows it. */
    public void setProgress(long position) {
        progress = position / 1000f;
        showMarker = true;
        invalidate();
    }

    /** Selection in milliseconds. */
    public void setRange(long start, long end) {
        setFractions(fraction(start), fraction(end));
    }

    /** Selection in microseconds; an end below 0 selects up to the end of the time line. */
    public void setSelection(long start, long end) {
        // With a duration of 60000 ms, setSelection(15_000_000, -1) gives fractions 0.25 and 1, a
        // selection from a quarter of the bar to its end.
        setFractions(fraction(start / 1000f), end < 0 ? 1f : fraction(end / 1000f));
    }

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
        invalidate();
    }

    /** While editing (recording), the played part of the range is drawn in red. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    /** Playback paused: the marker is hidden. */
    public void pause() {
        showMarker = false;
        invalidate();
    }

    /** Playback reached the end of the range: marker hidden and editing over. */
    public void onPlaybackEnded() {
        showMarker = false;
        editing = false;
        invalidate();
    }

    public void reset() {
        animator.cancel();
        dragging = NONE;
        progress = 0;
        showMarker = false;
        zoomMode = false;
        editing = false;
        invalidate();
    }

    /**
     * Reports the selected range to the listener, which shows it as the whole time line; the
     * selection then covers the whole bar. Nothing happens without a duration, a listener, or
     * when the whole time line is already selected.
     */
    public void zoomIn() {
        // The selection counts as the whole time line when both ends sit at or beyond the bar's
        // edges.
        if (duration <= 0 || listener == null
                || (selectionStart <= timelineStart && selectionEnd >= timelineStart + timelineWidth)) {
            return;
        }
        // The range is reported before setFractions widens the selection; afterwards timeAt would
        // report the whole time line instead.
        listener.onZoom(timeAt(selectionStart), timeAt(selectionEnd));
        zoomMode = true;
        setFractions(0f, 1f);
    }

    public void handleDoubleTap() {
        zoomIn();
    }

    /** Tutorial: the end handle glides to 60% of the time line. */
    public void startDemo() {
        // Target pixel for the end handle. The animator is cancelled first, so a demo that is
        // still running is replaced rather than stacked.
        float target = timelineStart + timelineWidth * 0.6f;
        animator.cancel();
        animator.setFloatValues(selectionEnd, target);
        animator.addListener(new IndicatorAnimatorListener(this, target, animator));
        animator.start();
    }

    private float fraction(float ms) {
        // Clamps to [0, 1]: with a duration of 60000, 30000 gives 0.5 and 70000 gives 1. Without a
        // duration the result is 0, which avoids dividing by zero.
        return duration > 0 ? Math.min(1f, Math.max(0f, ms / duration)) : 0f;
    }

    private void setFractions(float start, float end) {
        startFraction = start;
        endFraction = end;
        // Pixel equals timelineStart plus width times fraction. With a start of 24 and a width of
        // 1000, a fraction of 0.25 gives 274.
        selectionStart = timelineStart + timelineWidth * start;
        selectionEnd = timelineStart + timelineWidth * end;
        invalidate();
    }

    // Microseconds at pixel x.
    private long timeAt(float x) {
        // The result is truncated to whole milliseconds before scaling to microseconds. With a
        // start of 24, a width of 1000 and a duration of 60000, x = 524 gives 30000 ms, returned
        // as 30,000,000.
        return (long) ((x - timelineStart) * duration / timelineWidth) * 1000L;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to four handle radii, room for the marker line, unless the parent's spec
        // forces another size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * handleRadius), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once a width exists, the current pixels (possibly dragged) are turned back into
        // fractions so the selection keeps its place across resizes. On the first layout, the
        // fractions stored by setRange or setSelection are used instead.
        if (timelineWidth > 0) {
            startFraction = (selectionStart - timelineStart) / timelineWidth;
            endFraction = (selectionEnd - timelineStart) / timelineWidth;
        }
        // The bar is inset by a handle radius on each side so the end circles are not clipped at
        // the view's edges.
        timelineStart = getPaddingLeft() + handleRadius;
        timelineWidth = Math.max(0f, w - getPaddingRight() - handleRadius - timelineStart);
        setFractions(startFraction, endFraction);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = handleRadius / 2;
        barPaint.setAlpha(zoomMode ? 0xAA : 0x66);
        canvas.drawRect(timelineStart, cy - half, timelineStart + timelineWidth, cy + half, barPaint);
        canvas.drawRect(selectionStart, cy - half, selectionEnd, cy + half, rangePaint);
        // Without a duration the marker sits at the selection start.
        float marker = duration > 0 ? timelineStart + timelineWidth * fraction(progress) : selectionStart;
        if (editing) {
            // Math.max keeps the red part from running backwards when the marker is left of the
            // selection start.
            canvas.drawRect(selectionStart, cy - half, Math.max(selectionStart, marker), cy + half, editPaint);
        }
        canvas.drawCircle(selectionStart, cy, handleRadius, handlePaint);
        canvas.drawCircle(selectionEnd, cy, handleRadius, handlePaint);
        if (showMarker) {
            canvas.drawLine(marker, cy - 2 * handleRadius, marker, cy + 2 * handleRadius, handlePaint);
        }
    }

    /**
     * A touch within two handle radii of an end drags that end (the nearer one when both are
     * close); the start stays at least minGap left of the end, both inside the time line.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the events go to other views while there is nothing to select.
        if (duration <= 0) {
            return false;
        }
        // The detector is fed first and with every event, so taps and double taps are still
        // recognized alongside drags.
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - selectionStart), toEnd = Math.abs(x - selectionEnd);
                // With a handle radius of 24 px, a touch 40 px from the start and 100 px from the
                // end grabs the start, since 40 ≤ 48. If both ends are farther than 48 px away,
                // nothing is dragged.
                dragging = Math.min(toStart, toEnd) > 2 * handleRadius ? NONE : toStart < toEnd ? START : END;
                moved = false;
                if (dragging != NONE && getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while an end is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Claiming the down event is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    break;
                }
                if (dragging == START) {
                    // Example: the end is at 500 px and minGap is 48, so dragging the start to 480
                    // leaves it at 452. Dragging it to 10 stops it at timelineStart.
                    selectionStart = Math.max(timelineStart, Math.min(x, selectionEnd - minGap));
                } else {
                    selectionEnd = Math.min(timelineStart + timelineWidth, Math.max(x, selectionStart + minGap));
                }
                moved = true;
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(timeAt(selectionStart), timeAt(selectionEnd));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that grabbed an end but never moved it reports nothing.
                if (dragging != NONE && moved && listener != null) {
                    listener.onRangeSelected(timeAt(selectionStart), timeAt(selectionEnd));
                }
                dragging = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                break;
        }
        return true;
    }
}
