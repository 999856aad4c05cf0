package app.media;

import android.content.Context;
import android.os.Environment;

import d.d.a.a.e.c.f_2;
import d.d.a.a.e.e.d_2;
import d.d.a.a.e.e.h_2;
import d.d.a.a.g_2;
import d.d.a.a.l.a.b_2;
import d.d.a.a.l.a.q;
import d.d.a.a.l.a.s;
import d.d.a.a.l.n;
import d.d.a.a.l.p;
import d.f.a.D;
import app.cutter.ui.Analytics;
import app.cutter.ui.Downloader;

import java.io.File;

public class PlayerSetup {

    public static D httpClient;
    public static Downloader cacheHelper;
    public static DataSourceProvider dataSourceFactory;
    public static g_2 loadControl;
    public static d.d.a.a.e.g_2[] renderers;
    public static b_2 cache;
    public static b_2 playerCache;
    public static p bandwidthMeter;
    
    /**
     * Must run before PlayerManager.getPlayer, which reads loadControl set here.
     */
    public static void init(Context context) {
        httpClient = new D(new D.Builder());
        cacheHelper = new Downloader(context);
        dataSourceFactory = new DataSourceProvider(context);
        loadControl = new g_2(
            new n(
                true, 
                65536 // 64K
            ),
            8000,
            15000,
            2500,
            5000,
            -1, 
            true,
            null, 
            0,
            false
        );
        // Falls back to a hidden .cache folder on external storage when the app's external cache
        // dir is null.
        File external = context.getExternalCacheDir() != null ? 
            context.getExternalCacheDir() : 
            new File(Environment.getExternalStorageDirectory() + "/.cache");
        // The q sizes work out to 20 × 2^20 (20,971,520) here and 40 × 2^20 (41,943,040) for
        // playerCache.
        cache = new s(external, new q(5 * 4 * 1024 * 1024));
        // With File(parent, child), the leading slash still gives a folder inside external.
        playerCache = new s(new File(external, "/player"), new q(10 * 4 * 1024 * 1024));
        new RequestManager();
        renderers = new d.d.a.a.e.g_2[]{
            new h_2(0),
            new d_2(0),
            new f_2(0)
        };
        Analytics.init();
    }
}
