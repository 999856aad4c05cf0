// Stand-in for com.crashlytics.android.Crashlytics (library not served): logs to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
