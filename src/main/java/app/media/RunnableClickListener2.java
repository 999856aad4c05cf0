/*
 * Adapts a Runnable to View.OnClickListener, running it on each click and ignoring which view was
 * clicked.
 */
package app.media;

import android.view.View;

public final class RunnableClickListener2 implements View.OnClickListener {

    private final Runnable runnable;

    public RunnableClickListener2(Runnable r) {
        this.runnable = r;
    }

    @Override
    public final void onClick(View view) {
        this.runnable.run();
    }

}
