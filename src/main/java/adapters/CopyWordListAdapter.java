/*
 * Reuses BookmarkAdapter's list and inflater but draws every entry as a plain title row in its own
 * layout, ignoring entry type, icons and ads.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class CopyWordListAdapter extends BookmarkAdapter {

    public CopyWordListAdapter(List items ) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
        }else {
            v = convertView;
        }


        // Looked up on each bind, since no holder is kept in the tag.
        TextView tv = (TextView)v.findViewById(R.id.tv_word);
        tv.setText(((ListInfo)items.get(position)).title);

        return v;
    }
}
