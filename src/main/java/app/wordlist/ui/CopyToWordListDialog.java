/*
 * Variant of the bookmark dialog that lists copy targets: History, Bookmarks, Remembered, the user
 * lists and a "NewList" row, leaving out whichever entry matches excludedList. Clicks use the
 * inherited onItemClick, so copyMode, title and the listener decide what happens.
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
import java.util.List;

public class CopyToWordListDialog extends BookmarkDialogFragment
{
	String tag = "CopyToWordListDialog";
	/**
	 * Key of the list to hide; it is compared with the fixed keys and with each user list's
	 * fileName, so it must not be null. The default "" hides nothing unless a list key is empty.
	 */
	public String excludedList = "";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	getDialog().getWindow().setTitle(getString(R.string.copy_to));
    	TextView titleView = (TextView) getDialog().findViewById(android.R.id.title);
    	if(titleView!=null)
    	{
    		// This padding is in raw pixels, not converted from dp as in the parent.
    		titleView.setPadding(15, 15, 15, 15);
    		titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    	}
        View popupView =  inflater.inflate(R.layout.popup_item_lists, container, false);
        ListView listView = (ListView)popupView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        items = new ArrayList();
        if(!excludedList.equals("History")){
        	items.add(new ListInfo(getString(R.string.wordlist_history), "History", 4));
        }
        if(!excludedList.equals("Bookmarks")){
        	items.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
        }
        if(!excludedList.equals("Remembered")){
        	items.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));
        }
        List lLists = loadWordLists();
        for(int i = 0;i<lLists.size();i++)
        {
        	if(!((ListInfo)lLists.get(i)).fileName.equals(excludedList))
        		items.add((ListInfo)lLists.get(i));
        }
        // The new-list entry, type 9, is always last and is never excluded.
        items.add(new ListInfo(getString(R.string.wordlist_new_list), "NewList", 9));
        listView.setAdapter(new CopyWordListAdapter(items));
        
        return popupView;
    }
}
