/*
 * Animator listener that, when the animation ends, sets the activity's cancel button to GONE so it
 * takes no layout space, then removes itself from the animator so later animations on it don't
 * hide the button again.
 */
package app.cutter.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.video.downloader.WebLinkActivity;

public class FadeOutListener extends AnimatorListenerAdapter {
    public final WebLinkActivity activity;
    public final ViewPropertyAnimator animator;

    public FadeOutListener(WebLinkActivity activity, ViewPropertyAnimator animator) {
        this.activity = activity;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        WebLinkActivity.getCancelButton(this.activity).setVisibility(View.GONE);
        this.animator.setListener(null);
    }
}
