/*
 * Queues a video segment for download and runs the download in the background. saveAndStart either
 * resets an existing row of the entry table to PENDING or inserts a new PENDING row, then enqueues
 * work carrying the row id and the segment. onHandleWork checks that the row is still PENDING and
 * posts an ongoing progress notification. It then hands the download to PlayerSetup.cacheHelper,
 * along with a notifier that holds that notification. The row's state column links the two steps.
 */
package com.video.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.webvideo.cutter.R;

import app.media.PlayerSetup;
import app.media.RequestManager;
import app.cutter.ui.DownloadNotifier;
import app.cutter.ui.RecordSegment;

public class DownloadService
	extends JobIntentService {
	public static void saveAndStart(Context context, int row_id, RecordSegment RecordSegment) {
		// Database work runs on RequestManager.executor; the success listener is added without an
		// executor, so it runs on the main thread.
		Tasks
			.call(RequestManager.executor, () -> {
				// A non-negative row_id means the row already exists, so it is only set back to
				// PENDING and reused.
				if (row_id >= 0) {
					PlayerSetup.dataSourceFactory.updateState(row_id, "PENDING");
					return row_id;
				} else {
					String fileUrl = RecordSegment.url;
					String frameUrl = RecordSegment.key;
					String title = RecordSegment.title;
					long duration = RecordSegment.duration;
					String params;
					if (RecordSegment.startTime != null && RecordSegment.endTime != null) {
						// Start and end are joined by two dashes, e.g. 10 and 25 give "10--25";
						// the value is empty when either bound is null.
						params = String.format("%s--%s", RecordSegment.startTime, RecordSegment.endTime);
					} else {
						params = "";
					}
					
					String videoData = RecordSegment.videoData;
					SQLiteDatabase db = PlayerSetup.dataSourceFactory.getWritableDatabase();
					ContentValues contentValues = new ContentValues();
					contentValues.put("title", title);
					contentValues.put("url", fileUrl);
					contentValues.put("hostUrl", frameUrl);
					contentValues.put("filePath", (String) null);
					contentValues.put("params", params);
					contentValues.put("state", "PENDING");
					contentValues.put("duration", duration);
					contentValues.put("videoData", videoData);
					// insert returns -1 on failure, and the success listener's id check filters
					// that out.
					int newRowId = (int) db.insert("entry", null, contentValues);
					// A local broadcast lets in-app listeners learn the new row id.
					Intent intent = new Intent("item.inserted.action");
					intent.putExtra("row_id", newRowId);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					return newRowId;
				}
			}).
			addOnSuccessListener(insertedId -> {
				if (insertedId >= 0) {
					Intent intent = new Intent(context, DownloadService.class);
					intent.putExtra("_id", insertedId);
					intent.putExtra("_video", RecordSegment);
					// Every call uses job id 101 on the same JobIntentService, which handles
					// queued work one item at a time.
					JobIntentService.enqueueWork(context, DownloadService.class, 101, intent);
				}
			});
	}
	
	@Override
	public void onHandleWork(Intent intent) {
		// Runs on the JobIntentService's background thread.
		final RecordSegment RecordSegment = intent.getParcelableExtra("_video");
		final int row_id = intent.getIntExtra("_id", -1);
		if (RecordSegment == null) {
			return;
		}
		String state = "";
		Cursor cursor = PlayerSetup.dataSourceFactory.getReadableDatabase()
			.query("entry", new String[]{"state"}, "_id=" + row_id, null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
		}
		cursor.close();
		if ( !"PENDING".equals(state)) {
			return;
		}
		if (TextUtils.isEmpty(RecordSegment.url)) {
			return;
		}
		String fileUrl = RecordSegment.url;
		String frameUrl = RecordSegment.key;
		String title = RecordSegment.title;
		long duration = RecordSegment.duration;
		String params;
		if (RecordSegment.startTime != null && RecordSegment.endTime != null) {
			params = String.format("%s--%s", RecordSegment.startTime, RecordSegment.endTime);
		}
		String videoData = RecordSegment.videoData;
		Intent ii = new Intent(this, WebLinkActivity.class);
		ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ii.setAction("not_click");
		PendingIntent pendingDownloadIntent = PendingIntent.getActivity(this, 0, ii, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download");
		builder.setSmallIcon(R.drawable.exo_icon_play);
		builder.setColor(ContextCompat.getColor(this, R.color.prim_color));
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setOngoing(true);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingDownloadIntent);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setContentTitle(title);
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
		// Notification channels are required from API 26 on; creating a channel again with the
		// same id does no harm.
		if (Build.VERSION.SDK_INT >= 26) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel("download", name, importance);
			channel.setDescription(description);
			channel.enableVibration(false);
			channel.enableLights(false);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
		builder.setProgress(100, 0, false);
		// Posts the notification at 0 of 100 under the fixed id 111, so every download shares that
		// notification slot.
		notificationManagerCompat.notify(111, builder.build());
		
		// This intent goes to the notifier and carries the row id under "_id".
		Intent intent2 = new Intent("splity.intent.action");
		intent2.putExtra("_id", row_id);
		PlayerSetup.cacheHelper
			.download(3, row_id, RecordSegment,
				new DownloadNotifier(this,
					builder,
					notificationManagerCompat,
					intent2,
					row_id,
					RecordSegment));
	}
}
