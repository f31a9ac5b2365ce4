/*
 * Lists the downloadable HD dictionaries for one language and lets the user start their downloads.
 * onCreate reads the language and starts FetchDictsTask, which downloads a JSON array in the
 * background and turns each entry into a SearchResult: the title goes in note, the download URL in
 * word and the dict ids in items. On success, showDicts fills the list and registers the activity
 * as a download listener with the app. The progress and finish callbacks then redraw rows until
 * onDestroy sets destroyed and unregisters. Each row works out its button label from the app's
 * active download for that URL, or else from whether DictionaryManager already holds one of its
 * dict ids.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DownloadTask;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.SearchResult;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHDDictsActivity extends BaseAdActivity implements DownloadTask.DownloadListener{

	/**
	 * Kept when the intent has no extras, because the resulting exception is swallowed; a missing
	 * "HDLANG" key instead sets it to null.
	 */
	String lang="en";
	boolean downloading;
	/**
	 * Set in onDestroy so that a fetch finishing later shows nothing and does not register the
	 * listener again.
	 */
	boolean destroyed;
	/**
	 * The array currently shown; onProgress looks rows up in it by download URL.
	 */
	SearchResult[] dicts;
	ListView listView;
	DictAdapter adapter;

	/**
	 * Result strings: "success" once parsed, "fail" when the response is null or empty, and null
	 * when any exception is thrown, for example by a network or JSON error; only "success" shows
	 * the list.
	 */
	private class FetchDictsTask extends AsyncTask<String, Void, String> {
		SearchResult[] dicts;
		ProgressDialog progress;
		String lang;

		protected String fetchDicts(String... params) {
			String str="";
			lang = params[0];
			String url =String.format("/dictboxapp/offline_dicts.json?&lang=%s&hdonly=true",lang);
			url= AppUtils.buildUrl(url);
			try {

				str = AppUtils.fetchQuietly(url);
				Log.d("text", "get Package :" + str);

				if (str != null && !str.equals("")) {
					JSONArray jsonArray = new JSONArray(str);
					// A missing "title" or "download-url" throws, so the whole fetch returns null
					// rather than a partial list.
					dicts = new SearchResult[jsonArray.length()];
					for (int k = 0; k < jsonArray.length(); k++) {
						SearchResult e = new SearchResult();
						JSONObject jsonObj = jsonArray.getJSONObject(k);
						e.note = jsonObj.getString("title");
						e.word = jsonObj.getString("download-url");
						// Defaults to an empty list, so getView's installed-check loop simply
						// finds nothing when "dict-ids" is absent.
						e.items = new ArrayList<String>();
						if(jsonObj.has("dict-ids"))
						{
							JSONArray dictIds = jsonObj.getJSONArray("dict-ids");
							e.items = AppUtils.toStringList(dictIds);
						}
						dicts[k] = e;
					}
					return "success";
				}
			} catch (Exception e) {
				return null;
			}
			return  "fail";
		}

		protected void onFetchResult(String result) {
			// A screen destroyed meanwhile has lost its dialog's window and left the download
			// listeners: nothing is shown and it is not registered again.
			if (destroyed) return;
			progress.dismiss();
			if (result != null && result.equals("success")) {
				showDicts(dicts,true);
			}else
			{
				if(!isFinishing())
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(DownloadHDDictsActivity.this);
					adb.setTitle("Error");
					adb.setMessage("Can't connect to server. It requires internet connection to download dictionaries.");
					adb.setCancelable(true);
					adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							retryLoad(DownloadHDDictsActivity.this);
						}});
					// Overrides the earlier setCancelable(true), so the dialog can only be left
					// through "Try Again".
					adb.setCancelable(false);
					AlertDialog alert = adb.create();
					alert.show();
				}

			}
		}

		protected void onPreExecute() {
			progress = ProgressDialog.show(DownloadHDDictsActivity.this, "Loading...", "Please wait..."); 
			// Cancelling the dialog only hides it; the fetch keeps running and its result is still
			// handled.
			progress.setCancelable(true);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchDicts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onFetchResult(result);
		}
	}

	private void loadDictList() {
		FetchDictsTask task = new FetchDictsTask();
		AppUtils.executeTaskParallel(task, new String[]{lang});
	}

	public void showDicts(SearchResult[] dicts, boolean allowAddDict) {
		this.dicts = dicts;
		adapter = new DictAdapter(this,R.layout.listview_item_dict_download,dicts);
		listView.setAdapter(adapter);

		// Registering only after dicts is set keeps onProgress from scanning a null array.
		DictBoxApp.getInstance().addDownloadListener(this);
	}

	public void startDownload(SearchResult dict)
	{
		DictBoxApp.getInstance().startDownload(dict.word, true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.fragment_dicts_of_lang);
		listView = (ListView) findViewById(R.id.listViewDicts);
		downloading=false;
		try
		{
			Bundle bundle = getIntent().getExtras();
			lang = bundle.getString("HDLANG");
		}
		catch (Exception e)
		{

		}
		loadDictList();

	}

	

	@Override
	protected void onDestroy() {
		destroyed = true;
		DictBoxApp.getInstance().removeDownloadListener(this);
		super.onDestroy();
	}

	static void retryLoad(DownloadHDDictsActivity activity) {
		activity.loadDictList();
	}

	@Override
	public void onProgress(DownloadTask dictDownload, int percentage) {
		// Only the first row whose URL matches the task's URL is refreshed.
		for(SearchResult searchResult : dicts)
		{
			if(searchResult.word.equals(dictDownload.url))
			{
				AppUtils.refreshListItem(listView,searchResult);
				break;
			}
		}
	}

	@Override
	public void onFinished(DownloadTask dictDownload, boolean success) {
		downloading=success;
		// Redraws every row, so a finished download's button falls back to "download" or
		// "installed" according to the dict ids now present.
		adapter.notifyDataSetChanged();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public class DictAdapter extends ArrayAdapter {
		int layoutRes;
		Context context;
		protected LayoutInflater inflater;
		SearchResult[] items;
		public DictAdapter(Context context, int resource, SearchResult[] items) {
			super(context, resource, items);
			this.items = items;
			this.layoutRes = resource;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutRes, parent, false);
			}
			SearchResult e = this.items[position];
			String noteInfo = e.note;
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			textView.setText(noteInfo);
			textView.setTag(e);


			// A row with an active download shows its progress or installing state. Otherwise the
			// row shows "installed" if any of its dict ids is already present; the button stays
			// enabled, so a tap can relabel it for a redownload.
			DownloadTask dictDownload = DictBoxApp.getInstance().findDictByUrl(e.word);
			Button buttonDownload = (Button) convertView.findViewById(R.id.buttonDownload);
			buttonDownload.setText(getString(R.string.text_download));
			buttonDownload.setEnabled(true);
			if(dictDownload == null)
			{
				for(String id : e.items)
				{
					if(DictionaryManager.getInstance().containsDict(id))
					{
						buttonDownload.setText(getString(R.string.text_instaled));
						break;
					}
				}
			}
			else
			{
				// A state below 1 shows the last percentage, for example "42%"; 1 or more shows
				// the installing text.
				if(dictDownload.state < 1) {
					buttonDownload.setText(dictDownload.lastProgress + "%");
				}
				else
				{
					buttonDownload.setText(getString(R.string.text_installing));
				}
				buttonDownload.setEnabled(false);
			}
			// The position is stored on the view because rows are recycled; the click handler
			// reads it back to find the current item.
			buttonDownload.setTag((Integer)position);
			buttonDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button b = (Button)v;
					// Tapping an installed row does not download at once. It first relabels the
					// button to the redownload text, so the next tap no longer matches "installed"
					// and starts the download.
					if(b.getText().equals(getString(R.string.text_instaled))) {
						b.setText(getString(R.string.text_redownload));
					}
					else
					{
						v.setEnabled(false);
						int position = (Integer)v.getTag();
						SearchResult di = items[position];
						Log.v("", "di: " + di.word);
						startDownload(di);
						// Shown until the next adapter refresh replaces it with the task's
						// progress or installing state.
						b.setText(getString(R.string.text_starting));
					}
				}
			});
			return convertView;		
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
