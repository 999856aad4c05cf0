package app.media;

import android.app.Activity;
import android.content.DialogInterface;


public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public PositiveClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tells the shared callback, if one is set, before opening the Play Store page and then
     * closing through DialogController.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogController.Callback callback = DialogController.callback;
        if (callback != null) {
            callback.onRate();
        }
        AppUtils.openInPlayStore(this.activity);
        DialogController.close(this.activity, true);
    }
}
