/*
 * Adapts a view click listener to a dialog button: the wrapped listener runs first, then the
 * dialog is dismissed.
 */
package app.media;

import android.content.DialogInterface;
import android.view.View;

public final class ForwardingClickListener implements DialogInterface.OnClickListener {
    public final View.OnClickListener listener;

    public ForwardingClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view argument is always null here, so wrapped listeners must not use it.
        this.listener.onClick(null);
        dialog.dismiss();
    }
}
