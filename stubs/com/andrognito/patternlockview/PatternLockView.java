// Stand-in for com.andrognito.patternlockview.PatternLockView (library not served): a 3x3
// pattern view drawn by touch. Reads no XML attributes.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /** View modes for setViewMode. */
    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    /**
     * Fixed at 3 in this stub, so getDotCount always gives 3, while the library lets the grid size
     * be set through its dotCount attribute.
     */
    private static final int sDotCount = 3;

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = PatternViewMode.CORRECT;
    private boolean mInputEnabled = true;
    private boolean mInProgress;
    private float mTouchX, mTouchY;
    private int mNormalStateColor = Color.GRAY;
    private int mCorrectStateColor = Color.DKGRAY;
    private int mWrongStateColor = Color.RED;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        mListeners.remove(listener);
    }

    /** A copy of the pattern drawn so far. */
    public List<Dot> getPattern() {
        return new ArrayList<>(mPattern);
    }

    public void clearPattern() {
        mPattern.clear();
        mInProgress = false;
        mViewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
            l.onCleared();
        }
    }

    public void setViewMode(@PatternViewMode int mode) {
        mViewMode = mode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    public int getCorrectStateColor() {
        return mCorrectStateColor;
    }

    public void setCorrectStateColor(int color) {
        mCorrectStateColor = color;
        invalidate();
    }

    public int getDotCount() {
        return sDotCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        int w = resolveSize(preferred, widthMeasureSpec);
        int h = resolveSize(preferred, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sDotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sDotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose hit area (a third of its cell) holds the point, or null. */
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < sDotCount; row++) {
            for (int column = 0; column < sDotCount; column++) {
                float dx = x - centerX(column), dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Dot.of(row, column);
                }
            }
        }
        return null;
    }

    private boolean addHit(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || mPattern.contains(dot)) {
            return false;
        }
        if (!mPattern.isEmpty()) {
            // A dot skipped over on a straight line is taken as well.
            Dot last = mPattern.get(mPattern.size() - 1);
            int dr = dot.mRow - last.mRow, dc = dot.mColumn - last.mColumn;
            if (dr % 2 == 0 && dc % 2 == 0) {
                Dot middle = Dot.of(last.mRow + dr / 2, last.mColumn + dc / 2);
                if (!mPattern.contains(middle)) {
                    mPattern.add(middle);
                }
            }
        }
        mPattern.add(dot);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mViewMode = PatternViewMode.CORRECT;
                if (addHit(mTouchX, mTouchY)) {
                    mInProgress = true;
                    for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
                        l.onStarted();
                    }
                    notifyProgress();
                } else {
                    mInProgress = false;
                    for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
                        l.onCleared();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                moveTo(mTouchX, mTouchY);
                if (mInProgress && !mPattern.isEmpty()) {
                    mInProgress = false;
                    for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
                        l.onComplete(getPattern());
                    }
                }
                mInProgress = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mInProgress = false;
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void moveTo(float x, float y) {
        if (!mInProgress && addHit(x, y)) {
            // A drag that began between dots starts the pattern on its first dot.
            mInProgress = true;
            for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
                l.onStarted();
            }
            notifyProgress();
        } else if (mInProgress && addHit(x, y)) {
            notifyProgress();
        }
    }

    private void notifyProgress() {
        for (PatternLockViewListener l : new ArrayList<>(mListeners)) {
            l.onProgress(getPattern());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mViewMode == PatternViewMode.WRONG ? mWrongStateColor : mCorrectStateColor;
        float radius = Math.min(cellWidth(), cellHeight()) / 10f;
        mPathPaint.setColor(color);
        for (int i = 1; i < mPattern.size(); i++) {
            Dot a = mPattern.get(i - 1), b = mPattern.get(i);
            canvas.drawLine(centerX(a.mColumn), centerY(a.mRow), centerX(b.mColumn), centerY(b.mRow), mPathPaint);
        }
        if (mInProgress && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mTouchX, mTouchY, mPathPaint);
        }
        for (int row = 0; row < sDotCount; row++) {
            for (int column = 0; column < sDotCount; column++) {
                boolean selected = mPattern.contains(Dot.of(row, column));
                mDotPaint.setColor(selected ? color : mNormalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius * 1.5f : radius, mDotPaint);
            }
        }
    }

    /** One dot of the grid; instances are shared, so equal dots are the same object. */
    public static class Dot {
        private static final Dot[][] sDots = new Dot[sDotCount][sDotCount];

        static {
            for (int row = 0; row < sDotCount; row++) {
                for (int column = 0; column < sDotCount; column++) {
                    sDots[row][column] = new Dot(row, column);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /**
         * Package-private and unchecked in this stub, so an out-of-range row or column throws
         * ArrayIndexOutOfBoundsException; the library's public Dot.of rejects it with
         * IllegalArgumentException.
         */
        static Dot of(int row, int column) {
            return sDots[row][column];
        }

        public int getId() {
            return mRow * sDotCount + mColumn;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(Row = " + mRow + ", Col = " + mColumn + ")";
        }
    }
}
