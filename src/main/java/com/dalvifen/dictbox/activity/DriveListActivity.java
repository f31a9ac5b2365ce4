/*
 * Lists the plain-text files in a Drive folder and imports a chosen file as a word list.
 * connectDrive builds an auto-managed GoogleApiClient, and its onConnected callback starts
 * LoadFilesTask. That task requests a sync, uses findFileId to find the "exports" folder inside
 * the root folder "Dict Box", and queries that folder's text/plain children sorted by title.
 * Tapping a row asks for confirmation, then ImportFileTask reads the file into a string and adds
 * its lines to a list named after the file, copying notes into the shared notes list. findFileId
 * stores its query buffers in titleResult and filesResult, and onFilesLoaded releases them.
 */
package com.dalvifen.dictbox.activity;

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

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import adapters.DriveFileAdapter;

public class DriveListActivity extends BaseAdActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private DriveFileAdapter adapter;
	GoogleApiClient apiClient;
	/**
	 * The buffers from findFileId's two lookups are kept here until onFilesLoaded releases them
	 * once the list has been filled.
	 */
	DriveApi.MetadataBufferResult titleResult;
	DriveApi.MetadataBufferResult filesResult;
	/**
	 * After a rate-limited sync this becomes false, and from then on LoadFilesTask does nothing
	 * and reports failure for the rest of this activity's life.
	 */
	private boolean syncAllowed = true;

	/**
	 * Blocks on await(), so it must run off the main thread; LoadFilesTask calls it from
	 * doInBackground. It returns null if either query fails or no folder matches, and otherwise
	 * the encoded id of the folder titled titleFile inside the folder titled title. Both matches
	 * must be editable, non-trashed folders.
	 */
	private String findFileId(String title, String titleFile) {
		Query query = new Query.Builder()
				.addFilter(Filters.eq(SearchableField.TITLE, title)).build();
		DriveApi.MetadataBufferResult r = (DriveApi.MetadataBufferResult) Drive.DriveApi.getRootFolder(getApiClient())
				.queryChildren(getApiClient(), query).await();
		titleResult = r;
		Status st = r.getStatus();
		if (!st.isSuccess()) {
			return null;
		}
		boolean titleFound = false;
		Metadata titleMeta = null;
		// The first matching folder wins; any later folder with the same title is ignored.
		for (Metadata e : r.getMetadataBuffer()) {
			if (e.getTitle().equals(title) && e.isFolder() && !e.isTrashed()
					&& e.isEditable()) {
				titleFound = true;
				titleMeta = e;
				break;
			}
		}
		if (!titleFound || titleMeta == null) {
			return null;
		}
		DriveFolder folder = titleMeta.getDriveId().asDriveFolder();
		if (folder == null) {
			return null;
		}
		boolean fileFound = false;
		Metadata fileMeta = null;
		query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, titleFile))
				.build();
		r = (DriveApi.MetadataBufferResult) folder.queryChildren(getApiClient(), query).await();
		filesResult = r;
		st = r.getStatus();
		if (!st.isSuccess()) {
			return null;
		}
		for (Metadata e : r.getMetadataBuffer()) {
			if (e.getTitle().equals(titleFile) && e.isFolder()
					&& !e.isTrashed() && e.isEditable()) {
				fileFound = true;
				fileMeta = e;
				break;
			}
		}
		if (!fileFound || fileMeta == null) {
			return null;
		}
		// The encoded id is decoded again by LoadFilesTask with DriveId.decodeFromString.
		return fileMeta.getDriveId().encodeToString();

	}

	private class ImportFileTask extends AsyncTask<Metadata, Void, Boolean> {
		ProgressDialog progress;
		String content;
		String fileTitle;

		protected Boolean downloadContent(Metadata... params) {
			Metadata e = params[0];
			// The extension is dropped, so "verbs.txt" becomes "verbs"; this name is used for both
			// the list's title and its file name.
			this.fileTitle = FilenameUtils.getBaseName(e.getTitle());
			try {
				DriveFile f = e.getDriveId().asDriveFile();
				if (f != null) {
					DriveApi.DriveContentsResult r = (DriveApi.DriveContentsResult) f.open(getApiClient(),
							268435456, null).await();
					com.google.android.gms.common.api.Status st = r.getStatus();
					if (!st.isSuccess()) {
						return Boolean.valueOf(false);
					}
					DriveContents contents = r.getDriveContents();
					try {
						this.content = IOUtils.toString(new BufferedReader(
								new InputStreamReader(contents.getInputStream())));
					} finally {
						// The contents are discarded after reading. If reading throws, they are
						// still discarded and content stays null, which reports failure.
						contents.discard(getApiClient());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// content is still null if asDriveFile returned null, if reading threw, or if any
			// other exception was caught, so each of those cases reports failure.
			if (this.content == null) {
				return Boolean.valueOf(false);
			}
			return Boolean.valueOf(true);
		}

		protected void onImported(Boolean result) {
			super.onPostExecute(result);
			this.progress.dismiss();
			if (result.booleanValue()) {
				String content = this.content;
				if (content != null) {
					// Each line holds a word, optionally followed by a tab and a note; a line may
					// end in "\n" or "\r\n". Lines with more than two tab-separated fields
					// produce an empty word and are skipped.
					String[] items = content.split("\r?\n");
					WordListManager.getInstance().getInfos();
					ListInfo item = new ListInfo(fileTitle,fileTitle,2);
					WordList list = WordListManager.getInstance().getList(
							item.fileName);
					WordList notesList = WordListManager.getInstance().notesList;
					boolean saveNotes = false;
					for (int i = items.length - 1; i >= 0; i--) {
						String[] texts = items[i].split("\t");
						String word = "";
						String note = "";
						// Example: "apple\tfruit" gives word "apple" with note "fruit", and
						// "apple" gives an empty note. A blank line splits to a single empty field
						// and is skipped by the check below.
						if (texts.length == 1) {
							word = texts[0];
						} else if (texts.length == 2) {
							word = texts[0];
							note = texts[1];
						}
						if (word != null && !word.equals("")) {
							list.addWordWithNotes(word, note);
							// A note is copied into the notes list only when that word is not
							// already there, so an existing note is kept; saveNotes records
							// whether that list needs saving.
							if (note != null && note.length() > 0
									&& !notesList.containsWord(word)) {
								notesList.addWordWithNotes(word, note);
								saveNotes = true;
							}
						}
					}
					list.save(true);
					if (saveNotes) {
						notesList.save(true);
					}
					// Reloads the list infos so the new list appears, and sets the app-wide
					// wordListsChanged flag.
					WordListManager.getInstance().reloadInfos();
					DictBoxApp.getInstance().wordListsChanged=true;

					Toast.makeText(DriveListActivity.this, "Imported as " + this.fileTitle, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(DriveListActivity.this, "Import Failed!", Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			this.progress = ProgressDialog.show(
					DriveListActivity.this,
					DriveListActivity.this.getString(R.string.text_importing),
					DriveListActivity.this.getString(R.string.text_please_wait));
			this.progress.setCancelable(false);
			super.onPreExecute();
		}

		protected Boolean doInBackground(Metadata... params) {
			return downloadContent(params);
		}

		protected void onPostExecute(Boolean r) {
			onImported(r);
		}
	}

	private class LoadFilesTask extends AsyncTask<Void, Void, Boolean> {
		DriveApi.MetadataBufferResult files;
		ProgressDialog progress;

		protected Boolean loadFiles(Void... arg0) {

			try {
				// Once syncAllowed is false, nothing is requested and the task falls through to
				// return false.
				if (DriveListActivity.this.syncAllowed) {
					com.google.android.gms.common.api.Status st = (com.google.android.gms.common.api.Status) Drive.DriveApi.requestSync(
							DriveListActivity.this.apiClient).await();
					if (st.isSuccess()) {
						// The folder path is fixed: "exports" inside "Dict Box" at the Drive root.
						String id = DriveListActivity.this.findFileId("Dict Box", "exports");
						if (id != null && id.length() > 0) {
							Log.d("text", "LoadFilesTask:" + id);
							DriveId driveId = DriveId.decodeFromString(id);
							if(driveId != null) {
								DriveFolder tmpFolder = driveId.asDriveFolder();
								SortOrder sortOrder = new SortOrder.Builder()
										.addSortAscending(SortableField.TITLE).build();
								Query query = new Query.Builder()
										.setSortOrder(sortOrder)
										.addFilter(Filters
												.eq(SearchableField.MIME_TYPE,
														"text/plain")).build();
								files = (DriveApi.MetadataBufferResult) tmpFolder
										.queryChildren(DriveListActivity.this.getApiClient(),
												query).await();
								// On success the buffer stays in files for onFilesLoaded to hand
								// to the adapter.
								if (files != null && files.getStatus().isSuccess()) {
									return Boolean.valueOf(true);
								}
							}
						}
					} else if (st.getStatusCode() == 1507) {
						// sync requests are rate limited
						DriveListActivity.this.syncAllowed = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every path that does not reach a successful folder query ends here, including a
			// missing folder and any caught exception.
			return Boolean.valueOf(false);
		}

		protected void onFilesLoaded(Boolean result) {
			super.onPostExecute(result);
			this.progress.dismiss();
			// On failure the list keeps whatever rows it already had.
			if (result.booleanValue() && this.files != null) {
				DriveListActivity.this.adapter.clear();
				DriveListActivity.this.adapter.append(this.files.getMetadataBuffer());
			}
			if (filesResult != null) {
				filesResult.release();
			}
			if (titleResult != null) {
				titleResult.release();
			}
			// Because syncAllowed stays false, this message appears after every later load as
			// well.
			if (!DriveListActivity.this.syncAllowed) {
				Toast.makeText(DriveListActivity.this, "Sync requests are rate limited. Please try later!", Toast.LENGTH_LONG).show();
			}
		}

		protected void onPreExecute() {
			this.progress = ProgressDialog.show(
					DriveListActivity.this,
					DriveListActivity.this.getString(R.string.text_loading),
					DriveListActivity.this.getString(R.string.text_please_wait));
			this.progress.setCancelable(false);
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... params) {
			return loadFiles(params);
		}

		protected void onPostExecute(Boolean r) {
			onFilesLoaded(r);
		}
	}

	private void connectDrive() {
		// The client is built only once. enableAutoManage ties its connection to this activity's
		// lifecycle and routes connection failures to onConnectionFailed.
		if (this.apiClient == null) {
			this.apiClient = new GoogleApiClient.Builder(this)
					.enableAutoManage(this, this)
					.addApi(Drive.API)
					.addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this).build();
		}
	}

	private void loadDriveFiles() {
		LoadFilesTask task = new LoadFilesTask();
		AppUtils.executeTaskParallel(task, new Void[0]);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	GoogleApiClient getApiClient() {
		return this.apiClient;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.listView = (ListView) findViewById(R.id.listWords);
		this.adapter = new DriveFileAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);

		connectDrive();
	}

	protected void onDestroy() {
		try {
			if (this.apiClient != null) {
				this.apiClient.disconnect();
			}
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are Drive Metadata entries from the loaded file buffer.
		final Metadata metadata = (Metadata) parent.getAdapter().getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Import File :" + metadata.getTitle());
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new ImportFileTask().execute(metadata);
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	public void onConnected(Bundle connectionHint) {
		Log.d("text", "loadDriveFiles");
		// Each time the client connects, the file list is loaded again.
		loadDriveFiles();
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectionFailed(ConnectionResult result) {
		showToast(result.getErrorMessage());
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
