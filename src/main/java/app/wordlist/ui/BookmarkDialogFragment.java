/*
 * Dialog listing word lists to choose from: the built-in Bookmarks and Remembered lists plus the
 * user lists stored under "wordlist-info" in the settings JSON. In normal mode it also offers a
 * native-ad row, a notes entry and a manage-lists entry; in picker mode it shows only the built-in
 * and user lists. A click on a row goes to the WordActionListener as a pick or, in copy mode, as a
 * copy of the title string into the chosen list, and then the dialog closes. Set the title, modes
 * and listener before the view is created, because onCreateView builds the rows once from them.
 */
package app.wordlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import adapters.BookmarkAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkDialogFragment extends DialogFragment implements OnItemClickListener {
    /**
     * Rows in display order; onItemClick indexes this list by the clicked position, so it must
     * match what the adapter shows.
     */
    protected List items;
    /**
     * Used as the window title, as the adapter query, and as the word passed to onCopyToList in
     * copy mode.
     */
    protected String title = "";
    protected boolean pickerMode = false;
    protected String sourceList = "";
    /**
     * When true, a click calls onCopyToList instead of onItemPicked.
     */
    public boolean copyMode = false;
    /**
     * Only in picker mode, puts Remembered above Bookmarks.
     */
    public boolean rememberFirst= false;
    public BookmarkDialogFragment()
    {
    	
    }
    
    /**
     * Any failure reading the array, such as a missing key, yields an empty array, so no user
     * lists are shown.
     */
    public JSONArray getWordListInfo() {
    	JSONArray listInfo = new JSONArray();
		try {
            listInfo = DictBoxApp.getSettingsJson().getJSONArray("wordlist-info");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return listInfo;
    }
    
    /**
     * Each array element is read as a JSON object and wrapped in a ListInfo whose type is set to
     * 2, which sets user lists apart from the fixed rows built in onCreateView.
     */
    public List loadWordLists(){
    	List results = new ArrayList();
    	JSONArray listInfo = getWordListInfo();	
    	for(int i = 0;i<listInfo.length();i++)
    	{
    		JSONObject obj= (JSONObject) listInfo.opt(i);
    		ListInfo lInfo = new ListInfo(obj);
    		lInfo.type = 2;
    		results.add(lInfo);
    	}
    	return results;
    }
    
    public interface WordActionListener {
        void onItemSelected(ListInfo listType);
        void onItemPicked(ListInfo listType);
        void onDialogDismissed(String type);
        void onCopyToList(ListInfo listType, String word);
    }
    
    protected WordActionListener listener;
    
   

    
   
	public void setListener(WordActionListener listener){
		this.listener = listener;
	}

	public void setPickerMode(boolean mode){
		pickerMode = mode;
	}
	
	BookmarkAdapter adapter;
	private NativeAd nativeAd;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		getDialog().getWindow().setTitle(this.title);
		TextView titleView = (TextView) getDialog().findViewById(android.R.id.title);
		// 16 dp converted to pixels for the title padding on all sides.
		int padding = (int) AppUtils.dpToPx(16);
		if(titleView!=null)
		{
			titleView.setPadding(padding, padding, padding, padding);
			titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
        View popupView =  inflater.inflate(R.layout.popup_item_lists, container, false);
        ListView listView = (ListView)popupView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        items = new ArrayList();
        // Picker rows: the two built-in lists, ordered by rememberFirst, then the user lists; no
        // ad, notes or manage rows.
        if(pickerMode)
        {
            if(!this.rememberFirst)
            {
                items.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
                items.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));
            }
            else
            {
                items.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));
                items.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
            }

        	items.addAll(loadWordLists());
        }        
        else
        {
            // Normal order: Bookmarks, Remembered, the type 11 ad row when nativeAd is set, the
            // user lists, then notes (type 6) and manage lists (type 3).
            items.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
            items.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));
            if(nativeAd!=null)
            {
                // placeholder row for the native ad
                items.add(new ListInfo("","",11));
            }
            items.addAll(loadWordLists());
            items.add(new ListInfo(getString(R.string.wordlist_notes),"",6));
            items.add(new ListInfo(getString(R.string.action_manage_list),"",3));
        }
        adapter = new BookmarkAdapter(items);
		adapter.query = title;
		if(nativeAd!=null)
			adapter.setNativeAd(nativeAd);
		
        listView.setAdapter(adapter);
        return popupView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after the base dismissal; the string identifies this dialog to the listener.
		if(listener!=null)
			listener.onDialogDismissed("BookmarkDialog");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// A type 11 row returns before logging and without dismissing.
		ListInfo item = (ListInfo) items.get(position);
		// the native ad row is not selectable
		if(item!=null && item.type == 11)
			return;
		
		DictBoxApp.logContentSelected("bookmarklist", item.title, "");
		if(listener!=null)
		{
			
			if(copyMode)
			{
				// In copy mode a null or empty title sends nothing, yet the dialog still closes
				// below.
				if(title!=null && title.length()>0)
					listener.onCopyToList((ListInfo)items.get(position),title);
			}
			else
				listener.onItemPicked((ListInfo)items.get(position));
		}
		dismiss();		
	}
	
	@Override
	public void onResume() {
	    Window window = getDialog().getWindow();
	    // 400 dp in pixels; on screenType 0 it becomes MATCH_PARENT, whose value -1 survives the
	    // float-to-int round trip, so the window fills the width.
	    float sizeScreen = AppUtils.dpToPx(400);
	    if(AppUtils.screenType == 0)
	    	sizeScreen = LayoutParams.MATCH_PARENT;
	    window.setLayout((int)sizeScreen, LayoutParams.WRAP_CONTENT);        
	    window.setGravity(Gravity.CENTER);
	    
   super.onResume();
}
	
	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * Choosing a source list also turns on picker mode.
	 */
	public void setSourceList(String sourceList){
		this.pickerMode = true;
		this.sourceList =sourceList;
	}

}
