/*
 * Checks the digit password when the keyboard's Done action fires. A match unlocks the app, hides
 * the lock overlay and the keyboard, and detaches this listener; a mismatch marks the field with
 * an error and shows a toast.
 */
package app.cutter.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import app.media.AppUtils;

public class PasswordEditorListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final DigitPassClickListener parent;

    public PasswordEditorListener(DigitPassClickListener digitPassClickListener, EditText editText) {
        this.parent = digitPassClickListener;
        this.input = editText;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE. Returning true only for it consumes Done and leaves
        // every other action to default handling.
        if (actionId == 6) {
            if (AppSettings.isDigitPasswordMatch(v.getText().toString())) {
                SelfApplication.onUnlocked();
                DownloadListFragment.hideOverlayFor(this.parent.fragment);
                AppUtils.hideKeyboard(this.input);
                // Detached so later Done presses on the field no longer re-run the unlock. After a
                // mismatch the listener stays attached, so the user can try again.
                this.input.setOnEditorActionListener(null);
            } else {
                this.input.setError(this.parent.fragment.getResources().getString(R.string.error));
                Toast.makeText(this.parent.fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
        return actionId == 6;
    }
}
