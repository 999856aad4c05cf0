/*
 * Shows the settings screen: a toolbar with an up button, a gallery-sync checkbox and two tappable
 * rows. Tapping the password row opens a dialog that either confirms the stored pattern or asks
 * for a new one. Its buttons, pattern view and digit field each get a listener, and all of them
 * share one PatternState holder, the dialog and its views, so the flow between steps lives in
 * those listeners. The rate row calls AppUtils.openInPlayStore, and both rows log an analytics
 * event.
 */
package com.video.downloader;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;
import app.media.AppUtils;
import app.media.DialogHelper;
import app.media.MiscUtils;
import app.media.PasswordEditorActionListener;
import app.media.PatternButtonUpdater;
import app.media.PatternDialogClickListener;
import app.media.PatternResetClickListener;
import app.media.PasswordPromptRunnable;
import app.media.SuggestionCancelListener;
import app.cutter.ui.Analytics;
import app.cutter.ui.AppSettings;
import app.cutter.ui.GallerySyncListener;
import com.crashlytics.android.Crashlytics;
import com.webvideo.cutter.R;

public class SettingsViewActivity extends AppCompatActivity implements View.OnClickListener {


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.settings_pass) {
			try {
				// Create and use custom dialog
				Dialog settings = new Dialog(this, R.style.RateDialogStyle);
				settings.setContentView(R.layout.pattern_helper);
				settings.setTitle(R.string.pass_privacy_title);
				settings.show();

				final Window self = settings.getWindow();
				if (self != null) {
					// Clears the window's default background so only the layout's own background
					// shows.
					self.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				final Button positive = (Button) settings.findViewById(
						R.id.button2);
				final Button negative = (Button) settings.findViewById(
						R.id.button1);
				final TextView dialogTitle = (TextView) settings.findViewById(
						R.id.pass_title);
				final EditText password = (EditText) settings.findViewById(
						R.id.digit_pass);

				//Manage the pattern view.
				final String error = getString(R.string.error);
				final String next = getString(R.string.action_next);
				// Mutable step holder passed to every listener below; it starts at index 0, which
				// the new-pattern branch keeps.
				final DialogHelper.PatternState patternState = new DialogHelper.PatternState(0);
				final PatternLockView helper = (PatternLockView) settings.findViewById(
						R.id.pattern_helper);
				// Read before any listener can change the view's state, then handed to the reset
				// listener.
				final int correctStateColor = helper.getCorrectStateColor();
				// With a stored pattern the dialog confirms it: it sets index 10, shows only the
				// positive button and labels it forget password. Otherwise it asks the user to
				// draw a new pattern and labels the positive button next.
				if (SelfApplication.hasSelectedIds()) {
					dialogTitle.setText(R.string.confirm_pattern_text);
					patternState.stateIndex = 10;
					helper.setVisibility(View.VISIBLE);
					positive.setVisibility(View.VISIBLE);
					negative.setVisibility(View.GONE);
					positive.setText(R.string.forget_password);
				} else {
					//Set Pattern Initialization and positive action to next
					helper.setVisibility(View.VISIBLE);
					positive.setText(next);
					dialogTitle.setText(R.string.draw_pattern);
				}

				//Register listeners for users events.
				settings.setOnCancelListener(new SuggestionCancelListener());
				final PasswordPromptRunnable changePattern = new PasswordPromptRunnable(
						patternState, settings, password, dialogTitle, helper, negative);

				helper.addPatternLockListener(new PatternButtonUpdater(patternState, negative, positive, next, this, helper));
				positive.setOnClickListener(new PatternDialogClickListener(patternState, helper, dialogTitle, negative, this, positive, next, changePattern, password, settings, error));
				negative.setOnClickListener(new PatternResetClickListener(patternState, settings, dialogTitle, positive, next, helper, correctStateColor, negative));
				password.setOnEditorActionListener(new PasswordEditorActionListener(password, error, patternState, settings));
			} catch (Exception e) {
				Crashlytics.logException(e);
				Analytics.logError("err_show_privacy_dialog",
						MiscUtils.truncate(e.getMessage()));
			}
			Analytics.instance.tracker.logEvent("settings_password_clicked", null);
		} else if (v.getId() == R.id.rate_us) {
			AppUtils.openInPlayStore(this);
			Analytics.instance.tracker.logEvent("settings_rate_us_clicked", null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		Toolbar bar = (Toolbar) findViewById(R.id.set_toolbar);
		setSupportActionBar(bar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.settings));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		findViewById(R.id.settings_pass).setOnClickListener(this);
		findViewById(R.id.rate_us).setOnClickListener(this);

		CheckBox gallery_sync = (CheckBox) findViewById(R.id.sync_checkbox);
		// The initial state is set before the listener is attached, so restoring it does not fire
		// the listener.
		gallery_sync.setChecked(AppSettings.isGallerySync());
		gallery_sync.setOnCheckedChangeListener(new GallerySyncListener(
				SettingsViewActivity.this));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes the screen; the item still goes to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
