package app.media;

import c.h_2;
import c.q;

/**
 * Runs for the snapshot taken in putHeaders. Emptying staleHeaders resets the count that triggers
 * the next snapshot.
 */
public final class CacheClearCallback implements h_2 {
  @Override
  public Object a(q task) {
    // drop the headers that were snapshotted before the delay
    for (String key : PageCache.staleHeaders.keySet())
      PageCache.headers.remove(key);
    PageCache.staleHeaders.clear();
    return null;
  }
}
