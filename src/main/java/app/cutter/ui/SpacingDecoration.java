/*
 * Gives every list item a 6-pixel margin on each side, so neighbouring items end up 12 pixels
 * apart. The values are raw pixels and do not scale with screen density.
 */
package app.cutter.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public SpacingDecoration(DownloadListFragment downloadListFragment) {
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(6, 6, 6, 6);
    }
}
