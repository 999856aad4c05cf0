/*
 * Checks that WifiStateReceiver, as registered by SelfApplication, updates the app's shared
 * network state from Wi-Fi broadcasts, and re-broadcasts "wifi_state" only when that state
 * actually changes. send() posts a system intent and idles the main looper, so the receiver has
 * run before each assert. wifiStateBroadcasts() counts the app's own outgoing "wifi_state" intents
 * that Robolectric recorded.
 */
package app.cutter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.video.downloader.SelfApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Wi-Fi broadcasts reach WifiStateReceiver as SelfApplication registers it. */
@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {

    @Test
    public void networkChangeUpdatesStateAndBroadcastsOnce() {
        SelfApplication app = (SelfApplication) RuntimeEnvironment.getApplication();
        // A NetworkInfo for Wi-Fi in the CONNECTED state, the same payload a network-state
        // broadcast carries.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        send(app, connected);
        assertTrue(SelfApplication.getNetworkState(app).networkState);
        assertEquals(1, wifiStateBroadcasts(app));
        // The same state again changes nothing and is not broadcast.
        send(app, connected);
        assertEquals(1, wifiStateBroadcasts(app));
        // Wi-Fi switched off: not connected any more.
        send(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // WIFI_STATE_DISABLED clears both flags and is a change, so the count rises to 2.
        assertFalse(SelfApplication.getNetworkState(app).networkState);
        assertFalse(SelfApplication.getNetworkState(app).wifiConnected);
        assertEquals(2, wifiStateBroadcasts(app));
    }

    private static void send(SelfApplication app, Intent intent) {
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // caller asserts.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static long wifiStateBroadcasts(SelfApplication app) {
        // Counts every "wifi_state" intent the app has sent so far in this test, so each assert
        // states a running total.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "wifi_state".equals(i.getAction())).count();
    }
}
