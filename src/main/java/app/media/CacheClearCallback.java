package app.media;

import bolts.Continuation;
import bolts.Task;

/**
 * Runs for the snapshot taken in putHeaders. Emptying staleHeaders resets the count that triggers
 * the next snapshot.
 */
public final class CacheClearCallback implements Continuation {
  @Override
  public Object then(Task task) {
    // drop the headers that were snapshotted before the delay
    for (String key : PageCache.staleHeaders.keySet())
      PageCache.headers.remove(key);
    PageCache.staleHeaders.clear();
    return null;
  }
}
