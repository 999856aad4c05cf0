/*
 * Handles a tap on a download list row and picks one of three actions from the row's model. A
 * completed item opens in the watch screen. A pending item is cancelled. Any other item is set to
 * pending and opened again. Cancelling first removes the matching entry from the download tracker,
 * along with its saved state. Only if none was removed does it ask the cache helper to cancel by
 * uid, and it marks the row failed when that cancel succeeds.
 */
package app.cutter.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.SelfApplication;

import app.media.DataSourceProvider;
import app.cutter.media.DownloadTracker;
import app.media.PlayerSetup;

import java.util.Iterator;

public class ItemClickListener
  implements View.OnClickListener
{
  public final DownloadListFragment.ListAdapter adapter;
  public final DownloadListFragment.ViewHolder holder;

  public ItemClickListener(DownloadListFragment.ListAdapter adapter, DownloadListFragment.ViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    int index;
    // reverseIndex maps the row's adapter position to an index into models. The key at that index
    // is the item's uid, used by both other branches.
    DataSourceProvider.DBModel model = adapter.models.valueAt((index = adapter.reverseIndex(holder.getAdapterPosition())));
    if (model.isCompleted())
    {
      DownloadListFragment.callOpenWatchActivity(adapter.fragment, model.path);
    }
    else
    {
      if ("PENDING".equals(model.status))
      {
        int uid = adapter.models.keyAt(adapter.reverseIndex(holder.getAdapterPosition()));
        int position = holder.getAdapterPosition();
        Integer uidr = uid;

        DownloadTracker tracker = DownloadTracker.instance;
        boolean value = false;

        // Drop the first tracked download that belongs to this item, with its saved state
        if (tracker != null)
        {
          Iterator<Long> it = tracker.uidByDownloadId.keySet().iterator();

          while (it.hasNext())
          {
            Long downloadId = it.next();

            // The iterator walks uidByDownloadId's key set while entries are removed from that
            // map. The break right after the removal means the iterator is never advanced after
            // the change.
            if (uidr.equals(DownloadTracker.instance.uidByDownloadId.get(downloadId)))
            {
              DownloadTracker.instance.downloads.remove(downloadId);
              DownloadTracker.instance.uidByDownloadId.remove(downloadId);
              SelfApplication.instance.getSharedPreferences("dload_state", 0).edit()
                .remove(String.valueOf(downloadId.longValue())).apply();
              value = true;
              break;
            }
          }
        }

        if (!value)
        {
          value = PlayerSetup.cacheHelper.cancel(uid);
          // The row is refreshed with payload 0 whether or not the cache cancel worked.
          adapter.notifyItemChanged(position, 0);

          if (value)
          {
            adapter.markFailed(uid);
          }
        }
        else
        {
          adapter.notifyItemChanged(position, 0);
        }

      }
      else
      {
        // Marking the model PENDING before opening it means a second tap on the same row takes the
        // cancel branch.
        model.status = "PENDING";
        DownloadListFragment.callOpenItem(adapter.fragment, model, adapter.models.keyAt(index));
        adapter.notifyItemChanged(holder.getAdapterPosition());
      }

    }
  }
}
