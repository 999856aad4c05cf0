/*
 * Robolectric tests of the rate prompt that counts app launches. Each test seeds the "rate_prompt"
 * preferences, then calls launch() one or more times, and the preferences carry over from launch
 * to launch. It checks DialogController's static launchTimes, pendingDialogs, disabled and
 * remindDate, and looks for the analytics events in the FirebaseAnalytics log lines.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.video.downloader.WebLinkActivity;
import com.webvideo.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launch rate prompt, counted by WebLinkActivity's start and shown by the history's check. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    WebLinkActivity main;

    /**
     * The preferences file the tests seed. Seeds are written with commit() so they are stored
     * before the next activity is built.
     */
    static SharedPreferences prompt() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rate_prompt", 0);
    }

    /** One launch: starts the main screen, waits for the history load and returns the rate dialog shown, if any. */
    AlertDialog launch() throws InterruptedException {
        // Remembered so that a dialog left over from an earlier launch is not mistaken for a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        main = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        View loading = main.findViewById(R.id.down_loading);
        // Polls at most 100 times at 20 ms (about 2 s), idling the main looper so the loaded
        // history can post its result and hide the loading view.
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null unless a different AlertDialog appeared and is still showing.
        return latest != before && latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    static boolean logged(String event) {
        // Matches the whole message, so "app_rate" does not also match "logEvent app_rate_later".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("logEvent " + event));
    }

    @Test
    public void eighthLaunchShowsPromptAndLaterRestartsTheCount() throws Exception {
        // Seeded at 6: the first launch counts 7 and shows nothing; the second counts 8 and shows
        // the prompt.
        prompt().edit().putInt("launch_times", 6).commit();
        assertNull(launch());
        AlertDialog dialog = launch();
        assertEquals(8, DialogController.launchTimes);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("app_rate_later"));
        assertTrue(DialogController.pendingDialogs.isEmpty());
        // After "later" the count starts over, so this launch counts only 1 and no prompt appears.
        assertNull(launch());
        assertEquals(1, DialogController.launchTimes);
    }

    @Test
    public void rateOpensStoreAndNeverAsksAgain() throws Exception {
        // 20 launches, far past the 8 that show the prompt in the first test.
        prompt().edit().putInt("launch_times", 20).commit();
        AlertDialog dialog = launch();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("app_rate"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details"));
        assertNull(launch());
        assertTrue(DialogController.disabled);
    }

    @Test
    public void fewLaunchesShowAfterTwoDaysUnlessPutOffLately() throws Exception {
        long now = System.currentTimeMillis();
        // Installed 3 days ago but put off 1 day ago: no prompt. Moving the put-off back to 2 days
        // lets the next launch show it.
        prompt().edit().putLong("install_date", now - TimeUnit.DAYS.toMillis(3))
                .putLong("remind_date", now - TimeUnit.DAYS.toMillis(1)).commit();
        assertNull(launch());
        prompt().edit().putLong("remind_date", now - TimeUnit.DAYS.toMillis(2)).commit();
        AlertDialog dialog = launch();
        // A cancel counts as "later": the prompt waits again.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(DialogController.disabled);
        // A cancel stamps remindDate no earlier than the test's start, so the next launch stays
        // quiet.
        assertTrue(now <= DialogController.remindDate.getTime());
        assertNull(launch());
    }
}
