/*
 * Shows the variants of a fetched media page as a horizontally paging card list, and lets the user
 * trim the selected card with a bottom trimmer and a thumbnail strip before saving it as a
 * download. The page arrives in the fragment arguments in onCreateView, and onActivityCreated
 * passes it to setVideoInfo, which refills the adapter and posts the editor-show task on the
 * main-thread handler. The inflated view is kept in rootView and reused. onDestroyView releases
 * the preference listener, the fetch listener and player state, and onViewCreated registers them
 * again. A download runs requestDownload, which checks the storage permission and builds a segment
 * from the TrimController, then startDownload, which checks free space and the rate-dialog rule,
 * queues the segment and pops the back stack. The static methods read, write or invoke members on
 * a fragment passed as an argument.
 */
package app.cutter.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;
import app.media.CutterClickListener;
import app.media.DialogHelper;
import app.media.DismissClickListener;
import app.media.DownloadManagerHelper;
import app.media.EditorAnimationListener;
import app.media.LoadEvent;
import app.media.MediaPage;
import app.media.PlaybackSupport;
import app.media.RemoveViewRunnable;

import app.render.ThumbRenderer;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.opengl.EThumbView;
import com.video.downloader.DownloadService;
import com.video.downloader.PageIndicator;
import com.video.downloader.SelfApplication;
import com.video.downloader.SettingsActivity;
import com.webvideo.cutter.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.BaseRenderer;


public class LinkFetchFragment extends BaseItemHolder {


    /**
     * Request code for the permission asked by the get-me button. When it is granted,
     * onRequestPermissionsResult calls requestDownload again.
     */
    public static int REQUEST_CODE_STORAGE_CLICK = 11;
    /**
     * Request code used by checkStoragePermission. When it is granted, onRequestPermissionsResult
     * replays a click on recordButton.
     */
    public static int REQUEST_CODE_STORAGE_PREVIEW = 12;
    public VideoListAdapter adapter;
    public RecyclerView resultsList;
    public ImageView getMeButton;
    public ImageView recordButton;
    public SharedPreferences prefs;
    /**
     * Kept in a final field so that register and unregister always receive the same listener
     * object.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::onPreferenceChanged;
    /**
     * Mirrors the "preview_loader" preference, with false as the default. It is read on each
     * onViewCreated and refreshed by onPreferenceChanged.
     */
    public boolean previewLoaderEnabled;

    /**
     * Set by onCreateView, then passed as carryOver to setVideoInfo to decide whether the adapter
     * is cleared and refilled.
     */
    public boolean listReset;
    /**
     * While true, the delayed check in onResume does not show the editor. onDestroyView clears it.
     */
    public boolean downloading;
    /**
     * Set by markResetOnExit. onDestroyView then puts selectedIndex back to 0 once and clears this
     * flag.
     */
    public boolean resetOnExit;
    public MediaPage videoInfo;
    /**
     * Index into adapter.items of the card in view. startDownload reads size, label and extension
     * from that item.
     */
    public int selectedIndex;

    /**
     * Null until initThumbList runs on the first showBottomTrimmer. onDestroyView checks it before
     * touching player or controller state.
     */
    public ThumbPlayer player;
    public EThumbView thumbList;
    public TrimController controller;
    /**
     * Non-null once the trimmer stub has been shown. From then on, thumbList, player and
     * controller have also been created.
     */
    public View bottomTrimmer;
    public boolean recording;
    /**
     * Built the first time recording mode is switched on, then reused.
     */
    public ScaleAnimation recordAnimation;

    /**
     * Main-looper handler that carries the editor-show message (what 100) and the delayed onResume
     * check.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Segment held while recording. It is dropped whenever recording is stopped by onDestroyView
     * or setVideoInfo.
     */
    public RecordSegment downloadRequest;

    public RecyclerView.OnScrollListener scrollListener = new SnapScrollListener(this);

    /**
     * These static helpers give code holding only a fragment reference access to its fields and
     * actions. Each setter returns the value it stored.
     */
    public static boolean isRecording(LinkFetchFragment fragment) {
        return fragment.recording;
    }

    public static void applyRecordingMode(LinkFetchFragment fragment, boolean recording) {
        fragment.setRecordingMode(recording);
    }

    public static boolean askStoragePermission(LinkFetchFragment fragment) {
        return fragment.checkStoragePermission();
    }

