/*
 * Lists the HD dictionaries the server offers for one language and lets the user download them,
 * following the same fetch, show and listen flow as the pack screen. The language comes from the
 * "HDLANG" intent extra and falls back to "en". A row counts as installed when the DictLibrary
 * singleton reports any of its dictionary ids as installed. Finished downloads only redraw the
 * list, and the activity stays open. A destroyed flag stops a load that completes late from
 * registering the listener again.
 */
package com.dalvifen.dictboxar.activity;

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

import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictDownload;
import com.dalvifen.dictboxar.DictDownload.DictDownloadListener;
import com.dalvifen.dictboxar.DictLibrary;
import com.dalvifen.dictboxar.DictPack;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHDDictsActivity extends BaseActivity implements
		DictDownloadListener {
	ListView listView;
	HDDictAdapter adapter;
	DictPack[] dicts;
	boolean downloaded;
	/**
	 * Set in onDestroy and checked in showDicts, so a load task finishing after destruction does
	 * not re-register the listener that onDestroy removed.
	 */
	private boolean destroyed;
	String lang = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fragment_dicts_of_lang);
		listView = (ListView) findViewById(R.id.listViewDicts);
		downloaded = false;

		try {
			Bundle b = getIntent().getExtras();
			// When the intent has no extras, the call throws, the empty catch swallows it, and
			// lang keeps "en".
			lang = b.getString("HDLANG");

		} catch (Exception e) {

		}
		loadDicts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		DictBoxApp.getInstance().removeDownloadListener((DictDownloadListener) this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not intercepted here, unlike the pack screen.
		return super.onKeyDown(keyCode, event);
	}

	private void loadDicts() {
		AppUtils.executeTask(new LoadHDDictsTask(), new String[] { lang });
	}

	public void showDicts(DictPack[] data, boolean hasHD) {
		dicts = data;
		adapter = new HDDictAdapter(this, R.layout.listview_item_dict_download,
				data);
		listView.setAdapter(adapter);
		// Without this check, a listener registered after onDestroy would never be removed,
		// because removal happens only in onDestroy.
		if (!destroyed)
			DictBoxApp.getInstance().addDownloadListener((DictDownloadListener) this);
	}

	public void downloadDict(DictPack pack) {
		// The second argument is true here, while the pack screen passes false; the URL is also
		// what rows and progress callbacks match on.
		DictBoxApp.getInstance().startDownload(pack.url, true);
	}

	public class HDDictAdapter extends ArrayAdapter<DictPack> implements
			View.OnClickListener {

		Context context;
		DictPack[] items = null;
		int layoutId;
		protected LayoutInflater inflater;

		public HDDictAdapter(Context context, int layoutId, DictPack[] data) {
			super(context, layoutId, data);
			this.items = data;
			this.layoutId = layoutId;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}

			DictPack di = items[position];

			String title = di.title;

			TextView txtTitle = (TextView) view.findViewById(R.id.textView);
			txtTitle.setText(title);
			txtTitle.setTag(di);

			DictDownload dd = DictBoxApp.getInstance().getDownload(di.url);
			Button btnGo = (Button) view.findViewById(R.id.buttonDownload);
			btnGo.setText(getString(R.string.text_download));
			btnGo.setEnabled(true);

			// The installed check runs only when no download is active for the row's URL, since an
			// active download takes priority in the label.
			boolean installed = false;
			if (dd == null) {
				// installed when any of the pack's dictionaries is already present
				for (String hdId : di.dictIds) {
					if (DictLibrary.getInstance().isDictInstalled(hdId)) {
						installed = true;
						break;
					}
				}
				if (installed) {
					btnGo.setText(getString(R.string.text_instaled));
					// Unlike the pack screen, an installed row stays enabled, so a tap can turn it
					// into a redownload.
					btnGo.setEnabled(true);
				}

			} else {
				// A status below 1 shows the percent, for example "73%"; any other status shows
				// installing, and the button is disabled in both cases.
				if (dd.status < 1) {
					btnGo.setText(dd.percent + "%");
				} else {
					btnGo.setText(getString(R.string.text_installing));
				}
				btnGo.setEnabled(false);
			}

			btnGo.setTag(Integer.valueOf(position));
			btnGo.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View view) {
			Button button = (Button) view;
			// For an installed row, the first tap only relabels it; the second tap no longer
			// matches the installed text and starts the download.
			if (button.getText().equals(getString(R.string.text_instaled))) {
				button.setText(getString(R.string.text_redownload));
			} else {

				view.setEnabled(false);
				int index = ((Integer) view.getTag()).intValue();
				DictPack di = items[index];

				Log.v("", "di: " + di.url);

				downloadDict(di);
				button.setText(getString(R.string.text_starting));
			}
		}
	}

	@Override
	public void onDownloadProgress(DictDownload dd, int progress) {
		// Rows are matched by URL, and only the first matching entry is refreshed.
		for (DictPack di : dicts) {
			if (di.url.equals(dd.url)) {
				AppUtils.refreshListItem(listView, di);
				break;

			}
		}
	}

	private class LoadHDDictsTask extends AsyncTask {
		private ProgressDialog progress;
		DictPack[] dicts;
		String lang;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(DownloadHDDictsActivity.this,
					"Loading...", "Please wait...");
			progress.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchDicts((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDictsLoaded((String) result);
		}

		protected String fetchDicts(String... data) {
			String status = null;
			// The language is inserted as is, so "de" gives
			// "/dictboxapp/offline_dicts.json?&lang=de&hdonly=true" before buildServerUrl adds the
			// server part.
			lang = data[0];
			String url = String.format(
					"/dictboxapp/offline_dicts.json?&lang=%s&hdonly=true", lang);
			url = AppUtils.buildServerUrl(url);
			try {
				String jsonText = AppUtils.readUrlContent(url);

				Log.d("text", "get Package :" + jsonText);
				// A null or empty body yields "fail"; parse errors and missing keys throw and
				// leave status null, and onDictsLoaded treats both the same.
				if (jsonText == null || jsonText.equals("")) {
					status = "fail";
					return status;
				}

				// Unlike the pack list, this response is a top-level JSON array.
				JSONArray dictsJson = new JSONArray(jsonText);
				dicts = new DictPack[dictsJson.length()];
				for (int i = 0; i < dictsJson.length(); i++) {

					DictPack dictPack = new DictPack();
					JSONObject dictPackJson = dictsJson.getJSONObject(i);
					dictPack.title = dictPackJson.getString("title");
					// The "download-url" value becomes the pack URL that starts the download and
					// keys its progress.
					dictPack.url = dictPackJson.getString("download-url");
					// The default empty list lets getView loop over dictIds without a null check;
					// an entry without "dict-ids" is then never shown as installed.
					dictPack.dictIds = new ArrayList<String>();

					if (dictPackJson.has("dict-ids")) {
						JSONArray ids = dictPackJson.getJSONArray("dict-ids");

						ArrayList<String> dictIds = AppUtils.jsonArrayToList(ids);
						dictPack.dictIds = dictIds;
					}

					dicts[i] = dictPack;
				}

				status = "success";
			} catch (Exception e) {

			}
			return status;
		}

		protected void onDictsLoaded(String status) {
			progress.dismiss();
			if (status == null || !status.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadHDDictsActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Can't connect to server. It requires internet connection to download dictionaries.");
				builder.setCancelable(true);
				builder.setPositiveButton("Try Again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								loadDicts();
							}
						});
				// This overrides the earlier setCancelable(true), so only Try Again closes the
				// dialog.
				builder.setCancelable(false);
				AlertDialog dlg = builder.create();
				dlg.show();
			} else {
				showDicts(dicts, true);
			}
		}

	}

	@Override
	public void onDownloadFinished(DictDownload dd, boolean success) {
		// getView here never reads downloaded; the redraw picks up installed state from
		// isDictInstalled and active downloads from the app registry.
		downloaded = success;
		adapter.notifyDataSetChanged();
	}

}
