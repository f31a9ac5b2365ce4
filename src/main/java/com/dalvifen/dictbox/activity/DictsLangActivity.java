/*
 * Shows a list of languages fetched as JSON from the server and opens a per-language dictionary
 * list when one is tapped. onCreate builds the request URL and starts LoadLanguagesTask. The task
 * fetches text off the UI thread, parses it in onPostExecute into LanguageInfo items and hands
 * them to showLanguages, which sets the ListView adapter. A failed fetch or parse yields an empty
 * list plus an alert. The tapped item's id reaches DictsOfLangActivity under the extra key
 * mLangCode, and onDestroy cancels the task together with its progress dialog.
 */
package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.LanguageInfo;
import com.dalvifen.dictboxar.R;

import adapters.RowArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictsLangActivity extends BaseAdActivity  {
	ListView langList;	
	/**
	 * Built once in onCreate and read by the background task, so it has to be set before the task
	 * starts.
	 */
	String langsUrl;
	LoadLanguagesTask loadTask;
    
	RowArrayAdapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.fragment_dicts);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		langList = (ListView) findViewById(R.id.listViewDicts);

		langsUrl = AppUtils.buildUrl("/dictboxapp/langs_have_dicts.json?");				
		
		// Kept in a field so onDestroy can cancel it if the activity goes away mid-fetch.
		loadTask = new LoadLanguagesTask();
		AppUtils.executeTaskParallel(loadTask);
		
		langList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// The adapter holds the parsed LanguageInfo objects, so the item at pos is one of
				// them; its id becomes the mLangCode extra that DictsOfLangActivity reads.
				LanguageInfo itm = (LanguageInfo)arg0.getItemAtPosition(pos);
				
				Log.v("", "itm: "+itm.id);
				Intent intent = new Intent(DictsLangActivity.this, DictsOfLangActivity.class);				
				Bundle b = new Bundle();
				b.putString("mLangCode", itm.id); //CodeLang
				intent.putExtras(b); 
				startActivity(intent); 
			}
		});
		
	}
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like Back; any other item falls through to the superclass, whose
		// answer is returned.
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
	    
	public void showLanguages(LanguageInfo[] items) {
		adapter = new RowArrayAdapter(this, R.layout.listview_item_simplerow, items);
		langList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null)
			AppUtils.cancelTask(loadTask, loadTask.progressDialog);
		super.onDestroy();
	}
	
	private class LoadLanguagesTask extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread here and dismissed in onPostExecute; setCancelable lets
			// Back close the dialog, but no cancel listener is attached, so the fetch keeps
			// running.
			progressDialog = ProgressDialog.show(DictsLangActivity.this, "Loading..", "Please wait...");
			progressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg) {

			String jsonData = null;
			try {
				// Any exception becomes a null result, which cannot be parsed and ends in the
				// catch block of onPostExecute.
				jsonData = AppUtils.fetchQuietly(langsUrl);
			} catch (Exception e) {
				e.printStackTrace();
				jsonData = null;
			}

			return jsonData;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);

			// Dismissed before parsing, so the dialog closes whether parsing succeeds or throws.
			progressDialog.dismiss();
			
			try {
				// Expects an array of objects, each with id, english-name and native-name strings;
				// one missing key throws and discards the whole list, not just that entry.
				JSONArray jsonArr = new JSONArray(json);
				LanguageInfo[] langs = new LanguageInfo[jsonArr.length()];
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject lang = (JSONObject) jsonArr.get(i);
					LanguageInfo langItem = new LanguageInfo();
					langItem.id = lang.getString("id");
					langItem.englishName = lang.getString("english-name");
					langItem.nativeName = lang.getString("native-name");
					langs[i] = langItem;
				}

				showLanguages(langs);
			} catch (Exception e) {
				e.printStackTrace();
				// The empty array still replaces the adapter; the alert is skipped once the
				// activity is finishing.
				showLanguages(new LanguageInfo[0]);
				if (!isFinishing())
					AppUtils.showAlertDialog(DictsLangActivity.this, null,
							"Can't connect to server. Please check your network connection");
			}
		}
	}

	
}
