/*
 * Advances the tutorial pager one page, wrapping from the last page back to the first. It then
 * reposts itself on the pager after 5000 ms, so one posted task keeps the pager cycling.
 */
package app.cutter.ui;

import com.video.downloader.WebLinkActivity;

public class AutoScrollTask
  implements Runnable
{
  public final BannerLoadListener listener;
  public final TutorialPagerAdapter adapter;

  public AutoScrollTask(BannerLoadListener listener, TutorialPagerAdapter adapter)
  {
    this.listener = listener;
    this.adapter = adapter;
  }

  @Override
  public void run()
  {
    int index;
    // With 3 pages, current item 2 equals size minus 1, so index becomes 0. Current item 1 becomes
    // 2.
    if ((index = WebLinkActivity.getTutorialPager(listener.activity).getCurrentItem()) == adapter.pages.size() - 1)
    {
      index = 0;
    }
    else
    {
      ++index;
    }

    WebLinkActivity.getTutorialPager(listener.activity).setCurrentItem(index);
    WebLinkActivity.getTutorialPager(listener.activity).postDelayed(this, 5000L);
  }
}
