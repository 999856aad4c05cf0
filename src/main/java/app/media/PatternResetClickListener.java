/*
 * Handles the negative button of the pattern lock dialog by stepping the shared PatternState back.
 * At stage 0 it cancels the dialog. At stage 1 it discards the first pattern and returns to
 * drawing at stage 0. At stage 10 it leaves unlock mode for a fresh pattern setup at stage 0. It
 * restores the button text, colour and input state that the forward steps changed.
 */
package app.media;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.media.DialogHelper.PatternState;

import com.andrognito.patternlockview.PatternLockView;
import com.webvideo.cutter.R;

import java.util.ArrayList;

public final class PatternResetClickListener implements View.OnClickListener {
    public final PatternState state;
    public final Dialog dialog;
    public final TextView headerText;
    public final Button positiveButton;
    public final String defaultMsg;
    public final PatternLockView patternView;
    public final int defaultColor;
    public final Button negativeButton;

    public PatternResetClickListener(PatternState state, Dialog dialog, TextView headerText, Button positiveButton, String defaultMsg, PatternLockView patternView, int defaultColor, Button negativeButton) {
        this.state = state;
        this.dialog = dialog;
        this.headerText = headerText;
        this.positiveButton = positiveButton;
        this.defaultMsg = defaultMsg;
        this.patternView = patternView;
        this.defaultColor = defaultColor;
        this.negativeButton = negativeButton;
    }

    @Override
    public void onClick(View view) {
        switch (this.state.stateIndex) {
            case 0: {
                // Cancel, unlike dismiss, also fires the dialog's cancel listener, such as
                // SuggestionCancelListener when one is set.
                this.dialog.cancel();
                break;
            }

            case 1: {
                this.headerText.setText(R.string.draw_pattern);
                this.positiveButton.setText(this.defaultMsg);
                this.positiveButton.setEnabled(true);
                this.patternView.setCorrectStateColor(this.defaultColor);
                this.patternView.setInputEnabled(true);
                this.patternView.clearPattern();
                this.negativeButton.setVisibility(View.GONE);
                // Resetting the stage and dots makes the next drawing count as a new first
                // pattern. enabled is left as is and is recomputed at the next confirmation.
                this.state.stateIndex = 0;
                this.state.dots = new ArrayList<>();
                break;
            }

            case 10: {
                this.state.stateIndex = 0;
                // Clearing enabled keeps a later stage-10 path from treating the old match as
                // valid, and the dialog now behaves as a new pattern setup.
                this.state.enabled = false;

                this.positiveButton.setText(this.defaultMsg);
                this.negativeButton.setText(R.string.action_back);
                this.negativeButton.setVisibility(View.GONE);
                this.patternView.clearPattern();
                this.patternView.setCorrectStateColor(this.defaultColor);
                this.headerText.setText(R.string.draw_pattern);
                break;
            }
            default:
                break;
        }
    }
}
