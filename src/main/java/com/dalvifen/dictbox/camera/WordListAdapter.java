/*
 * Shows a list of words as horizontal list items and keeps one selected position, whose row gets a
 * different background. When a listener is set, a tap on a row moves the selection there, reports
 * the word and rebinds every row so the old highlight is cleared.
 */
package com.dalvifen.dictbox.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictboxar.R;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter {
    private List words;
    OnWordClickListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any tap; only the click handler changes
     * it.
     */
    public int selectedPosition = 0;
    Context context;
    public WordListAdapter(List words, Context context) {
        this.words = words;
        this.context = context;
    }
    public class WordViewHolder extends RecyclerView.ViewHolder {
        TextView wordText;
        public WordViewHolder(View itemView) {
            super(itemView);
            wordText = (TextView) itemView.findViewById(R.id.txtWordItem);
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WordViewHolder wordViewHolder = (WordViewHolder) holder;
        bindWord(wordViewHolder, position);

    }

    public void bindWord(WordViewHolder holder, int position) {
        // Elements are cast to CharSequence here and to String on click, so the list must hold
        // strings.
        holder.wordText.setText((CharSequence) words.get(position));
        if (selectedPosition == position) {
            holder.wordText.setBackgroundResource(R.drawable.sub_button_selector);
        } else {
            holder.wordText.setBackgroundResource(R.drawable.upgrade_now_button_selector);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. The size check skips taps whose
                // index no longer exists after the list shrank. Without a listener, a tap changes
                // nothing.
                if (listener != null && position < words.size()) {
                    selectedPosition = position;
                    listener.onWordClick((String) words.get(position));
                    notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_list_word_item, parent, false);
        return new WordViewHolder(v);
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
