/*
 * MediaItem subtype created with a fragment but keeping no reference to it and no fields.
 */
package app.cutter.ui;

import android.graphics.PointF;

public class PointItem extends MediaItem {

    public PointItem(LinkFetchFragment linkFetchFragment) {
        super();
        new PointF();
    }

}
