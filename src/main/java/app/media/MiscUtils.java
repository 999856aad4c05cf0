/*
 * Small stateless helpers for truncating text, closing streams quietly, a null-safe list check and
 * formatting millisecond or microsecond durations. A package-name check caches its positive result
 * in SelfApplication.initialized, so later calls skip the comparison.
 */
package app.media;

import android.text.TextUtils;

import com.video.downloader.SelfApplication;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

public class MiscUtils {

  /**
   * Truncates the text to at most 99 characters
   */
  public static String truncate(String text) {

    String result;

    // Null and empty input both give an empty string.
    if (TextUtils.isEmpty(text)) {
      return "";
    }

    // Exactly 99 characters survive, so a 150-character title becomes its first 99, while shorter
    // text is returned whole.
    if (text.length() > 99) {
      result = text.substring(0, 99);
    } else {
      result = text.substring(0, text.length());
    }

    return result;
  }

  /**
   * Convenient method to close all instances
   * of {@link Closeable}
   */
  public static void closeQuietly(Closeable closeable) {
    if (null != closeable) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }

  public static <T> boolean isNotEmpty(List<T> t) {
    return t != null && !t.isEmpty();
  }

  public static boolean verifyPackage() {

    String packageId = SelfApplication.instance.getPackageName();
    String[] parts = packageId.split("\\.");

    // Once set, initialized stays true, so the comparison runs only until its first success. The
    // package name needs at least three dot-separated parts, or the indexing throws. The first
    // part must be com, and the next two must match fixed strings once reversed.
    if (!SelfApplication.initialized) {
      if ("com".equals(parts[0])) {
        if ("oedivbew".equals(new StringBuilder(parts[1]).reverse().toString())) {
          if ("rettuc".equals(new StringBuilder(parts[2]).reverse().toString())) {
            SelfApplication.initialized = true;
          }
        }
      }
    }

    return SelfApplication.initialized;
  }

  /**
   * Formats milliseconds as mm:ss or hh:mm:ss
   *
   * @param millis duration in milliseconds
   */
  public static String formatMillis(long millis) {
    // Hours wrap at 24, so whole days are lost. 3,725,000 ms is 1 h 2 min 5 s, giving "01:02:05",
    // and 65,000 ms gives "01:05".
    int seconds = (int) (millis / 1000) % 60;
    int minutes = (int) ((millis / (1000 * 60)) % 60);
    int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
    String formattedDuration;
    if (hours == 0) {
      formattedDuration = String.format(Locale.US, "%02d:%02d", minutes, seconds);
    } else {
      formattedDuration = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
    return formattedDuration;
  }

  /**
   * Formats microseconds as mm:ss.micros or hh:mm:ss.micros
   *
   * @param micros duration in microseconds
   */
  public static String formatMicros(long micros) {
    int seconds = (int) (micros / (1000 * 1000)) % 60;
    // The remainder below one second, printed as six digits; 61,500,000 µs gives "01:01.500000".
    final long micro = (int) (micros % (1000 * 1000));
    int minutes = (int) ((micros / (1000 * 1000 * 60)) % 60);
    // The long literal keeps the hour divisor, 3,600,000,000, from overflowing int.
    int hours = (int) ((micros / (1000L * 1000 * 60 * 60)) % 24);
    String formattedDuration;
    if (hours == 0) {
      formattedDuration = String.format(Locale.US, "%02d:%02d.%06d", minutes, seconds, micro);
    } else {
      formattedDuration = String.format(Locale.US, "%02d:%02d:%02d.%06d", hours, minutes, seconds,
        micro);
    }
    return formattedDuration;
  }
}
