/*
 * Negative-button handler. It reports onRateLater to DialogController's callback if one is set,
 * then calls DialogController.clear and DialogController.dismiss for the held activity.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;


public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public NegativeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogController.Callback callback = DialogController.callback;
        if (callback != null) {
            callback.onRateLater();
        }
        DialogController.clear(this.activity);
        DialogController.dismiss(this.activity);
    }
}
