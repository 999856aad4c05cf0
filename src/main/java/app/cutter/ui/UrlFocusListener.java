/*
 * Shows or hides the copied-link prompt as the URL field's focus changes. Gaining focus asks the
 * activity to show the copied link. Losing focus sets the copied-link container's visibility to 8.
 */
package app.cutter.ui;

import android.view.View;

import com.video.downloader.WebLinkActivity;

public class UrlFocusListener
  implements View.OnFocusChangeListener
{
  public final WebLinkActivity activity;

  public UrlFocusListener(WebLinkActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View extView, boolean focused)
  {
    if (focused)
    {
      WebLinkActivity.performShowCopiedLink(activity);
    }
    else
      WebLinkActivity.getCopiedLink(activity).container.setVisibility(8);
  }
}
