/*
 * Shows AppInfo entries as rows with a title and an icon, loading each icon from its URL through
 * the shared ImageLoader instance.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.AppInfo;
import com.dalvifen.dictboxar.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * No holder is kept, so both child views are looked up again on every bind.
 */
public class RelatedAppAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List items;

    /**
     * The list is used as given and must contain AppInfo entries; a null list gives a count of
     * zero.
     */
    public RelatedAppAdapter(List items) {
        this.items = items;
        this.context = DictBoxApp.getInstance().getApplicationContext();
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

        // Only a null convertView causes a new inflate; any view passed in is assumed to use the
        // related-app layout.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_item_releatedapp,
                    parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_Title);
        tvTitle.setText(((AppInfo) items.get(position)).title);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.imageView);
        // An empty image URL skips loading and clears any previous image; a
        // null URL throws here.
        if (!((AppInfo) items.get(position)).iconUrl.equals("")) {
            ImageLoader.getInstance().displayImage(((AppInfo) items.get(position)).iconUrl, imageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }

        return convertView;
    }

}
