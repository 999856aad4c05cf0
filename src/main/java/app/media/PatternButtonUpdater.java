/*
 * Reacts to each finished pattern drawing in the lock dialog and updates the buttons and pattern
 * view according to the shared PatternState stage. At stage 0 it hides the neutral button and
 * restyles the positive one. At stage 1 it compares the drawing with state.dots and, on a match,
 * freezes the view and enables the positive button. At stage 10 it compares the drawing with the
 * stored pattern in selectedIds and offers remove and change actions. The enabled flag it sets is
 * what the dialog's click listeners read on the next tap.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.cutter.ui.AppSettings;
import app.cutter.ui.DefaultCallback;
import app.media.DialogHelper.PatternState;

import com.andrognito.patternlockview.PatternLockView;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import java.util.List;

public final class PatternButtonUpdater extends DefaultCallback {
    public final Button neutralButton;
    public final String neutralMessage;
    public final Button positiveButton;
    public final PatternState state;
    public final Context context;
    public final PatternLockView patternView;

    public PatternButtonUpdater(PatternState state, Button neutralButton, Button positiveButton, String chanegButtonMessage, Context context, PatternLockView patternView) {
        this.state = state;
        this.neutralButton = neutralButton;
        this.positiveButton = positiveButton;
        this.neutralMessage = chanegButtonMessage;
        this.context = context;
        this.patternView = patternView;
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        switch (this.state.stateIndex) {
            case 0:
                this.neutralButton.setVisibility(View.GONE);
                this.positiveButton.setText(this.neutralMessage);
                this.positiveButton.setBackgroundResource(R.drawable.abc_btn_colored_material);
                this.positiveButton.setTextColor(ContextCompat.getColor(this.context, R.color.my_black));
                break;

            case 1: {
                this.state.enabled = AppSettings.isSamePattern(pattern, this.state.dots);
                // Mode 0 is the pattern view's correct display and mode 2 its wrong display, so a
                // mismatch is shown as an error while enabled stays false.
                this.patternView.setViewMode(this.state.enabled ? 0 : 2);

                // On a match, further drawing is blocked so the confirmed pattern stays on screen,
                // and the positive button is enabled for the next step.
                if (this.state.enabled) {
                    this.positiveButton.setEnabled(true);
                    this.neutralButton.setText(this.context.getString(R.string.action_cancel));
                    this.patternView.setInputEnabled(false);
                    this.patternView.setCorrectStateColor(ContextCompat.getColor(this.context, R.color.secondary_color));
                }
                break;
            }
            case 10: {
                if (AppSettings.matchesPattern(SelfApplication.instance.selectedIds, pattern)) {
                    this.state.enabled = true;
                    this.patternView.setViewMode(0);
                    this.patternView.setCorrectStateColor(ContextCompat.getColor(this.context, R.color.secondary_color));
                    // Both buttons are shown so the user can remove the lock or change it. The
                    // enabled flag set above tells the click listener that the pattern matched.
                    this.positiveButton.setVisibility(View.VISIBLE);
                    this.positiveButton.setText(R.string.action_remove);
                    this.neutralButton.setVisibility(View.VISIBLE);
                    this.neutralButton.setText(R.string.action_change);
                } else {
                    // On a wrong pattern only the neutral button is hidden. The positive button
                    // keeps its visibility and enabled keeps its earlier value.
                    this.patternView.setViewMode(2);
                    this.neutralButton.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }
}
