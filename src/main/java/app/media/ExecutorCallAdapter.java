package app.media;

import c.h_2;
import c.q;

import java.util.concurrent.Executor;

/**
 * Hands the stored executor and request to {@link VideoResolver#checkMedia}
 */
public final class ExecutorCallAdapter implements h_2 {

  public final Executor executor;
  public final ResolveRequest delegate;

  public ExecutorCallAdapter(Executor executor, ResolveRequest delegate) {
    this.executor = executor;
    this.delegate = delegate;
  }

  /**
   * The argument q is ignored. Every call uses the executor and request fixed at construction.
   */
  @Override
  public Object a(q t) {
    return VideoResolver.checkMedia(executor, delegate);
  }
}
