/*
 * Wraps one FirebaseAnalytics logger behind several names, and fetches the tutorial pager's banner
 * list. init() must run before anything else, because every static logging method and loadBanner
 * go through instance. Events are logged with their value as a single string parameter "value",
 * and errors also go to Crashlytics. loadBanner reads the list address from the preferences or the
 * string resource and fetches it asynchronously with PlayerSetup's HTTP client. parseList,
 * setItems and notifySuccess or notifyFailure handle the result, with the listener posted to the
 * main thread.
 */
package app.cutter.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.downloader.SelfApplication;
import com.webvideo.cutter.R;

import app.media.PlayerSetup;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Event logging, and the banner list shown in the tutorial pager.
 */
public class Analytics {
    /**
     * Null until init(); any logging call made earlier throws a NullPointerException.
     */
    public static Analytics instance;
    /** One event logger; callers read it as tracker, eventLogger and logger. */
    public final FirebaseAnalytics tracker;
    public final FirebaseAnalytics eventLogger;
    public final FirebaseAnalytics logger;
    public List<String> items;
    /**
     * Set to items when notifySuccess runs.
     */
    public Object result;

    public interface SuccessListener {
        void onSuccess();
    }

    public interface FailureListener {
        void onFailure();
    }

    private Analytics(FirebaseAnalytics tracker) {
        this.tracker = tracker;
        this.eventLogger = tracker;
        this.logger = tracker;
    }

    /**
     * Synchronized and idempotent: only the first call creates the instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new Analytics(FirebaseAnalytics.getInstance(SelfApplication.instance));
        }
    }

    /**
     * Logs an event with one value under the parameter "value".
     */
    public static void logEvent(String event, Object value) {
        Bundle bundle = new Bundle();
        // The value is stringified, so null is logged as "null".
        bundle.putString("value", String.valueOf(value));
        instance.tracker.logEvent(event, bundle);
    }

    // The callers name the same act log, track, logValue, logCount and logError.
    public static void log(String event, Object value) {
        logEvent(event, value);
    }

    public static void track(String event, Object value) {
        logEvent(event, value);
    }

    public static void logValue(String event, Object value) {
        logEvent(event, value);
    }

    public static void logCount(String event, Object value) {
        logEvent(event, value);
    }

    public static void logError(String event, Object value) {
        logEvent(event, value);
    }

    public static void logError(Throwable error) {
        Crashlytics.logException(error);
        // Logged under the event "error" with the exception's simple class name, e.g. an
        // IOException gives "IOException".
        logEvent("error", error.getClass().getSimpleName());
    }

    /**
     * Delay in ms before a rate prompt acts on the user's choice.
     */
    public static long getRateDelay() {
        return FirebaseRemoteConfig.getInstance().getLong("rate_delay");
    }

    public static long rateDialogDelay() {
        return getRateDelay();
    }

    /**
     * Fetches the JSON list of banner image addresses from the "banner_url" setting (the string
     * resource banner_url unless set in the default preferences); nothing is fetched without one.
     * The list reaches the listener on the main thread.
     */
    public static void loadBanner(ResultListener listener) {
        // The preference overrides the resource, so a value stored under "banner_url" (as
        // LaunchedApp does) redirects the fetch.
        String url = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance)
                .getString("banner_url", SelfApplication.instance.getString(R.string.banner_url));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // enqueue returns at once and the response is handled on the HTTP client's threads;
        // instance is passed as the owner.
        PlayerSetup.httpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new ListResponseCallback(instance, null, new SuccessForwarder(listener)));
    }

    /**
     * Null when the body is no JSON list.
     */
    public static <T> List<T> parseList(Analytics owner, Response response, Class<T> type) {
        try {
            // The type is built as List<type> at run time. Malformed JSON makes Gson throw a
            // RuntimeException, which is caught and turned into null.
            return new Gson().fromJson(response.body().charStream(),
                    TypeToken.getParameterized(List.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setItems(Analytics owner, List<String> items) {
        owner.items = items;
    }

    public static List<String> getItems(Analytics owner) {
        return owner.items;
    }

    public static void notifySuccess(Analytics owner, SuccessListener listener) {
        owner.result = owner.items;
        if (listener != null) {
            // Posted to the main looper, so the listener runs on the UI thread even though this is
            // called from an HTTP thread.
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    public static void notifyFailure(Analytics owner, FailureListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onFailure);
        }
    }
}
