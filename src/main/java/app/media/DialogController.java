/*
 * Keeps the prompt state both in static fields and in the rate_prompt preferences. attach loads
 * the fields, so it must run before they are read; close, clear and dismiss change one field and
 * write it back with apply, which commits asynchronously. show keeps at most one rate dialog up,
 * tracked in pendingDialogs. The fields are plain statics with no locking.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.webvideo.cutter.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The launch rate prompt. attach counts launches and keeps the install and remind dates; the
 * history decides from them and config when to show the dialog. Rate and "no" end the prompt
 * (close), "later" and a cancel restart the count from now (clear, dismiss).
 */
public final class DialogController {
    private static final String PREFS = "rate_prompt";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_DISABLED = "disabled";

    public static Config config;
    public static Callback callback;
    public static boolean disabled;
    public static int launchTimes;
    /**
     * remindDate defaults to the epoch, the same 0 that attach reads when no remind date was ever
     * stored.
     */
    public static Date installDate = new Date();
    public static Date remindDate = new Date(0);
    /** Archive searches of this session, logged with each search. */
    public static int searchCount;
    /**
     * show adds each dialog it opens and returns early while the list holds any; no method of this
     * class removes them.
     */
    public static final List<Dialog> pendingDialogs = new ArrayList<>();

    /** When the prompt is due: after installDays (since install and since "later") or launchThreshold launches. */
    public static class Config {
        public final int installDays;
        public final int launchThreshold;

        public Config(int installDays, int launchThreshold) {
            this.installDays = installDays;
            this.launchThreshold = launchThreshold;
        }
    }

    /** Answers of the rate dialog. */
    public interface Callback {
        void onRateLater();

        void onRateCancel();

        void onRate();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Called once per launch: loads the state, counts this launch and stores the install date the first time. */
    public static void attach(Activity activity) {
        SharedPreferences p = prefs(activity);
        long now = System.currentTimeMillis();
        // 0 means never stored: the first launch takes now as its install date, and the put below
        // keeps it for later launches.
        long installed = p.getLong(KEY_INSTALL_DATE, 0);
        if (installed == 0) {
            installed = now;
        }
        // Counts this launch: a stored 4 becomes 5, and that value is written back below.
        launchTimes = p.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        installDate = new Date(installed);
        remindDate = new Date(p.getLong(KEY_REMIND_DATE, 0));
        disabled = p.getBoolean(KEY_DISABLED, false);
        // Only the install date and count are written; the remind date and disabled stay as
        // loaded.
        p.edit().putLong(KEY_INSTALL_DATE, installed).putInt(KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    /** Shows the rate dialog unless one is already up. */
    public static void show(Activity activity, int themeId, DialogInterface.OnDismissListener listener) {
        // While a dialog is listed, a second call does nothing and the given dismiss listener is
        // never attached.
        if (!pendingDialogs.isEmpty()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, themeId)
                .setTitle(R.string.rta_dialog_title)
                .setMessage(R.string.rta_dialog_message)
                .setPositiveButton(R.string.rta_dialog_ok, new PositiveClickListener(activity))
                .setNeutralButton(R.string.rta_dialog_no, new NeutralClickListener(activity))
                .setNegativeButton(R.string.rta_dialog_later, new NegativeClickListener(activity))
                .setOnCancelListener(new CancelListener(activity))
                .setOnDismissListener(new ChainedDismissListener(listener))
                .create();
        pendingDialogs.add(dialog);
        dialog.show();
    }

    /** Ends the prompt; with optOut it is never shown again. */
    public static void close(Context context, boolean optOut) {
        // With optOut false the flag is cleared and stored as false, not left as it was.
        disabled = optOut;
        prefs(context).edit().putBoolean(KEY_DISABLED, optOut).apply();
    }

    /** Restarts the launch count and the install date from now. */
    public static void clear(Context context) {
        // The count restarts at 0 and attach adds one on the next launch, so counting after clear
        // begins at 1.
        launchTimes = 0;
        installDate = new Date();
        prefs(context).edit().putInt(KEY_LAUNCH_TIMES, 0).putLong(KEY_INSTALL_DATE, installDate.getTime()).apply();
    }

    /** Puts the prompt off: the remind date becomes now. */
    public static void dismiss(Context context) {
        remindDate = new Date();
        prefs(context).edit().putLong(KEY_REMIND_DATE, remindDate.getTime()).apply();
    }
}
