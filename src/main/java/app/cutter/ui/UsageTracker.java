/*
 * Counts uses within a window kept in shared preferences: when more than usageWindowMillis (one
 * day by default) has passed since the saved date, the date is reset to now and the count to 0;
 * otherwise the count goes up by one. The call that resets the window does not count itself.
 */
package app.cutter.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.downloader.SelfApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UsageTracker {
    public static long usageWindowMillis = TimeUnit.DAYS.toMillis(1);

    public static void recordRecentUsage() {
        SharedPreferences prefs = SelfApplication.instance.getSharedPreferences("FirestorePref", Context.MODE_PRIVATE);
        // A missing date reads as 0, so the first call always takes the reset branch.
        long savedDate = prefs.getLong("recent_usage_date", 0);

        Date lastUsageDate = new Date(savedDate);
        if (System.currentTimeMillis() - lastUsageDate.getTime() > usageWindowMillis) {
            prefs.edit()
                    .putLong("recent_usage_date", System.currentTimeMillis())
                    .putInt("recent_usage_count", 0)
                    .apply();
        } else {
            int usageCount = prefs.getInt("recent_usage_count", 0);
            prefs.edit().putInt("recent_usage_count", usageCount + 1).apply();
        }
    }
}
