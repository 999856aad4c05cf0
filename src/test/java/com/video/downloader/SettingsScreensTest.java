/*
 * Checks two settings screens through Robolectric. The first test toggles gallery sync on
 * SettingsViewActivity and checks that AppSettings and a freshly built activity both see the
 * stored value. It then checks that rate-us starts a view intent to the store details page for the
 * app's own package, and that the home menu item finishes the activity. The second test sets two
 * checkbox preferences in SettingsActivity's fragment. It then fakes an installed data-sender
 * package and shows a result on WebLinkActivity; this yields the temporary Send Data button, whose
 * click starts a view intent carrying the video URL.
 */
package com.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.webvideo.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.cutter.ui.AppSettings;
import app.media.LoadEvent;
import app.media.MediaPage;

/** The settings screen (SettingsViewActivity) and the preferences (SettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void settingsScreenKeepsGallerySyncOpensStoreAndCloses() {
        SettingsViewActivity activity = Robolectric.buildActivity(SettingsViewActivity.class).setup().get();
        CheckBox sync = activity.findViewById(R.id.sync_checkbox);
        // Sync starts checked in a fresh test, so a single click turns it off.
        assertTrue(sync.isChecked());
        sync.performClick();
        assertFalse(AppSettings.isGallerySync());
        // The next visit shows the stored state.
        CheckBox again = Robolectric.buildActivity(SettingsViewActivity.class).setup().get().findViewById(R.id.sync_checkbox);
        assertFalse(again.isChecked());

        activity.findViewById(R.id.rate_us).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the address is checked, so either a market: link or a web store link
        // passes.
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));

        // android.R.id.home is the up arrow of the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preferencesReachFlagsAndHelpButtonShowsSendData() {
        SettingsActivity prefs = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment sits in the activity's content container, so it is looked up by
        // that id.
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("help_button")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("preview_loader")).setChecked(true);
        // Lets main-looper work queued by the preference changes run before the flags are read.
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsActivity.helpButtonEnabled);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("preview_loader", false));

        // With the data sender installed, a shown result gets the temporary "Send Data" button.
        PackageInfo sender = new PackageInfo();
        // Installing a package under this name is what makes the Send Data button appear in this
        // test; nothing from the package ever runs.
        sender.packageName = "com.example.datasender";
        shadowOf(prefs.getPackageManager()).installPackage(sender);
        WebLinkActivity main = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        ArrayList<LoadEvent> items = new ArrayList<>();
        items.add(new LoadEvent("http://127.0.0.1/v.mp4"));
        WebLinkActivity.showVideoResult(main, new MediaPage(items, "http://127.0.0.1/page"));
        ShadowLooper.idleMainLooper();
        assertTrue(WebLinkActivity.getResultFragment(main).previewLoaderEnabled);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The button is expected as the last child added to the content view, so it is found there
        // rather than by id.
        Button send = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Send Data", send.getText().toString());
        send.performClick();
        Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("com.videolink.cutter.view", view.getAction());
        assertEquals("http://127.0.0.1/v.mp4", view.getStringExtra("slash_url"));
        // Advances the clock two seconds; the temporary button must have been detached from its
        // parent by then.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(send.getParent());
    }
}
