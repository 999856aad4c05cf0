/*
 * Static builders for the app's modal dialogs: a related-videos prompt, a rate prompt, a trim
 * tutorial and a hashtag search. Each method puts a layout into a Dialog, looks up its views by id
 * and wires click listeners, and Firebase Remote Config flags pick which layout or controls
 * appear. The hashtag dialog runs its network fetch on RequestManager.mainExecutor through a Play
 * services Task and fills the adapter from that task's success listener. PatternState is a plain
 * holder for a pattern lock's dots and flags.
 */
package app.media;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andrognito.patternlockview.PatternLockView;
import com.crashlytics.android.Crashlytics;
import com.video.common.IndicatorView;
import com.video.downloader.RippleView;
import com.webvideo.cutter.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.cutter.ui.AppSettings;
import app.cutter.ui.Analytics;
import app.cutter.ui.ResultListener;
import app.cutter.ui.TagAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DialogHelper {

  /**
   * Shows the restriction layout at once. For YouTube watch URLs, when the show_archive flag or
   * the premium flag is set, it turns the archive button into a related-videos search and hides
   * the got-it button.
   */
  public static void showRelatedVideosDialog(final AppCompatActivity activity, final String url, final String linkUrl, final ResultListener<List<LoadEvent>> callback) {
    final Dialog dialog = new Dialog(activity, R.style.AppTheme_Light_Dialog);
    dialog.setContentView(R.layout.restrict_layout);
    final View searchContainer = dialog.findViewById(R.id.archive_search_p);
    final Button search = (Button) searchContainer.findViewById(R.id.archive_search);
    final View progress = dialog.findViewById(R.id.archive_loading);
    final Button cancel = (Button) dialog.findViewById(R.id.got_it);
    dialog.show();
    // premium is true only when AppSettings.forceRateOptOut is set and the disable_for_all flag is
    // false; for example, opt-out true and flag false gives true.
    boolean allowArchive = FirebaseRemoteConfig.getInstance().getBoolean("disable_for_all");
    boolean premium = AppSettings.forceRateOptOut && !allowArchive;
    // The non-short-circuit | evaluates both sides. The URL must also match the watch-page
    // pattern, so any other link keeps the plain restriction dialog.
    if ((FirebaseRemoteConfig.getInstance().getBoolean("show_archive") | premium) && Pattern.compile("^(https://)?(.*\\.)?youtu(\\.be|be)\\.com/watch\\?").matcher(url).find()) {
      boolean allowSearch = FirebaseRemoteConfig.getInstance().getBoolean("process_archive") | premium;
      boolean suggestRelatedVideos = FirebaseRemoteConfig.getInstance().getBoolean("process_odno");
      cancel.setVisibility(View.GONE);
      search.setText(activity.getString(R.string.search_related_videos));
      search.setCompoundDrawables(null, null, null, null);
      searchContainer.setVisibility(View.VISIBLE);
      // The search listener is given the progress view, linkUrl rather than url, the dialog and
      // the caller's callback.
      search.setOnClickListener(new ArchiveSearchClickListener(progress, false, linkUrl, activity, dialog, callback));
    }
    // This listener is attached in both cases, but in the YouTube branch the button is already
    // hidden.
    cancel.setOnClickListener(view -> {
      dialog.cancel();
      Analytics.instance.logger.logEvent("y_got_it", null);
    });
  }

  /**
   * Fills a dialog the caller supplies with one of two layouts, chosen by the rate_walk_through
   * flag, and attaches the caller's rate and cancel actions to that layout's buttons. It never
   * calls show(), so showing the dialog is left to the caller.
   */
  @SuppressLint("SetTextI18n")
  public static void showRateDialog(Activity activity, Dialog dialog, View.OnClickListener RateClickListener, Runnable CancelClick) {

    Button ok, cancel;
    if (FirebaseRemoteConfig.getInstance().getBoolean("rate_walk_through")) {

      dialog.setContentView(R.layout.rate_helper);
      ok = dialog.findViewById(R.id.guide_rate_now);
      cancel = dialog.findViewById(R.id.guide_rate_cancel);

      TextView title = dialog.findViewById(R.id.explain_title);
      final String feature = activity.getResources().getString(R.string.rate_dialog_force);
      final String text = activity.getResources().getString(R.string.premium_feature) + "\n" + feature;

      title.setText(text);
      final RatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
      // The walk-through is timed on the rating bar's handler. After 800 ms a ripple starts, and
      // 3000 ms later (3800 ms in all) it stops while the stars animate from 0 to 5 over 500 ms.
      // At the same time animateBackground is called on the foreground from black_50 to
      // transparent over 500 ms. Its callback runs a second ripple for 3000 ms, then calls
      // animateBackground again with the colours swapped and a duration of 0.
      ratingBar.postDelayed(() -> {
        RippleView rippleView1 = dialog.findViewById(R.id.ripple_anim);
        final View foreground = dialog.findViewById(R.id.foreground);
        rippleView1.start();

        ratingBar.postDelayed(() -> {
          rippleView1.stop();
          // ObjectAnimator drives the RatingBar's rating property through setRating, so the bar
          // visibly fills from 0 to 5.
          ObjectAnimator animator = ObjectAnimator.ofFloat(ratingBar, "rating", 0, 5);
          animator.setDuration(500);
          animator.start();
          final int from = activity.getResources().getColor(R.color.black_50);
          final int to = activity.getResources().getColor(android.R.color.transparent);
          AppUtils.animateBackground(from, to, 500, () -> {
            RippleView rippleView = dialog.findViewById(R.id.post_ripple);
            rippleView.start();
            rippleView.postDelayed(() -> {
              View contentView = dialog.findViewById(R.id.content_foreground);
              AppUtils.animateBackground(to, from, 0, null, foreground, contentView);
              rippleView.stop();
            }, 3000);
          }, foreground);
        }, 3000);
      }, 800);
    } else {

      // The fallback reuses restrict_layout. The archive container is shown, but its button is
      // relabelled as OK with a lock icon and no drawables, the premium badge is hidden, and the
      // got-it button becomes Cancel.
      dialog.setContentView(R.layout.restrict_layout);
      ImageView icon = dialog.findViewById(R.id.host_icon);
      TextView text = dialog.findViewById(R.id.explain_text);
      final View searchContainer = dialog.findViewById(R.id.archive_search_p);
      searchContainer.setVisibility(View.VISIBLE);
      cancel = dialog.findViewById(R.id.got_it);
      cancel.setText(activity.getString(R.string.action_cancel));
      ok = searchContainer.findViewById(R.id.archive_search);
      ok.setCompoundDrawables(null, null, null, null);
      ok.setText(R.string.rta_dialog_ok);
      icon.setImageResource(R.drawable.ic_lock_black_32dp);
      final String feature = activity.getResources().getString(R.string.rate_dialog_force);
      final String textValue = activity.getResources().getString(R.string.premium_feature) + "\n" + feature;
      text.setText(textValue);
      View premium = searchContainer.findViewById(R.id.premium_badge);
      premium.setVisibility(View.GONE);
    }
    // Both branches assign ok and cancel before this point. The cancel Runnable is wrapped in
    // RunnableClickListener2.
    ok.setOnClickListener(RateClickListener);
    cancel.setOnClickListener(new RunnableClickListener2(CancelClick));

  }

  /**
   * Shows the trim tutorial before setting it up. Any exception during setup is sent to
   * Crashlytics and analytics and the dialog is cancelled, so a half-built tutorial does not stay
   * on screen.
   */
  public static void showTrimHelper(Context activityContext, final DialogInterface.OnDismissListener onDismissListener ) {
    final Dialog dialog = new Dialog(activityContext, R.style.AppTheme_Light_Dialog);
    // A transparent window background lets the layout's own shape show. The check skips this when
    // the dialog has no window.
    if (dialog.getWindow() != null)
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.trim_helper);
    dialog.show();
    try {
      View rocket = dialog.findViewById(R.id.rocket);

      // The rocket rocks between -4 and 4 degrees, reversing after each 200 ms swing. A repeat
      // count of 100 means 101 swings, about 20.2 s in total.
      ValueAnimator decorAnimator = ValueAnimator.ofFloat(-4.0f, 4.0f);
      decorAnimator.addUpdateListener(valueAnimator -> rocket.setRotation((float) valueAnimator.getAnimatedValue()));
      decorAnimator.setRepeatMode(ValueAnimator.REVERSE);
      decorAnimator.setRepeatCount(100);
      decorAnimator.setDuration(200);
      decorAnimator.start();

      IndicatorView indicatorView = dialog.findViewById(R.id.tutorial_trim);
      // The indicator demo starts 1000 ms after the dialog appears.
      indicatorView.postDelayed(indicatorView::startDemo,1000);
      dialog.findViewById(R.id.got_it).setOnClickListener(new DismissOnClickListener(dialog,onDismissListener));
    } catch (final Exception e){
      Crashlytics.logException(e);
      // The analytics tag is the exception's message, or trim_helper when that message is null or
      // empty.
      String tag = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "trim_helper";
      Analytics.log("exception_report",tag);
      dialog.cancel();
    }
  }

  /**
   * Hashtag search dialog. The search button and the keyboard's Done key run the same Runnable,
   * which fetches tags in the background and fills a horizontal staggered grid of 8 rows.
   */
  public static void showHashtagDialog(Context activityContext) {
    final Dialog dialog = new Dialog(activityContext, R.style.DarkDialog);
    dialog.setContentView(R.layout.instagram_hashtag);
    dialog.show();
      final EditText keyword = dialog.findViewById(R.id.enter_keyword);
      final RecyclerView hashtagsList = dialog.findViewById(R.id.hashtag_list);
      // Posting defers the keyboard request until the main thread finishes the work that showed
      // the dialog.
      keyword.post(() -> AppUtils.showKeyboard(keyword));
      final View progress = dialog.findViewById(R.id.hashtag_loading);
      final TagAdapter adapter = new TagAdapter();
      hashtagsList.setAdapter(adapter);
      hashtagsList.setLayoutManager(new StaggeredGridLayoutManager(8, StaggeredGridLayoutManager.HORIZONTAL));
      // Each search clears the previous tags first, so results for different keywords never mix.
      // The success listener hides the progress view even when no tags come back.
      final Runnable onclick = () -> {
        progress.setVisibility(View.VISIBLE);
        if(adapter.tags.size()!=0){
          adapter.tags.clear();
          adapter.notifyDataSetChanged();
        }
        AppUtils.hideKeyboard(keyword);
        // The keyword is read inside the task rather than at tap time. A null result from
        // fetchHashtags (input without leading word characters) is handled like an empty list.
        Task<ArrayList<String>> hashtagFetch = Tasks.call(RequestManager.mainExecutor, () -> PageCache.fetchHashtags(keyword.getText().toString().trim()));
        hashtagFetch.addOnSuccessListener(tags -> {
          progress.setVisibility(View.GONE);
          if (tags != null && !tags.isEmpty()) {
            adapter.tags.addAll(tags);
            adapter.notifyDataSetChanged();
            View copy = dialog.findViewById(R.id.copy_hashtags);

            // The copy listener is attached again after each successful search. It joins the
            // selected tags with commas, so #a and #b become "#a,#b", and does nothing when no tag
            // is selected.
            copy.setOnClickListener(view -> {
              String hashtags = TextUtils.join(",", adapter.getSelectedTags());
              if (!TextUtils.isEmpty(hashtags)) {
                ClipboardManager clipboard = (ClipboardManager) AppUtils.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", hashtags);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activityContext, hashtags, Toast.LENGTH_SHORT).show();
              }
            });
          }
        });
        hashtagFetch.addOnFailureListener(new HideOnErrorListener(progress));
      };
      dialog.findViewById(R.id.btn_search).setOnClickListener(new RunnableClickListener(onclick));
      // Only IME_ACTION_DONE starts a search and is consumed. Other actions return false so
      // default handling continues.
      keyword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onclick.run();
          return true;
        }
        return false;
      });
  }

  /**
   * Mutable holder for a pattern lock screen: the drawn dots, a state index set by the
   * constructor, and completed/enabled flags that start false while dots starts null.
   */
  public static class PatternState {
    public List<PatternLockView.Dot> dots;
    public int stateIndex;
    public boolean completed;
    public boolean enabled;

    public PatternState(int state) {
      stateIndex = state;
    }
  }

}
