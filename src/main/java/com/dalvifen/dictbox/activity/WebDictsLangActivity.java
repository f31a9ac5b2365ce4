/*
 * Lists languages that have online dictionaries, fetched as JSON from the server in a background
 * task started from onCreate. Each array element becomes a LanguageInfo with id, English and
 * native names, shown through a RowArrayAdapter. Picking a row opens WebDictsOfLangActivity with
 * the language id in the "mLangCode" extra. The task is kept in a field so onDestroy can cancel it
 * along with its progress dialog.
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
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LanguageInfo;
import com.dalvifen.dictboxar.R;

import adapters.RowArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDictsLangActivity extends BaseAdActivity {

	ListView listView;
	String langsUrl;
	RowArrayAdapter adapter;
	LoadLangsTask loadLangsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dicts);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listViewDicts);
 		DictBoxApp.logEvent("web_dicts_langs_have_dicts", 1.0);
		this.langsUrl = AppUtils
				.buildUrl("/dictboxapp/langs_have_dicts.json?");
		loadLangsTask = new LoadLangsTask();
		AppUtils.executeTaskParallel(loadLangsTask, new Void[0]);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LanguageInfo itm = (LanguageInfo) parent
						.getItemAtPosition(position);
				Log.v("", "itm: " + itm.id);
				Intent intent = new Intent(WebDictsLangActivity.this,
						WebDictsOfLangActivity.class);
				Bundle bundle = new Bundle();
				// The "mLangCode" key must match the one WebDictsOfLangActivity reads from its
				// extras.
				bundle.putString("mLangCode", itm.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}



    @Override
    protected void onDestroy() {
        // Hands the task and its progress dialog to AppUtils.cancelTask before the activity's own
        // teardown.
        if (loadLangsTask != null)
            AppUtils.cancelTask(loadLangsTask, loadLangsTask.progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLanguages(LanguageInfo[] arrData) {
		adapter = new RowArrayAdapter(WebDictsLangActivity.this,
				R.layout.listview_item_simplerow, arrData);
		listView.setAdapter(adapter);
	}

	private class LoadLangsTask extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;

		protected String fetchLangs(Void... params) {
			String objCache = null;
			try {
				// Fetch errors are printed and the method returns whatever objCache holds,
				// possibly null, which parseLangs passes to the JSON parser inside its try block.
				objCache = AppUtils.fetchQuietly(langsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return objCache;
		}

		protected void parseLangs(String objCache) {
			super.onPostExecute(objCache);
			// Runs on the UI thread from onPostExecute; dismissing before parsing closes the
			// dialog on success and failure alike.
			progressDialog.dismiss();
			try {
				JSONArray jsonArr = new JSONArray(objCache);
				LanguageInfo[] arrData = new LanguageInfo[jsonArr.length()];
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jobj = (JSONObject) jsonArr.get(i);
					LanguageInfo langInfo = new LanguageInfo();
					// getString throws on a missing key, so one incomplete entry discards the
					// whole list and leads to the network alert.
					langInfo.id = jobj.getString("id");
					langInfo.englishName = jobj.getString("english-name");
					langInfo.nativeName = jobj.getString("native-name");
					arrData[i] = langInfo;
				}
				showLanguages(arrData);
			} catch (Exception ex) {
                ex.printStackTrace();
				// The list is reset to empty first, and the alert is skipped once the activity is
				// finishing.
				showLanguages(new LanguageInfo[0]);
				if (!isFinishing()) {
					AppUtils
							.showAlertDialog(
									WebDictsLangActivity.this,
									null,
									"Can't connect to server. Please check your network connection");
				}
			}
		}

		protected String doInBackground(Void... params) {
			return fetchLangs(params);
		}

		protected void onPostExecute(String objCache) {
			parseLangs(objCache);
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(WebDictsLangActivity.this,
					"Loading..", "Please wait...");
			progressDialog.setCancelable(true);
			super.onPreExecute();
		}
	}
}
