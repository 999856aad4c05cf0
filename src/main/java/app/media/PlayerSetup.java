/*
 * Builds the process-wide playback objects once and stores them in static fields that other
 * classes read; for example, PlayerManager reads loadControl. init needs a Context and must run
 * before any player is built. It creates an HTTP client, a Downloader, a DataSourceProvider, a
 * load control, two size-capped disk caches under the external cache directory, and extractors for
 * MP4, fragmented MP4 and Matroska.
 */
package app.media;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import okhttp3.OkHttpClient;
import app.cutter.ui.Analytics;
import app.cutter.ui.Downloader;

import java.io.File;

public class PlayerSetup {

    public static OkHttpClient httpClient;
    public static Downloader cacheHelper;
    public static DataSourceProvider dataSourceFactory;
    /**
     * Set in init through the protected DefaultLoadControl constructor, which the empty anonymous
     * subclass makes reachable. The settings are: 64 KiB allocator segments trimmed on reset; an
     * 8000 ms minimum and 15000 ms maximum buffer; playback starts after 2500 ms are buffered, or
     * 5000 ms after a rebuffer; a target byte size of -1, which leaves it unset so the library
     * derives it; time thresholds preferred over size; and no back buffer.
     */
    public static DefaultLoadControl loadControl;
    public static com.google.android.exoplayer2.extractor.Extractor[] extractors;
    public static Cache cache;
    public static Cache playerCache;
    /**
     * init does not set this field; PlayerManager creates it when the first player is built.
     */
    public static DefaultBandwidthMeter bandwidthMeter;
    
    public static void init(Context context) {
        httpClient = new OkHttpClient.Builder().build();
        cacheHelper = new Downloader(context);
        dataSourceFactory = new DataSourceProvider(context);
        // The protected constructor of 2.14.2 takes the same values, without the task manager.
        loadControl = new DefaultLoadControl(
            new DefaultAllocator(
                true, 
                65536 // 64K
            ),
            8000,
            15000,
            2500,
            5000,
            -1, 
            true,
            0,
            false
        ) {};
        // Falls back to a .cache folder on shared external storage when the app has no external
        // cache directory.
        File external = context.getExternalCacheDir() != null ? 
            context.getExternalCacheDir() : 
            new File(Environment.getExternalStorageDirectory() + "/.cache");
        // The cap is 5 * 4 * 1024 * 1024 bytes = 20 MiB; beyond that, the least recently used
        // content is evicted.
        cache = new SimpleCache(external, new LeastRecentlyUsedCacheEvictor(5 * 4 * 1024 * 1024));
        // The player cache sits in a player subfolder with a cap of 10 * 4 MiB = 40 MiB, also
        // evicted least recently used first.
        playerCache = new SimpleCache(new File(external, "/player"), new LeastRecentlyUsedCacheEvictor(10 * 4 * 1024 * 1024));
        new RequestManager();
        // Extractors for MP4, fragmented MP4 and Matroska, each created with flags 0, which means
        // default behaviour.
        extractors = new com.google.android.exoplayer2.extractor.Extractor[]{
            new Mp4Extractor(0),
            new FragmentedMp4Extractor(0),
            new MatroskaExtractor(0)
        };
        Analytics.init();
    }
}
