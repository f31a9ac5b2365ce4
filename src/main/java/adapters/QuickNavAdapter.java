/*
 * Shows a list of QuickNavItem titles in a ListView, one plain text row per item, reusing a row's
 * view when its tag holds a TitleHolder.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.QuickNavItem;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class QuickNavAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List items;

    /**
     * The list is kept as given, not copied, and each entry must be a QuickNavItem; a null list
     * gives a count of zero.
     */
    public QuickNavAdapter(List items) {
        this.items = items;
        this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        TitleHolder holder;

        // A view with no holder tag, or a different holder in its tag, gets a new row layout
        // inflated in its place, so only views built by this adapter are reused.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_item_quicknav_normal,
                    parent, false);

            holder = new TitleHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);

        } else {

            if (convertView.getTag() instanceof TitleHolder) {
                holder = (TitleHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(
                        R.layout.listview_item_quicknav_normal,
                        parent, false);

                holder = new TitleHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            }

        }


        // getView assumes a non-null list, since getCount returns zero for a null one.
        holder.title.setText(((QuickNavItem) items.get(position)).title);

        return convertView;
    }

    private class TitleHolder {
        TextView title;
    }
}
