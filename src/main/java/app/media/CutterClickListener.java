/*
 * On click, opens the screen registered for a custom intent action. The extras carry the page's
 * origin, its host and the URL of the item at the stored index in the page's list.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import com.video.downloader.SelfApplication;

public final class CutterClickListener implements View.OnClickListener {

  public final int index;
  public final MediaPage item;

  public CutterClickListener(MediaPage info, int index) {
    this.item = info;
    this.index = index;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent("com.videolink.cutter.view");
    // Started from the application context, so it needs a task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("slash_title", item.origin);
    // index must lie within item.items, or get throws when clicked.
    intent.putExtra("slash_url", item.items.get(index).url);
    intent.putExtra("slash_host", item.host);
    SelfApplication.instance.startActivity(intent);
  }
}
