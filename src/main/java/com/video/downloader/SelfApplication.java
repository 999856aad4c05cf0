/*
 * Sets up process-wide state when the app starts and holds it in fields that the rest of the app
 * reads through instance. onCreate publishes instance first, then loads preferences and configures
 * the rating dialog, crash reporting, player and URL filtering. It also registers a receiver for
 * Wi-Fi changes, seeds the Wi-Fi flag, restores the stored pattern and installs a Picasso
 * singleton. Later, onTrimMemory drains pooled players, and onUnlocked and reset flip the session
 * flag and the stored passwords.
 */
package com.video.downloader;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import app.media.DialogController;
import com.app.core.NetworkState;
import app.media.PlayerManager;
import app.media.PlayerSetup;
import app.media.UrlFilter;
import app.cutter.ui.AppSettings;
import app.cutter.ui.HttpCacheLoader;
import app.cutter.ui.RateDialogCallback;
import app.cutter.ui.UsageTracker;
import app.cutter.ui.WifiStateReceiver;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

/**
 * Initialises global application and its components.
 */
public class SelfApplication extends Application {
    /**
     * Set in onCreate; the static helpers here dereference it, so they need onCreate to have run.
     */
    public static SelfApplication instance;
    public static boolean initialized;
    public NetworkState networkState;
    public boolean sessionActive;
    /**
     * Pattern loaded from AppSettings at startup; null or empty means no pattern is stored, which
     * hasSelectedIds reports as false.
     */
    public int[] selectedIds;


    public static NetworkState getNetworkState(SelfApplication application) {
        return application.networkState;
    }

    public static boolean hasSelectedIds() {
        return instance.selectedIds != null && instance.selectedIds.length > 0;
    }

    /**
     * Asks the system at call time whether any active network exists, unlike isConnected, which
     * reads the flags cached in networkState.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    public boolean isConnected() {
        return networkState.wifiConnected || networkState.mobileConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before loadAllPreferences, which reads SelfApplication.instance to get the
        // default preferences.
        instance = this;

        // Load all stored preferences
        SettingsActivity.loadAllPreferences();

        // Initialize our rate dialog
        DialogController.config = new DialogController.Config(
                2,
                8);
        DialogController.callback = new RateDialogCallback(this);

        //Initialize the crash metrics
        Fabric.with(this,
                new Crashlytics.Builder().answers(new Answers())
                        .beta(new Beta())
                        .core(new CrashlyticsCore.Builder().build()).build());

        PlayerSetup.init(this);
        UrlFilter.init(this);
        // Initialize the WifiStateReceiver
        IntentFilter intentFilter = new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Created before the receiver is registered and before the Wi-Fi flag below is written
        // into it.
        networkState = new NetworkState((WifiManager) getSystemService(Context.WIFI_SERVICE));
        WifiStateReceiver wifiStateReceiver = new WifiStateReceiver(this);
        registerReceiver(wifiStateReceiver, intentFilter);

        // Setup the default network connectivity status
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Counts Wi-Fi as connected when the connection info names a network, as found by
        // inspecting it. mobileConnected is not set here.
        networkState.wifiConnected = wifiManager != null &&
                wifiManager.getConnectionInfo() != null;
        networkState.wifiConnected = networkState.wifiConnected && wifiManager.getConnectionInfo().getNetworkId() != -1;

        instance.selectedIds = AppSettings.getPatternPass();

        UsageTracker.recordRecentUsage();
        // Build a custom Picasso singleton
        Context appContext = getApplicationContext();
        HttpCacheLoader httpCacheLoader = new HttpCacheLoader(this);

        LruCache cache = new LruCache(appContext);

        // Create Picasso instance.
        Picasso.RequestTransformer requestTransformer = Picasso.RequestTransformer.IDENTITY;
        Picasso picasso = new Picasso.Builder(appContext).downloader(httpCacheLoader).memoryCache(cache)
                .requestTransformer(requestTransformer).build();
        // Picasso accepts a singleton only once and only before its default instance is built, so
        // this has to run at startup before any image load.
        Picasso.setSingletonInstance(picasso);

        AppSettings.loadRateSettings();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_BACKGROUND and the higher levels mean the process is in the background, so
        // idle players are released.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            // Release all pooled players
            PlayerManager manager = PlayerManager.instance;
            if(manager != null) {
                while (true) {
                    // Each acquired player is released and not returned, so the loop drains the
                    // pool and stops once acquire yields null.
                    SimpleExoPlayer player = (SimpleExoPlayer) manager.playerPool.acquire();
                    if(player == null) {
                        break;
                    }
                    player.release();
                }
            }
        }
    }

    /**
     * The pattern or digit password matched: the history stays unlocked for this session.
     */
    public static void onUnlocked() {
        instance.sessionActive = true;
    }

    /**
     * Clears the unlocked session and both stored passwords; with selectedIds null, hasSelectedIds
     * turns false and the settings dialog asks for a new pattern.
     */
    public static void reset() {
        instance.sessionActive = false;
        instance.selectedIds = null;
        AppSettings.clearPatternPass();
        AppSettings.clearDigitPassword();
    }

}
