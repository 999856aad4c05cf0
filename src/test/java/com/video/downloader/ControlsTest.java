/*
 * Robolectric tests that build each custom control from a synthetic attribute set, lay it out, and
 * check real pixels drawn into a bitmap (native graphics mode), animation states after idling the
 * clock, and responses to hand-built multi-touch events. The plain Application config keeps the
 * app's own Application class from running. The themed context lets theme attributes and colors
 * resolve. touch(), pointerDown() and idle() are shared by every control's section in the single
 * test.
 */
package com.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.video.common.ZoomContainer;
import com.webvideo.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The custom controls inflate with their attributes, measure, draw, animate and take touches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    /**
     * Wraps the application in AppTheme so theme attributes and colors such as prim_color resolve
     * when the views are built.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Builds an event from x, y pairs, one pointer per pair, with pointer ids equal to their
     * index. A trailing odd value is dropped by the integer division.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // After the coordinates: meta state 0, button state 0, x and y precision 1, device 0, edge
        // flags 0, source 0, flags 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Bitmap draw(View v) {
        // Sized from the current layout, so the view must be laid out first. A zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs every task and animation frame due in
        // that time.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static int pointerDown(int index) {
        // Puts the pointer index into the action's index bits, e.g. index 1 for the second finger.
        return MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void controlsInflateDrawAnimateAndTouch() {
        // CircleProgressBar: attrs read by index; square measure; 50 of 200 draws a quarter arc from 12 o'clock.
        CircleProgressBar ring = new CircleProgressBar(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpb_max, "200").addAttribute(R.attr.cpb_progress, "50")
                .addAttribute(R.attr.cpb_strokeWidth, "10px").addAttribute(R.attr.cpb_tint, "#FFFF0000").build());
        assertEquals(200, ring.getMax());
        assertEquals(10f, ring.getStrokeWidth(), 0);
        // Given 100 by 80 exactly, the ring measures square at the smaller side, 80.
        ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        assertEquals(80, ring.getMeasuredWidth());
        ring.layout(0, 0, 80, 80);
        Bitmap b = draw(ring);
        // 50 of 200 is a quarter turn clockwise from 12 o'clock, so the upper-right point (65, 15)
        // is inside the full red arc.
        assertEquals(Color.RED, b.getPixel(65, 15));
        // The bottom point lies outside the progress arc and shows the track, drawn in the tint at
        // alpha 77. The centre stays transparent.
        assertEquals(Color.argb(77, 255, 0, 0), b.getPixel(40, 75));
        assertEquals(0, b.getPixel(40, 40));
        ring.setProgressWithAnimation(200);
        // 1600 ms is enough for the animation to reach 200.
        idle(1600);
        assertEquals(200f, ring.getProgress(), 0);

        // PageIndicator: one dot per recycler item, sized and spaced by its attrs; the selection animates.
        PageIndicator dots = new PageIndicator(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pi_width, "10px").addAttribute(R.attr.pi_height, "6px")
                .addAttribute(R.attr.pi_margin, "2px").addAttribute(R.attr.pi_orientation, "vertical").build());
        assertEquals(LinearLayout.VERTICAL, dots.getOrientation());
        RecyclerView list = new RecyclerView(ctx);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) { return new RecyclerView.ViewHolder(new View(ctx)) {}; }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {}
            public int getItemCount() { return 3; }
        };
        list.setAdapter(adapter);
        // The dots follow the list's adapter. The notifyDataSetChanged below is what creates one
        // child per item.
        dots.setupRecyclerView(list);
        dots.layout(0, 0, 200, 40);
        adapter.notifyDataSetChanged();
        assertEquals(3, dots.getChildCount());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dots.getChildAt(1).getLayoutParams();
        assertEquals(10, lp.width);
        assertEquals(6, lp.height);
        // In vertical orientation the 2px margin goes to the top.
        assertEquals(2, lp.topMargin);
        dots.selectItem(2);
        idle(300);
        // The selected dot ends scaled to 1.6 after 300 ms, while the others stay at 1.
        assertEquals(1.6f, dots.getChildAt(2).getScaleX(), 0.01f);
        assertEquals(1f, dots.getChildAt(0).getScaleX(), 0.01f);

        // EggView: two fingers from the side edges, each moving a third of the view both ways, draw
        // two L strokes, run the listener and the dash animation; 6 s later nothing is drawn.
        EggView egg = new EggView(ctx, Robolectric.buildAttributeSet().build());
        // attached to a window, so that its delayed clean-up runs
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(egg, new ViewGroup.LayoutParams(900, 600));
        // Lets the work posted during setup run before the touches start.
        idle(10);
        boolean[] ran = {false};
        egg.setDeveloperListener(() -> ran[0] = true);
        assertTrue(egg.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 300)));
        assertTrue(egg.onTouchEvent(touch(pointerDown(1), 10, 300, 890, 300)));
        // On the 900 by 600 view, finger 0 moves from (10, 300) by +350, +250 and finger 1 from
        // (890, 300) by −350, −250. That is more than a third of the width and height, which fires
        // the listener on this move.
        egg.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 360, 550, 540, 50));
        assertTrue(ran[0]);
        idle(1600);
        // At 1600 ms the dash animation has drawn the stroke in prim_color through (200, 300).
        assertEquals(ctx.getColor(R.color.prim_color), draw(egg).getPixel(200, 300));
        // 6 s later the delayed clean-up has stopped the animation and dropped the path.
        idle(6000);
        assertFalse(egg.animating);
        assertNull(egg.firstPath);

        // RippleView: start shows it and runs its ripples (drawn on each frame); stop hides it.
        RippleView ripple = new RippleView(ctx, Robolectric.buildAttributeSet().build());
        ripple.layout(0, 0, 100, 100);
        ripple.start();
        assertEquals(View.VISIBLE, ripple.getVisibility());
        idle(1000);
        assertNotNull(draw(ripple));
        ripple.stop();
        assertEquals(View.GONE, ripple.getVisibility());

        // RoundedImageView: the image is cut to a rounded rectangle.
        RoundedImageView image = new RoundedImageView(ctx, Robolectric.buildAttributeSet().build());
        image.setImageDrawable(new ColorDrawable(Color.BLUE));
        image.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 40, 40);
        Bitmap rounded = draw(image);
        // The centre keeps the drawable's blue while the corner pixel is cut fully transparent.
        assertEquals(Color.BLUE, rounded.getPixel(20, 20));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));

        // ZoomContainer: a pinch scales the content; on lift it glides back to rest.
        ZoomContainer zoom = new ZoomContainer(ctx, Robolectric.buildAttributeSet().build());
        zoom.layout(0, 0, 800, 400);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        zoom.dispatchTouchEvent(touch(pointerDown(1), 300, 200, 500, 200));
        // Span 200 to 300: scaling starts here, and later spans are measured against 300.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 200, 550, 200));   // pinch begins
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 700, 200));   // span doubles
        float[] m = new float[9];
        ZoomContainer.getZoomMatrix(zoom).getValues(m);
        // 600 / 300 gives a scale of 2. The initial 200 px span does not count.
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        // Lifts the second finger (index 1) before the first finger's final UP.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 700, 200));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        // 400 ms lets the glide back finish, leaving an identity matrix.
        idle(400);
        assertTrue(ZoomContainer.getZoomMatrix(zoom).isIdentity());
        assertNotNull(draw(zoom));
    }

}
