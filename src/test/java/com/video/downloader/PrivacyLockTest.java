/*
 * Drives the privacy lock end to end under Robolectric. openLockDialog opens the lock dialog from
 * the settings screen. draw feeds a pattern to a PatternLockView as one touch gesture, and submit
 * enters text and fires the Done editor action. The first test sets a pattern and a digit
 * password, then uses lockedHistory to start the main screen twice: once to unlock by pattern,
 * once by digits. The second test seeds a stored lock in the default shared preferences and
 * removes it through the dialog's forget path. State passes between steps through AppSettings and
 * SelfApplication.instance, so the steps within a test depend on their order.
 */
package com.video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.andrognito.patternlockview.PatternLockView;
import com.webvideo.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.cutter.ui.AppSettings;

/** The privacy lock set in SettingsViewActivity, then met on the history of the next start. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {

    /** Draws the dots (ids row * 3 + column) with one touch gesture. */
    static void draw(PatternLockView view, int... ids) {
        // Runs pending main-looper work first, so the width and height read below reflect the
        // view's layout; at a size of 0 every point would be (0,0).
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < ids.length; i++) {
            // Touches the centre of the dot's cell. For example, id 5 is row 1, column 2, so on a
            // 240x240 view it is touched at x = 2.5 * 80 = 200 and y = 1.5 * 80 = 120.
            x = (ids[i] % 3 + 0.5f) * view.getWidth() / 3;
            y = (ids[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first dot is sent as DOWN and the rest as MOVE, all sharing down time t, with
            // event times one millisecond apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP at the last point ends the gesture, which is what makes the view report the
        // pattern as complete.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ids.length, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the view's listeners posted in response to the finished gesture.
        ShadowLooper.idleMainLooper();
    }

    static void submit(EditText input, String text) {
        input.setText(text);
        // Fires the Done action directly, so the screen's editor-action handling runs without any
        // key event.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static Dialog openLockDialog() {
        Activity settings = Robolectric.buildActivity(SettingsViewActivity.class).setup().get();
        settings.findViewById(R.id.settings_pass).performClick();
        // The click is expected to show the lock dialog, which is taken as the latest dialog
        // Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the main screen and waits until the history has loaded and shows its lock. */
    static View lockedHistory() throws InterruptedException {
        Activity main = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        View welcome = main.findViewById(R.id.welcome_pass);
        // Polls up to 100 times, 20 ms apart (about 2 s). The sleeps give other threads time to
        // finish loading, and idling the looper runs what they posted back.
        for (int i = 0; i < 100 && welcome.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the lock never showed within the polling window.
        assertEquals(View.VISIBLE, welcome.getVisibility());
        return welcome;
    }

    @Test
    public void setPatternThenUnlockHistoryByPatternAndByDigitPassword() throws Exception {
        Dialog dialog = openLockDialog();
        PatternLockView pattern = dialog.findViewById(R.id.pattern_helper);
        View next = dialog.findViewById(R.id.button2);
        // First entry of the pattern: the diagonal from top-left to bottom-right, then
        // middle-right.
        draw(pattern, 0, 4, 8, 5);
        next.performClick();
        // The confirmation must match before Done is enabled.
        draw(pattern, 0, 4, 8);
        // Three dots do not match the four entered, so the button stays disabled until the full
        // pattern is repeated.
        assertFalse(next.isEnabled());
        draw(pattern, 0, 4, 8, 5);
        assertTrue(next.isEnabled());
        next.performClick();
        // The step after confirmation asks for a digit password; submitting it closes the dialog
        // and stores the pattern as dot ids.
        submit(dialog.findViewById(R.id.digit_pass), "2468");
        assertFalse(dialog.isShowing());
        assertArrayEquals(new int[]{0, 4, 8, 5}, AppSettings.getPatternPass());

        // Next start: the history is locked; a wrong pattern keeps it locked, the right one opens it.
        View welcome = lockedHistory();
        PatternLockView lock = welcome.findViewById(R.id.pattern_lock_view);
        // The wrong pattern is the right one without its last dot, so only the final dot separates
        // it from the match.
        draw(lock, 0, 4, 8);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertFalse(SelfApplication.instance.sessionActive);
        draw(lock, 0, 4, 8, 5);
        assertEquals(View.GONE, welcome.getVisibility());
        assertTrue(SelfApplication.instance.sessionActive);

        // Another start: the digit password opens it, a wrong one shows the error.
        SelfApplication.instance.sessionActive = false;
        welcome = lockedHistory();
        // Switches the lock from pattern entry to digit entry.
        welcome.findViewById(R.id.forget_pass).performClick();
        EditText verify = welcome.findViewById(R.id.digit_pass_verify);
        submit(verify, "1111");
        // A wrong password sets an error on the field and leaves the lock shown.
        assertNotNull(verify.getError());
        assertEquals(View.VISIBLE, welcome.getVisibility());
        submit(verify, "2468");
        assertEquals(View.GONE, welcome.getVisibility());
        assertTrue(SelfApplication.instance.sessionActive);
    }

    @Test
    public void storedLockIsRemovedOnlyWithTheRightPasswordAfterAWrongPattern() {
        // Seeds a stored lock directly: pattern ids 2, 4, 6 (top-right to bottom-left) and digit
        // password 97. commit writes synchronously, so the values are stored before the activity
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance).edit()
                .putString("pattern_pass", "2,4,6").putString("pattern_pass_digit", "97").commit();
        // Makes SelfApplication hold the same pattern as the preferences, as the lock dialog would
        // find after a normal start.
        SelfApplication.instance.selectedIds = AppSettings.getPatternPass();
        Dialog dialog = openLockDialog();
        PatternLockView pattern = dialog.findViewById(R.id.pattern_helper);
        View forget = dialog.findViewById(R.id.button2);
        // Uses the same dots as the stored 2, 4, 6 but in reverse order, so order matters and this
        // counts as wrong.
        draw(pattern, 6, 4, 2);
        // After a wrong pattern, "forget password" asks for the digit password.
        forget.performClick();
        EditText digits = dialog.findViewById(R.id.digit_pass);
        digits.setText("79");
        // 79 swaps the digits of 97 and must be refused with an error while the dialog stays open.
        forget.performClick();
        assertNotNull(digits.getError());
        assertTrue(dialog.isShowing());
        digits.setText("97");
        forget.performClick();
        // The right digits close the dialog and clear both the pattern and the digit password.
        assertFalse(dialog.isShowing());
        assertNull(AppSettings.getPatternPass());
        assertFalse(AppSettings.isDigitPasswordMatch("97"));
    }
}
