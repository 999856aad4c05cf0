/*
 * Second step of the fetchPage chain. It takes the page PageLoadCallback returned and, when that
 * page has items, starts PageCache.refreshItems for its URL with the per-item callback. It returns
 * a finished task in that case and null otherwise.
 */
package app.media;

import bolts.Continuation;
import bolts.Task;

import app.cutter.ui.ResultListener;

public final class PageFetchCallback implements Continuation {
  public PageFetchCallback(final String url, final ResultListener callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public Object then(Task task) {
    MediaPage page = (MediaPage) task.getResult();
    Task next = null;
    if (page != null && !page.items.isEmpty()) {
      String message = "FETCHED + " + page.items.size();
      PageCache.refreshItems(url, callback);
      next = Task.forResult(null);
    }
    return next;
  }

  public final String url;
  public final ResultListener callback;
}
