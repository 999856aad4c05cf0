/*
 * Shows the rows of the local "entry" table as a three-column grid with the largest key first, and
 * lets the user replay, retry or re-resolve each one. loadDownloads reads the rows on a background
 * executor and deletes any row whose file is gone. It then hands the remaining rows to ListAdapter
 * on the main thread. After that a rate prompt may appear, and so may a blurred pattern-lock
 * overlay when a lock pattern is stored and no session is active. Two local broadcast receivers
 * are registered between onAttach and onDetach, and openItem either restarts a download or opens a
 * quality dialog fed by a fresh page fetch.
 */
package app.cutter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.crashlytics.android.Crashlytics;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.google.android.gms.tasks.Tasks;
import bolts.Task;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.video.downloader.DownloadService;
import com.video.downloader.SelfApplication;
import com.video.downloader.SettingsViewActivity;
import com.video.downloader.WatchActivity;
import com.webvideo.cutter.R;

import app.media.DataSourceProvider.DBModel;
import app.media.DownloadManagerHelper;
import app.media.ForwardingClickListener;
import app.media.LoadEvent;
import app.media.MiscUtils;
import app.media.PageCache;
import app.media.PlayerSetup;
import app.media.DialogController;
import app.media.RequestManager;
import app.media.ThumbnailRequestHandler;
import app.media.VideoResolver;

