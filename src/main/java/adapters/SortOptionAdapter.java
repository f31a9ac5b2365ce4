/*
 * Lists sort choices using the bookmark row layout and puts a tick beside the choice whose title
 * equals the sort label stored in the settings JSON.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.List;

import org.json.JSONException;

public class SortOptionAdapter extends BookmarkAdapter {
    /**
     * Read once in the constructor, so a later change to SORTBY shows up only if this field is set
     * again.
     */
    public String sortLabel;

    public SortOptionAdapter(List items) {
        super(items);
        sortLabel = loadSortLabel();
    }

    /**
     * Returns the stored SORTBY value. When the key is absent it stores "By Date" and returns
     * that, so the first call also sets the default.
     */
    public String loadSortLabel() {
        String temp = "By Date";

        if (DictBoxApp.getSettingsJson().has("SORTBY")) {
            temp = DictBoxApp.getSettingsJson().optString("SORTBY");
        } else {
            try {
                DictBoxApp.getSettingsJson().put("SORTBY", temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return temp;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_item_bookmark,
                    parent, false);


        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_word);

        ImageView imgView = (ImageView) convertView
                .findViewById(R.id.imgView);

        // Visibility is reset first because a reused row may have been hidden for a choice that
        // was not selected.
        imgView.setVisibility(View.VISIBLE);
        // Matching is an exact string comparison of the entry title against the stored label.
        if (((ListInfo) this.items.get(position)).title.equals(sortLabel)) {
            imgView.setImageResource(R.drawable.ic_action_tick);
        } else {
            imgView.setVisibility(View.GONE);
        }

        tv.setText(((ListInfo) this.items.get(position)).title);


        return convertView;
    }


}
