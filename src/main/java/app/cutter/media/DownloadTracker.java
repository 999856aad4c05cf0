/*
 * Links system DownloadManager downloads to the app's rows and reports when each one ends. track()
 * stores the download id together with the row's _id, in memory and in the "dload_state"
 * preferences, which the constructor reads back after a restart. When DownloadManager broadcasts a
 * completion, onReceive removes the entry, asks DownloadManager for the status and local file,
 * hands the path (or null) to PlayerSetup, and sends a local "splity.intent.action" broadcast that
 * carries either the file name or a failure flag.
 */
package app.cutter.media;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cutter.ui.RecordSegment;
import app.media.PlayerSetup;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the downloads handed to the system DownloadManager: DownloadManager id -> "entry" _id,
 * kept in the "dload_state" prefs across restarts. A finished download sets its row.
 */
public class DownloadTracker extends BroadcastReceiver {
    /**
     * Created and registered as a receiver by get(); it is never cleared.
     */
    public static DownloadTracker instance;
    /**
     * Kept in memory only, so these are lost on restart, unlike uidByDownloadId.
     */
    public final Map<Long, RecordSegment> downloads = new HashMap<>();
    public final Map<Long, Integer> uidByDownloadId = new HashMap<>();
    public final SharedPreferences prefs;

    public DownloadTracker(Context context) {
        // Mode 0 is private; every key must be a numeric download id with an int value, or the
        // loop below throws.
        prefs = context.getSharedPreferences("dload_state", 0);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            uidByDownloadId.put(Long.valueOf(e.getKey()), (Integer) e.getValue());
        }
    }

    /**
     * Synchronized so that only one tracker is created and registered. The application context is
     * used, so no Activity is kept alive by the receiver.
     */
    public static synchronized DownloadTracker get(Context context) {
        if (instance == null) {
            instance = new DownloadTracker(context.getApplicationContext());
            context.getApplicationContext().registerReceiver(instance,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return instance;
    }

    public synchronized void track(long downloadId, int uid, RecordSegment segment) {
        downloads.put(downloadId, segment);
        uidByDownloadId.put(downloadId, uid);
        // Persisted asynchronously, so an id tracked just before a restart can be missing on
        // reload.
        prefs.edit().putInt(String.valueOf(downloadId), uid).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is absent; -1 is never tracked, so the receiver then returns below.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Integer uid;
        synchronized (this) {
            // Downloads no longer tracked (cancelled from the list) are left alone.
            uid = uidByDownloadId.remove(downloadId);
            downloads.remove(downloadId);
        }
        if (uid == null) {
            return;
        }
        prefs.edit().remove(String.valueOf(downloadId)).apply();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String path = null;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            // A path is taken only from a row whose status is successful; a failed download or a
            // missing row leaves path null.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                path = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            }
        }
        // Called for failures too, with null as the path.
        PlayerSetup.dataSourceFactory.setFilePath(uid, path);
        Intent result = new Intent("splity.intent.action");
        result.putExtra("_id", (int) uid);
        if (path != null) {
            result.putExtra("_file_name", path);
        } else {
            result.putExtra("_failed", true);
        }
        // A local broadcast reaches only receivers inside this app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
