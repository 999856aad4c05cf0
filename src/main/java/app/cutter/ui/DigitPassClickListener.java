/*
 * On a click, reveals the digit password field inside the given container, opens the keyboard on
 * it and hands its editor actions to a PasswordEditorListener, which checks the entry against the
 * stored password.
 */
package app.cutter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.webvideo.cutter.R;

import app.media.AppUtils;

public class DigitPassClickListener implements View.OnClickListener {
    public final ViewGroup container;
    public final DownloadListFragment fragment;

    public DigitPassClickListener(DownloadListFragment downloadListFragment, ViewGroup viewGroup) {
        this.fragment = downloadListFragment;
        this.container = viewGroup;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        final EditText input = (EditText) this.container.findViewById(R.id.digit_pass_verify);
        input.setVisibility(0);
        // Posted so the keyboard is requested after the field has been made visible and laid out,
        // not during the click.
        this.container.post(() -> AppUtils.showKeyboard(input));
        // Each click installs a new listener, replacing any earlier one on the same field.
        input.setOnEditorActionListener(new PasswordEditorListener(this, input));
    }
}
