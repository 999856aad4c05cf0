/*
 * Keeps a PageIndicator in step with its adapter. A full data change resets the position to 0 and
 * redraws, while inserted items only trigger a redraw.
 */
package app.cutter.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.PageIndicator;

public class PageIndicatorDataObserver extends RecyclerView.AdapterDataObserver {
    public final PageIndicator indicator;

    public PageIndicatorDataObserver(PageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        PageIndicator.setPosition(indicator, 0); // reset to first
        // A width of 0 means the indicator has not been laid out yet, so the refresh is posted to
        // run on a later message-loop turn, after layout.
        if (indicator.getWidth() == 0) {
            indicator.post(() -> PageIndicator.refresh(indicator));
        } else {
            PageIndicator.refresh(indicator);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        PageIndicator.refresh(indicator);
    }
}
