/*
 * Switches the pattern dialog from pattern drawing to backup-password entry, but only once the
 * pattern has been confirmed (state.enabled). It marks the setup step as completed and makes the
 * dialog non-cancelable, so back and outside taps no longer close it. It then reveals the password
 * field with the keyboard and hides the pattern view and the positive button. If the pattern is
 * not confirmed, nothing changes.
 */
package app.media;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.media.DialogHelper.PatternState;

import com.andrognito.patternlockview.PatternLockView;
import com.webvideo.cutter.R;

public final class PasswordPromptRunnable implements Runnable {
    public final PatternState state;
    public final Dialog dialog;
    public final EditText passwordInput;
    public final TextView headerText;
    public final PatternLockView patternView;
    public final Button positiveButton;

    public PasswordPromptRunnable(PatternState state, Dialog dialog, EditText passwordInput, TextView headerText, PatternLockView patternView, Button positiveButton) {
        this.state = state;
        this.dialog = dialog;
        this.passwordInput = passwordInput;
        this.headerText = headerText;
        this.patternView = patternView;
        this.positiveButton = positiveButton;
    }

    @Override
    public void run() {
        if (this.state.enabled) {
            // The click and editor-action listeners check completed before they save the pattern
            // and password.
            this.state.completed = true;
            this.dialog.setCancelable(false);
            this.passwordInput.setVisibility(View.VISIBLE);
            AppUtils.showKeyboard(this.passwordInput);
            this.headerText.setText(R.string.forget_pass_title);
            this.patternView.setVisibility(View.GONE);
            this.positiveButton.setVisibility(View.GONE);
        }
    }
}
