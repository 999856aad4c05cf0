/*
 * Drives the positive button of the pattern lock dialog through the stages held in the shared
 * PatternState. At stage 0 it stores the first drawn pattern in state.dots and moves to stage 1.
 * At stage 1, after a confirmed pattern, it first runs onStartCallback and on a later tap saves
 * the pattern and password. At stage 10 it removes the lock after a correct pattern, or else falls
 * back to the digit password field. PatternButtonUpdater sets the enabled flag this listener
 * checks, and PatternResetClickListener moves stages back.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.cutter.ui.Analytics;
import app.cutter.ui.AppSettings;
import app.media.DialogHelper.PatternState;

import com.andrognito.patternlockview.PatternLockView;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import java.util.List;

public final class PatternDialogClickListener implements View.OnClickListener {
    public final PatternState state;
    public final PatternLockView patternView;
    public final TextView headerText;
    public final Button negativeButton;
    public final Context context;
    public final Button positiveButton;
    public final String defaultMsg;
    public final Runnable onStartCallback;

    public final EditText passwordInput;
    public final Dialog dialog;
    public final String passMismatchMsg;

    public PatternDialogClickListener(PatternState state, PatternLockView patternView, TextView headerText, Button negativeButton, Context context, Button positiveButton, String defaultMsg, Runnable onStartCallback, EditText passwordInput, Dialog dialog, String passMismatchMsg) {
        this.state = state;
        this.patternView = patternView;
        this.headerText = headerText;
        this.negativeButton = negativeButton;
        this.context = context;
        this.positiveButton = positiveButton;
        this.defaultMsg = defaultMsg;
        this.onStartCallback = onStartCallback;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
        this.passMismatchMsg = passMismatchMsg;
    }

    @Override
    public void onClick(View view) {
        switch (state.stateIndex) {

            case 0: {
                // A hidden pattern view means this is the first tap on the suggestion, so only
                // that tap is logged as an acceptance.
                if (this.patternView.getVisibility() == View.GONE) {
                    Analytics.instance.tracker.logEvent("password_suggestion_yes", null);
                }
                this.patternView.setVisibility(View.VISIBLE);
                List<PatternLockView.Dot> pattern = this.patternView.getPattern();
                // With nothing drawn yet, the tap only reveals the view and prompts for a pattern,
                // and the stage stays 0.
                if (pattern.isEmpty()) {
                    this.positiveButton.setText(this.defaultMsg);
                    this.headerText.setText(R.string.draw_pattern);
                    Toast.makeText(this.context, R.string.draw_pattern, Toast.LENGTH_LONG).show();
                    return;
                }
                this.headerText.setText(R.string.confirm_pattern_text);
                // After the switch to stage 1, the next drawing is checked against these saved
                // dots by PatternButtonUpdater. The view is cleared so that drawing starts empty.
                this.state.stateIndex = 1;
                this.state.dots = pattern;
                this.patternView.clearPattern();
                this.negativeButton.setVisibility(View.VISIBLE);
                this.negativeButton.setText(context.getString(R.string.action_back));
                this.positiveButton.setText(this.context.getString(R.string.action_done));
                // Done stays disabled until PatternButtonUpdater sees a matching confirmation.
                this.positiveButton.setEnabled(false);
                return;
            }

            case 1:
                // A tap before the confirmation matches does nothing.
                if (!this.state.enabled) {
                    return;
                }

                // The first tap after confirming runs onStartCallback instead of saving. Saving
                // waits for a later tap once completed is set.
                if (!this.state.completed) {
                    this.onStartCallback.run();
                    return;
                }

                // With an empty password field nothing is saved and the dialog stays open.
                if (this.passwordInput.getText().toString().length() > 0) {
                    AppSettings.savePatternPass(state.dots);
                    SelfApplication.instance.selectedIds = AppSettings.getPatternPass();
                    AppSettings.saveDigitPassword(this.passwordInput.getText().toString());
                    this.dialog.dismiss();
                    Analytics.instance.tracker.logEvent("password_setup", null);
                }

                break;


            case 10: {
                // At stage 10, enabled means the drawn pattern matched the stored one, so this tap
                // removes the lock.
                if (this.state.enabled) {
                    SelfApplication.reset();
                    this.dialog.dismiss();
                } else {
                    // Without a matching pattern the tap switches to the digit password field. An
                    // empty field only relabels the button. Typed text is checked instead: a match
                    // removes the lock and a mismatch shows the error.
                    String pass = this.passwordInput.getText().toString();
                    this.patternView.setVisibility(View.GONE);
                    this.passwordInput.setVisibility(View.VISIBLE);
                    // The keyboard is requested through post so that it runs after this visibility
                    // change has been applied.
                    this.passwordInput.post(() -> AppUtils.showKeyboard(passwordInput));
                    if (!TextUtils.isEmpty(pass) && AppSettings.isDigitPasswordMatch(pass)) {
                        SelfApplication.reset();
                        this.dialog.dismiss();
                        return;
                    }
                    if (!TextUtils.isEmpty(pass)) {
                        this.passwordInput.setError(this.passMismatchMsg);
                        return;
                    }

                    this.positiveButton.setText(R.string.action_remove);
                    return;
                }

                break;
            }
            default:
                break;
        }
    }
}
