/*
 * Adapter for a row list of tag strings with a separate set of selected tags. Binding shows each
 * tag's text and marks it selected, with black text when selected and white otherwise. Each
 * created row gets a select listener and a remove listener that edit these two collections by the
 * holder's adapter position.
 */
package app.cutter.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.webvideo.cutter.R;

import java.util.ArrayList;
import java.util.HashSet;

public class TagAdapter extends RecyclerView.Adapter {
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * Selection is keyed by tag text, so equal strings in tags share one selected state.
     */
    public HashSet<String> selectedTags = new HashSet<>();

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder tagHolder = (Holder) holder;
        String tag = this.tags.get(position);
        tagHolder.tagText.setText(tag);

        boolean isSelected = this.selectedTags.contains(tag);
        tagHolder.itemView.setSelected(isSelected);

        if (isSelected) {
            tagHolder.tagText.setTextColor(Color.BLACK);
        } else {
            tagHolder.tagText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Holder holder = new Holder(inflater.inflate(R.layout.hashtag_item, parent, false));
        holder.itemView.setOnClickListener(new TagSelectListener(this, holder));
        holder.removeButton.setOnClickListener(new TagRemoveListener(this, holder));
        return holder;
    }

    public ArrayList<String> getSelectedTags() {
        // A new list built from the HashSet, so its order follows the set rather than tags, and
        // changing it leaves the selection untouched.
        return new ArrayList<>(this.selectedTags);
    }

    static class Holder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public View removeButton;

        public Holder(View itemView) {
            super(itemView);
            this.tagText = (TextView) itemView.findViewById(R.id.hash_tag);
            this.removeButton = itemView.findViewById(R.id.remove_tag);
        }
    }
}
