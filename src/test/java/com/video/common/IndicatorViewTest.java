/*
 * Robolectric tests of IndicatorView's trim bar. bar() lays the view out 216 by 48 px with a
 * 10,000,000-unit duration, and send() and drag() feed it touch events at mid-height. The first
 * test records onRangeSelected through a listener and checks that the ends clamp. The second wires
 * the bar to a TrimController through IndicatorListener and checks where the ExoPlayer seeks after
 * a tap.
 */
package com.video.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.exoplayer2.SimpleExoPlayer;
import com.webvideo.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cutter.ui.IndicatorListener;
import app.cutter.ui.TrimController;

/** Trim bar rules: dragged ends stay ordered and inside the time line; a tap in the range seeks. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorViewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // 216 px wide at density 1: handles of radius 8, so the time line runs from x 8 to 208.
    private IndicatorView bar(IndicatorView v) {
        // The timeline spans 200 px (x 8 to 208), so each pixel stands for 50,000 duration units.
        v.layout(0, 0, 216, 48);
        v.setDuration(10_000_000L);
        return v;
    }

    private static void send(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at y 24, the vertical middle of the 48 px bar.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 24, 0));
    }

    private static void drag(View v, float from, float to) {
        send(v, MotionEvent.ACTION_DOWN, from);
        send(v, MotionEvent.ACTION_MOVE, to);
        send(v, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void draggedEndsStayOrderedAndInBounds() {
        IndicatorView v = bar(new IndicatorView(ctx, null));
        List<long[]> selected = new ArrayList<>();
        v.setListener(new IndicatorView.IndicatorChangeListener() {
            public void onRangeChanged(long start, long end) {}
            public void onRangeSelected(long start, long end) { selected.add(new long[]{start, end}); }
            public void onZoom(long start, long end) {}
        });
        // 192 is 208 minus 16, which is two handle radii.
        drag(v, 8, 400);           // start pushed past the end stops two radii before it
        assertEquals(192f, v.selectionStart, 0);
        drag(v, 192, -50);         // and cannot leave the time line on the left
        assertEquals(8f, v.selectionStart, 0);
        drag(v, 208, 108);
        drag(v, 108, 900);         // nor the end on the right
        assertEquals(208f, v.selectionEnd, 0);
        // The end moves to x 58: (58 − 8) / 200 × 10,000,000 = 2,500,000, the value reported by
        // the fifth selection.
        drag(v, 208, 58);
        // Each of the five drags ends in exactly one onRangeSelected call.
        assertEquals(5, selected.size());
        assertEquals(2_500_000L, selected.get(4)[1]);
        assertTrue(v.selectionStart < v.selectionEnd);
    }

    @Test
    public void tapInsideRangeSeeksPlayerThroughListener() {
        LinearLayout root = new LinearLayout(ctx);
        IndicatorView v = new IndicatorView(ctx, null);
        v.setId(R.id.trim_view_id);
        root.addView(v);
        // Puts a TextView for each of these ids in root next to the bar, so the controller built
        // on root has a view under every id.
        for (int id : new int[]{R.id.video_info, R.id.restore_timestamp, R.id.zoom_timestamp, R.id.exo_position, R.id.exo_duration}) {
            TextView t = new TextView(ctx);
            t.setId(id);
            root.addView(t);
        }
        TrimController controller = new TrimController(root, null);
        controller.player = new SimpleExoPlayer.Builder(ctx).build();
        controller.timeLine = controller.new TimeLine();
        controller.timeLine.baseTime = 5_000_000L;   // the bar shows the clip from 5 s on
        bar(v).setListener(new IndicatorListener(controller, null, "url"));

        // x 4 lies left of the timeline start at 8, outside the selected range.
        send(v, MotionEvent.ACTION_DOWN, 4);         // outside the range: no seek
        send(v, MotionEvent.ACTION_UP, 4);
        // Advances the clock 400 ms so any delayed tap handling has run before the position is
        // read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, controller.player.getCurrentPosition());

        // (108 − 8) / 200 of the 10 s bar is 5 s. Adding the 5 s baseTime gives 10 s, read back as
        // 10,000 ms.
        send(v, MotionEvent.ACTION_DOWN, 108);       // middle of 10 s: 5 s into the bar
        send(v, MotionEvent.ACTION_UP, 108);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(10_000L, controller.player.getCurrentPosition());
        controller.player.release();
    }
}
