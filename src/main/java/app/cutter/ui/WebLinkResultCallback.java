/*
 * Shows a resolved MediaPage unless the results fragment is already visible, in which case the
 * page is dropped. Pages for which isYoutube() is true first go through a related-videos dialog,
 * and the chosen links are shown as a new page under the same host.
 */
package app.cutter.ui;

import com.video.downloader.WebLinkActivity;

import app.media.DialogHelper;
import app.media.MediaPage;

import java.util.ArrayList;

public class WebLinkResultCallback implements ResultListener {

  public final WebLinkActivity activity;

  public WebLinkResultCallback(WebLinkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Object o) {
    MediaPage videoInfo = (MediaPage) o;
    if (WebLinkActivity.getResultFragment(activity) != null
        && WebLinkActivity.getResultFragment(activity).isVisible()) {
      return;
    }

    WebLinkActivity.performHideOverlay(activity);
    String host = videoInfo.host;

    if (videoInfo.isYoutube()) {
      DialogHelper.showRelatedVideosDialog(activity,
          host, "", links -> WebLinkActivity.showVideoResult(activity, new MediaPage(new ArrayList<>(links), host)));
    } else {
      WebLinkActivity.showVideoResult(activity, videoInfo);
    }
  }
}
