/*
 * A dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package app.media;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
