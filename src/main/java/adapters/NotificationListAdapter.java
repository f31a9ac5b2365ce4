/*
 * Lists word lists for the notification feature and marks the chosen one with a tick. The chosen
 * list's file name is read from the shared settings JSON when the adapter is built and again on
 * each refreshSelectedListName call, and getView compares each ListInfo row's fileName with it.
 * Each row's details button carries its position as a tag, and the shared click listener passes
 * that position to the registered NotificationClickListener.
 */
package adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.List;

import org.json.JSONException;

public class NotificationListAdapter extends BookmarkAdapter {

    NotificationClickListener listener;

    public String selectedListName;

    public NotificationListAdapter(List items) {
        super(items);
        // Read once here, so rows keep showing the old tick until refreshSelectedListName is
        // called after the setting changes.
        this.selectedListName = getSelectedListName();

        Log.d("TAG", "wordListNotification"+ selectedListName);
    }

    public String getSelectedListName() {
        String result = "History";
        // When the key is missing, "History" is returned and also written into the settings JSON,
        // so later reads find it; a JSONException on that write is only printed and the default is
        // still returned.
        if (DictBoxApp.getSettingsJson().has(AppConstants.NOTIF_WORDLIST)) {
            result = DictBoxApp.getSettingsJson().optString(AppConstants.NOTIF_WORDLIST);
        } else {
            try {
                DictBoxApp.getSettingsJson().put(AppConstants.NOTIF_WORDLIST, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void refreshSelectedListName(){
        this.selectedListName = getSelectedListName();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag that getView puts on the details button.
            int position = (int) v.getTag();

            if (null != listener) {
                listener.onDetailsClicked(position);
            }

        }
    };

    public void setListener(NotificationClickListener listener) {
        this.listener = listener;
    }

    public interface NotificationClickListener {
        public void onDetailsClicked(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_notification, parent,false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_word);
        ImageView c_mark = (ImageView) convertView.findViewById(R.id.imgView);
        // Reset to visible because a recycled row may still be hidden from an earlier position.
        c_mark.setVisibility(View.VISIBLE);
        ImageView btnDetails = (ImageView) convertView.findViewById(R.id.btnDetails);
        btnDetails.setOnClickListener(clickListener);
        btnDetails.setTag(Integer.valueOf(position));


        // Rows are matched by fileName, while the text shown is the title.
        if (((ListInfo) items.get(position)).fileName.equals(this.selectedListName)) {
            c_mark.setImageResource(R.drawable.ic_action_tick);

        } else {
            c_mark.setVisibility(View.GONE);
        }

        tvTitle.setText(((ListInfo) items.get(position)).title);
        return convertView;
    }

}
