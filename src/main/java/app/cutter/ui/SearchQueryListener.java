package app.cutter.ui;

import androidx.appcompat.widget.SearchView;

import com.video.downloader.WebLinkActivity;

public class SearchQueryListener
  implements SearchView.OnQueryTextListener
{
  public final WebLinkActivity activity;

  public SearchQueryListener(WebLinkActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Returning false leaves the query to the default handling.
   */
  public boolean a(String query)
  {
    return false;
  }
}
