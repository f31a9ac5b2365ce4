/*
 * Connects to Dropbox with the app key and secret from resources, lists the entries under
 * "/exports/", and imports a chosen file as a new word list. onCreate builds the session, reusing
 * a token stored in the app settings, and starts OAuth in the browser when the session is not
 * linked. onResume completes a pending authentication, saves the token, and, while linked, reloads
 * the listing in a background task. Tapping an entry asks for confirmation, then ImportFileTask
 * downloads the file as UTF-8 text. It creates a new list record and fills its word list line by
 * line before saving both.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.WordList;
import com.dalvifen.dictboxar.adapter.DropboxEntryAdapter;
import com.dalvifen.dictboxar.model.BookmarkEvent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.a.a.d;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONException;

public class DropboxListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);

		// We create a new AuthSession so that we can use the Dropbox API.

		appKey = getString(R.string.DBDROPBOXKEY);
		appSecret = getString(R.string.DBDROPBOXSECRET);

		AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
		AndroidAuthSession session = new AndroidAuthSession(appKeys);

		// optString returns an empty string when no token is stored, so the session stays unlinked
		// and the OAuth flow starts below.
		String accessToken = DictBoxApp.getSettings().optString("DROPBOX_TOKEN");
		if (!accessToken.equals("")) {
			session.setOAuth2AccessToken(accessToken);
		}
		dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
		if (!dropboxApi.getSession().isLinked()) {
			// Authentication leaves this activity; its result is picked up in onResume when the
			// user returns.
			dropboxApi.getSession().startOAuth2Authentication(
					DropboxListActivity.this);
		}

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

	private DropboxAPI<AndroidAuthSession> dropboxApi;

	private String appKey = "";
	private String appSecret = "";

	@Override
	protected void onResume() {
		super.onResume();
		// This is true only when returning from a completed auth flow; failures to finish surface
		// as IllegalStateException and are logged.
		if (dropboxApi.getSession().authenticationSuccessful()) {
			try {
				// Complete the authentication
				dropboxApi.getSession().finishAuthentication();
				// Store it locally in our app for later use
				String accessToken = dropboxApi.getSession()
						.getOAuth2AccessToken();
				try {
					// Saving the token lets the next onCreate set it on the session and skip the
					// login.
					DictBoxApp.getSettings().put("DROPBOX_TOKEN", accessToken);
					DictBoxApp.saveSettings();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);
			}
		}
		// The listing reloads on every resume while linked, including right after authentication.
		if (dropboxApi.getSession().isLinked()) {
			loadExports();
		}
	}

	private void loadExports() {
		// An empty Void array is passed because doInBackground casts its parameters to Void[].
		AppUtils.executeTask(new LoadExportsTask(), new Void[0]);
	}

	private class LoadExportsTask extends AsyncTask {
		private ProgressDialog progress;
		DropboxAPI.Entry metadata;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(DropboxListActivity.this,
					getString(R.string.text_loading),
					getString(R.string.text_please_wait));
			progress.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchMetadata((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onMetadataFetched((Boolean) result);
		}

		protected Boolean fetchMetadata(Void... args) {

			try {
				// Requests the folder's metadata with its children listed, capped at 1000 entries;
				// the entry list is read from metadata.contents afterwards.
				metadata = dropboxApi.metadata("/exports/", 1000, null, true,
						null);

				return true;
			} catch (DropboxException e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onMetadataFetched(Boolean success) {
			super.onPostExecute(success);
			progress.dismiss();

			// On failure nothing is shown and any earlier adapter stays in place.
			if (success && metadata != null) {

				DropboxEntryAdapter adapter = new DropboxEntryAdapter(
						DropboxListActivity.this, metadata.contents);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Declared final so the dialog's click listener can read the entry's path.
		final DropboxAPI.Entry entry = (DropboxAPI.Entry) parent.getItemAtPosition(position);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				DropboxListActivity.this);
		alertDialogBuilder.setMessage("Import File :" + d.f(entry.path));
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton(
				getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// This task runs through execute directly, not through
						// AppUtils.executeTask like the listing task.
						new ImportFileTask().execute(new String[] { entry.path });
					}
				});
		alertDialogBuilder.setNegativeButton(
				getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alertDialogBuilder.show();
	}

	private class ImportFileTask extends AsyncTask {
		private ProgressDialog progress;
		String fileName;
		String content;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(DropboxListActivity.this,
					getString(R.string.text_importing),
					getString(R.string.text_please_wait));
			progress.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] data) {
			return readFile((String[]) data);
		}

		@Override
		protected void onPostExecute(Object result) {
			onImported((Boolean) result);
		}

		protected Boolean readFile(String... data) {
			String path = data[0];
			// The name kept here becomes the list title, part of the list id and the toast text.
			fileName = d.g(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// The whole file is buffered in memory and then decoded as UTF-8 into content.
				dropboxApi.getFileStream(path, null).copyStreamToOutput(out, null);
				content = new String(out.toByteArray(), "UTF-8");
				return true;
			} catch (DropboxException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}

		}

		protected void onImported(Boolean status) {
			super.onPostExecute(status);
			progress.dismiss();

			// On failure the task returns silently once the progress dialog is dismissed.
			if (status == false || content == null) {
				return;
			}
			String[] lines = content.split("\n");
			List<BookmarkEvent> sets = AppStore.getInstance().getLists();
			// The id joins the name and the current time in milliseconds, so "words" at 12345
			// gives "words-12345", and importing the same file twice creates two lists.
			BookmarkEvent wl = new BookmarkEvent(fileName, fileName + "-"
					+ System.currentTimeMillis(), 2);
			// The list record is saved before getWordList is called with its id, so the word list
			// can be fetched for the new list.
			sets.add(wl);
			AppStore.getInstance().saveLists(sets);

			WordList wordList = AppStore.getInstance().getWordList(wl.id);

			// each line is "headword" or "headword<TAB>reading"
			for (int i = lines.length - 1; i >= 0; i--) {
				// Iterating from the last line to the first passes the file's last line to addWord
				// first.
				String line = lines[i];
				String headword = "";
				String reading = "";
				String[] parts = line.split("\t");
				// Lines with three or more tab fields leave the headword empty and are skipped, as
				// are blank lines, which split into a single empty field.
				if (parts.length == 1) {
					headword = parts[0];
				} else if (parts.length == 2) {
					headword = parts[0];
					reading = parts[1];
				}
				if (headword == null || headword.equals("")) {
					continue;
				}
				wordList.addWord(headword, reading);

			}

			AppStore.getInstance().saveWordList(wl.id, wordList);
			// Setting this app-wide flag is how other screens learn that the word lists have
			// changed.
			DictBoxApp.getInstance().wordListsChanged = true;
			Toast.makeText(DropboxListActivity.this, "Imported as " + fileName,
					Toast.LENGTH_SHORT).show();
		}

	}
}
