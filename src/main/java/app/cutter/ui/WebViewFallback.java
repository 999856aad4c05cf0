/*
 * Falls back to loading the URL in a hidden WebView when an earlier attempt reports an error.
 * onError swaps any existing web view for a new one on the content root and loads the URL with a
 * ResourceWebViewClient holding the activity's result callback. Four seconds later it shows the
 * activity's webpage view, unless the web view is gone and the results fragment is visible.
 */
package app.cutter.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.video.downloader.WebLinkActivity;
import com.webvideo.cutter.R;

import app.media.UserAgents;

import java.util.regex.Pattern;

public class WebViewFallback implements ErrorListener {

  public final WebLinkActivity activity;
  public final String url;

  public WebViewFallback(WebLinkActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public void onError(Exception e) {
    ResultListener callback = WebLinkActivity.getCallback(activity);
    ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
    WebViewUtils.removeWebView(activity);
    WebView webView = new WebView(activity);
    // The new view takes the id web_view_id, which the delayed check below looks up.
    webView.setId(R.id.web_view_id);
    webView.setVisibility(View.INVISIBLE);
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    WebSettings wSettings = webView.getSettings();
    wSettings.setSupportMultipleWindows(true);
    wSettings.setJavaScriptCanOpenWindowsAutomatically(false);
    wSettings.setJavaScriptEnabled(true);
    wSettings.setMediaPlaybackRequiresUserGesture(false);
    wSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    wSettings.setAppCacheEnabled(false);
    wSettings.setDomStorageEnabled(true);
    wSettings.setDatabaseEnabled(true);
    wSettings.setUserAgentString(UserAgents.getDefault());

    ViewGroup overlay = (ViewGroup) activity.findViewById(android.R.id.content);
    overlay.addView(webView);
    // URLs matching this pattern get a fixed mobile user agent; all others keep the default.
    if (Pattern.compile("^(http(s?)://)?(m.)?ok.ru").matcher(url).find()) {
      webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
    } else {
      webView.getSettings().setUserAgentString(UserAgents.getDefault());
    }

    webView.loadUrl(this.url);
    webView.setWebViewClient(new ResourceWebViewClient(this.url, callback, parent, webView));

    // After 4 s the webpage view is made visible if a web view is still attached or no results
    // fragment is visible.
    new Handler().postDelayed(() -> {
      ViewGroup webViewOverlay = (ViewGroup) activity.findViewById(android.R.id.content);
      boolean hasHeavyWebviewAttached = webViewOverlay.findViewById(R.id.web_view_id) != null;
      LinkFetchFragment fragment = WebLinkActivity.getResultFragment(activity);
      if (hasHeavyWebviewAttached || fragment == null || !fragment.isVisible()) {
        WebLinkActivity.getWebpageView(activity).setVisibility(View.VISIBLE);
      }
    }, 4000L);
  }
}
