/*
 * Replays an idle scroll state through the fragment's scroll listener on its results list,
 * rerunning the centered-item handling; skipped unless the fragment is visible and still has its
 * view.
 */
package app.cutter.ui;

import androidx.recyclerview.widget.RecyclerView;

public class DelayedPlayRunnable implements Runnable {
    public final LinkFetchFragment owner;

    public DelayedPlayRunnable(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        if (this.owner.isVisible() && this.owner.getView() != null) {
            LinkFetchFragment.getScrollListener(this.owner).onScrollStateChanged(
                    LinkFetchFragment.getResultsList(this.owner),
                    RecyclerView.SCROLL_STATE_IDLE);
        }
    }
}
