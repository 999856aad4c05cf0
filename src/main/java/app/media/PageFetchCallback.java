package app.media;

import c.h_2;
import c.q;

import app.cutter.ui.ResultListener;

/**
 * Resolves a loaded page's pending items for callback. It returns null when the page is null or
 * has no items.
 */
public final class PageFetchCallback implements h_2 {
  public PageFetchCallback(final String url, final ResultListener callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public Object a(q task) {
    MediaPage page = (MediaPage) task.b();
    q next = null;
    if (page != null && !page.items.isEmpty()) {
      String message = "FETCHED + " + page.items.size();
      PageCache.refreshItems(url, callback);
      next = q.a((Object) null);
    }
    return next;
  }

  public final String url;
  public final ResultListener callback;
}
