/*
 * A broadcast receiver with an empty onReceive, so every intent it gets is ignored.
 */
package com.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadNotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
