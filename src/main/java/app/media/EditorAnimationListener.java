/*
 * Shortens the wait for the editor: when the entry animation ends, the fragment's pending
 * showEditorTask is taken off its handler and posted to run next.
 */
package app.media;

import android.view.animation.Animation;

import app.cutter.ui.LinkFetchFragment;

/**
 * Listens to the result screen's entry animation: once it ends, the editor is shown at once
 * instead of waiting for the delayed show-editor task.
 */
public class EditorAnimationListener implements Animation.AnimationListener {
    public final LinkFetchFragment fragment;

    public EditorAnimationListener(LinkFetchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing first keeps the task from running twice, once now and once at its original
        // delay.
        fragment.handler.removeCallbacks(fragment.showEditorTask);
        fragment.handler.post(fragment.showEditorTask);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
