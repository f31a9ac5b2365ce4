/*
 * Drives a RecyclerView of word suggestions, showing each string in its own row. Each row's holder
 * sends title clicks to the OnItemClickListener along with the row's current adapter position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictboxar.R;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.WordHolder> {
    private Context context;
    /**
     * Entries must be Strings, because getItemAt casts them to String and bindItem casts them to
     * CharSequence.
     */
    private List items;

    public SuggestionAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An index at or past the end gives an empty string instead of an error; a negative index is
     * still passed to get.
     */
    public String getItemAt(int index) {
        if (index < items.size()) {
            return (String) items.get(index);
        }
        return "";
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Public so that callers can rebind a holder directly, without going through onBindViewHolder.
     */
    public void bindItem(WordHolder holder, int position) {
        holder.titleView.setText((CharSequence) items.get(position));
    }


    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycleview_item_word_suggestion, parent, false);
        return new WordHolder(view);
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class WordHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public WordHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.word_title);
            // The listener field is read when the click happens, so a listener set after the
            // holders were created still gets clicks. getAdapterPosition can be
            // RecyclerView.NO_POSITION if the row has been removed.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
