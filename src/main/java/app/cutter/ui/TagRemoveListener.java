/*
 * Removes the clicked row's tag from the selection and the list, then reports one item removed at
 * that position.
 */
package app.cutter.ui;

import android.view.View;

public class TagRemoveListener implements View.OnClickListener {
    public final TagAdapter adapter;
    public final TagAdapter.Holder holder;

    public TagRemoveListener(TagAdapter adapter, TagAdapter.Holder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int index = this.holder.getAdapterPosition();
        // Read before removal by index, since the string is needed to clear the selection.
        String removedTag = adapter.tags.get(index);
        adapter.selectedTags.remove(removedTag);
        adapter.tags.remove(index);
        adapter.notifyItemRangeRemoved(index, 1);
    }
}
