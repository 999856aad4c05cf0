/*
 * Loads the URL block list at start-up: runWith only hands the context to UrlFilter.init, which
 * reads a raw resource.
 */
package app.media;

import android.content.Context;

/**
 * Start-up work that may run off the main thread.
 */
public final class BackgroundJobs {
    private BackgroundJobs() {
    }

    /**
     * Loads the URL block list.
     */
    public static void runWith(Context context) {
        UrlFilter.init(context);
    }
}
