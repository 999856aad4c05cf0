/*
 * Static helpers shared by the media screens: runtime permission checks, pulling a URL out of
 * shared text, ExoPlayer state tests, single-entry Bundle builders, Play Store and video open or
 * share intents, a background colour fade, a cached browser user agent, and clipboard, keyboard
 * and image-cache sizing helpers. The methods do not depend on each other's call order. Those
 * needing a Context use the static appContext taken from the application instance, and
 * getUserAgent keeps its result in the static userAgent field.
 */
package app.media;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import androidx.core.content.FileProvider;

import androidx.core.util.PatternsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.video.downloader.SelfApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.regex.Matcher;

public class AppUtils {

  /**
   * Captured once when this class initializes, so later changes to SelfApplication.instance are
   * not seen here.
   */
  public static Context appContext = SelfApplication.instance;
  /**
   * Filled lazily by getUserAgent and returned as is on every later call.
   */
  public static String userAgent;

  /**
   * Returns true when the permission is already held or the device is below Android M, where
   * permissions are granted at install. Otherwise it sends the request through the fragment and
   * returns false, and the answer arrives in the fragment's onRequestPermissionsResult under
   * requestCode.
   */
  public static boolean requestPermission(Fragment fragment, String permission, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(SelfApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
        String[] permissions = new String[]{permission};
        Object host = fragment.getHost();
        // A fragment with no host cannot request permissions, so that case is rejected before the
        // request is made.
        if (host == null) {
          throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
        }
        fragment.requestPermissions(permissions, requestCode);
        return false;
      }
    }
    return true;
  }

  /**
   * Same check as requestPermission but never asks; below M it is always true.
   */
  public static boolean hasPermission(String permission) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(SelfApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. A missing package
   * surfaces as NameNotFoundException and maps to false, as does a null or empty name.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    try {
      PackageManager manager = context.getPackageManager();
      manager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Null, or text that is already an http or https URL, comes back unchanged. Otherwise only the
   * first WEB_URL match is tried, and it is returned only if it carries an http or https scheme.
   * So text ending in a full https link yields just that link, while a bare host name with no
   * scheme yields null.
   */
  public static String extractNetworkUrl(String input) {
    if (input == null || URLUtil.isNetworkUrl(input)) {
      return input;
    }
    Matcher matcher = PatternsCompat.WEB_URL.matcher(input);
    if (matcher.find()) {
      if (URLUtil.isNetworkUrl(matcher.group())) {
        return matcher.group();
      }
    }
    return null;
  }

  public static boolean isReady(com.google.android.exoplayer2.SimpleExoPlayer player) {
    if (player != null) {
      // The states above BUFFERING are READY and ENDED, so a player that has ended also counts as
      // ready.
      if (player.getPlaybackState() > Player.STATE_BUFFERING) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only while the player is BUFFERING or READY and set to play when ready, so a paused, idle
   * or finished player gives false.
   */
  public static boolean isPlayable(com.google.android.exoplayer2.SimpleExoPlayer player) {
    if (player != null) {
      if (player.getPlaybackState() != Player.STATE_ENDED) {
        if (player.getPlaybackState() != Player.STATE_IDLE) {
          if (player.getPlayWhenReady()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static Bundle newIntBundle(String key, int value) {
    // Capacity 1 matches the single entry each of these builders stores.
    Bundle bundle = new Bundle(1);
    bundle.putInt(key, value);
    return bundle;
  }

  public static Bundle newStringBundle(String key, String value) {
    Bundle bundle = new Bundle(1);
    bundle.putString(key, value);
    return bundle;
  }

  public static Bundle newParcelableBundle(String key, Parcelable value) {
    Bundle bundle = new Bundle(1);
    bundle.putParcelable(key, value);
    return bundle;
  }

  public static void openInPlayStore(Activity activity) {
    if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("open_app_alternative")) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity
          .getPackageName()));
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
      } catch (Exception e) {
        com.crashlytics.android.Crashlytics.logException(e);
        try {
          activity.startActivity(buildStoreIntent(activity, "market://details"));
        } catch (ActivityNotFoundException anf) {
          activity.startActivity(buildStoreIntent(activity, "https://play.google.com/store/apps/details"));
        }
      }
    } else {
      try {
        activity.startActivity(buildStoreIntent(activity, "market://details"));
      } catch (ActivityNotFoundException anf) {
        activity.startActivity(buildStoreIntent(activity, "https://play.google.com/store/apps/details"));
      }
    }
  }

  public static Intent buildStoreIntent(Activity activity, String format) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
      String.format("%s?id=%s", format, activity.getPackageName())));
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
      | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    return intent;
  }

  /**
   * Fades every given view's background from startColor to endColor over 800 ms, starting after
   * delay ms. ArgbEvaluator interpolates alpha and each colour channel separately. When run is
   * non-null it is wrapped in a RunnableAnimatorListener on the same animator.
   */
  public static void animateBackground(final int startColor, final int endColor, final int delay,
    final Runnable run, final View... views) {
    ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    valueAnimator.setDuration(800);
    valueAnimator.addUpdateListener(animation -> {
      int color = (int) animation.getAnimatedValue();
      for (View view : views) {
        view.setBackgroundColor(color);
      }
    });
    if (run != null) {
      valueAnimator.addListener(new RunnableAnimatorListener(run));
    }
    valueAnimator.setStartDelay(delay);
    valueAnimator.start();
  }

  public static View inflateView(ViewGroup parent, int layoutId) {
    return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
  }

  public static void openVideo(File file, Activity activity) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri fileUri = FileProvider
        .getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
      intent.setDataAndType(fileUri, "video/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      Uri fileUri = Uri.fromFile(file);
      intent.setDataAndType(fileUri, "video/*");
    }
    activity.startActivity(intent);
  }

  /**
   * Uses the same URI choice as openVideo. The file travels in EXTRA_STREAM with a video MIME
   * type, and the read grant lets the receiving app open the content URI.
   */
  public static void shareVideo(File file, Activity activity) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri fileUri = FileProvider
        .getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
      intent.putExtra(Intent.EXTRA_STREAM, fileUri);
      intent.setType("video/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      Uri fileUri = Uri.fromFile(file);
      intent.setDataAndType(fileUri, "video/*");
      intent.putExtra(Intent.EXTRA_STREAM, fileUri);
    }
    activity.startActivity(intent);
  }

  /**
   * Built once and then cached. It takes a fixed Android browser string, or a newer template with
   * a Chrome token from M on, and swaps the placeholder model for Build.MODEL. For a model X the
   * result contains "; X Build/JOP24G)". An empty model keeps the placeholder.
   */
  public static String getUserAgent() {
    if (userAgent == null) {
      String dummyUa = "Nexus 4";
      String phoneModel = Build.MODEL;
      // This local shadows the static field, which is why the assignments below name AppUtils
      // explicitly.
      String userAgent = "Mozilla/5.0 (Linux; U; Android 4.4; en-us; " + dummyUa + " Build/JOP24G) " +
        "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        userAgent = "Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; " + dummyUa + " Build/JOP24G) " +
          "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/534.30";
      }
      if (TextUtils.isEmpty(phoneModel)) {
        AppUtils.userAgent = userAgent;
      } else {
        AppUtils.userAgent = userAgent.replace(dummyUa, phoneModel);
      }
    }
    // Outside the block this name refers to the static field again, so the cached value is what is
    // returned.
    return userAgent;
  }

  /**
   * Returns the text of the primary clip's first item. It returns an empty string when there is no
   * clipboard service, no clip, or the item holds no text, such as a URI-only clip.
   */
  public static CharSequence getClipboardText() {
    ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context
      .CLIPBOARD_SERVICE);
    CharSequence copyText = "";
    if (clipboard != null) {
      if (clipboard.hasPrimaryClip()) {
        if (clipboard.getPrimaryClip() != null) {
          copyText = clipboard.getPrimaryClip().getItemAt(0).getText();
        }
      }
    }
    return copyText != null ? copyText : "";
  }

  public static void hideKeyboard(View view) {
    InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(Activity
      .INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      // Flag 0 hides the keyboard unconditionally; the view only supplies the window token, so it
      // has to be attached to a window.
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(View view) {
    // showSoftInput acts on the view that holds input focus, so focus is requested first.
    view.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(Activity
      .INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.showSoftInput(view, 0);
    }
  }

  /**
   * Creates the directory under the app cache on first use and returns it whether or not it
   * already existed.
   */
  public static File getPicassoCacheDir(Context context) {
    File cache = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
    if (!cache.exists()) {
      cache.mkdirs();
    }
    return cache;
  }

  /**
   * Budgets one fiftieth of the filesystem holding cacheDir, taken as total block count times
   * block size, then clamps it to 5 to 50 MB. A 1 GiB volume gives 1,073,741,824 / 50, about 21.5
   * MB, which is kept. A 16 GiB volume gives about 343 MB, capped to 50 MB, and a 100 MB volume
   * gives 2 MB, raised to 5 MB.
   */
  public static long calculateCacheSize(File cacheDir) {
    long size = 5 * 1024 * 1024; // Default 5mb
    try {
      // StatFs rejects an unusable path with IllegalArgumentException, which is swallowed so the 5
      // MB default stands.
      StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
      // The long getters exist only from API 18, so the int ones are used below it.
      long availableBytes = (Build.VERSION.SDK_INT < 18 ?
        statFs.getBlockCount() : statFs.getBlockCountLong()) *
        (Build.VERSION.SDK_INT < 18 ?
          statFs.getBlockSize() : statFs.getBlockSizeLong());
      size = availableBytes / 50;
    } catch (IllegalArgumentException ignored) {
    }
    return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
  }

  public static void tintDrawable(Drawable drawable, int color) {
    if (drawable != null) {
      // mutate gives this drawable its own state so the tint does not spread to other drawables
      // loaded from the same resource. Wrapping lets setTint work on older platform drawables.
      drawable.mutate();
      drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
      androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
    }
  }

  /**
   * Builds a zero-length text/plain body that a WebViewClient can return from
   * shouldInterceptRequest, so the WebView receives an empty response instead of the real
   * resource.
   */
  public static WebResourceResponse emptyWebResponse() {
    ByteArrayInputStream data = new ByteArrayInputStream("".getBytes());
    return new WebResourceResponse("text/plain", "utf-8", data);
  }
}
