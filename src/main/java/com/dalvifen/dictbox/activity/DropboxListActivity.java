/*
 * Lists a Dropbox folder and lets the user pull one file from it into local word lists, either as
 * a JSON backup restore or as a tab-separated text import. onCreate reads the restore flag from
 * the intent and starts Dropbox OAuth when the session is not linked. onResume stores any token
 * that sign-in produced, initialises the shared client holder and lists "/autobackup/" or
 * "/exports/" on a background task. Tapping a file asks for confirmation, then runs RestoreTask or
 * ImportTask. Each task downloads the file off the main thread and merges it through
 * WordListManager on the main thread.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictbox.model.ListMenu;
import com.dalvifen.dictboxar.R;
import notify.dictbox.DropboxSession;

import adapters.DropboxEntryAdapter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public class DropboxListActivity extends BaseAdActivity implements AdapterView.OnItemClickListener {


    /**
     * Set once in onCreate from the "RESTORE_WORDLIST" extra. It picks the folder that is listed,
     * the confirmation wording and which task a confirmed tap runs.
     */
    boolean restoreMode ;
    ListView listView;
    private void loadFolderList() {
        // Called from onResume whenever the session is linked, so each return to this screen lists
        // the folder again.
        AppUtils.executeTaskParallel(new ListFilesTask(), new Void[0]);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_lists);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no intent, restoreMode keeps its default of false and the screen works in import
        // mode.
        if (getIntent() != null ) {
            this.restoreMode = getIntent().getBooleanExtra("RESTORE_WORDLIST", false);
        }
        if (this.restoreMode ){
            this.setTitle(getString(R.string.activity_dropbox_restore));
        }

        this.listView = (ListView)findViewById(R.id.listWords);
        this.listView.setOnItemClickListener(this);

        // The token from this sign-in is read back in onResume through Auth.getOAuth2Token once
        // the user returns to the activity.
        if (!DropboxSession.getInstance().isLinked())
            Auth.startOAuth2Authentication(this, DropboxSession.getInstance().getAppKey());
    }


    @Override
    public void onItemClick(AdapterView parent, View v, final int position, long id) {
        Metadata metadata = (Metadata) parent.getItemAtPosition(position);
        // Folders and other non-file entries do nothing when tapped, so only FileMetadata rows
        // open the dialog.
        if (! (metadata instanceof  FileMetadata))
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (this.restoreMode)
            alert.setMessage("Restore File :" + FilenameUtils.getName(metadata.getPathDisplay()));
        else
            alert.setMessage("Import File :" + FilenameUtils.getName(metadata.getPathDisplay()));

        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       // The task is chosen from restoreMode at click time. The cast to
                       // FileMetadata holds because non-file entries returned earlier.
                       if (restoreMode)
                        {
                            (new RestoreTask()).execute((FileMetadata)metadata);
                        }
                        else {
                            (new ImportTask()).execute((FileMetadata) metadata);
                        }
                    }
                });
        alert.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    // Choosing "no" only dismisses the dialog.
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        alert.show();
    }


    /**
     * Shows a non-cancelable progress dialog, fetches the folder listing in the background and, on
     * success, fills the list view through DropboxEntryAdapter.
     */
    private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progress;
        ListFolderResult listing;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (restoreMode)
                {
                    listing = DropboxClientHolder.getClient().files().listFolder("/autobackup/");
                }else {
                    listing = DropboxClientHolder.getClient().files().listFolder("/exports/");
                }
            } catch (DbxException e) {
                // A DbxException yields false, so onPostExecute only closes the dialog and leaves
                // the list as it was.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean files) {
            super.onPostExecute(files);
            progress.dismiss();
            // The adapter is replaced only when the fetch reported success and produced a listing.
            if (files && listing != null)
            {
                DropboxEntryAdapter adapter = new DropboxEntryAdapter(DropboxListActivity.this, listing.getEntries());
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(DropboxListActivity.this, getString(R.string.text_loading), getString(R.string.text_please_wait));
            progress.setCancelable(false);
            super.onPreExecute();
        }
    }


    /**
     * Downloads a JSON backup in the background, then parses it into a ListMenu and merges every
     * list it holds into local storage. The fileName and content fields carry results from the
     * background thread to onPostExecute.
     */
    private class RestoreTask extends AsyncTask<FileMetadata, Void, Boolean> {
        ProgressDialog progress;
        String fileName ;
        String content;
        @Override
        protected Boolean doInBackground(FileMetadata... params) {
            FileMetadata metadata = params[0];
            fileName = FilenameUtils.getBaseName(metadata.getPathDisplay());

            DbxClientV2Base client = DropboxClientHolder.getClient();
            // With no client, no download is attempted and the task returns false.
            if (client != null) {
                try {
                    // Passing the listed revision downloads that exact version of the file.
                    DbxDownloader<FileMetadata> downloader = client.files().download(metadata.getPathLower(), metadata.getRev());
                    try {
                        content = IOUtils.toString(downloader.getInputStream(), "UTF-8");
                    } finally {
                        // Closing in finally releases the download even when reading the stream
                        // throws.
                        downloader.close();
                    }
                    // Any failure falls through to false, so onPostExecute skips parsing and
                    // reports the failure.
                    return true;
                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Linear scan that compares only fileName, so an entry with the same fileName but a
         * different display name counts as present.
         */
        boolean hasEntry(List<ListInfo> l, ListInfo i )
        {
            for (int j=0; j< l.size(); j++)
            {
                if (l.get(j).fileName.equals(i.fileName))
                    return true;
            }
            return false ;
        }

        @Override
        protected void onPostExecute(Boolean files) {
            super.onPostExecute(files);
            progress.dismiss();
            if (!files || content == null)
                Toast.makeText(DropboxListActivity.this, "Restore Failed!",Toast.LENGTH_SHORT).show();
            if (files && content  != null)
                try {
                    // With excludeFieldsWithoutExposeAnnotation, Gson reads only fields marked
                    // @Expose, and every other field keeps its default value.
                    ListMenu menu = (ListMenu) new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(content, ListMenu.class);
                    List<WordList> readList = menu.lists;
                    // New ListInfo entries are appended to this list during the loop and written
                    // once by saveInfo after it.
                    List<ListInfo> infos = WordListManager.getInstance().getInfos();
                    WordList wl;
                    WordList curWL;
                    if (readList!=null) {
                        for (int i = 0; i < readList.size(); i++) {
                            wl = readList.get(i);
                            curWL = WordListManager.getInstance().getList(wl.fileName);
                            // system lists already exist locally; only user lists need a new entry
                            if (!wl.fileName.equals("History") && !wl.fileName.equals("Bookmarks") && !wl.fileName.equals("Notes") && !wl.fileName.equals("Remembered")) {
                                // For example, a backup list named "Verbs" with fileName "verbs"
                                // adds ListInfo("Verbs", "verbs", 2), unless an entry with
                                // fileName "verbs" already exists.
                                ListInfo li = new ListInfo(wl.name, wl.fileName, 2);
                                if (!hasEntry(infos,li))
                                    infos.add(li);
                            }

                            // The Notes list receives each word together with its notes. Every
                            // other list receives the words alone through addIfAbsent. Nothing is
                            // cleared first, so a restore adds to the current contents rather than
                            // replacing them.
                            if (wl.fileName.equals("Notes")) {
                                for (int j = 0; j < wl.words.size(); j++) {
                                    curWL.addWordWithNotes(wl.words.get(j).word, wl.words.get(j).notes);
                                }
                            } else {
                                for (int j = 0; j < wl.words.size(); j++) {
                                    curWL.addIfAbsent(wl.words.get(j).word);
                                }
                            }
                            // Each list is saved as soon as it has been merged, before the next
                            // list is processed.
                            WordListManager.getInstance().saveListNamed(wl.fileName, curWL);
                        }
                    }
                    WordListManager.getInstance().saveInfo(infos);
                    DictBoxApp.getInstance().wordListsChanged = true ;
                    Toast.makeText(DropboxListActivity.this, "Restore Succeeded",Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(DropboxListActivity.this, "Restore Failed!",Toast.LENGTH_SHORT).show();
                }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(DropboxListActivity.this, "Restoring", getString(R.string.text_please_wait));
            progress.setCancelable(false);
            super.onPreExecute();
        }
    }


    /**
     * Downloads a text file with one word per line, each optionally followed by a tab and a note.
     * Every word goes into a local list named after the file's base name, and new notes are also
     * copied into the shared notes list.
     */
    private class ImportTask extends AsyncTask<FileMetadata, Void, Boolean> {
        FileMetadata file;
        ProgressDialog progress;
        String fileName ;
        String content;
        @Override
        protected Boolean doInBackground(FileMetadata... params) {
            file = params[0];
             // For example, "/exports/Verbs.txt" gives "Verbs", which names the target list and
             // appears in the success toast.
             fileName = FilenameUtils.getBaseName(file.getPathDisplay());

            DbxClientV2Base client = DropboxClientHolder.getClient();
            if (client != null) {
                try {
                    DbxDownloader<FileMetadata> downloader = client.files().download(file.getPathLower(), file.getRev());
                    try {
                        content = IOUtils.toString(downloader.getInputStream(), "UTF-8");
                    } finally {
                        downloader.close();
                    }
                    return true;
                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean files) {
            super.onPostExecute(files);
            progress.dismiss();
            // A failed download reports the failure once the progress dialog is closed.
            if (!files || content == null)
                Toast.makeText(DropboxListActivity.this, "Import Failed!",Toast.LENGTH_SHORT).show();
            if (files && content  != null) {

                // Lines may end in "\n" or "\r\n"; neither ending is kept in a word or note.
                String[] lines = content.split("\r?\n");
                // The same name is used for display and file name, and only fileName is read
                // afterwards.
                ListInfo l = new ListInfo(fileName, fileName, 2);
                WordList wordList = WordListManager.getInstance().getList(l.fileName);
                WordList notesWL = WordListManager.getInstance().notesList;

                boolean isDirty = false;

                // each line is "word" or "word<TAB>note"
                for (int index = lines.length - 1; index >= 0; index--) {
                    // Lines are handled from last to first. Three or more columns leave w empty,
                    // so the line is skipped. For example, "run\tto move" gives word "run" and
                    // note "to move", while "a\tb\tc" adds nothing. Trailing empty strings are
                    // dropped by split, so "run\t" yields one column.
                    String[] cols = lines[index].split("\t");
                    String w = "";
                    String n = "";

                    if (cols.length == 1) {
                        w = cols[0];
                    } else if (cols.length == 2) {
                        w = cols[0];
                        n = cols[1];
                    }
                    if (w != null) {
                        if ((!w.equals(""))) {
                            // Every non-empty word goes into the imported list, with an empty note
                            // when the line has no tab.
                            wordList.addWordWithNotes(w, n);
                            if (n != null) {
                                if (n.length() > 0) {
                                    // The note is copied only when the notes list lacks the word,
                                    // so existing notes are never overwritten. isDirty records
                                    // whether the notes list needs saving.
                                    if (!notesWL.containsWord(w)) {
                                        notesWL.addWordWithNotes(w, n);
                                        isDirty = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // The imported list is saved on every successful import; the notes list is saved
                // only when a note was added.
                wordList.save(true);
                if (isDirty) {
                    notesWL.save(true);
                }
                // Unlike RestoreTask, no ListInfo is added here; the manager's infos are reloaded
                // after the save instead.
                WordListManager.getInstance().reloadInfos();
                DictBoxApp.getInstance().wordListsChanged = true ;
                Toast.makeText(DropboxListActivity.this, "Imported as " + fileName,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(DropboxListActivity.this, getString(R.string.text_importing), getString(R.string.text_please_wait));
            progress.setCancelable(false);
            super.onPreExecute();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar Up arrow behaves like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from the OAuth screen, this token is non-empty.
        String token = Auth.getOAuth2Token();
        if (token != null && token.length() > 0 ) {
            final String tokenV2 = Auth.getOAuth2Token();
            try {
                // The token is stored in settings under "DROPBOX_TOKEN_V2" before the client
                // holder is initialised with it.
                DictBoxApp.getSettingsJson().put("DROPBOX_TOKEN_V2", tokenV2);
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                // A JSON error is only logged, so the client still starts, but the token is not
                // saved.
                e.printStackTrace();
            }
            DropboxClientHolder.init(tokenV2);
        }


        // Without a linked session, nothing is listed until sign-in completes and the activity
        // resumes again.
        if (DropboxSession.getInstance().isLinked())
        {
            loadFolderList();
        }
    }
}
