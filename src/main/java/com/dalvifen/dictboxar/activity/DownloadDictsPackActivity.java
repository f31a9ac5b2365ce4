/*
 * Lists the dictionary packs the server offers for the app's current language and lets the user
 * download one. onCreate starts LoadPacksTask, which fetches and parses the pack JSON off the UI
 * thread. On the UI thread it then either shows a retry dialog or passes the parsed array to
 * showPacks. showPacks installs the adapter and registers the activity with the DictBoxApp
 * singleton as a download listener; onDestroy removes it. Progress callbacks redraw the matching
 * row. A successful finish reloads the dictionary library, selects the default dictionary and
 * closes the screen, and until then the back key is refused.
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
import android.widget.Toast;

import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictDownload;
import com.dalvifen.dictboxar.DictDownload.DictDownloadListener;
import com.dalvifen.dictboxar.DictLibrary;
import com.dalvifen.dictboxar.DictPack;
import com.dalvifen.dictboxar.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDictsPackActivity extends BaseActivity implements
		DictDownloadListener {
	ListView listView;
	DictPackAdapter adapter;
	/**
	 * Assigned in showPacks just before the activity registers as a download listener, so
	 * onDownloadProgress can iterate it.
	 */
	DictPack[] packs;
	/**
	 * Changed only by onDownloadFinished; it gates the back key and makes idle rows show the
	 * installed label.
	 */
	boolean downloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fragment_dicts_of_lang);
		listView = (ListView) findViewById(R.id.listViewDicts);
		downloaded = false;
		loadPacks();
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
		DictBoxApp.getInstance().removeDownloadListener((DictDownloadListener) this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity stays open until a download has
		// succeeded; after that, and for every other key, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !downloaded) {
			Toast.makeText(this,
					"No dictionaries available. Download the package first.",
					Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadPacks() {
		String lang = DictBoxApp.getInstance().getLanguage();
		// The language is wrapped in a String[] because doInBackground casts its varargs array to
		// String[] before passing it on.
		AppUtils.executeTask(new LoadPacksTask(), new String[] { lang });
	}

	public void showPacks(DictPack[] data, boolean hasHD) {
		// Replaces any earlier list and adapter, so a later successful load starts from fresh
		// rows.
		packs = data;
		adapter = new DictPackAdapter(this, R.layout.listview_item_dict_download,
				data);
		listView.setAdapter(adapter);
		// Registration happens only after a successful load, so progress and finish callbacks can
		// rely on packs and adapter being set.
		DictBoxApp.getInstance().addDownloadListener((DictDownloadListener) this);
	}

	public void downloadPack(DictPack pack) {
		// The pack URL is the key that getView and onDownloadProgress later use to match the
		// download to its row; this screen passes false where the HD screen passes true.
		DictBoxApp.getInstance().startDownload(pack.url, false);
	}

	/**
	 * Row adapter whose button text and enabled state are recomputed on each getView from the
	 * app's download registry and the downloaded flag.
	 */
	public class DictPackAdapter extends ArrayAdapter<DictPack> implements
			View.OnClickListener {

		Context context;
		DictPack[] items = null;
		int layoutId;
		protected LayoutInflater inflater;

		public DictPackAdapter(Context context, int layoutId, DictPack[] data) {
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

			DictPack pack = items[position];

			String title = pack.title;

			TextView txtTitle = (TextView) view.findViewById(R.id.textView);
			txtTitle.setText(title);
			txtTitle.setTag(pack);

			DictDownload dd = DictBoxApp.getInstance().getDownload(pack.url);
			Button btnGo = (Button) view.findViewById(R.id.buttonDownload);
			// Recycled views keep the previous row's button state, so the defaults are restored
			// before the checks below.
			btnGo.setText(getString(R.string.text_download));
			btnGo.setEnabled(true);
			if (dd != null) {

				// With an active download, a status below 1 shows the percent (percent 42 gives
				// "42%"); any other status shows the installing label, and the button is disabled
				// either way.
				if (dd.status < 1) {
					btnGo.setText(dd.percent + "%");
				} else {
					btnGo.setText(getString(R.string.text_installing));
				}
				btnGo.setEnabled(false);
			} else if (downloaded) {
				btnGo.setText(getString(R.string.text_instaled));
				btnGo.setEnabled(false);
			}
			// The position stored as a tag lets onClick find the pack in items without a lookup by
			// title.
			btnGo.setTag(Integer.valueOf(position));
			btnGo.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View view) {
			Button button = (Button) view;
			// An installed-labelled button is only relabelled on the first tap; a tap on the
			// relabelled button takes the else branch and starts a download.
			if (button.getText().equals(getString(R.string.text_instaled))) {
				button.setText(getString(R.string.text_redownload));
			} else {

				// Disabling at once keeps a second tap from starting the same download again
				// before the next progress redraw.
				view.setEnabled(false);
				int index = ((Integer) view.getTag()).intValue();
				DictPack di = items[index];

				Log.v("", "di: " + di.url);

				downloadPack(di);
				button.setText(getString(R.string.text_starting));
			}
		}
	}

	@Override
	public void onDownloadProgress(DictDownload dd, int progress) {
		// Only the first pack whose URL equals the download's URL is redrawn; other rows keep
		// their last rendering.
		for (DictPack di : packs) {
			if (di.url.equals(dd.url)) {
				AppUtils.refreshListItem(listView, di);
				break;

			}
		}
	}

	private class LoadPacksTask extends AsyncTask {
		private ProgressDialog progress;
		/**
		 * This array belongs to the task, not the activity; it reaches the activity's field only
		 * through showPacks.
		 */
		DictPack[] packs;
		String lang;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(DownloadDictsPackActivity.this,
					"Loading...", "Please wait...");
			progress.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPacks((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPacksLoaded((String) result);
		}

		/**
		 * The result is "success" after a full parse, "fail" when the response has no usable packs
		 * value, and null when any exception is thrown while reading or parsing.
		 */
		protected String fetchPacks(String... data) {
			String status = null;
			lang = data[0];
			String url = String.format("/dictboxapp/dict_packs.json?&lang=%s", lang);
			url = AppUtils.buildServerUrl(url);
			try {
				String jsonText = AppUtils.readUrlContent(url);

				JSONObject jsonObject = new JSONObject(jsonText);
				// optString yields an empty string when the key is missing, which the check below
				// turns into "fail"; an array value comes back as its JSON text and is parsed
				// again.
				String packsJsonStr = jsonObject.optString("packs");

				Log.d("text", "get Package :" + jsonText);
				if (packsJsonStr == null || packsJsonStr.equals("")) {
					status = "fail";
					return status;
				}

				JSONArray dictPacksJson = new JSONArray(packsJsonStr);

				packs = new DictPack[dictPacksJson.length()];

				for (int i = 0; i < dictPacksJson.length(); i++) {

					DictPack dictPack = new DictPack();
					JSONObject dictPackJson = dictPacksJson.getJSONObject(i);
					// getString throws when a pack lacks title or url, which drops into the catch
					// and leaves status null.
					dictPack.title = dictPackJson.getString("title");
					dictPack.url = dictPackJson.getString("url");
					packs[i] = dictPack;
				}

				status = "success";
			} catch (Exception e) {

			}
			return status;
		}

		protected void onPacksLoaded(String status) {
			progress.dismiss();
			// A null result and "fail" both lead to the same dialog, and Try Again runs a new
			// LoadPacksTask.
			if (status == null || !status.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDictsPackActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Can't connect to server. It requires internet connection to download dictionaries.");
				builder.setCancelable(true);
				builder.setPositiveButton("Try Again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								loadPacks();
							}
						});
				// This later call overrides the earlier setCancelable(true), so the dialog closes
				// only through its button.
				builder.setCancelable(false);
				AlertDialog dlg = builder.create();
				dlg.show();
			} else {
				showPacks(packs, true);
			}
		}

	}

	@Override
	public void onDownloadFinished(DictDownload dd, boolean success) {
		// A failed download stores false here, so the back key stays blocked and the error dialog
		// only closes.
		downloaded = success;
		adapter.notifyDataSetChanged();

		if (downloaded) {
			// The library is reloaded before the default dictionary is selected so the newly
			// installed dictionaries are known when selection happens.
			DictLibrary.getInstance().reload();
			String dictId = DictLibrary.getDefaultDictId();
			DictLibrary.getInstance().setDictSelected(dictId, true);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDictsPackActivity.this);
			builder.setTitle("Error");
			builder.setMessage("Downloading failed. Check your internet connection.");
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog dlg = builder.create();
			dlg.show();
		}

	}

}
