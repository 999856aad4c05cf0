/*
 * Used as a bolts Continuation that ignores the previous task's result. It returns whatever
 * checkMedia yields for the stored executor and request, so that value becomes the result of the
 * continuation task.
 */
package app.media;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Executor;

/**
 * Hands the stored executor and request to {@link VideoResolver#checkMedia}
 */
public final class ExecutorCallAdapter implements Continuation {

  public final Executor executor;
  public final LoadEvent delegate;

  public ExecutorCallAdapter(Executor executor, LoadEvent delegate) {
    this.executor = executor;
    this.delegate = delegate;
  }

  @Override
  public Object then(Task t) {
    return VideoResolver.checkMedia(executor, delegate);
  }
}
