/*
 * Once the RecyclerView comes to rest, selects the indicator item for the first attached child.
 */
package app.cutter.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.PageIndicator;

public class PageIndicatorScrollListener extends RecyclerView.OnScrollListener {
    public final PageIndicator indicator;

    public PageIndicatorScrollListener(PageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The first laid-out child can be only partly on screen. Its adapter position may be
            // -1 (NO_POSITION), and that value is passed to selectItem as is.
            View v = recyclerView.getChildAt(0);
            int i = recyclerView.getChildAdapterPosition(v);
            indicator.selectItem(i);
        }
    }
}
