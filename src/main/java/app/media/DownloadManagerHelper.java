/*
 * Starts a whole-file download. On the single database executor it either resets the given row to
 * PENDING or inserts a new one and announces it with a local broadcast, then hands a request to
 * the system DownloadManager and registers the system download id with DownloadTracker under the
 * row id. enqueue returns before this work runs, and the Task's result, the row id, is not read.
 */
package app.media;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.video.downloader.SelfApplication;

import app.cutter.media.DownloadTracker;
import app.cutter.ui.AppSettings;
import app.cutter.ui.RecordSegment;

/**
 * Whole downloads through the system DownloadManager into external storage /Getto (see
 * AppSettings.isDownloadManagerEnabled). The "entry" row is kept as DownloadService keeps it.
 */
public class DownloadManagerHelper {

    /** rowId >= 0 restarts that row; a negative one inserts a new PENDING row. */
    public static void enqueue(RecordSegment segment, int rowId) {
        Context context = SelfApplication.instance;
        Tasks.call(RequestManager.executor, () -> {
            // A mutable copy, since the lambda captures rowId but must replace it with the id of
            // an inserted row.
            int id = rowId;
            if (id >= 0) {
                PlayerSetup.dataSourceFactory.updateState(id, "PENDING");
            } else {
                ContentValues values = new ContentValues();
                values.put("title", segment.title);
                values.put("url", segment.url);
                values.put("hostUrl", segment.key);
                // Empty params: a whole download carries no cut range.
                values.put("params", "");
                values.put("state", "PENDING");
                values.put("duration", segment.duration);
                values.put("videoData", segment.videoData);
                // SQLiteDatabase.insert returns the new _id, or -1 on error; the value is cast to
                // int.
                id = (int) PlayerSetup.dataSourceFactory.getWritableDatabase().insert("entry", null, values);
                // Sent only for new rows, carrying the id under row_id.
                Intent inserted = new Intent("item.inserted.action");
                inserted.putExtra("row_id", id);
                LocalBroadcastManager.getInstance(context).sendBroadcast(inserted);
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(segment.url))
                    .setTitle(segment.title)
                    .addRequestHeader("User-Agent", AppUtils.getUserAgent())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir("Getto", segment.title);
            if (AppSettings.isGallerySync()) {
                request.allowScanningByMediaScanner();
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadTracker receives the system download id together with the row id and the
            // segment.
            DownloadTracker.get(context).track(manager.enqueue(request), id, segment);
            return id;
        });
    }
}
