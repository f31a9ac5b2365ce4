/*
 * Shows a list of words in a dialog. The caller fills words and title, and may set an item click
 * listener, before the dialog is shown. onCreateView reads these once to build a ListView backed
 * by WordListAdapter. onResume then sets the dialog window to a fixed width and centres it.
 */
package app.wordlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class ListPopupFragment extends DialogFragment {
    String logTag = "ListPopup";
    /**
     * Raw list whose elements must be CharSequence values, because WordListAdapter casts each one
     * when binding a row. A null list gives an empty view.
     */
    public List words;
    public String title;
    AdapterView.OnItemClickListener itemClickListener;

    public ListPopupFragment() {}

    /**
     * This only takes effect if it is called before onCreateView, which is where the listener is
     * handed to the ListView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no title, the title bar is removed instead. requestFeature has to run here, before
        // the dialog's content view is set, or the window rejects it.
        if (title != null) {
            getDialog().getWindow().setTitle(title);
        } else {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.popup_item_lists, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listWords);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        listView.setAdapter(new WordListAdapter(words));

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public class WordListAdapter extends BaseAdapter {
        List words;
        LayoutInflater inflater;

        public WordListAdapter(List words) {
            this.words = words;
            // Rows are inflated with the application context, not the dialog's context.
            inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView asks for no rows and getItem is never
            // reached.
            if (words == null)
                return 0;
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row passed in by the ListView is reused, so only its text needs
            // rebinding.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_word);
            tvItem.setText((CharSequence)words.get(position));
            return convertView;
        }
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Width is 300 dp when AppUtils.screenType is 0 and 400 dp otherwise. Height follows the
        // content.
        int width = AppUtils.screenType == 0? (int) AppUtils.dpToPx(300) : (int) AppUtils.dpToPx(400);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}
