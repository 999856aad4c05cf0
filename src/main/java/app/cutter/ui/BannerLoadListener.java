/*
 * Receives a loaded result and treats it as a list of pages. When that list is non-empty, it puts
 * a new TutorialPagerAdapter on the tutorial pager and schedules an AutoScrollTask to start
 * cycling after 5000 ms.
 */
package app.cutter.ui;

import com.video.downloader.WebLinkActivity;

import app.media.MiscUtils;

import java.util.List;

public class BannerLoadListener
  implements ResultListener
{
  public final WebLinkActivity activity;

  public BannerLoadListener(WebLinkActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onResult(Object result)
  {
    List list;
    // The cast assumes the result is a List. An empty list leaves the pager and its adapter as
    // they were.
    if (MiscUtils.isNotEmpty((list = (List) result)))
    {
      TutorialPagerAdapter tutorialPagerAdapter;
      WebLinkActivity.getTutorialPager(activity).setAdapter((tutorialPagerAdapter = new TutorialPagerAdapter(list)));
      WebLinkActivity.getTutorialPager(activity).postDelayed(new AutoScrollTask(this, tutorialPagerAdapter), 5000L);
    }
  }
}
