/*
 * WebViewClient for a page loaded to find its media. Each loaded resource that PageCache doesn't
 * treat as direct media for the page is fetched through PageCache. MergeCallback gathers the
 * results into cachedResult, and RemoveViewCallback delivers them and takes the view away. URLs
 * that UrlFilter blocks get an empty response, and headers of the other requests are stored in
 * PageCache.
 */
package app.cutter.ui;

import android.annotation.TargetApi;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.media.AppUtils;
import app.media.MediaPage;
import app.media.PageCache;
import app.media.UrlFilter;

public final class ResourceWebViewClient extends WebViewClient {

    public final String url;
    public final ResultListener callback;
    public final ViewGroup container;
    public final WebView webView;

    public MediaPage cachedResult;

    public ResourceWebViewClient(String url, ResultListener callback, ViewGroup container, WebView webView) {
        this.url = url;
        this.callback = callback;
        this.container = container;
        this.webView = webView;
    }

    @Override
    public void onLoadResource(WebView view, String resource) {
        if (!PageCache.isDirectMediaUrl(url, resource)) {
            // Posted to the view's thread. Each resource gets its own pair of callbacks, and all
            // of them share this client's cachedResult.
            view.post(() -> {
                MergeCallback mergeCallback = new MergeCallback(this);
                RemoveViewCallback removeViewCallback = new RemoveViewCallback(this, callback, container, webView);
                PageCache.fetchPage(url, resource, true, mergeCallback, removeViewCallback, null);
            });
        }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This local url is the requested resource and hides the page url field.
        String url = request.getUrl().toString();
        if (UrlFilter.isBlocked(url)) {
            return AppUtils.emptyWebResponse();
        }
        // Returning null lets the WebView load the request itself.
        PageCache.putHeaders(url, request.getRequestHeaders());
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from navigating to blocked URLs or to those UrlFilter
        // says to override.
        return UrlFilter.isBlocked(url) || UrlFilter.shouldOverride(url);
    }

    /**
     * This older overload has no request headers, so it only applies blocking.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (UrlFilter.isBlocked(url)) {
            return AppUtils.emptyWebResponse();
        }
        return null;
    }
}
