/*
 * Adds a newly created download row to the list when a broadcast carries its id. The row is loaded
 * from the data source and shown at the top, unless the adapter already holds it.
 */
package app.cutter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.DataSourceProvider;
import app.media.PlayerSetup;

public class RowReceiver extends BroadcastReceiver {
    public final DownloadListFragment owner;

    public RowReceiver(DownloadListFragment fragment) {
        this.owner = fragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, and only positive ids are handled, so id 0 is ignored as
        // well.
        int rowId = intent.getIntExtra("row_id", -1);
        if (rowId > 0) {
            DataSourceProvider.DBModel dBModel = PlayerSetup.dataSourceFactory.findById(rowId);
            DownloadListFragment.ListAdapter adapter = DownloadListFragment.getAdapter(this.owner);
            // The indexOfKey check drops repeated broadcasts for the same id, and ids with no
            // database row are skipped. Scrolling to position 0 keeps the inserted row in view.
            if (dBModel != null && adapter.models.indexOfKey(rowId) < 0) {
                adapter.models.append(rowId, dBModel);
                adapter.notifyItemInserted(0);
                DownloadListFragment.getRecyclerView(adapter.fragment).scrollToPosition(0);
            }
        }
    }
}
