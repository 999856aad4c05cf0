/*
 * Wraps an optional dismiss listener. On every dismiss it first empties
 * DialogController.pendingDialogs and then forwards the event to the wrapped listener.
 */
package app.media;

import android.content.DialogInterface;

public final class ChainedDismissListener implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public ChainedDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The pending dialogs are cleared before the wrapped listener runs, so that listener
        // already sees an empty list.
        DialogController.pendingDialogs.clear();
        DialogInterface.OnDismissListener onDismissListener = this.listener;
        // A null wrapped listener is allowed; in that case only the clearing happens.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
