/*
 * Drives one launch of the app inside the Robolectric sandbox. A loopback HTTP server provides a
 * one-entry banner list and a solid-colour PNG, and its address is stored as the "banner_url"
 * preference. The manifest's launcher activity is then built and set up, and the main looper is
 * idled for about two seconds so the banner fetch can finish. After that the visible view tree is
 * printed and the decor view is drawn into a PNG file. The server is stopped in every case, and
 * any failure leaves run() as a RuntimeException.
 */
package com.webvideo.cutter.devtools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs inside the Robolectric sandbox: the manifest's Application is created, then the manifest's
 * launcher activity starts. Prints the views with their ids and texts and writes a PNG of the
 * screen. The banner list is served on 127.0.0.1 and its address set as the app's setting.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = com.video.downloader.SelfApplication.class)
public class LaunchedApp implements Runnable {

    @Override
    public void run() {
        // The Application instance Robolectric created for the class named in @Config.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        HttpServer server = null;
        try {
            // The server must be started before the preference is written, because the stored
            // address contains the port it was given.
            server = startBannerServer();
            // commit() writes synchronously, so the address is in place before setup() creates the
            // activity; Analytics.loadBanner reads this key and prefers it over the string
            // resource.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("banner_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/banners.json").commit();
            // Null when the manifest declares no launcher activity; the next line then throws, and
            // that exception leaves run() wrapped like any other.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through its lifecycle up to visible; the controller is
            // closed when the block ends.
            try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup()) {
                // Twenty rounds of 100 ms real sleep plus 100 ms of idled main looper. The sleep
                // gives the HTTP client's threads time to answer, and the idling runs what they
                // posted to the main thread, such as Analytics.notifySuccess, while advancing the
                // clock about two seconds in total.
                for (int i = 0; i < 20; i++) {       // let the banner list and its image arrive
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                }
                View root = controller.get().getWindow().getDecorView();
                dump(root, "");
                // Sized from the laid-out decor view; with w360dp-h640dp at xhdpi (density 2) that
                // is about 720x1280.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // GraphicsMode NATIVE is what makes this draw produce real pixels.
                root.draw(new Canvas(bitmap));
                // The folder comes from the screenshot.dir system property and defaults to
                // target/launcher.
                File png = new File(System.getProperty("screenshot.dir", "target/launcher"), "main.png");
                // Creating the folder first keeps the FileOutputStream from failing on a missing
                // directory.
                png.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        } catch (Exception e) {
            // run() cannot throw checked exceptions, so everything is rethrown unchecked; the
            // finally block still stops the server.
            throw new RuntimeException(e);
        } finally {
            // A delay of 0 stops at once, without waiting for open exchanges.
            if (server != null) server.stop(0);
        }
    }

    /** Serves /banners.json (a list of one image) and /banner.png on 127.0.0.1. */
    private static HttpServer startBannerServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The image is encoded to PNG bytes once, and those same bytes answer every request whose
        // path does not end in ".json".
        Bitmap image = Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF1E88E5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String list = "[\"http://127.0.0.1:" + "%d/banner.png\"]";
        // One context at "/" receives every path; the only distinction made is the ".json" suffix,
        // so any other path returns the image.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".json")
                    ? String.format(list, server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8)
                    : png.toByteArray();
            // A fixed length equal to the body size is sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Prints one line per visible view, indenting two spaces per level; an INVISIBLE or GONE view
     * is skipped together with all of its children.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "-";
        try {
            // Only positive ids are looked up; NO_ID (-1) keeps "-". A generated id with no
            // resource entry makes the lookup throw, and the catch prints the number instead.
            if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException notAResource) {
            id = String.valueOf(v.getId());
        }
        // Any TextView subclass, such as a Button, also shows its text in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " #" + id + text + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
