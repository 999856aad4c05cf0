/*
 * Searches ok.ru for videos that match a title and hands the found links to a callback. onClick
 * logs the search, shows a progress view and runs searchOkRu on the search executor. It wraps each
 * returned link in a LoadEvent and starts a background media check for it, then moves to the UI
 * thread. There handleSearchResult hides the progress view and then either shows a rate dialog or
 * dismisses the dialog and delivers the list. A null result produces a short toast instead.
 */
package app.media;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.cutter.ui.Analytics;
import app.cutter.ui.AppSettings;
import app.cutter.ui.ResultListener;

import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.webvideo.cutter.R;

import java.util.ArrayList;
import java.util.List;

public final class ArchiveSearchClickListener implements View.OnClickListener {
    public final View progressContainer;
    public final boolean mGoPassword;
    public final String title;
    public final AppCompatActivity context;
    public final Dialog dialog;
    public final ResultListener callback;

    public ArchiveSearchClickListener(View progressContainer, boolean goPassword, String title, AppCompatActivity context, Dialog dialog, ResultListener callback) {
        this.progressContainer = progressContainer;
        this.mGoPassword = goPassword;
        this.title = title;
        this.context = context;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        Analytics.log("archive_search", String.valueOf(DialogController.searchCount));
        this.progressContainer.setVisibility(View.VISIBLE);
        // The regex strips a trailing "YouTube" and any non-word characters just before it, so
        // "Cat video - YouTube" becomes "Cat video". At most 5 links are requested.
        Task searchTask = this.mGoPassword ? null : VideoResolver.searchOkRu(this.title.replaceFirst("[^\\w]*YouTube$", ""), 5, RequestManager.searchExecutor).continueWith(task -> {
            if (MiscUtils.isNotEmpty(task.getResult())) {
                List<LoadEvent> eventList = new ArrayList<>(task.getResult().size());
                for (String lLink : task.getResult()) {
                    eventList.add(new LoadEvent(lLink));
                    // The check task is started but not awaited, so the list is returned while the
                    // checks may still be filling in each event's size and type.
                    VideoResolver.checkMedia(RequestManager.checkExecutor, eventList.get(eventList.size() - 1));
                }

                return eventList;
            }
            // Reached when the search returned no links or failed. A thrown error is logged, and
            // either way the continuation yields null, which handleSearchResult reports as nothing
            // found.
            if (task.getError() != null) {
                Crashlytics.logException(task.getError());
            }
            return null;
        });
        // The result is handled on the UI thread because the handler changes views, dismisses the
        // dialog and shows toasts.
        searchTask.continueWith(call -> handleSearchResult(this.progressContainer, this.mGoPassword, this.context, this.dialog, this.callback, call), Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Returns null only to fit the continuation signature. The rate dialog is shown only when
     * goPassword is set, force-rate is on, the user has not opted out and the remote config flag
     * is false.
     */
    public static Object handleSearchResult(View progressContainer, boolean goPassword, AppCompatActivity context, Dialog dialog, ResultListener callback, Task call) {
        progressContainer.setVisibility(View.GONE);
        List lResult = (List) call.getResult();
        if (lResult != null) {
            // Despite its local name, this holds the remote config value
            // show_rate_before_download, which here only decides whether the rate dialog is
            // skipped.
            boolean rateDialogShown = FirebaseRemoteConfig.getInstance().getBoolean("show_rate_before_download");
            if (goPassword && AppSettings.isForceRate() && !AppSettings.forceRateOptOut && !rateDialogShown) {
                // Agreeing opens the store page and, after the analytics-provided delay, records
                // the opt-out, dismisses the dialog and delivers the results. Because this branch
                // requires goPassword, declining dismisses the dialog without delivering anything.
                DialogHelper.showRateDialog(context, dialog, v -> {
                    Analytics.instance.tracker.logEvent("archive_rate_agree", null);
                    AppUtils.openInPlayStore(context);
                    v.postDelayed(() -> {
                        AppSettings.setForceRateOptOut(true);
                        dialog.dismiss();
                        callback.onResult(lResult);
                    }, Analytics.getRateDelay());
                }, () -> {
                    dialog.dismiss();
                    if (!goPassword) {
                        callback.onResult(lResult);
                    }
                });
            } else {
                // Arms force-rate for a later result when goPassword is set and the remote flag is
                // false, so a following goPassword result can reach the rate dialog branch.
                if (!rateDialogShown && goPassword) {
                    AppSettings.setForceRate(true);
                }
                dialog.dismiss();
                callback.onResult(lResult);
            }
        } else {
            // A null list covers both an empty search and a failed one.
            Toast.makeText(context, R.string.no_video_resource_title, Toast.LENGTH_SHORT).show();
        }

        return null;
    }
}
