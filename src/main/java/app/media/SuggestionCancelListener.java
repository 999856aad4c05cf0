/*
 * Logs a password_suggestion_no event whenever the dialog is cancelled, whether by back, an
 * outside tap or cancel().
 */
package app.media;

import android.content.DialogInterface;

import app.cutter.ui.Analytics;

public final class SuggestionCancelListener implements DialogInterface.OnCancelListener {
    public SuggestionCancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Analytics.instance.tracker.logEvent("password_suggestion_no", null);
    }
}
