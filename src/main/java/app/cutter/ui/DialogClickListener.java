/*
 * Dialog click handler that starts the fragment's download for whichever button was pressed, since
 * `which` is not checked.
 */
package app.cutter.ui;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final LinkFetchFragment owner;

    public DialogClickListener(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinkFetchFragment.triggerDownload(this.owner);
    }
}
