/*
 * Runs when a page load event arrives. It hands the media page collected in the client's
 * cachedResult to the outer callback, clears the cache, and removes the web view from its
 * container. A null event or an empty cache does nothing.
 */
package app.cutter.ui;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.media.LoadEvent;

public class RemoveViewCallback implements ResultListener {

    public final ResourceWebViewClient client;
    public final ViewGroup container;
    public final WebView webView;
    public final ResultListener callback;

    public RemoveViewCallback(ResourceWebViewClient client, ResultListener callback, ViewGroup container, WebView webView) {
        this.client = client;
        this.callback = callback;
        this.container = container;
        this.webView = webView;
    }

    @Override
    public void onResult(Object obj) {
        LoadEvent loadEvent = (LoadEvent) obj;
        if (loadEvent != null && client.cachedResult != null) {
            callback.onResult(client.cachedResult);
            // Cleared after delivery, so a later event cannot pass the same page again.
            client.cachedResult = null;
            container.removeView(webView);
        }
    }
}
