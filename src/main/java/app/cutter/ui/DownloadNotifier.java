/*
 * Reports one download's progress and outcome to the notification shade and, through local
 * broadcasts, to the app. updateProgress moves the notification's bar and rebroadcasts the shared
 * intent with a percentage. onFinished stores the saved path or clears it in the data source, then
 * completes or cancels the notification, and in both cases sends a new intent carrying the
 * download id.
 */
package app.cutter.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.video.downloader.DownloadService;
import com.webvideo.cutter.R;

import app.media.PlayerSetup;

import java.io.File;


public class DownloadNotifier implements Downloader.DownloadingListener {

  public final DownloadService service;
  public final NotificationCompat.Builder notificationBuilder;
  public final NotificationManagerCompat notificationManager;
  public final RecordSegment request;
  public final Intent broadcastIntent;
  public final int downloadId;

  public DownloadNotifier(DownloadService service, NotificationCompat.Builder builder,
                   NotificationManagerCompat notificationManager, Intent broadcastIntent,
                   int downloadId, RecordSegment request) {
    this.service = service;
    this.notificationBuilder = builder;
    this.notificationManager = notificationManager;
    this.broadcastIntent = broadcastIntent;
    this.downloadId = downloadId;
    this.request = request;
  }


  /**
   * Notification id 111 is fixed, so each call replaces the same notification. The caller's
   * broadcastIntent is reused, so its other extras travel with every progress message while
   * _progress holds the latest value.
   */
  public void updateProgress(int progress) {
    notificationBuilder.setProgress(100, progress, false);
    notificationManager.notify(111, notificationBuilder.build());
    broadcastIntent.putExtra("_progress", progress);
    LocalBroadcastManager.getInstance(service.getApplicationContext())
        .sendBroadcast(broadcastIntent);
  }

  @Override
  public void onFinished(boolean success, String path) {
    String message = "Downloaded " + path + "failed - " + !success;
    // A new intent copying only the action is sent, so the progress extras of broadcastIntent do
    // not travel with the final result.
    Intent intent = new Intent(broadcastIntent.getAction());
    intent.putExtra("_id", downloadId);
    if (success) {
      Analytics.instance.tracker.logEvent("download_success", null);
      PlayerSetup.dataSourceFactory.setFilePath(downloadId, path);
      intent.putExtra("_file_name", path);

      notificationBuilder.setContentText(service.getString(R.string.download_complete));
      // A max and progress of zero remove the bar, and clearing ongoing lets the user dismiss the
      // finished notification.
      notificationBuilder.setProgress(0, 0, false);
      notificationBuilder.setOngoing(false);
      notificationManager.notify(111, notificationBuilder.build());
      if (AppSettings.isGallerySync()) {
        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
      }

    } else {
      // A set startTime marks a cut request, which is logged together with its range.
      if (request.startTime != null) {
        Analytics.logValue("cut_fail", request.key);
        Analytics.logValue("cut_fail_detail",
            request.startTime + " " + request.endTime + request.key.replaceFirst("http://", ""));

      } else {
        Analytics.logValue("download_fail", request.key);
      }
      // A partial file left at the path is deleted, and the stored path is cleared.
      if (!TextUtils.isEmpty(path)) {
        File tempFile = new File(path);
        if (tempFile.exists()) {
          tempFile.delete();
        }
      }

      PlayerSetup.dataSourceFactory.setFilePath(downloadId, null);
      intent.putExtra("_failed", true);
      notificationManager.cancel(111);
    }

    LocalBroadcastManager.getInstance(service.getApplicationContext())
        .sendBroadcast(intent);
  }

}
