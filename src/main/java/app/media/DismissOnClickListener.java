/*
 * Click handler that dismisses a dialog, records through AppSettings.markTrimLimitDialogShown that
 * it was shown, and then notifies a listener, in that order.
 */
package app.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.cutter.ui.AppSettings;

public final class DismissOnClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final DialogInterface.OnDismissListener dismissListener;

    public DismissOnClickListener(Dialog dialog, DialogInterface.OnDismissListener dismissListener) {
        this.dialog = dialog;
        this.dismissListener = dismissListener;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        DialogInterface.OnDismissListener onDismissListener = this.dismissListener;
        dialog.dismiss();
        AppSettings.markTrimLimitDialogShown();
        // The listener is called without a null check, so it must be non-null; otherwise the click
        // throws after the dialog has already been dismissed and the flag recorded.
        onDismissListener.onDismiss(dialog);
    }
}
