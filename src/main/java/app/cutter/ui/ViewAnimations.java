/*
 * Makes a view visible and scales it from 0 to full size after the given delay. setListener(null)
 * clears any listener left on the view's reused animator.
 */
package app.cutter.ui;

import android.view.View;

public class ViewAnimations {

    public static void animateScaleIn(View v, long delay) {
        v.setVisibility(View.VISIBLE);
        v.setScaleY(0);
        v.setScaleX(0);
        v.animate().scaleY(1).scaleX(1)
                .setStartDelay(delay).setListener(null).start();
    }
}
