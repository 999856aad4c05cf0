// Stand-in for com.crashlytics.android.Crashlytics (library not served): logs to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    /**
     * Only writes a warning to Logcat here, whereas Crashlytics records the throwable as a
     * non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    /** Takes the kit's parts; the stand-in has nothing to configure with them. */
    public static class Builder {
        public Builder answers(Answers answers) {
            return this;
        }

        public Builder beta(Beta beta) {
            return this;
        }

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
