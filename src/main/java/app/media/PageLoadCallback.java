package app.media;

import c.g_2;
import c.h_2;
import c.q;

import app.cutter.ui.ErrorListener;
import app.cutter.ui.ResultListener;

/**
 * Stores a loaded page under the cache key and the original URL, then reports it. Failures go to
 * errorHandler.
 */
public final class PageLoadCallback implements h_2 {
  public PageLoadCallback(final g_2 request, final String cacheKey, final String originalUrl, final ResultListener callback, final ErrorListener errorHandler) {
    this.request = request;
    this.cacheKey = cacheKey;
    this.originalUrl = originalUrl;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  @Override
  public Object a(q task) {
    // The request is released on every outcome, before branching.
    PageCache.getRequestManager().cancel(request);
    String key = cacheKey;
    MediaPage page = (MediaPage) task.b();
    // Success also requires MiscUtils.verifyPackage(); otherwise the cancel or error branch runs.
    if (page != null && MiscUtils.verifyPackage()) {
        PageCache.inProgress.remove(cacheKey);
        PageCache.pages.put(cacheKey, page);
        // An existing entry for originalUrl is kept; only cacheKey is overwritten.
        if (!PageCache.pages.containsKey(originalUrl))
          PageCache.pages.put(originalUrl, page);
        page.host = originalUrl;
        callback.onResult(page);
    } else if (task.c()) {
      PageCache.inProgress.remove(cacheKey);
    }
    else {
      if (task.a() != null)
        d.c.a.a_2.a(task.a());
      errorHandler.onError(task.a());
    }
    return page;
  }

  public final g_2 request;
  public final String cacheKey;
  public final String originalUrl;
  public final ResultListener callback;
  public final ErrorListener errorHandler;
}
