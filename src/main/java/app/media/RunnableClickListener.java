/*
 * Runs the held Runnable on every view click, so a plain Runnable can serve as a button's click
 * listener.
 */
package app.media;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable onStartAction;

    public RunnableClickListener(Runnable onStartAction) {
        this.onStartAction = onStartAction;
    }

    @Override
    public void onClick(View view) {
        onStartAction.run();
    }
}