import jp.wasabeef.blurry.Blurry;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadListFragment extends ListenerFragment  {

  public RecyclerView recyclerView;
  public ListAdapter adapter;
  public Picasso imageLoader;
  public PatternLockViewListener patternListener;
  public PatternLockView patternLockView;
  public View welcomeView;
  public View loadingView;

  /**
   * Action strings for the two local broadcasts; a receiver below only fires for intents carrying
   * the matching action.
   */
  public IntentFilter splitIntentFilter = new IntentFilter("splity.intent.action");
  public IntentFilter itemInsertedIntentFilter = new IntentFilter("item.inserted.action");

  /**
   * Both receivers hold this fragment. They are registered in onAttach and unregistered in
   * onDetach, so they only receive while the fragment is attached.
   */
  public BroadcastReceiver splitReceiver = new DownloadProgressReceiver(this);
  public BroadcastReceiver itemInsertedReceiver = new RowReceiver(this);

  public DownloadListFragment() {
    // Built once per fragment so that the listener instance showPatternLock adds is the same one
    // onDestroyView removes.
    patternListener = new PatternListener(this);
  }

  // accessors used by the fragment's listener and receiver classes
  public static ListAdapter getAdapter(DownloadListFragment fragment) {
    return fragment.adapter;
  }

  public static void callOpenItem(DownloadListFragment fragment, DBModel model, int position) {
    fragment.openItem(model, position);
  }

  public static RecyclerView getRecyclerView(DownloadListFragment fragment) {
    return fragment.recyclerView;
  }

  public static boolean callIsHostGone(DownloadListFragment fragment) {
    return fragment.isHostGone();
  }

  public static void callShowPatternLock(DownloadListFragment fragment) {
    fragment.showPatternLock();
  }

  public static void hideOverlayFor(DownloadListFragment fragment) {
    // Removes the blur drawn by showPatternLock from the root view and hides the lock overlay; it
    // does nothing once the view or the activity is gone.
    ViewGroup overlay = (ViewGroup) fragment.getView();
    if (overlay != null && fragment.getActivity() != null) {
      Blurry.delete(overlay);
      fragment.welcomeView.setVisibility(View.GONE);
    }
  }

  public static PatternLockView getPatternLockView(DownloadListFragment fragment) {
    return fragment.patternLockView;
  }

  public static Picasso getImageLoader(DownloadListFragment fragment) {
    return fragment.imageLoader;
  }

  public static void callRetryDownload(DownloadListFragment fragment, DBModel model, int position) {
    fragment.retryDownload(model, position);
  }

  public static void callOpenWatchActivity(DownloadListFragment fragment, String path) {
    fragment.openWatchActivity(path);
  }

  public static boolean maybeShowRateDialog(DownloadListFragment fragment) {
    // Decides from DialogController's state whether to show the rate prompt; the method returns
    // false on every path, whether or not a dialog was shown.
    if (!fragment.isHostGone()) {
      boolean show;
      if (DialogController.disabled) {
        show = false;
      } else if (DialogController.launchTimes < DialogController.config.launchThreshold) {
        // Below the launch threshold, the prompt waits until both the install date and the remind
        // date are at least installDays old. With installDays 3, an install two days ago
        // suppresses it even if the remind date is old. At or above the threshold it shows
        // whenever it is not disabled.
        long toMillis = TimeUnit.DAYS.toMillis(DialogController.config.installDays);
        show = !(new Date().getTime() - DialogController.installDate.getTime() < toMillis
            || new Date().getTime() - DialogController.remindDate.getTime() < toMillis);
      } else {
        show = true;
      }
      if (show) {
        DialogController.show(fragment.getActivity(), R.style.RateDialogStyle, null);
      }
    }
    return false;
  }

  public final boolean isHostGone() {
    return getActivity() == null || getActivity().isFinishing();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // used by thumbnail view
    imageLoader = new Picasso.Builder(SelfApplication.instance)
        .addRequestHandler(new ThumbnailRequestHandler())
        .build();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The lock view is only looked up in showPatternLock, so it is still null here if the lock was
    // never shown.
    if (patternLockView != null) {
      patternLockView.removePatternLockListener(patternListener);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Pairs with the registration in onAttach; both sides use the application-wide manager, so the
    // same instance is addressed.
    LocalBroadcastManager.getInstance(SelfApplication.instance).unregisterReceiver(splitReceiver);
    LocalBroadcastManager.getInstance(SelfApplication.instance).unregisterReceiver(itemInsertedReceiver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.down_list, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LocalBroadcastManager.getInstance(SelfApplication.instance).registerReceiver(splitReceiver, splitIntentFilter);
    LocalBroadcastManager.getInstance(SelfApplication.instance).registerReceiver(itemInsertedReceiver, itemInsertedIntentFilter);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    recyclerView = view.findViewById(R.id.down_list);
    loadingView = view.findViewById(R.id.down_loading);
    adapter = new ListAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpacingDecoration(this));

    // Must come after loadingView and adapter are assigned above, because loadDownloads shows
    // loadingView at once and its success listener fills the adapter.
    loadDownloads();

    welcomeView = view.findViewById(R.id.welcome_pass);
    boolean hasNewItems = getArguments() != null && getArguments().getBoolean("has_new_items", false);


    view.findViewById(R.id.settings_v).setOnClickListener(v ->
        startActivity(new Intent(getActivity(), SettingsViewActivity.class)));

    // Removes any view tagged with the blur library's class name from the new root, so the list
    // does not start out covered by such a layer.
    ViewGroup overlay = (ViewGroup) view;
    View welcomeOverlay = overlay.findViewWithTag(Blurry.class.getSimpleName());
    if (welcomeOverlay != null) {
      overlay.removeView(welcomeOverlay);
    }
  }

  public final void loadDownloads() {
    loadingView.setVisibility(View.VISIBLE);

    // The query runs on a new single-thread executor. The success and complete listeners are added
    // without an executor, so they run on the main thread, and the loading view is hidden whether
    // the query succeeds or fails.
    Tasks.call(Executors.newSingleThreadExecutor(), () -> {
      SQLiteOpenHelper dbHelper = PlayerSetup.dataSourceFactory;
      Cursor cursor = dbHelper.getReadableDatabase().query("entry", null, null, null, null, null, null);
      SparseArray<DBModel> models = new SparseArray<>();
      while (cursor.moveToNext()) {
        // Rows are keyed by _id, so the SparseArray keeps them in ascending id order.
        int key = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        DBModel model = new DBModel(cursor);
        // entries whose file is gone are removed
        if (!TextUtils.isEmpty(model.path) && !new File(model.path).exists()) {
          // A row whose path is set but whose file no longer exists is deleted from the table and
          // left out of the list. A row with an empty path is kept without any file check.
          dbHelper.getWritableDatabase()
              .delete("entry", "_id=" + key, null);
        } else {
          models.put(key, model);
        }
      }
      models.toString();
      cursor.close();
      return models;
    }).addOnSuccessListener(models -> {
      if (isHostGone()) return;
      adapter.setModels(models);
      // show play pattern lock
      int[] lockPattern = SelfApplication.instance.selectedIds;
      boolean hasPattern = lockPattern != null && lockPattern.length > 0;
      // The lock only appears when a non-empty pattern is stored and no session is marked active.
      if (hasPattern && !SelfApplication.instance.sessionActive) {
        maybeShowPatternLock();
      }
    }).addOnCompleteListener(task -> loadingView.setVisibility(View.GONE));

  }

  private void maybeShowPatternLock() {
    // When the recycler's tree observer is alive, the work is handed to a pre-draw listener tied
    // to that observer; otherwise the lock is shown at once.
    ViewTreeObserver vto = recyclerView.getViewTreeObserver();
    if (vto != null && vto.isAlive()) {
      vto.addOnPreDrawListener(new PreDrawListener(this, vto));
    } else {
      showPatternLock();
    }
  }

  /**
   * Blurs the list and shows the pattern lock overlay.
   */
  public final void showPatternLock() {
    ViewGroup overlay = (ViewGroup) getView();
    // The visibility check keeps a second call from blurring again or adding the pattern listener
    // twice while the overlay is already up.
    if (overlay != null && getActivity() != null && welcomeView.getVisibility() != View.VISIBLE) {
      try {
        welcomeView.setBackgroundColor(Color.TRANSPARENT);
        // Blurs the root view with radius 25 and sampling 2. If this throws, the exception is
        // logged and the overlay gets the opaque window background instead, so the list is covered
        // either way.
        Blurry.with(getActivity())
            .radius(25)
            .sampling(2)
            .onto(overlay);
      } catch (Exception e) {
        Crashlytics.logException(e);
        welcomeView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.windowBackground));
      }

      welcomeView.setVisibility(View.VISIBLE);
      patternLockView = overlay.findViewById(R.id.pattern_lock_view);
      // State saving is turned off so the pattern view does not restore an earlier drawn pattern
      // when it is recreated.
      patternLockView.setSaveEnabled(false);
      patternLockView.addPatternLockListener(patternListener);
      overlay.findViewById(R.id.forget_pass).setOnClickListener(new DigitPassClickListener(this, overlay));

    }
  }

  public final void openWatchActivity(String path) {
    // Request code 121 is the one onActivityResult checks before reloading the list.
    Intent intent = new Intent(getActivity(), WatchActivity.class);
    intent.putExtra("path", path);
    startActivityForResult(intent, 121);
  }

  public final void showWebpageDialog(final String url, int position) {
    // The item is marked failed before the dialog appears. The positive button passes the URL to
    // the host listener and does nothing when no listener is set.
    adapter.markFailed(position);
    String title = url + " ?";
    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.RateDialogStyle);
    dialog.setMessage(title);
    dialog.setTitle(R.string.action_webpage);
    dialog.setPositiveButton("Go to", new ForwardingClickListener(v -> {
      if (listener != null) {
        listener.onMediaPath(url);
      }
    }));
    dialog.create().show();
  }

  public final void openItem(final DBModel model, final int position) {
    LoadEvent event = new LoadEvent(model.url);

    VideoResolver.checkMedia(RequestManager.defaultManager, event)
        .continueWith(Task::getResult).continueWith(task -> {
      // A non-null media result means the URL still resolves, so the download is simply restarted;
      // the rest of this continuation runs on the UI thread.
      if (task.getResult() != null) {
        retryDownload(model, position);
        return null;
      }

      if (getActivity() == null || getActivity().isFinishing()) {
        return null;
      }

      String webpageUrl = model.sourceUrl;

      // Without a source page URL there is nothing to re-resolve, so the item is marked failed and
      // the webpage dialog is offered.
      if (TextUtils.isEmpty(webpageUrl)) {
        showWebpageDialog(model.key, position);
        return null;
      }

      // The dialog is built from the source URL; an empty subtitle falls back to the webpage
      // dialog as well.
      QualityDialog qualityDialog = new QualityDialog(webpageUrl);
      if (TextUtils.isEmpty(qualityDialog.subtitle)) {
        showWebpageDialog(model.key, position);
        return null;
      }

      qualityDialog.showQualityDialog(getActivity(), new VideoSizeListener(DownloadListFragment.this, model, position));

      // drop the cached page data and fetch it again
      String mediaKey = model.key;
      // Both the in-progress marker and the cached page for this key are dropped before the fetch
      // below.
      PageCache.inProgress.remove(mediaKey);
      PageCache.pages.remove(mediaKey);
      PageCache.fetchPage(model.key, qualityDialog.subtitle, true,
          page -> {
            if (page != null && !page.items.isEmpty()) {
              for (LoadEvent item : page.items) {
                // Only whole-page items with a positive size are offered. Items delivered one by
                // one are added as they arrive, and an error marks the item failed through the
                // webpage dialog.
                if (item.size > 0) {
                  qualityDialog.addQuality(item);
                }
              }
            }
          }, item -> {
            if (item != null) {
              qualityDialog.addQuality(item);
            }
          }, error -> showWebpageDialog(model.key, position));
      return null;
    }, Task.UI_THREAD_EXECUTOR, null);
  }

  /**
   * Rebuilds a download request from the stored row and starts it again at the same list position,
   * returning early if the activity is gone.
   */
  public final void retryDownload(final DBModel model, int position) {
    if (getActivity() == null || getActivity().isFinishing()) return;
    Analytics.instance.tracker.logEvent("retry_download", null);

    RecordSegment rq = new RecordSegment(model.url);
    rq.title = model.title;
    rq.key = model.key;
    // parts holds a cut range as start--end, so "10--45" gives startTime "10" and endTime "45". An
    // empty string splits into a single piece and leaves both times unset.
    String[] parts = model.parts.split("--");
    if (parts.length == 2) {
      rq.startTime = parts[0];
      rq.endTime = parts[1];
    }

    rq.duration = model.duration;
    rq.videoData = model.sourceUrl;

    // Only whole-file requests with no cut range go to the download manager helper, and only when
    // that setting is on; every other request goes through DownloadService.
    if (TextUtils.isEmpty(model.parts) && AppSettings.isDownloadManagerEnabled()) {
      DownloadManagerHelper.enqueue(rq, position);
    } else {
      DownloadService.saveAndStart(getActivity(), position, rq);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // reload the list after returning from the watch activity
    if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
      // The grid is emptied first so no old rows stay visible while loadDownloads runs.
      adapter.models.clear();
      adapter.notifyDataSetChanged();
      loadDownloads();
    }
  }

  /**
   * Holds the rows keyed by _id and shows them in reverse array order, so adapter position 0 is
   * the largest key.
   */
  class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

    public SparseArray<DBModel> models;
    public DownloadListFragment fragment = DownloadListFragment.this;

    public ListAdapter() {
      models = new SparseArray<>();
    }

    public void setModels(SparseArray<DBModel> models) {
      Analytics.logCount("list_downloaded", models.size());
      this.models = models;
      notifyDataSetChanged();
      maybeShowRateDialog(DownloadListFragment.this);
    }

    /**
     * position here is a row _id, not an adapter position. With keys 3, 7 and 9, key 7 sits at
     * index 1 and is redrawn at adapter position 3 - 1 - 1 = 1. Unknown keys are ignored.
     */
    public void markFailed(int position) {
      DBModel model = models.get(position);
      if (model == null) {
        return;
      }

      model.status = "FAILED";
      int index = models.indexOfKey(position);
      int adapterIndex = reverseIndex(index);
      // A null payload reaches onBindViewHolder as an empty payload list, so the row is fully
      // rebound and shows its failed state.
      notifyItemRangeChanged(adapterIndex, 1, null);
    }

    @Override
    public int getItemCount() {
      return models.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.down_item, parent, false));
      holder.itemView.setOnLongClickListener(new ItemLongClickListener(this));
      holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
      return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
      // An Integer payload is a percentage applied to the progress bar without rebinding the row;
      // any other payload leaves the row as it is.
      if (payloads.isEmpty()) {
        onBindViewHolder(holder, position);
      } else {
        Object payload = payloads.get(0);
        // progress update
        if (payload instanceof Integer) {
          int percent = (Integer) payload;
          holder.progressBar.setIndeterminate(false);
          holder.progressBar.setProgress(percent);
        }
      }
    }

    public final int reverseIndex(int position) {
      // The mapping works in both directions: with 5 rows, position 0 maps to index 4 and index 4
      // maps back to position 0.
      return models.size() - position - 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      DBModel video = models.valueAt(reverseIndex(position));
      holder.titleView.setText(video.title);
      // A recycled row may still show the duration of the entry it held before.
      holder.durationView.setText("");

      // Rounds the duration in ms to a whole second by making the count of half seconds even.
      // 61700 ms gives 123, bumped to 124, so 62000 ms; 61400 ms gives 122, so 61000 ms.
      if (video.duration > 0) {
        int duration = (int) (video.duration / 500);
        if ((duration & 1) == 1) {
          duration++;
        }
        duration *= 500;
        String durationText = MiscUtils.formatMillis(duration);
        holder.durationView.setText(durationText);
      }

      // A finished item loads its thumbnail through the custom request handler with a black
      // placeholder. It also shows the file name in place of the title, but only while the file
      // exists.
      if (video.isCompleted()) {
        holder.thumbView.setVisibility(View.VISIBLE);
        holder.retryButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.GONE);
        File file = new File(video.path);
        if (file.exists()) {
          RequestCreator request = getImageLoader(DownloadListFragment.this)
              .load(ThumbnailRequestHandler.PREFIX + ":" + video.path);
          request.placeholder(new ColorDrawable(Color.BLACK));
          request.into(holder.thumbView, null);
          holder.titleView.setText(file.getName());
        }
      } else if (video.isInProgress()) {
        holder.thumbView.setVisibility(View.GONE);
        holder.retryButton.setImageResource(R.drawable.ic_stop_black_24dp);
        holder.progressBar.setVisibility(View.VISIBLE);
        // A bar still at zero has had no progress yet, so it spins indeterminately until a
        // percentage arrives.
        if (holder.progressBar.getProgress() == 0) {
          holder.progressBar.setIndeterminate(true);
        }
        getImageLoader(DownloadListFragment.this).load(video.url).into(holder.thumbView, null);
      } else {
        // Any other status, such as FAILED, shows a grey tile and a refresh icon with the progress
        // reset.
        holder.thumbView.setVisibility(View.VISIBLE);

        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.GONE);
        holder.thumbView.setImageResource(R.color.light_grey_600);
        holder.retryButton.setImageResource(R.drawable.ic_refresh_black_24dp);
      }
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbView;
    public TextView titleView;
    public TextView durationView;
    public ImageView retryButton;
    public ProgressBar progressBar;

    public ViewHolder(View itemView) {
      super(itemView);
      thumbView = itemView.findViewById(R.id.video_thumb);
      titleView = itemView.findViewById(R.id.video_title);
      progressBar = itemView.findViewById(R.id.download_prog);
      retryButton = itemView.findViewById(R.id.retry_but);
      durationView = itemView.findViewById(R.id.duration);
    }
  }

}
