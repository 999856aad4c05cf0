/*
 * Acts before the download list's next draw. Unless the host is gone, it shows the pattern lock
 * and sets the list's visibility to 8, then posts a task that sets it back to 0. After that it
 * unregisters itself from the list's current view tree observer, provided that observer is still
 * alive.
 */
package app.cutter.ui;

import android.view.ViewTreeObserver;

public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
  public final DownloadListFragment fragment;
  public final ViewTreeObserver viewTreeObserver;

  public PreDrawListener(DownloadListFragment fragment, ViewTreeObserver viewTreeObserver)
  {
    this.fragment = fragment;
    this.viewTreeObserver = viewTreeObserver;
  }

  @Override
  public boolean onPreDraw()
  {
    if (!DownloadListFragment.callIsHostGone(fragment))
    {
      DownloadListFragment.callShowPatternLock(fragment);
      // The switch back to 0 runs on a posted task, so it happens after this pre-draw pass rather
      // than within it.
      DownloadListFragment.getRecyclerView(fragment).setVisibility(8);
      DownloadListFragment.getRecyclerView(fragment).post(() ->
        DownloadListFragment.getRecyclerView(fragment).setVisibility(0)
      );
    }

    // Removal and its check go through the list's current observer.
    if (DownloadListFragment.getRecyclerView(fragment).getViewTreeObserver().isAlive())
    {
      DownloadListFragment.getRecyclerView(fragment).getViewTreeObserver().removeOnPreDrawListener(this);
    }

    // Returning true lets this draw pass go ahead instead of cancelling it.
    return true;
  }
}
