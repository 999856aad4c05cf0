/*
 * Reads the install referrer string and logs an organic_install event when one of its &-separated
 * parts is exactly utm_medium=organic. It also tracks the raw referrer. When the referrer is empty
 * or missing, nothing happens after Analytics.init.
 */
package com.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.cutter.ui.Analytics;

public class InstallReferrerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String referrer = intent.getStringExtra("referrer");
    Analytics.init();
    if ( !TextUtils.isEmpty(referrer)) {
      boolean g = false;
      String[] spl = referrer.split("&");
      if (spl != null && spl.length > 0) {
        for (String s : spl) {
          g = g || "utm_medium=organic".equals(s);
        }
      }
      if (g) {
        Analytics.instance.tracker.logEvent("organic_install", null);
      }
      Analytics.track("install_referrer", referrer);
    }
  }
}
