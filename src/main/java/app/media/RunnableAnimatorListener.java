/*
 * Adapts a Runnable to an Animator listener: only the end callback acts, and Animator also reports
 * end after a cancel, so the Runnable runs then too.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs the given Runnable when the animation ends.
 */
public final class RunnableAnimatorListener extends AnimatorListenerAdapter {
    private final Runnable run;

    public RunnableAnimatorListener(Runnable run) {
        this.run = run;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        run.run();
    }
}
