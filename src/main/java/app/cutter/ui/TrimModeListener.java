/*
 * Links the trim controller to the fragment: a selected range starts playback of the given uri
 * between the start and end seconds, hideAction hides the fragment's get-me button, showTrimDialog
 * opens the trim helper, and onPlayerReady does nothing.
 */
package app.cutter.ui;

import android.view.View;

import app.media.DialogHelper;

public class TrimModeListener implements TrimController.ModeListener {
    public final LinkFetchFragment owner;

    public TrimModeListener(LinkFetchFragment fragment) {
        this.owner = fragment;
    }

    public void onRangeSelected(String mediaUri, long startSeconds, long endSeconds) {
        this.owner.startPlayback(mediaUri, startSeconds, endSeconds);
    }

    public void hideAction() {
        LinkFetchFragment.getGetMeButton(this.owner).setVisibility(View.INVISIBLE);
    }

    public void showTrimDialog() {
        DialogHelper.showTrimHelper(this.owner.getActivity(), dialog -> {
            // The callback runs later, so the controller is looked up and null-checked then.
            if (LinkFetchFragment.getController(TrimModeListener.this.owner) != null) {
                LinkFetchFragment.getController(TrimModeListener.this.owner).canTrim = false;
            }
        });
    }

    public void onPlayerReady() {
    }
}
