/*
 * Toggles the clicked row's tag in the selection set, then reports a change for that single
 * position so the row is rebound and its selected state and text color redrawn.
 */
package app.cutter.ui;

import android.view.View;

public class TagSelectListener implements View.OnClickListener {
    public final TagAdapter adapter;
    public final TagAdapter.Holder holder;

    public TagSelectListener(TagAdapter adapter, TagAdapter.Holder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String tag = adapter.tags.get(this.holder.getAdapterPosition());
        if (adapter.selectedTags.contains(tag)) {
            adapter.selectedTags.remove(tag);
        } else {
            adapter.selectedTags.add(tag);
        }
        this.adapter.notifyItemRangeChanged(this.holder.getAdapterPosition(), 1, null);
    }
}
