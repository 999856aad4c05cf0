/*
 * Runs on the UI thread after one page item has been resolved, and first releases that item's
 * request handle. A resolved item goes to the listener. A failed, non-cancelled item is removed
 * from its page and from the page cached under its host, and any emptied page leaves pages and is
 * marked in progress. Null is sent once the page's last item is handled.
 */
package app.media;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import app.cutter.ui.ResultListener;

public final class ItemErrorCallback implements Continuation {

  public ItemErrorCallback(final CancellationTokenSource request, final ResultListener listener, final LoadEvent item, final MediaPage page, final String pageUrl) {
    this.request = request;
    this.listener = listener;
    this.item = item;
    this.page = page;
    this.pageUrl = pageUrl;
  }

  @Override
  public Object then(Task task) {
    PageCache.getRequestManager().cancel(request);
    // Taken before a failed item is removed, so that the page's last item still ends it.
    boolean last = page.items.indexOf(item) == page.items.size() - 1;
    // A non-null result counts as success. A cancelled task changes nothing on the page.
    if (task.getResult() != null) {
      listener.onResult(item);
      String message;
      message = "VALIDATE " + item.url;
    } else if (!task.isCancelled()) {
      page.removeItem(item);
      if (page.items.isEmpty()) {
        PageCache.pages.remove(pageUrl);
        PageCache.inProgress.add(pageUrl);
      }
      MediaPage hostPage = PageCache.pages.get(page.host);
      if (hostPage != null) {
        hostPage.removeItem(item);
        if (hostPage.items.isEmpty()) {
          PageCache.pages.remove(page.host);
          PageCache.inProgress.add(page.host);
        }
      }
      String error = "ERROR " + task.getError();
    }
    // A removed item's indexOf is -1, which equals size - 1 only when the page is now empty. For
    // example, a failed sole item leaves size 0, so null is sent. The saved last flag covers a
    // removed item that had been last.
    if (page.items.indexOf(item) == page.items.size() - 1)
      listener.onResult(null);
    else if (last)
      listener.onResult(null);
    return null;
  }


  public final CancellationTokenSource request;
  public final ResultListener listener;
  public final LoadEvent item;
  public final MediaPage page;
  public final String pageUrl;
}
