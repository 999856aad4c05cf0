/*
 * Long-pressing a download row shows the hashtag dialog on the fragment's activity. Returning true
 * consumes the long press, so no ordinary click follows it.
 */
package app.cutter.ui;

import android.view.View;

import app.media.DialogHelper;

public class ItemLongClickListener
  implements View.OnLongClickListener
{
  public final DownloadListFragment.ListAdapter adapter;

  public ItemLongClickListener(DownloadListFragment.ListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public boolean onLongClick(View view)
  {
    DialogHelper.showHashtagDialog(adapter.fragment.getActivity());
    return true;
  }
}
