package app.media;

import android.view.View;

import d.d.a.b.h.d_2;

public final class HideOnErrorListener implements d_2 {
    private final View view;

    public HideOnErrorListener(View view) {
        this.view = view;
    }

    /**
     * Any failure hides the view; 8 is View.GONE, so it takes no layout space.
     */
    @Override
    public final void a(Exception exception) {
        this.view.setVisibility(8);
    }
}
