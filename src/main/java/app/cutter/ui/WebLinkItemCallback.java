/*
 * Takes a resolved LoadEvent and, when the results fragment is visible with a selection, sets the
 * controller's size if the event equals the selected item. Any other event is ignored.
 */
package app.cutter.ui;

import com.video.downloader.WebLinkActivity;

import app.media.LoadEvent;
import app.media.MediaPage;

public class WebLinkItemCallback implements ResultListener {

  public final WebLinkActivity activity;

  public WebLinkItemCallback(WebLinkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Object o) {
    LoadEvent event = (LoadEvent) o;
    if (event != null && WebLinkActivity.getResultFragment(activity) != null
        && WebLinkActivity.getResultFragment(activity).isVisible()) {
      LinkFetchFragment fragment = WebLinkActivity.getResultFragment(activity);
      int index = fragment.selectedIndex;

      // A negative index means nothing is selected.
      if (index >= 0) {
        MediaPage videoInfo = fragment.videoInfo;
        if (videoInfo != null && event.equals(videoInfo.items.get(index))) {
          fragment.controller.setSize(event.size);
        }
      }
    }
  }
}
