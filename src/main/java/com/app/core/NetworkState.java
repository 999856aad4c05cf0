/*
 * Tracks Wi-Fi connectivity from broadcast intents: update reads the action, adjusts
 * wifiConnected, and recomputes networkState from it and mobileConnected. update never sets
 * mobileConnected, so that value comes from whoever sets the public field.
 */
package com.app.core;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The connection state as the Wi-Fi broadcasts report it. networkState is true while connected.
 */
public class NetworkState {
    public final WifiManager wifiManager;
    public boolean wifiConnected;
    public boolean mobileConnected;
    public boolean networkState;

    public NetworkState(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public void update(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Wi-Fi switched off drops the connection; switched on, it waits for NETWORK_STATE.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                    != WifiManager.WIFI_STATE_ENABLED) {
                wifiConnected = false;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // A missing network info extra counts as not connected.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            wifiConnected = info != null && info.isConnected();
        } else if (wifiManager != null) {
            // RSSI changes: connected while the Wi-Fi info names a network.
            WifiInfo info = wifiManager.getConnectionInfo();
            // getNetworkId is -1 while no network is associated.
            wifiConnected = info != null && info.getNetworkId() != -1;
        }
        // Recomputed after every intent, even one that changed neither flag.
        networkState = wifiConnected || mobileConnected;
    }
}
