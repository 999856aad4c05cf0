/*
 * Holding both views lets the removal be deferred, for example posted to a handler or run after an
 * animation finishes.
 */
package app.media;

import android.view.ViewGroup;
import android.widget.Button;

/**
 * Removes the button from its container.
 */
public final class RemoveViewRunnable implements Runnable {

  public final Button button;
  public final ViewGroup container;

  public RemoveViewRunnable(ViewGroup container, Button button) {
    this.container = container;
    this.button = button;
  }

  @Override
  public void run() {
    container.removeView(button);
  }
}
