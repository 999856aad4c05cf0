/*
 * Wraps a context in a Callable that runs BackgroundJobs.runWith on it and returns null, so the
 * job can be handed to a task executor.
 */
package app.media;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextCallable implements Callable {
    private final Context context;

    public ContextCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        BackgroundJobs.runWith(context);
        return null;
    }
}
