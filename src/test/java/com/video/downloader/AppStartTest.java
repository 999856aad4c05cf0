/*
 * Robolectric tests of the app start. They cover the main screen's wiring, the state that
 * SelfApplication rebuilds on a second onCreate, the banner pager fed by a JSON list, and the
 * declared receivers and services. serve() starts a local com.sun HttpServer for the banner tests,
 * and stopServer() shuts down the last one after each test. startWithBanner stores the banner
 * address in the default preferences before building WebLinkActivity, then polls until the pager
 * gets an adapter or time runs out.
 */
package com.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.webvideo.cutter.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.cutter.ui.DownloadListFragment;
import app.media.DialogController;
import app.media.PlayerSetup;

/** The app start, the banner pager, the receivers and the services. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Holds only the server started last. A test that serves twice stops the first one itself.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves body with the given status for every path on 127.0.0.1; returns the base address. */
    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "$BASE" is replaced on every request with the server's own address, so a served list
            // can point at files on the same server. The port is only known once the server is
            // bound.
            byte[] bytes = body.replace("$BASE", "http://127.0.0.1:" + server.getAddress().getPort())
                    .getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the content length, so the response is not chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private WebLinkActivity startWithBanner(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("banner_url", url).commit();
        WebLinkActivity activity = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        // At most 50 rounds of 50 ms (2.5 s). Each round idles the main looper so a posted adapter
        // gets set. When the response fails, the loop runs out and the adapter stays null.
        for (int i = 0; i < 50 && activity.tutorialPager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void appStartsWithMainScreen() {
        WebLinkActivity activity = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof SelfApplication);
        assertTrue(SelfApplication.instance.networkState != null);
        assertNotNull(DialogController.config);
        assertNotNull(PlayerSetup.loadControl);
        assertNotNull(Picasso.get());
        assertTrue(activity.findViewById(R.id.type_address) instanceof SearchView);
        assertTrue(activity.findViewById(R.id.tutorial_pager) instanceof ViewPager);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result_container)
                instanceof DownloadListFragment);
    }

    /** A second start within a day counts as recent usage; Wi-Fi counts only while its info names a network. */
    @Test
    public void secondStartCountsUsageAndReadsWifiInfo() {
        SelfApplication app = SelfApplication.instance;
        SharedPreferences usage = app.getSharedPreferences("FirestorePref", Context.MODE_PRIVATE);
        // After the one start this test has made, the usage count reads 0. The second onCreate
        // below raises it to 1.
        assertEquals(0, usage.getInt("recent_usage_count", -1));
        // Robolectric's Wi-Fi info names no network
        assertFalse(app.networkState.wifiConnected);
        // A network id of 1 makes the connection info name a network, so the next onCreate sees
        // Wi-Fi.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder().setNetworkId(1).build());
        // the next start takes the players' caches afresh
        ((SimpleCache) PlayerSetup.cache).release();
        ((SimpleCache) PlayerSetup.playerCache).release();
        // Reruns the whole application start on the same instance.
        app.onCreate();
        assertEquals(1, usage.getInt("recent_usage_count", -1));
        assertTrue(app.networkState.wifiConnected);
    }

    @Test
    public void bannerListFillsPagerThatAdvancesEveryFiveSeconds() throws Exception {
        // A two-item list of image addresses on the same server.
        String base = serve(200, "[\"$BASE/a.png\", \"$BASE/b.png\"]");
        WebLinkActivity activity = startWithBanner(base + "/banners.json");
        assertEquals(2, activity.tutorialPager.getAdapter().getCount());
        assertEquals(0, activity.tutorialPager.getCurrentItem());
        // After 5 s the pager moves to item 1. After 5 s more it wraps back to 0, because there
        // are only two items.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1, activity.tutorialPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(0, activity.tutorialPager.getCurrentItem());
    }

    @Test
    public void failedOrNonListBannerResponseLeavesPagerEmpty() throws Exception {
        // A 500 status gives no adapter, even with a list in the body.
        assertNull(startWithBanner(serve(500, "[\"x\"]") + "/banners.json").tutorialPager.getAdapter());
        // serve() replaces the field, so the first server must be stopped here. stopServer() only
        // sees the second.
        server.stop(0);
        // A 200 status whose body is a JSON object rather than an array also gives no adapter.
        assertNull(startWithBanner(serve(200, "{\"not\": \"a list\"}") + "/banners.json").tutorialPager.getAdapter());
    }

    @Test
    public void installReferrerLogsOrganicInstall() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=x&utm_medium=organic");
        // Checks that exactly one receiver is declared for the referrer action before the receiver
        // is called directly.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
        new InstallReferrerReceiver().onReceive(app, intent);
        String logs = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(logs, logs.contains("organic_install"));
        assertTrue(logs, logs.contains("install_referrer"));
    }

    @Test
    public void messagingServiceAndNotificationReceiverAreDeclaredAndReceive() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0));
        // An empty RemoteMessage and an empty Intent. The test passes if neither call throws.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage());
        new DownloadNotificationClickReceiver().onReceive(app, new Intent());
    }
}
