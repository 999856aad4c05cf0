/*
 * Moves the PageIndicator's selection to whichever ViewPager page becomes selected; scroll
 * callbacks are ignored.
 */
package app.cutter.ui;

import androidx.viewpager.widget.ViewPager;

import com.video.downloader.PageIndicator;

public class PageIndicatorPageListener implements ViewPager.OnPageChangeListener {
    public final PageIndicator indicator;

    public PageIndicatorPageListener(PageIndicator indicator) {
        this.indicator = indicator;
    }

    public void onPageSelected(int position) {
        // Skips the update when the pager has no adapter or no pages. The cast requires the
        // adapter to be a TutorialPagerAdapter; any other adapter type throws ClassCastException.
        if(PageIndicator.getViewPager(indicator).getAdapter() == null
                || ((TutorialPagerAdapter)PageIndicator.getViewPager(indicator).getAdapter()).pages.size() <= 0 )
            return;
        indicator.updateSelection(position);
        PageIndicator.setPosition(indicator, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }


}
