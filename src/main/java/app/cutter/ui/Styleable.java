/*
 * Lists the attribute ids that CircleProgressBar and PageIndicator pass to obtainStyledAttributes.
 * Each position in an array is the index used to read the typed value back, so CircleProgressBar
 * index 3 is the stroke width. Adding an attribute means inserting it in attr id order and
 * shifting every index that the view reads after it.
 */
package app.cutter.ui;

import com.webvideo.cutter.R;

/**
 * Attribute arrays for obtainStyledAttributes, as declared in res/values/attrs.xml. Each array is
 * in ascending attr id order (aapt numbers attrs by name), which is also the index order that the
 * view's constructor reads.
 */
public final class Styleable {

    /** 0 max, 1 min, 2 progress, 3 stroke width, 4 colour. */
    public static final int[] CircleProgressBar = {
            R.attr.cpb_max, R.attr.cpb_min, R.attr.cpb_progress, R.attr.cpb_strokeWidth, R.attr.cpb_tint
    };

    /**
     * 0 animator, 1 reverse animator, 2 selected drawable, 3 unselected drawable, 4 gravity,
     * 5 dot height, 6 dot margin, 7 orientation, 8 dot width.
     */
    public static final int[] PageIndicator = {
            R.attr.pi_animator, R.attr.pi_animator_reverse, R.attr.pi_drawable,
            R.attr.pi_drawable_unselected, R.attr.pi_gravity, R.attr.pi_height, R.attr.pi_margin,
            R.attr.pi_orientation, R.attr.pi_width
    };

    private Styleable() {
    }
}
