/*
 * Turns download broadcasts into updates of the download list. Each intent is matched to a row by
 * its "_id" extra and applied as a new thumbnail, a progress value, a failure or a finished file.
 * The receiver fetches the list adapter through DownloadListFragment.getAdapter on each use. It
 * ignores every broadcast while that adapter is missing or holds no models.
 */
package app.cutter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.media.DataSourceProvider;

public class DownloadProgressReceiver extends BroadcastReceiver {

    public final DownloadListFragment adapter;

    public DownloadProgressReceiver(DownloadListFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no adapter or no rows there is nothing to update.
        if (DownloadListFragment.getAdapter(adapter) == null || DownloadListFragment.getAdapter(adapter).models.size() == 0)
            return;
        int dlProgress = intent.getIntExtra("_progress", -1);
        int dlId = intent.getIntExtra("_id", -1);
        String thumbnail = intent.getStringExtra("_thumb");
        String.format("%d: %d", dlId, dlProgress);
        String fileName = intent.getStringExtra("_file_name");
        boolean failed = intent.getBooleanExtra("_failed", false);

        // Only the first matching case runs, in the order thumbnail, positive progress, failure,
        // file name. A progress of 0, or the default -1, falls through to the later checks.
        if (!TextUtils.isEmpty(thumbnail)) {
            DownloadListFragment.ListAdapter adapter1 = DownloadListFragment.getAdapter(adapter);
            // The id's index in models is mapped through reverseIndex to the shown row. The
            // thumbnail is passed as a payload, so the row can rebind in part.
            adapter1.notifyItemChanged(adapter1.reverseIndex(adapter1.models.indexOfKey(dlId)), thumbnail);
        } else if (dlProgress > 0) {
            DownloadListFragment.ListAdapter adapter2 = DownloadListFragment.getAdapter(adapter);
            adapter2.notifyItemChanged(adapter2.reverseIndex(adapter2.models.indexOfKey(dlId)), dlProgress);
        } else if (failed) {
            DownloadListFragment.getAdapter(adapter).markFailed(dlId);
        } else if (!TextUtils.isEmpty(fileName)) {
            DownloadListFragment.ListAdapter adapter3 = DownloadListFragment.getAdapter(adapter);
            DataSourceProvider.DBModel dbModel = adapter3.models.get(dlId);
            // An id with no model is ignored.
            if (dbModel != null) {
                dbModel.status = "FINISHED";
                dbModel.path = fileName;
                // No payload is given, so the whole row rebinds with the new status and path.
                adapter3.notifyItemChanged(adapter3.reverseIndex(adapter3.models.indexOfKey(dlId)));
            }
        }
    }
}
