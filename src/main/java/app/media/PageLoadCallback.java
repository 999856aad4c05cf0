/*
 * First continuation after VideoResolver.resolveStream, run on the UI thread, and it releases the
 * request handle first. A resolved page, when MiscUtils.verifyPackage() is also true, is cached,
 * given the original URL as its host and passed to callback. A cancelled task only clears the
 * in-progress mark. Anything else is logged and reported. The page, possibly null, is returned for
 * PageFetchCallback.
 */
package app.media;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.crashlytics.android.Crashlytics;

import app.cutter.ui.ErrorListener;
import app.cutter.ui.ResultListener;

public final class PageLoadCallback implements Continuation {
  public PageLoadCallback(final CancellationTokenSource request, final String cacheKey, final String originalUrl, final ResultListener callback, final ErrorListener errorHandler) {
    this.request = request;
    this.cacheKey = cacheKey;
    this.originalUrl = originalUrl;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  @Override
  public Object then(Task task) {
    PageCache.getRequestManager().cancel(request);
    String key = cacheKey;
    MediaPage page = (MediaPage) task.getResult();
    if (page != null && MiscUtils.verifyPackage()) {
        PageCache.inProgress.remove(cacheKey);
        PageCache.pages.put(cacheKey, page);
        // An existing entry under originalUrl is kept, so the first page cached for it wins.
        if (!PageCache.pages.containsKey(originalUrl))
          PageCache.pages.put(originalUrl, page);
        // The host is set on the same object stored under both keys, and ItemErrorCallback later
        // looks up this host in pages.
        page.host = originalUrl;
        callback.onResult(page);
    } else if (task.isCancelled()) {
      PageCache.inProgress.remove(cacheKey);
    }
    else {
      // Clearing the in-progress mark lets a later fetchPage retry. When there is no exception,
      // for example a null page or verifyPackage returning false, errorHandler receives null.
      PageCache.inProgress.remove(cacheKey);
      if (task.getError() != null)
        Crashlytics.logException(task.getError());
      errorHandler.onError(task.getError());
    }
    return page;
  }

  public final CancellationTokenSource request;
  public final String cacheKey;
  public final String originalUrl;
  public final ResultListener callback;
  public final ErrorListener errorHandler;
}
