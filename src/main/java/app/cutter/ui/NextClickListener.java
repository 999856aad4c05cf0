/*
 * Click handler that moves the results list to the item after the selected one with a smooth
 * scroll, doing nothing if the list is null.
 */
package app.cutter.ui;

import android.view.View;

public class NextClickListener implements View.OnClickListener {
    public final LinkFetchFragment owner;

    public NextClickListener(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (LinkFetchFragment.getResultsList(this.owner) != null) {
            // Wraps around: with 3 items and index 2 it scrolls to 0, with index 1 to 2.
            if (LinkFetchFragment.getSelectedIndex(this.owner) == LinkFetchFragment.getAdapter(this.owner).items.size() - 1) {
                LinkFetchFragment.getResultsList(this.owner).smoothScrollToPosition(0);
            } else {
                LinkFetchFragment.getResultsList(this.owner).smoothScrollToPosition(LinkFetchFragment.getSelectedIndex(this.owner) + 1);
            }
        }
    }
}
