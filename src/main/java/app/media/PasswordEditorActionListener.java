/*
 * Handles the keyboard Done action on the digit password field of the pattern lock dialog, with
 * behaviour chosen by the stage in the shared PatternState. At stage 10 the typed password is
 * checked; on a match the lock is reset and the dialog closed, otherwise the mismatch error is
 * shown. At stage 1, once the setup step is completed, the pattern and password are both saved and
 * the stored pattern is loaded into selectedIds. Empty input shows the mismatch error at any
 * stage.
 */
package app.media;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.cutter.ui.AppSettings;
import app.media.DialogHelper.PatternState;

import com.video.downloader.SelfApplication;

public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    public final PatternState state;
    public final EditText passwordInput;
    public final Dialog dialog;
    public final String passMismatchMsg;

    public PasswordEditorActionListener(EditText passwordInput, String passMismatchMsg, PatternState state, Dialog dialog) {
        this.passwordInput = passwordInput;
        this.passMismatchMsg = passMismatchMsg;
        this.state = state;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Returning false leaves other IME actions to their default handling.
            return false;
        }

        String pass = v.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            this.passwordInput.setError(this.passMismatchMsg);
            return true;
        }

        switch (this.state.stateIndex) {
            case 10: {
                if (AppSettings.isDigitPasswordMatch(pass)) {
                    SelfApplication.reset();
                    this.dialog.dismiss();
                } else {
                    this.passwordInput.setError(this.passMismatchMsg);
                }
                break;
            }

            case 1: {
                // Before completed is set, Done at stage 1 does nothing, so the pattern must be
                // confirmed first.
                if (this.state.completed) {
                    AppSettings.savePatternPass(this.state.dots);
                    AppSettings.saveDigitPassword(pass);
                    this.dialog.dismiss();
                    SelfApplication.instance.selectedIds = AppSettings.getPatternPass();
                    break;
                }
                break;
            }
            default:
                break;
        }

        // Done is reported as handled at every stage, including stages with no action.
        return true;
    }
}
