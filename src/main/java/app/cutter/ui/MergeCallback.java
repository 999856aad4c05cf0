/*
 * Gathers the media pages found for one web view into the client's cachedResult. A page from a
 * different host replaces the cache, and a page from the same host adds its items to it.
 */
package app.cutter.ui;

import android.text.TextUtils;

import app.media.MediaPage;

public class MergeCallback implements ResultListener {

    public final ResourceWebViewClient webViewClient;

    public MergeCallback(ResourceWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void onResult(Object result) {
        MediaPage mediaPage = (MediaPage) result;
        // A cache with an empty host never merges, so the next page replaces it.
        if (webViewClient.cachedResult == null || TextUtils.isEmpty(webViewClient.cachedResult.host)
                || !webViewClient.cachedResult.host.equals(mediaPage.host)) {
            webViewClient.cachedResult = mediaPage;
        } else {
            webViewClient.cachedResult.items.addAll(mediaPage.items);
        }
    }
}
