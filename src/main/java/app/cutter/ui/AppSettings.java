/*
 * Static helpers that read and write user settings in the default SharedPreferences of
 * SelfApplication.instance. These settings are a lock pattern stored as comma-joined dot ids, a
 * digit password, gallery sync, a one-time trim-limit dialog flag and two rate-prompt flags. The
 * rate flags are also cached in static fields: loadRateSettings fills them from storage, and each
 * setter updates the cache and storage together. Run loadRateSettings before the cached values are
 * trusted. isForceRate and isDownloadManagerEnabled also consult Firebase Remote Config.
 */
package app.cutter.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.andrognito.patternlockview.PatternLockView;
import com.video.downloader.SelfApplication;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class AppSettings {
    /**
     * Cached copy of the "force_rate" preference, kept equal to storage by loadRateSettings and
     * setForceRate.
     */
    public static boolean forceRate;
    public static boolean forceRateOptOut;

    /**
     * Compares two dot lists position by position with Dot.equals. A null second list or a size
     * mismatch gives false. For example, [0,1,2] against [0,2,1] fails at index 1. The first list
     * must not be null, because its size is read before any check.
     */
    public static boolean isSamePattern(List<PatternLockView.Dot> first,
                                        List<PatternLockView.Dot> second) {

        if (second == null || second.size() != first.size())
            return false;
        for (int i = 0; i < second.size(); i++) {
            PatternLockView.Dot d1 = second.get(i);

            if (!d1.equals(first.get(i)))
                return false;

        }
        return true;

    }

    /**
     * Compares the given text with the stored "pattern_pass_digit" value using String.equals, so a
     * null argument gives false.
     */
    public static boolean isDigitPasswordMatch(String s) {
        String pwd = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .getString("pattern_pass_digit", "");
        return pwd.equals(s);
    }

    /**
     * Returns early when the value matches the cache, so an unchanged flag causes no preference
     * write. apply() persists asynchronously, while the static field changes at once.
     */
    public static void setForceRate(boolean b) {
        if(b == forceRate)
            return;
        forceRate = b;
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putBoolean("force_rate", b).apply();
    }

    /**
     * The non-short-circuit OR forces rating when either the remote "force_rate" value or the
     * local flag is true.
     */
    public static boolean isForceRate() {
        return FirebaseRemoteConfig.getInstance().getBoolean("force_rate") | forceRate;
    }

    /**
     * Parses the stored "id,id,..." string back into dot ids, so "0,4,8" becomes {0, 4, 8}. An
     * absent or empty value returns null, which matchesPattern treats as no match. A piece that is
     * not an integer makes Integer.valueOf throw NumberFormatException.
     */
    public static int[] getPatternPass() {
        String pwd = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .getString("pattern_pass", "");
        if (!TextUtils.isEmpty(pwd)) {
            String[] dots = pwd.split(",");
            int[] pattern = new int[dots.length];
            for (int i = 0; i < dots.length; i++)
                pattern[i] = Integer.valueOf(dots[i]);
            return pattern;
        }
        return null;
    }

    /**
     * Stays true until markTrimLimitDialogShown stores the flag, after which it stays false.
     */
    public static boolean shouldShowTrimLimitDialog() {
        return !PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .getBoolean("trim_limit_dialog_show", false);

    }

    /**
     * Until this runs, both cached flags keep their field default of false, and the setters
     * compare against those defaults.
     */
    public static void loadRateSettings() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance);
        forceRate = p.getBoolean("force_rate", false);
        forceRateOptOut = p.getBoolean("force_rate_optout", false);
    }

    /**
     * Defaults to true when the user has never changed the setting.
     */
    public static boolean isGallerySync() {
        return PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .getBoolean("gallery_sync", true);
    }

    public static void markTrimLimitDialogShown() {
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putBoolean("trim_limit_dialog_show", true).apply();
    }

    /**
     * The remote config switch is checked first, so when it is off the package manager is never
     * queried. Otherwise the system downloads provider counts as usable in every state except the
     * three disabled ones, so both default and enabled pass.
     */
    public static boolean isDownloadManagerEnabled() {
        if(!FirebaseRemoteConfig.getInstance().getBoolean("download_manager"))
            return false;
        int state = SelfApplication.instance.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    public static void clearDigitPassword() {
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().remove("pattern_pass_digit").apply();
    }

    public static void setForceRateOptOut(boolean b) {
        if(b == forceRateOptOut)
            return;
        forceRateOptOut = b;
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putBoolean("force_rate_optout", b).apply();
    }

    public static void setGallerySync(boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putBoolean("gallery_sync", isChecked).apply();
    }

    /**
     * Stores an empty string rather than removing the key, and getPatternPass treats an empty
     * value as no pattern saved.
     */
    public static void clearPatternPass(){

        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putString("pattern_pass", "").apply();
    }


    /**
     * Writes each dot's id into the slot given by indexOf, then joins the slots with commas. For
     * example, dots with ids 3, 4 and 5 are saved as "3,4,5".
     */
    public static void savePatternPass(List<PatternLockView.Dot> dots) {

        String[] data = new String[dots.size()];
        for (PatternLockView.Dot d : dots)
            data[dots.indexOf(d)] = String.valueOf(d.getId());
        String pwd = TextUtils.join(",", data);
        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putString("pattern_pass", pwd).apply();
    }

    public static void saveDigitPassword(String s) {

        PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .edit().putString("pattern_pass_digit", s).apply();
    }

    /**
     * Checks a drawn pattern against ids from getPatternPass, position by position. A null stored
     * pattern or a different length fails at once, before any dot is read.
     */
    public static boolean matchesPattern(int[] defPattern,
                                         List<PatternLockView.Dot> pattern) {

        if (defPattern == null || defPattern.length != pattern.size())
            return false;
        for (int i = 0; i < defPattern.length; i++) {
            int d1 = defPattern[i];

            PatternLockView.Dot d2 = pattern.get(i);
            if (d1 != d2.getId())
                return false;
        }
        return true;
    }
}
