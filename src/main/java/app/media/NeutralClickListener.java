/*
 * Neutral-button handler. It reports onRateCancel to DialogController's callback if one is set,
 * then calls DialogController.close with true for the held activity.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;


public final class NeutralClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public NeutralClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogController.Callback callback = DialogController.callback;
        if (callback != null) {
            callback.onRateCancel();
        }
        DialogController.close(this.activity, true);
    }
}
