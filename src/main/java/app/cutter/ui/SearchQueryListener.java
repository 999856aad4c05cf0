package app.cutter.ui;

import android.view.View;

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
  public boolean onQueryTextChange(String query)
  {
    return false;
  }

  /**
   * Submitting (the submit button, the keyboard's search key, or a copied-link tap) closes the
   * keyboard, shows the progress and the cancel button, and searches the query.
   */
  @Override
  public boolean onQueryTextSubmit(String query)
  {
    WebLinkActivity.getSearchView(activity).clearFocus();
    WebLinkActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
    View cancel = WebLinkActivity.getCancelButton(activity);
    cancel.setVisibility(View.VISIBLE);
    cancel.animate().scaleX(1f).scaleY(1f).setStartDelay(0);
    WebLinkActivity.performSearch(activity, query);
    return true;
  }
}