    public static ImageView getGetMeButton(LinkFetchFragment fragment) {
        return fragment.getMeButton;
    }

    public static void triggerDownload(LinkFetchFragment fragment) {
        fragment.requestDownload();
    }

    public static boolean isPreviewLoaderEnabled(LinkFetchFragment fragment) {
        return fragment.previewLoaderEnabled;
    }

    public static VideoListAdapter getAdapter(LinkFetchFragment fragment) {
        return fragment.adapter;
    }

    public static ThumbPlayer getPlayer(LinkFetchFragment fragment) {
        return fragment.player;
    }

    public static TrimController getController(LinkFetchFragment fragment) {
        return fragment.controller;
    }

    public static void displayBottomTrimmer(LinkFetchFragment fragment) {
        fragment.showBottomTrimmer();
    }

    /**
     * Hides the trimmer only if it has been inflated. The thumbnail list keeps its visibility.
     */
    public static void hideBottomTrimmer(LinkFetchFragment fragment) {
        View bottomTrimmer = fragment.bottomTrimmer;
        if (bottomTrimmer != null) {
            bottomTrimmer.setVisibility(View.GONE);
        }
    }

    public static RecyclerView getResultsList(LinkFetchFragment fragment) {
        return fragment.resultsList;
    }

    public static RecyclerView.OnScrollListener getScrollListener(LinkFetchFragment fragment) {
        return fragment.scrollListener;
    }

    public static boolean setRecording(LinkFetchFragment fragment, boolean recording) {
        fragment.recording = recording;
        return recording;
    }

    public static RecordSegment getDownloadRequest(LinkFetchFragment fragment) {
        return fragment.downloadRequest;
    }

    public static void downloadSegment(LinkFetchFragment fragment, RecordSegment segment) {
        fragment.startDownload(segment);
    }

    public static boolean setDownloading(LinkFetchFragment fragment, boolean downloading) {
        fragment.downloading = downloading;
        return downloading;
    }

    public static int getSelectedIndex(LinkFetchFragment fragment) {
        return fragment.selectedIndex;
    }

    public static int setSelectedIndex(LinkFetchFragment fragment, int selectedIndex) {
        fragment.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    public static RecordSegment setDownloadRequest(LinkFetchFragment fragment, RecordSegment segment) {
        fragment.downloadRequest = segment;
        return segment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // After 1200 ms the fragment may already be hidden or have lost its view, so the editor is
        // shown only if it is still visible, has a view and no download has started.
        handler.postDelayed(() -> {
            if (!downloading && isVisible() && getView() != null) {
                postShowEditor();
            }
        }, 1200);
    }

    /**
     * Uses request code 12. An answer the user gives later arrives in onRequestPermissionsResult
     * under that code.
     */
    public final boolean checkStoragePermission() {
        return AppUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE_PREVIEW);
    }

    /**
     * Posted through a message with what 100, so onCreateAnimation can detect it and reschedule
     * it.
     */
    public Runnable showEditorTask = new DelayedPlayRunnable(this);

    public void postShowEditor() {
        // Message.obtain with a callback runs showEditorTask on dispatch. Tagging it with what 100
        // lets hasMessages(100) and removeMessages(100) find it.
        final Message msg = Message.obtain(handler, showEditorTask);
        msg.what = 100;
        handler.sendMessage(msg);
        // Reads videoInfo.host, so videoInfo must be set before this is called.
        Analytics.logEvent("editor_show", videoInfo.host);
    }

    public void markResetOnExit() {
        resetOnExit = true;
    }

    public final void showRateDialog() {
        // A Dialog needs a live activity, so nothing is shown once the activity is gone or
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Light_Dialog);
        // Agreeing logs an event and opens the store listing. After the remote delay, if the
        // fragment is not resumed, the opt-out is saved and the dialog is closed. The other button
        // only dismisses.
        DialogHelper.showRateDialog(getActivity(), dialog, v -> {
            Analytics.instance.tracker.logEvent("archive_rate_agree_editor", null);
            AppUtils.openInPlayStore(getActivity());
            v.postDelayed(() -> {
                if (!isResumed()) {
                    AppSettings.setForceRateOptOut(true);
                    dialog.dismiss();
                }
            }, Analytics.rateDialogDelay());

        }, dialog::dismiss);

