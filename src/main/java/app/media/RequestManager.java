/*
 * Shares the app's background executors as static fields, and per instance tracks bolts
 * CancellationTokenSource handles so a request can be cancelled alone or with all others.
 * Single-thread executors run tasks in submission order, the fixed pools run two at once, and the
 * cached pools grow as needed. createHandle, cancel and cancelAll are synchronized on the
 * instance, so any thread may call them.
 */
package app.media;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bolts.CancellationTokenSource;

/**
 * The background executors of the page and link work, and the cancellation handles of the
 * requests in flight.
 */
public class RequestManager {

    /** Page fetches (VideoResolver.resolveStream). */
    public static final Executor resolveExecutor = Executors.newFixedThreadPool(2);
    /** Link checks of the items of a fetched page, one at a time. */
    public static final Executor pageExecutor = Executors.newSingleThreadExecutor();
    /** Related-videos search. */
    public static final Executor searchExecutor = Executors.newSingleThreadExecutor();
    /** Link checks of search results. */
    public static final Executor checkExecutor = Executors.newFixedThreadPool(2);
    /** Other blocking work of the app (hashtag fetch). */
    public static final Executor mainExecutor = Executors.newCachedThreadPool();
    /** Database work of the download service. */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    /** One-off link checks (download history). */
    public static final Executor defaultManager = Executors.newCachedThreadPool();

    /**
     * Handles leave only through cancel or cancelAll; one whose request finished normally stays
     * until cancelAll.
     */
    private final Set<CancellationTokenSource> handles = new HashSet<>();

    public synchronized CancellationTokenSource createHandle() {
        CancellationTokenSource handle = new CancellationTokenSource();
        handles.add(handle);
        return handle;
    }

    /** Cancels one request and forgets its handle. */
    public synchronized void cancel(CancellationTokenSource handle) {
        // Only a registered handle is cancelled, so a second cancel of the same handle, or one
        // after cancelAll, does nothing.
        if (handles.remove(handle)) {
            handle.cancel();
        }
    }

    /** Cancels every pending request. */
    public synchronized void cancelAll() {
        for (CancellationTokenSource handle : handles) {
            handle.cancel();
        }
        // Cleared after the loop rather than inside it, so the iteration never sees the set
        // change.
        handles.clear();
    }
}
