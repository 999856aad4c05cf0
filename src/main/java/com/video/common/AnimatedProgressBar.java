/*
 * Animates a ProgressBar toward a target value. It posts ten delayed ProgressRunnable steps, each
 * holding an intermediate value, and keeps them listed so a later call can withdraw them before
 * posting its own.
 */
package com.video.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.media.ProgressRunnable;

/**
 * Horizontal progress bar that moves to a new value in ten steps, 20 ms apart.
 */
public class AnimatedProgressBar extends ProgressBar {

    private final List<Runnable> pending = new ArrayList<>();

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Steps already posted for an earlier value are dropped. */
    public void setProgressAnimated(int progress) {
        // Without this, steps from two calls would interleave and the bar would jump back and
        // forth.
        for (Runnable step : pending) {
            removeCallbacks(step);
        }
        pending.clear();
        int from = getProgress();
        for (int i = 1; i <= 10; i++) {
            // Going from 0 to 55, the steps are 5, 11, 16, … 55. Integer division truncates each
            // value toward zero, and step 10 always lands exactly on the target.
            Runnable step = new ProgressRunnable(this, from + (progress - from) * i / 10);
            pending.add(step);
            postDelayed(step, i * 20L);
        }
    }
}
