/*
 * Treats a cancel of the dialog it is attached to like the negative button. It reports onRateLater
 * to DialogController's callback if one is set, then calls DialogController.clear and
 * DialogController.dismiss for the held activity, in that order.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;


public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public CancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogController.Callback callback = DialogController.callback;
        if (callback != null) {
            callback.onRateLater();
        }
        DialogController.clear(this.activity);
        DialogController.dismiss(this.activity);
    }
}