        dialog.show();
    }

    public final void requestDownload() {
        // Without the permission this only shows a toast and logs an event; no system request is
        // made. With the permission but no activity or controller yet, nothing happens.
        if (AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (getActivity() != null && controller != null) {
                // Start
                startDownload(controller.buildTrimTask());
            }
        } else {
            Toast.makeText(getActivity(), "You didn't give a permission to write on SD card", Toast.LENGTH_SHORT).show();
            Analytics.instance.tracker.logEvent("permission_missing", null);
        }
    }

    /**
     * Without a view there is nothing to show, so the method returns.
     */
    public final void showBottomTrimmer() {
        if (getView() == null) return;



        // The first call reveals the stub, finds the trimmer and builds the thumbnail list, player
        // and controller. Later calls only make the existing views visible again.
        if (bottomTrimmer == null) {
            getView().findViewById(R.id.trimmer_stub).setVisibility(View.VISIBLE);
            bottomTrimmer = getView().findViewById(R.id.bottom_trimmer);
            initThumbList(getView());
        } else {
            bottomTrimmer.setVisibility(View.VISIBLE);
            thumbList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a = null;
        // Only the from_bottom entry animation on API 21 or later gets an animation object and the
        // EditorAnimationListener.
        if (nextAnim == R.anim.from_bottom && Build.VERSION.SDK_INT >= 21) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            a.setAnimationListener(new EditorAnimationListener(this));
        }
        // A still-pending editor-show message is removed and the same task is posted plainly 500
        // ms later. That repost has no what 100, so a later call will not find it.
        if (a != null && handler.hasMessages(100)) {
            handler.removeMessages(100);
            handler.postDelayed(showEditorTask, 500);
        }
        return a;
    }

    /**
     * Releases listeners, playback and recording state, but keeps rootView and the adapter so
     * onViewCreated can reuse them.
     */
    @Override
    public void onDestroyView() {
        downloading = false;

        // Leaving while recording drops the held segment and restores the list, the button and the
        // icon.
        if (recording) {
            downloadRequest = null;
            recording = false;
            setRecordingMode(false);
        }
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (bottomTrimmer != null) {
            bottomTrimmer.setVisibility(View.GONE);
            thumbList.setVisibility(View.GONE);
        }

        if (player != null) {
            // Message 12 is sent only to a prepared player.
            if (player.isPrepared()) player.handler.sendEmptyMessage(12);
            controller.indicator.setEditing(false);
            // Detaches the controller's ExoPlayer listener and drops the reference, so the next
            // session binds a player of its own.
            SimpleExoPlayer exoPlayer = controller.player;
            if (exoPlayer != null) {
                Player.EventListener listener = controller.playerListener;
                exoPlayer.removeListener(listener);
                controller.player = null;
            }
            controller.positionView.setText("");
            controller.durationView.setText("");
            controller.infoView.setText("");
        }

        // Only the cards currently attached to the list are visited, and each card's video view is
        // stopped.
        for (int i = 0; i < resultsList.getChildCount(); i++) {
            VideoListAdapter.ViewHolder child = (VideoListAdapter.ViewHolder) resultsList.findContainingViewHolder(resultsList.getChildAt(i));
            if (child != null && child.videoView != null) child.videoView.stop(true);
        }
        // The stopped cards have no player: they are bound again, with new ones, when the screen reopens.
        adapter.notifyDataSetChanged();
        // The registry's current pointer is cleared only if it points at this fragment's listener,
        // leaving any other listener in place.
        if (FetchRegistry.current == fetchListener) {
            FetchRegistry.current = null;
        }
        FetchRegistry.items.remove(fetchListener);
        if (resetOnExit) {
            selectedIndex = 0;
            resetOnExit = false;
        }
        super.onDestroyView();
    }

    /**
     * Added to FetchRegistry.items only in landscape, by initThumbList or onViewCreated.
     * onDestroyView removes it.
     */
    public MediaItem fetchListener = new PointItem(this);

    /**
     * Scrolls to the next card only if the list is idle and the caller's index still equals
     * selectedIndex. Example: with selectedIndex 2, a call with 2 scrolls to 3, but a call with 1
     * does nothing.
     */
    public void advanceIfIdle(int selectedIndex) {
        if (resultsList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && selectedIndex == this.selectedIndex) {
            resultsList.post(() -> {
                resultsList.smoothScrollToPosition(this.selectedIndex + 1);
            });
        }

    }

    public final void setRecordingMode(boolean recording) {
        // While recording, the list is frozen and the get-me button is disabled, so neither the
        // card nor the download can change.
        resultsList.setLayoutFrozen(recording);
        getMeButton.setEnabled(!recording);
        if (recording) {
            recordButton.setImageResource(R.drawable.ic_stop_black_24dp);

            if (recordAnimation == null) {
                // Scales from 1 to 1.2 around the centre over 1 s, then reverses and repeats
                // forever, so one grow-and-shrink cycle takes 2 s.
                recordAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                recordAnimation.setFillAfter(false);
                recordAnimation.setDuration(1000);
                recordAnimation.setRepeatCount(Animation.INFINITE);
                recordAnimation.setRepeatMode(Animation.REVERSE);
            }
            recordButton.startAnimation(recordAnimation);
        } else {
            recordButton.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);
            recordAnimation.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the view is reused, only the parts onDestroyView released come back. The preference
        // value is re-read because changes made while unregistered were missed.
        if (rootView != null) {
            // What onDestroyView took away comes back: the preference listener, with the value it
            // missed, and fetchListener where initThumbList adds it.
            prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
            previewLoaderEnabled = prefs.getBoolean("preview_loader", false);
            // Follows the same landscape rule as initThumbList, and applies only once the trimmer
            // exists.
            if (bottomTrimmer != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FetchRegistry.items.add(fetchListener);
            }
            return;
        }
        rootView = view;

        adapter = new VideoListAdapter(this);
        resultsList = view.findViewById(R.id.links_result);
        // The list does not save or restore its own instance state, so after recreation its
        // position comes from the adapter.
        resultsList.setSaveEnabled(false);
        // Horizontal layout, paging touch slop and PagerSnapHelper together make the list move one
        // card at a time.
        resultsList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        resultsList.setLayoutManager(mLayoutManager);
        resultsList.addOnScrollListener(scrollListener);
        // Attach the snap helper to the results list
        new PagerSnapHelper().attachToRecyclerView(resultsList);
        resultsList.setAdapter(adapter);
        getMeButton = view.findViewById(R.id.get_me_button);
        // The download goes ahead only when AppUtils.requestPermission returns true. Otherwise the
        // answer arrives later under request code 11.
        getMeButton.setOnClickListener(v -> {
            if (AppUtils.requestPermission(LinkFetchFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_CODE_STORAGE_CLICK)) {
                if (SelfApplication.instance.isConnected()) {
                    requestDownload();
                } else {
                    // When isConnected is false, a dialog offers Wi-Fi settings. Its negative
                    // button reads download or cancel depending on isNetworkConnected.
                    new AlertDialog.Builder(getActivity(), R.style.RateDialogStyle)
                            .setMessage(R.string.download_using_cellular_data)
                            .setIcon(R.drawable.ic_signal_wifi_off_black_24dp)
                            .setPositiveButton(R.string.settings, (di, i) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                            .setNegativeButton(SelfApplication.instance.isNetworkConnected() ? R.string.action_download : R.string.action_cancel, new DialogClickListener(this)).show();
                }
            }
        });

        recordButton = view.findViewById(R.id.btn_instant_record);
        // The record button starts hidden.
        recordButton.setVisibility(View.GONE);


        recordButton.setOnClickListener(new RecordButtonListener(this));

        PageIndicator pagerIndicator = view.findViewById(R.id.pager_indicator);
        pagerIndicator.setupRecyclerView(resultsList);
        pagerIndicator.setOnClickListener(new NextClickListener(this));
        // Uses the application's default preferences, the same instance that onDestroyView
        // unregisters from.
        prefs = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance);
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        previewLoaderEnabled = prefs.getBoolean("preview_loader", false);
    }

    public final void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys other than "preview_loader" are ignored.
        if ("preview_loader".equals(key)) {
            previewLoaderEnabled = prefs.getBoolean("preview_loader", false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result does nothing for either request code.
        if (requestCode == REQUEST_CODE_STORAGE_CLICK) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestDownload();
            }
        } else {
            if (requestCode == REQUEST_CODE_STORAGE_PREVIEW) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordButton.performClick();
                }
            }
        }
    }

    /**
     * A null segment is ignored, so the fragment stays open.
     */
    public final void startDownload(RecordSegment segment) {
        if (segment != null) {
            LoadEvent videoListItem = adapter.items.get(selectedIndex);
            // Fallback of 100000 bytes if StatFs fails. Example: StatFs throws and the item is
            // 150000 bytes, so 150000 >= 100000 and the low-space dialog appears.
            long availableMemory = 100000;
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Free bytes equal block size times available blocks. Example: 4096 × 250000 =
                // 1,024,000,000 bytes.
                availableMemory = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } catch (Exception ignored) {
            }

            // A size of 0 or less counts as unknown and skips the space check.
            if (videoListItem.size > 0 && videoListItem.size >= availableMemory) {
                FragmentActivity activity = getActivity();
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.RateDialogStyle);
                alertBuilder.setMessage(R.string.msg_error_no_memory);
                alertBuilder.setTitle(android.R.string.dialog_alert_title);
                alertBuilder.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_sd_storage_black_32dp));
                alertBuilder.setPositiveButton(R.string.action_ok, new DismissClickListener());
                alertBuilder.create().show();
                // Logs free space in KiB. Example: 1,024,000,000 / 1024 = 1,000,000.
                Analytics.logValue("sd_card_low", (int) (availableMemory / 1024F));
                return;
            }

            // The rate dialog replaces the download only when the page is loaded, force-rate is
            // on, the remote flag is true, the user has not opted out and the first item's url
            // lacks the listed substring.
            boolean rateEnable = videoInfo.loaded && AppSettings.isForceRate()
                    && com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("show_rate_before_download") && !AppSettings.forceRateOptOut &&
                    !(videoInfo != null && videoInfo.items.get(0).url.contains("dk/video.mp4?")
            );
            if (rateEnable) {
                showRateDialog();
                return;
            }

            // Set on every download that passes this point, so a later startDownload can take the
            // rate-dialog branch above.
            AppSettings.setForceRate(true);
            // Joins size, trim duration, label and lastUrl into one string, separated by the
            // literal shown.
            segment.videoData = videoListItem.size + "tiko-google" + controller.duration + "tiko-google" + videoListItem.label + "tiko-google" + videoInfo.lastUrl;
            segment.key = videoInfo.host;
            // An empty extension falls back to mp4.
            final String ext = TextUtils.isEmpty(videoListItem.extension) ? "mp4" : videoListItem.extension;
            String title;
            if (!TextUtils.isEmpty(videoInfo.origin)) {
                title = videoInfo.origin + "." + ext;
                // A title over 255 bytes is cut to the first 80 characters of origin plus the
                // extension. Example: a 300-character ASCII origin gives 80 + ".mp4" = 84
                // characters.
                if (title.getBytes().length > 255) title = videoInfo.origin.substring(0, 80) + "." + ext;
            } else title = "Slash Download." + ext;
            segment.title = title;
            // An untrimmed segment (startTime null) goes to the system download manager when that
            // is enabled. Everything else goes to DownloadService.
            if (segment.startTime == null && AppSettings.isDownloadManagerEnabled()) {
                DownloadManagerHelper.enqueue(segment, -1);
            } else {
                DownloadService.saveAndStart(getActivity(), -1, segment);
                // Local broadcast with "_progress" set to 1, sent right after the service is
                // started.
                Intent intent = new Intent("splity.intent.action");
                intent.putExtra("_progress", 1);
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                        .sendBroadcast(intent);
                // Logged as a cut when either bound is set, otherwise as a save.
                if (segment.startTime != null || segment.endTime != null)
                    Analytics.logEvent("video_cut", segment.key);
                else
                    Analytics.logEvent("video_save", segment.key);
            }
            // Closes the editor only after queuing. The no-space and rate-dialog branches return
            // earlier and stay open.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setVideoInfo(MediaPage vi, boolean carryOver) {
        // New page data always ends any recording first, resetting the controller view as well.
        if (recording) {
            downloadRequest = null;
            recording = false;
            setRecordingMode(false);
            controller.resetView();
        }
        // A null page leaves videoInfo and the list unchanged and posts no editor task.
        if (vi != null) {
            videoInfo = vi;
            if (carryOver) {
                // Clears the aspect ratio and items and notifies, then adds the new page's items
                // and notifies again.
                adapter.aspectRatio = 0f;
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                adapter.items.addAll(vi.items);
                adapter.notifyDataSetChanged();
            }

            postShowEditor();
        }
    }

    public void startPlayback(String postUrl, long startSec, long endSec) {
        // The trim controller works on every device; only the thumbnail strip needs PlaybackSupport.

        showBottomTrimmer();
        if (!PlaybackSupport.isAvailable()) return;

        PlayerState state = new PlayerState(startSec, endSec, postUrl);
        if (player != null) {
            PlayerState psaved = player.state;
            // Message 11 is sent only when the url differs from the saved state's url (or no state
            // is saved) and the player already has a source.
            if (psaved == null || !postUrl.equals(psaved.url)) {
                if (player.source != null) player.handler.sendEmptyMessage(11);
            }
        }

        ThumbRenderer r = thumbList.getRenderer();
        // Resets the strip's renderer to frame 0, not ready, and requests a redraw for the new
        // range.
        r.resetPending = true;
        r.frameIndex = 0;
        r.ready = false;
        r.surfaceView.requestRender();

        if (!player.isPrepared()) player.prepare();

        // The video renderer is created once, as the first element of the array from
        // CustomRenderersFactory, and reused on later calls.
        if (player.renderer == null) {
            ThumbPlayer.ComponentListener componentListener = player.new ComponentListener(null);

            player.renderer = new CustomRenderersFactory(player.context)
                    .createRenderers(player.eventHandler, componentListener, null, null, componentListener)[0];

            BaseRenderer created = (BaseRenderer) player.renderer;
            player.videoRenderer = created;
        }
        // Hands the start, end and url state to the player's handler as message 1, after 100 ms.
        player.handler.sendMessageDelayed(player.handler.obtainMessage(1, state), 100);
    }


    public final void initThumbList(View v) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FetchRegistry.items.add(fetchListener);
        }
        thumbList = v.findViewById(R.id.thumb_list);
        // Player callbacks on the main looper. Message 1 carries a long bitrate for the
        // controller, and message 3 hides the trimmer. Returning false lets the Handler's own
        // handleMessage run too.
        player = new ThumbPlayer(thumbList.getContext(), new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case 1:
                    long bitrate = (long) msg.obj;
                    controller.setBitrate(bitrate);
                    break;
                case 3:
                    if (bottomTrimmer != null) {
                        bottomTrimmer.setVisibility(View.GONE);
                    }
                    break;
            }

            return false;
        }));

        thumbList.setSimpleExoPlayer(player);
        // Built last, since it needs the inflated trimmer view. requestDownload and startPlayback
        // depend on it.
        controller = new TrimController(v, new TrimModeListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        boolean resetList = false;
        // The list is reset when the page object differs, or when the item count differs from the
        // adapter's. Example: same page, adapter with 3 items, page with 4 items, so the list is
        // reset.
        if (bundle != null && bundle.containsKey("_video__parsed")) {
            MediaPage videoInfo = bundle.getParcelable("_video__parsed");
            resetList = this.videoInfo != videoInfo || videoInfo != null && adapter != null && adapter.items.size() != videoInfo.items.size();
            listReset = resetList;
            if (resultsList != null && resetList) {
                resultsList.removeAllViews();
            }
            this.videoInfo = videoInfo;
        }

        // Returns the kept rootView if there is one, so the view hierarchy and adapter survive
        // re-showing the fragment.
        return rootView == null ? inflater.inflate(R.layout.link_fetch_layout, container, false) : rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // videoInfo comes from onCreateView's arguments and is dereferenced on the next line, so
        // it must be non-null here.
        setVideoInfo(videoInfo, listReset);
        boolean dirty = videoInfo.dirty;
        // autoPlayFirst mirrors the page's dirty flag, and cards are rebound only when it changes.
        if (adapter.autoPlayFirst != dirty) {
            adapter.autoPlayFirst = dirty;
            adapter.notifyDataSetChanged();
        }

        // When the help setting is on and the named package is installed, a centred "Send Data"
        // button sits over the content for 2 seconds, then is removed.
        if (SettingsActivity.helpButtonEnabled && getActivity() != null && AppUtils.isPackageInstalled(getActivity(), "com.example.datasender")) {
            ViewGroup parent = getActivity().findViewById(android.R.id.content);

            Button button = new Button(parent.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(lp);

            // Set after setLayoutParams on the same params object, so the gravity still applies
            // when the button is added.
            lp.gravity = Gravity.CENTER;

            button.setText("Send Data");

            parent.addView(button);

            button.setOnClickListener(new CutterClickListener(videoInfo, selectedIndex));
            parent.postDelayed(new RemoveViewRunnable(parent, button), 2000);
        }
    }
}
