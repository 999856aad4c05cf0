/*
 * Feeds each received intent into the app's network state. It broadcasts "wifi_state" only when
 * the networkState flag changes, so listeners see transitions rather than every intent.
 */
package app.cutter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.video.downloader.SelfApplication;

public class WifiStateReceiver extends BroadcastReceiver {
    public final SelfApplication app;

    public WifiStateReceiver(SelfApplication application) {
        super();
        this.app = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The old value is read before update, so the comparison can detect the change.
        boolean oldState = SelfApplication.getNetworkState(app).networkState;
        SelfApplication.getNetworkState(app).update(intent);
        if(oldState != SelfApplication.getNetworkState(app).networkState){
            app.sendBroadcast(new Intent("wifi_state"));
        }
    }
}
