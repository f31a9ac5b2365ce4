/*
 * Sort-option dialog built on `BookmarkDialogFragment`, which supplies the shared `items` list and
 * `title` and handles row clicks. The dialog fills `items` with three options: by word, by date
 * and by count. The inherited title is passed to the adapter's `query` field.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import adapters.BookmarkAdapter;
import adapters.SortOptionAdapter;

import java.util.ArrayList;

public class SortDialog extends BookmarkDialogFragment {

	String tag = "SortDialog";

	public SortDialog() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setTitle("Sort By");
		TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
		if(tv != null){
			tv.setPadding(15, 15, 15, 15);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
	    View rootView = inflater.inflate(R.layout.popup_item_lists, container,false);
		ListView lv = (ListView) rootView.findViewById(R.id.listWords);
		lv.setOnItemClickListener(this);
		// Row positions are fixed as 0 word, 1 date and 2 count, so reordering these lines changes
		// what the inherited click handler receives. All three rows share type 5.
		items = new ArrayList();
		items.add(new ListInfo("By Word","",5));
		items.add(new ListInfo("By Date","",5));
		items.add(new ListInfo("By Count","",5));
		BookmarkAdapter adapter = new SortOptionAdapter(items);
		adapter.query = title;
		lv.setAdapter(adapter);
	    return rootView;
	}

}
