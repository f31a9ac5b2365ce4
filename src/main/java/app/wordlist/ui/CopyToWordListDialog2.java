/*
 * Narrower copy-target dialog that offers only a history list and a bookmark list, keyed
 * "dbsHistory" and "dbsBookmark", minus the one named by excludedList. No user lists or new-list
 * row are added, and clicks go through the inherited onItemClick.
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

import adapters.CopyWordListAdapter;

import java.util.ArrayList;

public class CopyToWordListDialog2 extends BookmarkDialogFragment
{
	String tag = "CopyToWordListTranslatorDialog";
	/**
	 * Must not be null; only the two keys below hide anything.
	 */
	public String excludedList = "";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	getDialog().getWindow().setTitle(getString(R.string.copy_to));
    	TextView titleView = (TextView) getDialog().findViewById(android.R.id.title);
    	if(titleView!=null)
    	{
    		titleView.setPadding(15, 15, 15, 15);
    		titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    	}
        View popupView =  inflater.inflate(R.layout.popup_item_lists, container, false);
        ListView listView = (ListView)popupView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        items = new ArrayList();
        if(!excludedList.equals("dbsHistory")){
        	items.add(new ListInfo(getString(R.string.wordlist_history), "dbsHistory", 4));
        }
        if(!excludedList.equals("dbsBookmark")){
        	items.add(new ListInfo(getString(R.string.wordlist_bookmark), "dbsBookmark", 1));
        }
        // With excludedList set to one of the two keys, the dialog shows a single row.
        listView.setAdapter(new CopyWordListAdapter(items));
        return popupView;
    }
}
