/*
 * Task failure handler that hides a view and ignores the exception.
 */
package app.media;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

public final class HideOnErrorListener implements OnFailureListener {
    private final View view;

    public HideOnErrorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onFailure(Exception exception) {
        // 8 is View.GONE, so the view is hidden and also takes no layout space.
        this.view.setVisibility(8);
    }
}
