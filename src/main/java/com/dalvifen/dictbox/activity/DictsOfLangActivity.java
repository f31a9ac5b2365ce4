/*
 * Lists the online dictionaries for one language and lets the user switch each on or off,
 * persisting the chosen set into the shared settings JSON. onCreate reads the language code from
 * the mLangCode extra, starts LoadDictsTask to fetch the server list, and loads the previously
 * saved dictionaries into allDicts. DictAdapter sets each row's switch by matching its url against
 * allDicts, and toggling a switch updates or appends the entry through mergeDict. onStop writes
 * every allDicts entry whose valid flag is true back under ONLINE_DICT_DATA_DIR and raises
 * onlineDictsChanged on the app instance.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LinkItem;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DictsOfLangActivity extends BaseAdActivity  {
	ListView dictList;	
	
	DictAdapter adapter;
	
	String langCode;
	LinkItem[] dicts;
	
	/**
	 * Saved dictionaries plus any toggled this session; it decides switch states and what
	 * saveDicts writes. It is filled after the task starts, but onPostExecute runs on the UI
	 * thread after onCreate returns, so it exists before any row is drawn.
	 */
	List<LinkItem> allDicts;
	
	String logTag = "DictsOfLangActivity";
	LoadDictsTask loadTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		       
		// Without the extra, langCode stays null and no fetch starts, leaving the list empty.
		if(this.getIntent().getExtras() != null)
			langCode = this.getIntent().getExtras().getString("mLangCode");

		setContentView(R.layout.fragment_dicts_of_lang);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		
		dictList = (ListView) findViewById(R.id.listViewDicts);

		if(langCode!=null){
			AppUtils.executeTaskParallel(loadTask = new LoadDictsTask(), langCode);
		}
		
		//load saved dict		
		allDicts = new ArrayList<LinkItem>();
		
		JSONArray savedDicts = loadSavedDicts();
		for(int i=0;i<savedDicts.length();i++){
			JSONObject obj = (JSONObject) savedDicts.opt(i);
			// Each saved entry is rebuilt into a LinkItem from its stored JSON object.
			LinkItem itm = new LinkItem(obj);			
			allDicts.add(itm);
		}
		
	}
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        default:
        	result = super.onOptionsItemSelected(item);
        }

        return result;
    }
	
	private JSONArray loadSavedDicts(){
		JSONArray dictArr = null;
		try {
			// Any failure, such as the key not existing yet, falls back to an empty array, so a
			// first run starts with no saved dictionaries.
			dictArr = DictBoxApp.getSettingsJson().getJSONArray(AppConstants.ONLINE_DICT_DATA_DIR);
		} catch (Exception e) {
			e.printStackTrace();
			dictArr = new JSONArray();
		}
	
		return dictArr;
	}
	
	/**
	 * Returns the first allDicts index whose url equals the argument after both pass through the
	 * same ECMAScript escaping, or -1; the scan is linear in the list size.
	 */
	private int indexOfLang(String name){			
		for(int i=0;i<allDicts.size();i++){			
			if(StringEscapeUtils.escapeEcmaScript(allDicts.get(i).url).equals(StringEscapeUtils.escapeEcmaScript(name)))
				return i;			
		}		
		return -1;
	}

	// adds an unknown dict; a known one takes the new flag
	public void mergeDict(LinkItem newItm){
		int pos = indexOfLang(newItm.url);
		// Matching is by url, so a dictionary fetched again updates its saved entry instead of
		// adding a duplicate.
		if(pos>=0){
			allDicts.get(pos).valid = newItm.valid;
		}else{
			allDicts.add(newItm);
		}
	}
	
	/**
	 * Only entries with valid true are written, each as its json object; switching one off
	 * therefore drops it from the saved array on the next save.
	 */
	public void saveDicts(){
		JSONArray arr = new JSONArray();
		for(int i=0;i<allDicts.size();i++){
			LinkItem dict = allDicts.get(i);
			if(dict.valid==true)
				arr.put(dict.json);
		}
		
		try {		
			// Replaces the whole stored array rather than merging into it.
			DictBoxApp.getSettingsJson().put(AppConstants.ONLINE_DICT_DATA_DIR, arr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Raised on every save, even when the put above failed.
		DictBoxApp.getInstance().onlineDictsChanged = true;
	}

	/**
	 * A new adapter is built each time, so switch states are recomputed from allDicts for every
	 * visible row.
	 */
	public void showDicts(LinkItem[] items, boolean downloaded) {
		this.dicts = items;
		adapter = new DictAdapter(this, R.layout.listview_item_online_dicts, items);	
		dictList.setAdapter(adapter);
	}
	
	private class DictAdapter extends ArrayAdapter<LinkItem>{		
		Context context;
		LinkItem [] dicts=null;
		int layoutId;
		
	    public DictAdapter(Context context, int layoutId, LinkItem[] data) {
	    		super(context, layoutId, data);
	    		this.dicts = data;
	    		this.layoutId = layoutId;
	    		this.context = context;	        
	     }
		    
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
	    		// Rows are recycled; text, tag and switch are all reset below so nothing carries
	    		// over from the previous item.
	    		View view = convertView;

			if(view==null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				view = inflater.inflate(layoutId, parent, false);
				
			}		
			
			final LinkItem item = dicts[index];
			
			String name = item.title;
			
			TextView txtName = (TextView) view.findViewById(R.id.textView);
			txtName.setText(name);
			txtName.setTag(item);			
			
			SwitchCompat swButton = (SwitchCompat) view.findViewById(R.id.switchButton);			
			// The old listener is removed before setChecked; otherwise restoring a recycled row's
			// state would fire the previous item's listener and merge the wrong dictionary.
			swButton.setOnCheckedChangeListener(null);
			
			// Example: an item whose url matches a saved entry with valid true shows checked; one
			// with no saved match shows unchecked and gets valid cleared.
			int pos2 = indexOfLang(item.url);
			if(pos2>=0){
				if(allDicts.get(pos2).valid==true){
					swButton.setChecked(true);
					item.valid = true;
				}
				else{
					swButton.setChecked(false);
					item.valid = false;
				}
				
			}else{
				swButton.setChecked(false);
				item.valid = false;
			}
			swButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Switching on appends the item to allDicts if absent; switching off only
					// clears the flag, and saveDicts then leaves it out.
					item.valid = isChecked;					
					mergeDict(item);
				}
			});					
			
			return view;
		}		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving here persists toggles each time the screen leaves the foreground, not only when
		// it is destroyed.
		saveDicts();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null)
			AppUtils.cancelTask(loadTask, loadTask.progressDialog);
		super.onDestroy();
	}
	
	private class LoadDictsTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DictsOfLangActivity.this, "Loading..", "Please wait...");
			progressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			// Only the first argument is read; onCreate passes exactly one.
			String langCode = arg[0];
			String url = DictBoxApp.getOnlineDictsUrl(langCode);
			String jsonData = null;
			try {
				jsonData = AppUtils.fetchQuietly(url);
			} catch (Exception e) {
				e.printStackTrace();
				jsonData = null;
			}

			return jsonData;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);

			progressDialog.dismiss();

			try {
				JSONArray jsonArr = new JSONArray(json);
				LinkItem[] dicts = new LinkItem[jsonArr.length()];
				for (int i = 0; i < jsonArr.length(); i++) {
					LinkItem item = new LinkItem();
					
					JSONObject dict = jsonArr.getJSONObject(i);
					// Each server object needs title and url; the full object is kept as json so
					// saveDicts can store it unchanged.
					item.title = dict.getString("title");
					item.url = dict.getString("url");
					item.json = dict;
					dicts[i] = item;
				}

				showDicts(dicts, true);
			} catch (Exception e) {
				e.printStackTrace();
				// The empty array still replaces the adapter; the alert is skipped once the
				// activity is finishing.
				showDicts(new LinkItem[0], false);
				if (!isFinishing())
					AppUtils.showAlertDialog(DictsOfLangActivity.this, null,
							"Can't connect to server. Please check your network connection");
			}
		}
	}
	
}
