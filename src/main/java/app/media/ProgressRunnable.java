package app.media;

import com.video.common.AnimatedProgressBar;

/**
 * Simple runnable used to set the progress of an {@link AnimatedProgressBar}
 */
public class ProgressRunnable implements Runnable {
  public final AnimatedProgressBar progressBar;
  public final int progress;

  public ProgressRunnable(AnimatedProgressBar progressBar, int progress) {
    this.progressBar = progressBar;
    this.progress = progress;
  }

  /**
   * Applies the value fixed at construction, so a delayed post sets that value, not a later one.
   */
  @Override public void run() {
    progressBar.setProgress(this.progress);
  }
}
