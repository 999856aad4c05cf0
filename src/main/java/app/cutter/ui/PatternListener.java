/*
 * Checks a drawn pattern against the stored one. A match marks the session active and hides the
 * lock overlay. A mismatch switches the pattern view to mode 2, and clearing the drawing sets it
 * back to mode 0.
 */
package app.cutter.ui;

import com.andrognito.patternlockview.PatternLockView;
import com.video.downloader.SelfApplication;

import java.util.List;

public class PatternListener extends DefaultCallback {
    public final DownloadListFragment fragment;

    public PatternListener(DownloadListFragment downloadListFragment) {
        this.fragment = downloadListFragment;
    }

    @Override // app.cutter.ui.DefaultCallback
    public void onComplete(List<PatternLockView.Dot> pattern) {
        // On success this path sets sessionActive directly and does not call
        // SelfApplication.onUnlocked, unlike the digit password path.
        if (AppSettings.matchesPattern(SelfApplication.instance.selectedIds, pattern)) {
            SelfApplication.instance.sessionActive = true;
            DownloadListFragment.hideOverlayFor(this.fragment);
            return;
        }
        DownloadListFragment.getPatternLockView(this.fragment).setViewMode(2);
    }

    @Override // app.cutter.ui.DefaultCallback
    public void onCleared() {
        DownloadListFragment.getPatternLockView(this.fragment).setViewMode(0);
    }
}
