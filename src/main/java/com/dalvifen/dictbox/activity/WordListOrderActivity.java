/*
 * Lets the user manage word lists: reorder, delete, rename or create user lists, and export
 * selected lists as text files to Dropbox or Google Drive. User lists sit in a drag-sortable list
 * backed by the "wordlist-info" JSON array in the app settings, and every reorder, removal, rename
 * or delete writes that array back through saveWordLists. The built-in lists sit in a separate
 * fixed list, and checkbox selection in either list drives the rename, delete and export buttons
 * through updateActionButtons. Export starts in showCloudChooser, which records cloudChoice, and
 * continues in confirmExport. That step either runs DropboxExportTask (after OAuth, which onResume
 * finishes when pendingExport is set) or builds a GoogleApiClient whose onConnected callback runs
 * startPendingDriveExport.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import app.wordlist.ui.AddWordListDialog;
import app.wordlist.ui.ListPopupFragment;
import notify.dictbox.DropboxSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListOrderActivity extends BaseAdActivity implements View.OnClickListener, AddWordListDialog.AddWordListDialogListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Action buttons for the current selection; updateActionButtons shows or hides them, and
     * clearSelection and deleteSelected hide all three.
     */
    TextView renameButton, deleteButton, exportButton;
    /**
     * Activity-level progress dialog used only by showProgress and dismissProgress; each
     * background task keeps its own separate dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Cancelled in onDestroy if it has been set.
     */
    AsyncTask runningTask;
    String logTag = "ReOrderActivity";
    /**
     * ListInfo entries for user lists, loaded from settings by reloadWordLists. It is the list
     * handed to wordAdapter, so the adapter's remove and insert calls change this same list.
     */
    List wordList;
    DragSortListView reorderListView, nonEditListView;
    /**
     * wordAdapter holds the draggable user lists and is rebuilt on every reloadWordLists;
     * fixedAdapter holds the built-in lists and is created once in onCreate.
     */
    WordListAdapter wordAdapter,fixedAdapter;
    MenuItem unlinkMenuItem;
    // chosen cloud storage: 1 = Dropbox, 2 = Google Drive
    int cloudChoice = -1;

    /**
     * Null until a Drive export is first confirmed; buildDriveClient creates it at most once per
     * activity instance.
     */
    GoogleApiClient driveClient;
    /**
     * Query results filled by findOrCreateDriveFolders and kept as fields so
     * DriveExportTask.exportInBackground can release them after its export loop.
     */
    DriveApi.MetadataBufferResult rootSearchResult, folderSearchResult;
    /**
     * Holds the export folder id read back from settings in writeListToDrive.
     */
    private String driveFolderId = "";
    /**
     * pendingExport marks a confirmed export that must wait for Dropbox sign-in or a Drive
     * connection; startPendingDriveExport or onResume consumes it. Once a sync returns the
     * rate-limit status, canSyncDrive stays false for the life of this activity, so later Drive
     * exports skip everything and report "FAIL".
     */
    private boolean pendingExport, exportQueued, syncStarted, canSyncDrive = true;
    /**
     * Moves one user list in the adapter and persists the new order, because saveWordLists writes
     * entries in adapter order. Example: dragging index 0 to index 2 removes it, shifting the
     * others up, then inserts it at index 2, so it ends up third.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            ListInfo item = (ListInfo) wordAdapter.getItem(from);
            wordAdapter.remove(item);
            wordAdapter.insert(item, to);
            saveWordLists();
        }
    };

    /**
     * The item at index which is read for its fileName before it is removed, since after removal
     * that index refers to a different list. The notification setting is reset, the list's data is
     * deleted through WordListManager, the entry leaves the adapter, and the array is saved.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            clearNotificationIfMatch(((ListInfo) wordAdapter.getItem(which)).fileName);
            WordListManager.getInstance().deleteListNamed(((ListInfo) wordAdapter.getItem(which)).fileName);
            wordAdapter.remove((ListInfo) wordAdapter.getItem(which));
            saveWordLists();
        }
    };

    /**
     * Builds the confirmation message from the list's title. Yes passes the index on to
     * reorderListView.removeItem, and No closes the dialog with no change.
     */
    private DragSortListView.ConfirmRemoveListener onConfirmRemove = new DragSortListView.ConfirmRemoveListener() {
        @Override
        public void confirmRemove(final int which) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WordListOrderActivity.this);
            builder.setMessage(getString(R.string.msg_confirm_delete_items) + ((ListInfo) wordAdapter.getItem(which)).title + "'?");
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    reorderListView.removeItem(which);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    };

    /**
     * New lists get 2 as their third ListInfo argument, while the built-in lists in onCreate use 1
     * or 6. reloadWordLists then replaces both wordList and wordAdapter with a fresh read of the
     * settings array, so the wordList reference used on the first line is discarded.
     */
    private void addWordList(String title, String fileName) {
        wordList.add(new ListInfo(title, fileName, 2));
        WordListManager.getInstance().saveInfo(wordList);
        reloadWordLists();
        WordListManager.getInstance().getList(fileName);
        WordListManager.getInstance().reloadInfos();
        DictBoxApp.getInstance().wordListsChanged = true;
    }

    /**
     * Blocks on every await, so it must run off the main thread; DriveExportTask.doInBackground
     * calls it. It looks for a root folder titled rootTitle, creating the root and a child titled
     * fileTitle if none passes the test, and otherwise looks for or creates that child inside the
     * root. It returns true only after the child's id has been stored under
     * PREF_GOOGLE_DRIVE_EXPORT_ID, which writeListToDrive later reads.
     */
    private boolean findOrCreateDriveFolders(String rootTitle, String fileTitle) {
        Query parentQuery
                = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, rootTitle)).build();
        // check if folder is there and verified
        this.rootSearchResult = Drive.DriveApi.getRootFolder(getDriveClient()).queryChildren(getDriveClient(), parentQuery).await();
        if (rootSearchResult.getStatus().isSuccess()) {
            Metadata item = null;
            boolean rootFound = false;
            // A candidate counts only if its title matches exactly and it passes the isFolder(), !isTrashed() and
            // isEditable() checks. On a match the loop breaks, leaving item set to that folder's metadata
            // for the branch below.
            for (Iterator i = rootSearchResult.getMetadataBuffer().iterator(); i.hasNext(); ) {
                item = (Metadata) i.next();
                if (item.getTitle().equals(rootTitle) && (item.isFolder() && !item.isTrashed() && item.isEditable())) {
                    rootFound = true;
                    break;
                }
            }
            // if root folder is not found, then create it
            if (!rootFound) {
                // The new root gets only a title; the child folder is then created inside it.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(rootTitle).build();
                DriveFolder.DriveFolderResult filesFolderResult = Drive.DriveApi.getRootFolder(getDriveClient()).createFolder(
                        getDriveClient(), changeSet).await();

                // If either creation step fails, the method returns false and the caller skips
                // writing every list.
                if (!filesFolderResult.getStatus().isSuccess()) {
                    return false;
                } else {
                    DriveFolder folder = filesFolderResult.getDriveFolder().getDriveId().asDriveFolder();
                    MetadataChangeSet changeSet1 = new MetadataChangeSet.Builder().setTitle(fileTitle).build();
                    DriveFolder.DriveFolderResult exportsFolderResult = folder.createFolder(
                            getDriveClient(), changeSet1).await();
                    if (!exportsFolderResult.getStatus().isSuccess()) {
                        return false;
                    } else {
                        // Stores the id of the newly created child folder, not the root's.
                        DictBoxApp.putSetting(AppConstants.PREF_GOOGLE_DRIVE_EXPORT_ID, exportsFolderResult.getDriveFolder().getDriveId().encodeToString());
                        return true;
                    }
                }
            } else if (item != null) {
                // Because the loop above broke on the match, item here is the matched root folder.
                DriveFolder folder = item.getDriveId().asDriveFolder();
                if (folder != null) {
                    Query childQuery = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, fileTitle)).build();
                    // The child search runs inside the root folder only, and the result is kept in
                    // folderSearchResult for release by the caller.
                    this.folderSearchResult = folder.queryChildren(getDriveClient(), childQuery).await();
                    if (folderSearchResult.getStatus().isSuccess()) {
                        boolean fileFound = false;
                        // The same title and folder, trash and edit tests are applied to children; item is
                        // reused and, on a match, ends up holding the child's metadata.
                        for (Iterator i = folderSearchResult.getMetadataBuffer().iterator(); i.hasNext(); ) {
                            item = (Metadata) i.next();
                            if (item.getTitle().equals(fileTitle) && (item.isFolder() && !item.isTrashed() && item.isEditable())) {
                                fileFound = true;
                                break;
                            }
                        }
                        if (fileFound) {
                            // save driveId in preference
                            DriveId driveId = item.getDriveId();
                            DictBoxApp.putSetting(AppConstants.PREF_GOOGLE_DRIVE_EXPORT_ID, driveId.encodeToString());
                            return true;
                        } else {
                            // The root exists but has no usable child, so one is created inside
                            // the existing root.
                            MetadataChangeSet changeSet1 = new MetadataChangeSet.Builder().setTitle(fileTitle).build();
                            DriveFolder.DriveFolderResult exportsFolderResult = folder.createFolder(
                                    getDriveClient(), changeSet1).await();
                            if (!exportsFolderResult.getStatus().isSuccess()) {
                                return false;
                            } else {
                                DictBoxApp.putSetting(AppConstants.PREF_GOOGLE_DRIVE_EXPORT_ID, exportsFolderResult.getDriveFolder().getDriveId().encodeToString());
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    // weird case
                    return false;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Clearing the flag right after starting the task stops a second onConnected, or a second
     * direct call, from exporting twice.
     */
    private void startPendingDriveExport() {
        if (this.pendingExport) {
            AppUtils.executeTaskParallel(new DriveExportTask(), new Void[0]);
            this.pendingExport = false;
        }
    }

    // This stuff is to export
    private class DriveExportTask extends AsyncTask {
        /**
         * The task's own dialog, separate from the activity's progressDialog field.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot leave the dialog until showExportResult dismisses
            // it.
            progressDialog = ProgressDialog.show(WordListOrderActivity.this, getString(R.string.text_exporting),
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params array is whatever executeTaskParallel passed, a Void[0] in this activity,
            // so the cast holds.
            return exportInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always one of "SUCCESS", "SOMEFAIL", "FAIL" or "RATE_LIMIT".
            showExportResult((String) result);
        }

        /**
         * Builds the file name from the list title and a second-resolution time pattern, then
         * writes the words sorted by AlphabetComparator. Each line is a word followed by its
         * formatNotes() text, and lines are joined by newlines with none after the last. Example:
         * words "b" and "a" give "a<notes>\nb<notes>". An empty list returns false, so it counts
         * as a failure in the tally.
         */
        private boolean writeListToDrive(ListInfo l) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd-HHmmss");
                Date date = new Date();
                String dateString = dateFormat.format(date);
                String title = l.title + " - " + dateString + ".txt";
                WordList list = WordListManager.getInstance().getList(l.fileName);
                String data = "";
                if (list.size() > 0) {
                    // Sorting a copy leaves the stored order of list.words unchanged.
                    ArrayList<WordItem> _list = ((ArrayList<WordItem>) ((ArrayList) list.words).clone());
                    Collections.sort(_list, new AlphabetComparator());
                    for (int i = 0; i < _list.size(); i++) {
                        // list.size() equals _list.size() because _list is a clone, so only the
                        // final entry is written without a trailing newline.
                        if (i < (list.size() - 1))
                            data += _list.get(i).word + _list.get(i).formatNotes() + "\n";
                        else
                            data += _list.get(i).word + _list.get(i).formatNotes();
                    }
                } else {
                    return false;
                }
                // read the exports folder id from preferences
                driveFolderId = DictBoxApp.getSettingsJson().optString(AppConstants.PREF_GOOGLE_DRIVE_EXPORT_ID, "");
                DriveId driveId = DriveId.decodeFromString(driveFolderId);
                // The write is attempted only when the id is non-empty and both DriveId.decodeFromString and
                // driveId.asDriveFolder().getDriveId() return non-null; otherwise the method falls through to false.
                if (driveFolderId.length() != 0 && driveId != null && driveId.asDriveFolder().getDriveId() != null) {
                    DriveApi.DriveContentsResult result = Drive.DriveApi.newDriveContents(getDriveClient()).await();
                    if (result.getStatus().isSuccess()) {
                        DriveContents contents = result.getDriveContents();
                        OutputStream outputStream = contents.getOutputStream();
                        Writer writer = new OutputStreamWriter(outputStream);
                        // A write or close failure is logged, the contents are discarded and the
                        // list counts as failed, so no file is created.
                        try {
                            writer.write(data);
                            writer.close();
                        } catch (IOException e) {
                            Log.e(logTag, e.getMessage());
                            contents.discard(getDriveClient());
                            return false;
                        }
                        // Sets the file's title and the "text/plain" type.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(title)
                                .setMimeType("text/plain")
                                .build();
                        DriveFolder.DriveFileResult fileResult = driveId.asDriveFolder().createFile(getDriveClient(), changeSet, contents)
                                .await();
                        if (fileResult.getStatus().isSuccess()) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs the sync call, makes sure the folders exist, then writes every selected list from
         * both adapters, releases the query buffers and maps the counts to a result string.
         * Example: 3 selected and 2 written gives "SOMEFAIL"; 0 of 3 gives failResult. When
         * canSyncDrive is false nothing runs, total stays 0 and the result is "FAIL".
         */
        protected String exportInBackground(Void... params) {
            String result = "FAIL";
            String failResult = "FAIL";
            int total = 0, success = 0;
            try {
                if (canSyncDrive) {
                    // Uses the driveClient field directly, which is the same object getDriveClient
                    // returns.
                    com.google.android.gms.common.api.Status syncStatus = Drive.DriveApi.requestSync(driveClient).await();
                    if (syncStatus.isSuccess()) {
                        if (findOrCreateDriveFolders("Dict Box", "exports")) {
                            for (int i = 0; i < wordAdapter.getCount(); i++) {
                                if (((ListInfo) wordAdapter.getItem(i)).selected) {
                                    total++;
                                    if (writeListToDrive((ListInfo) wordAdapter.getItem(i))) {
                                        success++;
                                    }
                                }
                            }
                            for (int i = 0; i < fixedAdapter.getCount(); i++) {
                                if (((ListInfo) fixedAdapter.getItem(i)).selected) {
                                    total++;
                                    if (writeListToDrive((ListInfo) fixedAdapter.getItem(i))) {
                                        success++;
                                    }
                                }
                            }
                        }
                    } else {
                        // sync requests are rate limited
                        if (syncStatus.getStatusCode() == 1507) {
                            // Setting the flag makes every later export in this activity skip the
                            // sync and report "FAIL" without contacting Drive.
                            canSyncDrive = false;
                            failResult = "RATE_LIMIT";
                        }
                    }
                }

                // Both buffers are released here whether or not the folder step succeeded; they
                // stay null if the sync never reached findOrCreateDriveFolders.
                if (folderSearchResult != null) {
                    folderSearchResult.release();
                }
                if (rootSearchResult != null) {
                    rootSearchResult.release();
                }


                // total > 0 is required for "SUCCESS", so when nothing was attempted the result
                // falls to failResult.
                if (total > 0 && success == total)
                    result = "SUCCESS";
                else if (success > 0)
                    result = "SOMEFAIL";
                else
                    result = failResult;
            } catch (Exception e) {
                Log.e(logTag, "Drive export error", e);
                if (folderSearchResult != null) {
                    folderSearchResult.release();
                }
                if (rootSearchResult != null) {
                    rootSearchResult.release();
                }
            }
            return result;
        }

        /**
         * Dismisses the dialog, shows the toast for the result string, then clears every selection
         * and hides the action buttons whatever the outcome.
         */
        protected void showExportResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result.equals("SUCCESS")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_drive_sucess),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("SOMEFAIL")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_drive_some_fail),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("FAIL")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("RATE_LIMIT")) {
                Toast.makeText(WordListOrderActivity.this, "Sync requests are rate limited. Please try later!",
                        Toast.LENGTH_LONG).show();
            }
            clearSelection();
        }

    }

    // This stuff is to unlink
    private class UnlinkDropboxTask extends AsyncTask {
        /**
         * This task's own dialog, dismissed in showUnlinkResult.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this, "Unlink Dropbox",
                    WordListOrderActivity.this.getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return unlinkInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showUnlinkResult((String) result);
        }

        /**
         * Works only when the session reports a link. The saved token is blanked and written to
         * settings before tokenRevoke, so a DbxException from the revoke still leaves the blank
         * token saved. That exception skips DropboxClientHolder.reset and the clearing of
         * AuthActivity.result.
         */
        protected String unlinkInBackground(Void... params) {
            if (DropboxSession.getInstance().isLinked()) {
                try {
                    DictBoxApp.getSettingsJson().put("DROPBOX_TOKEN_V2", "");
                    DictBoxApp.saveSettings();
                    DropboxClientHolder.getClient().auth().tokenRevoke();
                    DropboxClientHolder.reset();
                    AuthActivity.result = null;
                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Always returns an empty string; the caller uses it only to refresh the menu.
            return "";
        }

        /**
         * Refreshing the menu after the dialog closes hides the unlink item once the session no
         * longer reports a link.
         */
        protected void showUnlinkResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            updateUnlinkMenu();
        }
    }

    /**
     * unlinkMenuItem is null until onCreateOptionsMenu runs, so a call from onResume before the
     * menu exists changes nothing; onCreateOptionsMenu calls this again once the item is found.
     */
    private void updateUnlinkMenu() {
        if (DropboxSession.getInstance().isLinked()) {
            if (unlinkMenuItem != null) {
                unlinkMenuItem.setVisible(true);
            }
        } else {
            if (unlinkMenuItem != null) {
                unlinkMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Only builds when no client exists yet. This activity is passed to the builder and implements
     * GoogleApiClient.ConnectionCallbacks and OnConnectionFailedListener, and its onConnected runs
     * startPendingDriveExport.
     */
    private void buildDriveClient() {
        if (this.driveClient == null) {
            this.driveClient = new GoogleApiClient.Builder(this).
                    enableAutoManage(this, this).
                    addApi(Drive.API).
                    addScope(Drive.SCOPE_FILE).
                    addConnectionCallbacks(this).
                    build();
        }
    }

    /**
     * Returns the field as is, so it is null before buildDriveClient has run.
     */
    private GoogleApiClient getDriveClient() {
        return driveClient;
    }

    // This stuff is to upload
    private class DropboxExportTask extends AsyncTask {

        /**
         * This task's own dialog, dismissed in showExportResult.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this, getString(R.string.text_exporting),
                    WordListOrderActivity.this.getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return exportInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showExportResult((String) result);
        }

        /**
         * Produces the same sorted text as writeListToDrive and uploads it as UTF-8 to
         * "/exports/<title> - <time>.txt". OVERWRITE mode replaces a file that already has that
         * path. It returns false when the list is empty, when no client is held, or on an
         * IOException or DbxException.
         */
        private boolean uploadWordList(ListInfo l) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd-HHmmss");
                Date date = new Date();
                String path = "/exports/";
                String dateString = dateFormat.format(date);
                String filename = l.title + " - " + dateString + ".txt";
                WordList list = WordListManager.getInstance().getList(l.fileName);
                String data = "";
                if (list.size() > 0) {
                    // The clone keeps the stored word order unchanged while sorting.
                    ArrayList<WordItem> _list = ((ArrayList<WordItem>) ((ArrayList) list.words).clone());
                    Collections.sort(_list, new AlphabetComparator());
                    for (int i = 0; i < _list.size(); i++) {
                        if (i < (list.size() - 1))
                            data += _list.get(i).word + _list.get(i).formatNotes() + "\n";
                        else
                            data += _list.get(i).word + _list.get(i).formatNotes();
                    }
                } else {
                    return false;
                }
                // The text is encoded as UTF-8 bytes so non-ASCII words are uploaded intact.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
                DbxClientV2Base client = DropboxClientHolder.getClient();


                // A null client, for example when no token has been set up, falls through to
                // false.
                if (client != null) {
                    client.files().
                            uploadBuilder(path + filename).
                            withMode(WriteMode.OVERWRITE).
                            uploadAndFinish(inputStream);
                    return true;
                }
            } catch (IOException e) {
                Log.d("text", "error" + e.getMessage());
                return false;
            } catch (DbxException e) {
                Log.d("text", "error" + e.getMessage());
            }
            return false;
        }

        /**
         * Uploads every selected list from the user and built-in adapters in turn and counts the
         * outcomes. Example: 2 selected and 1 uploaded gives "SOMEFAIL"; 0 uploaded out of 2 gives
         * "FAIL".
         */
        protected String exportInBackground(Void... params) {
            int total = 0, success = 0;

            for (int i = 0; i < wordAdapter.getCount(); i++) {
                if (((ListInfo) wordAdapter.getItem(i)).selected) {
                    total++;
                    if (uploadWordList((ListInfo) wordAdapter.getItem(i))) {
                        success++;
                    }
                }
            }

            for (int i = 0; i < fixedAdapter.getCount(); i++) {
                if (((ListInfo) fixedAdapter.getItem(i)).selected) {
                    total++;
                    if (uploadWordList((ListInfo) fixedAdapter.getItem(i))) {
                        success++;
                    }
                }
            }

            String result = "FAIL";
            if (success == total)
                result = "SUCCESS";
            else if (success > 0)
                result = "SOMEFAIL";
            return result;
        }


        /**
         * Any result other than "SUCCESS" or "SOMEFAIL" shows the generic failure toast. Every
         * selection is then cleared and the action buttons hidden.
         */
        protected void showExportResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result.equals("SUCCESS")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_sucess),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("SOMEFAIL")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_some_fail),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();
            }
            clearSelection();
        }

    }

    /**
     * Reads the settings array again and attaches a new adapter, so the ListInfo objects and
     * wordAdapter that other code held before the call are replaced.
     */
    private void reloadWordLists() {
        wordList = loadWordLists();
        wordAdapter = new WordListAdapter(wordList);
        reorderListView.setAdapter(wordAdapter);
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    // this helps to warn that the user doesn't have internet connectivity
    private void warnIfNoInternet() {
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(this, "No internet Connection. Please try later!", Toast.LENGTH_SHORT).show();
        }
    }

    // this helps to show the choose options for the various actions - Either to import/export from the cloud
    private void showCloudChooser(final boolean importing) {
        // Option order matters: position 0 maps to Dropbox (cloudChoice 1) and position 1 to
        // Google Drive (cloudChoice 2).
        List<String> cloudOptionsList = new ArrayList<>();
        cloudOptionsList.add("Dropbox");
        cloudOptionsList.add("Google Drive");

        FragmentManager fm = getSupportFragmentManager();
        final ListPopupFragment popup = new ListPopupFragment();
        popup.words = cloudOptionsList;
        popup.title = "Choose Cloud Storage";
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // cloudChoice must be set before confirmExport, because its OK handler switches on
                // it and onResume uses it to resume a Dropbox export.
                if (position == 0) {
                    cloudChoice = 1;
                    // Importing just opens the matching list activity; exporting goes through
                    // confirmation.
                    if (importing) {
                        Intent intent = new Intent(WordListOrderActivity.this, DropboxListActivity.class);
                        startActivity(intent);
                    } else {
                        confirmExport(getString(R.string.text_to_dropbox));
                    }
                }



                if (position == 1) {
                    cloudChoice = 2;
                    if (importing) {
                        Intent intent = new Intent(WordListOrderActivity.this, DriveListActivity.class);
                        startActivity(intent);
                    } else {
                        confirmExport(getString(R.string.text_to_drive));
                    }
                }
                // Runs for every tapped position, so the popup always closes after a choice.
                popup.dismiss();
            }
        });

        // Any exception from show is printed, and the chooser then simply does not appear.
        try {
            popup.show(fm, "ListPopup");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // this handles if want to export the word list to the cloud or not
    private void confirmExport(String whichCloud) {
        // Joins the titles of selected lists from both adapters with commas, user lists first.
        // Example: selecting "Verbs" and the built-in History list gives "Verbs,<History title>".
        String msg = "";
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            if (((ListInfo) wordAdapter.getItem(i)).selected == true) {
                if (msg.equals(""))
                    msg += ((ListInfo) wordAdapter.getItem(i)).title;
                else
                    msg += "," + ((ListInfo) wordAdapter.getItem(i)).title;
            }
        }

        for (int i = 0; i < fixedAdapter.getCount(); i++) {
            if (((ListInfo) fixedAdapter.getItem(i)).selected == true) {
                if (msg.equals(""))
                    msg += ((ListInfo) fixedAdapter.getItem(i)).title;
                else
                    msg += "," + ((ListInfo) fixedAdapter.getItem(i)).title;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.text_export) + " \"" + msg + "\" " + whichCloud);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cloudChoice was set by showCloudChooser just before this dialog opened; any
                // other value leaves the OK button doing nothing.
                switch (cloudChoice) {
                    case 1: // dropbox
                        // When not linked, the export is deferred: OAuth starts and pendingExport
                        // makes onResume run DropboxExportTask once the user returns signed in.
                        if (!DropboxSession.getInstance().isLinked()) {
                            Auth.startOAuth2Authentication(WordListOrderActivity.this, DropboxSession.getInstance().getAppKey());
                            pendingExport = true;
                        } else {
                            AppUtils.executeTaskParallel(new DropboxExportTask(), new Void[0]);
                        }
                        break;
                    case 2: // drive
                        // Only warns; the export attempt below still goes ahead.
                        if (!AppUtils.isNetworkAvailable()) {
                            warnIfNoInternet();
                        }
                        // pendingExport is set in every branch. A connected client exports at
                        // once; otherwise onConnected starts the export once a connection exists.
                        if (driveClient == null) {
                            pendingExport = true;
                            // connects to google api
                            buildDriveClient();
                        } else if (driveClient.isConnected()) {
                            pendingExport = true;
                            startPendingDriveExport();
                        } else {
                            pendingExport = true;
                            buildDriveClient();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * Uses execute, while both export tasks go through AppUtils.executeTaskParallel.
     */
    private void unlinkDropbox() {
        new UnlinkDropboxTask().execute(new Void[0]);
    }

    // resets the notification word list to History if it is the given list
    private void clearNotificationIfMatch(String list) {
        // Only a notification setting that names this exact list is reset to History; any other
        // value is left alone.
        if (DictBoxApp.getSettingsJson().has("WORDLISTNOTIFICATION") &&
                DictBoxApp.getSettingsJson().optString("WORDLISTNOTIFICATION").equals(list)) {
            try {
                DictBoxApp.getSettingsJson().put("WORDLISTNOTIFICATION", "History");
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // this handles deletion of selected items in the word list
    public void deleteSelected() {
        // Only user lists are deleted; built-in selections are ignored here. i-- follows each
        // removal because the next item shifts into index i. Example: with items 1 and 2 selected,
        // removing 1 moves the old item 2 to index 1, which i-- then i++ checks again.
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            if (((ListInfo) wordAdapter.getItem(i)).selected == true) {
                clearNotificationIfMatch(((ListInfo) wordAdapter.getItem(i)).fileName);
                WordListManager.getInstance().deleteListNamed(((ListInfo) wordAdapter.getItem(i)).fileName);
                wordAdapter.remove((ListInfo) wordAdapter.getItem(i));
                i--;
            }
        }
        // Persists the shortened order once after the loop, then hides the buttons because nothing
        // selected remains.
        saveWordLists();
        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
    }

    // rename selected list or the only selected list
    public void renameSelected(String list) {
        // Only the first selected user list is renamed. Its data is fetched under the old fileName
        // first, then both title and fileName change to the new name. fillJson runs before
        // saveWordLists, which writes item.json.
        WordList wordlist = null;
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            ListInfo info = ((ListInfo) wordAdapter.getItem(i));
            if (info.selected) {
                wordlist = WordListManager.getInstance().getList(info.fileName);
                ((ListInfo) wordAdapter.getItem(i)).title = list;
                ((ListInfo) wordAdapter.getItem(i)).fileName = list;
                info.fillJson();
                saveWordLists();
                DictBoxApp.getInstance().wordListsChanged = true;
                break;
            }
        }
        // The data is copied into a new list under the new name, which is added to allLists and
        // registered with addListInfo before the lists are saved.
        if (wordlist != null) {
            wordlist = WordListManager.getInstance().moveList(wordlist, list);
            WordListManager.getInstance().allLists.add(wordlist);
            WordListManager.getInstance().addListInfo(list);
            WordListManager.getInstance().saveLists(true);
        }
    }

    /**
     * Returns an empty array when the key is missing or unreadable, so loadWordLists then yields
     * an empty list.
     */
    public JSONArray getWordListInfo() {
        try {
            return DictBoxApp.getSettingsJson().getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }


    //<editor-fold desc="Rename List">
    @Override
    public void renameList(String _name) {

        // Names that fail AppUtils.isSafeText get "Invalid name", and names already known to
        // findList are refused. The progress dialog wraps renameSelected, which runs on the
        // calling thread.
        if (AppUtils.isSafeText(_name)) {
            if (WordListManager.getInstance().findList(_name) != null) {
                Toast.makeText(this, "Can't create " + _name + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {
                showProgress(getString(R.string.text_renaming));
                renameSelected(_name);
                dismissProgress();
            }

        } else {
            Toast.makeText(this, "Invalid name",
                    Toast.LENGTH_SHORT).show();
        }
    }
    //</editor-fold>

    private class WordListAdapter extends ArrayAdapter {

        /**
         * The layout must hold R.id.tv_word, which ArrayAdapter fills, and R.id.checkBoxSelection,
         * which getView reads.
         */
        public WordListAdapter(List words, int layoutID) {
            super(WordListOrderActivity.this, layoutID,
                    R.id.tv_word, words);
        }

        /**
         * Default row layout, used for the draggable user lists.
         */
        public WordListAdapter(List words) {
            super(WordListOrderActivity.this, R.layout.listview_item_reorder,
                    R.id.tv_word, words);

        }

        /**
         * A ViewHolder is attached only when super.getView inflated a new row; recycled rows
         * already carry one. The old checkbox listener is removed before setChecked, so restoring
         * a recycled row's state cannot set selected on another item through its stale listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            ViewHolder holder = null;
            if (row != convertView && row != null) {
                holder = new ViewHolder();
                TextView tv = (TextView) row.findViewById(R.id.tv_word);
                CheckBox cb = (CheckBox) row.findViewById(R.id.checkBoxSelection);

                holder.checkBox = cb;
                holder.wordText = tv;
                row.setTag(holder);
            }
            holder = (ViewHolder) row.getTag();

            ListInfo item = (ListInfo) getItem(position);
            holder.wordText.setText(item.title);

            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.selected);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Writes the new state straight into the ListInfo and recounts selections to
                    // update the buttons.
                    item.selected = isChecked;
                    updateActionButtons();

                }
            });
            return row;
        }
    }

    /**
     * Caches the row's text view and checkbox so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        public TextView wordText;
        public CheckBox checkBox;
    }

    /**
     * Settings keep the adapter's order, one item.json per entry. A failed save is only printed;
     * WordListManager.reloadInfos and the listsChanged flag still run afterwards.
     */
    public void saveWordLists() {
        JSONArray jsArray = new JSONArray();
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            ListInfo item = (ListInfo) wordAdapter.getItem(i);
            jsArray.put(item.json);
        }
        try {
            DictBoxApp.getSettingsJson().put("wordlist-info", jsArray);
            DictBoxApp.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WordListManager.getInstance().reloadInfos();
        DictBoxApp.getInstance().wordListsChanged = true;
    }

    /**
     * Builds one ListInfo per entry of the settings array, in stored order.
     */
    public List loadWordLists() {
        List list = new ArrayList();
        JSONArray wordLists = getWordListInfo();
        for (int i = 0; i < wordLists.length(); i++) {
            JSONObject json = (JSONObject) wordLists.opt(i);
            ListInfo item = new ListInfo(json);
            list.add(item);
        }
        return list;
    }

    /**
     * Each adapter is notified so visible checkboxes redraw as unchecked, and all three action
     * buttons are hidden.
     */
    public void clearSelection() {
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            ((ListInfo) wordAdapter.getItem(i)).selected = false;
        }
        wordAdapter.notifyDataSetChanged();

        for (int i = 0; i < fixedAdapter.getCount(); i++) {
            ((ListInfo) fixedAdapter.getItem(i)).selected = false;
        }
        fixedAdapter.notifyDataSetChanged();

        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
    }


    //<editor-fold desc="Add new list">
    @Override
    public void createList(String _listName) {
        // Same checks as renameList; a new list uses its name as both title and fileName.
        if (AppUtils.isSafeText(_listName)) {
            if (WordListManager.getInstance().findList(_listName) != null) {
                Toast.makeText(this, "Can't create " + _listName + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {
                addWordList(_listName, _listName);
            }

        } else {
            Toast.makeText(this, "Invalid name",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addWordToList(String listName, boolean flag, List words) {
    }

    //</editor-fold>

    public void updateActionButtons() {
        // Counts selections separately for user lists and built-in lists. Rename needs exactly one
        // user list because renameSelected handles only the first; built-in lists can only be
        // exported. Examples: 1 user list shows all three buttons; 2 show delete and export; 1
        // user plus 1 built-in shows export only; 0 user plus 2 built-in shows export only; none
        // hides all.
        int count = 0;
        for (int i = 0; i < wordAdapter.getCount(); i++) {
            if (((ListInfo) wordAdapter.getItem(i)).selected == true) {
                count++;
            }
        }
        int fixedCount = 0;
        for (int i = 0; i < fixedAdapter.getCount(); i++) {
            if (((ListInfo) fixedAdapter.getItem(i)).selected == true) {
                fixedCount++;
            }
        }

        if (count == 1) {
            renameButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
        } else if (count > 1) {
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
        } else {
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }

        if (count >= 1) {
            if (fixedCount > 0) {
                renameButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        } else if (fixedCount > 0) {
            exportButton.setVisibility(View.VISIBLE);
        }

    }


    //<editor-fold desc="Progress">
    public void showProgress(String message) {
        // Dismissing the previous dialog keeps dialogs from stacking, and none is shown while the
        // activity is finishing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (this.isFinishing())
            return;
        progressDialog = ProgressDialog.show(this, message,
                getString(R.string.text_please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * The field is nulled even when the dismiss is skipped, so a later showProgress never
     * dismisses a stale dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null && !this.isFinishing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    //</editor-fold>
    boolean changed = false;

    //<editor-fold desc="Activity INTERFACE">

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_add opens the list dialog in MODE_ADD_LIST and the rename button uses
        // MODE_RENAME_LIST; the dialog reports back through this activity's createList and
        // renameList. action_restore opens DropboxListActivity with the RESTORE_WORDLIST extra,
        // while action_import opens it without.
        switch (item.getItemId()) {
            case R.id.action_import_data:
                showCloudChooser(true);
                return true;
            case R.id.action_unlink_dropbox:
                unlinkDropbox();
                return true;
            case R.id.action_add:
                // Show add dialog
                FragmentManager fm = getSupportFragmentManager();
                AddWordListDialog dialogFragment = new AddWordListDialog();
                dialogFragment.setMode(AddWordListDialog.MODE_ADD_LIST);
                dialogFragment.setListener(this);
                dialogFragment.setContext(this);
                dialogFragment.setShowKeyboard(true);
                dialogFragment.show(fm, "AddNewBookMarkDialog");

                return true;
            case R.id.action_import_drive:
                Intent intent = new Intent(WordListOrderActivity.this, DriveListActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_backup:
                return true;
            case R.id.action_import:
                Intent i = new Intent(WordListOrderActivity.this, DropboxListActivity.class);
                startActivity(i);
                return true;
            case R.id.action_restore: {
                intent = new Intent(WordListOrderActivity.this, DropboxListActivity.class);
                intent.putExtra("RESTORE_WORDLIST", true);
                startActivity(intent);
                return true;
            }
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // Closes the activity's dialog and cancels any recorded task before tearing down.
        dismissProgress();
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        // Any exception from the Drive client call is ignored so super.onDestroy still runs.
        try {
            if (driveClient != null) {
                driveClient.disconnect();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorderlistview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reorderListView = (DragSortListView) findViewById(R.id.dragSortListView);
        nonEditListView = (DragSortListView) findViewById(R.id.nonEditListView);

        // Items are added after the adapter is built, which works because the adapter holds this
        // same list. Display titles come from string resources, and fileNames are the fixed keys
        // History, Bookmarks, Remembered and Notes.
        List nonEditList = new ArrayList();
        fixedAdapter= new WordListAdapter(nonEditList, R.layout.listview_item_non_reoder);
        nonEditList.add(new ListInfo(getString(R.string.wordlist_history), "History", 1));
        nonEditList.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
        nonEditList.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 1));
        nonEditList.add(new ListInfo(getString(R.string.wordlist_notes), "Notes", 6));

        nonEditListView.setAdapter(fixedAdapter);

        renameButton = (TextView) findViewById(R.id.tv_Rename);
        deleteButton = (TextView) findViewById(R.id.tv_Delete);
        exportButton = (TextView) findViewById(R.id.tv_Export);

        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);

        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);


        DragSortController controller = new DragSortController(reorderListView);
        controller.setDragInitMode(DragSortController.ON_DOWN);

        reorderListView.setFloatViewManager(controller);

        // Drag, swipe-remove and remove-confirmation callbacks apply only to the user-list view;
        // the built-in view gets none.
        reorderListView.setDropListener(onDrop);
        reorderListView.setRemoveListener(onRemove);
        reorderListView.setConfirmRemoveListener(onConfirmRemove);
        // Clearing the flags here starts each new activity instance with no deferred export.
        syncStarted = false;
        pendingExport = false;
        exportQueued = false;

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // For request code 1, an OK result shows the returned Drive id in a toast, and the
        // activity then finishes whatever the result.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, responseCode, intent);
        } else {
            if (responseCode == RESULT_OK) {
                showToast("Selected folder's ID: " + intent.getParcelableExtra("response_drive_id"));
            }
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_manage_wordlist, menu);
        // Kept so updateUnlinkMenu can show or hide the item later.
        unlinkMenuItem = menu.findItem(R.id.action_unlink_dropbox);
        updateUnlinkMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User lists are re-read from settings each time the activity comes to the foreground,
        // except when an export waits for this return from sign-in: its selection must stay.
        if (!pendingExport)
            reloadWordLists();
        // load token when returning to activity
        if (Auth.getOAuth2Token() != null && Auth.getOAuth2Token().length() > 0) {
            // After Dropbox sign-in the token is saved and DropboxClientHolder initialised before
            // the pending-export check below, so DropboxExportTask finds a client.
            String token = Auth.getOAuth2Token();
            try {
                DictBoxApp.getSettingsJson().put("DROPBOX_TOKEN_V2", token);
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DropboxClientHolder.init(token);
        }

        // handle authenticating to dropbox and subsequent uploading of selected item
        if (cloudChoice == 1) {
            // cloudChoice stays 1 after a Dropbox export. Every later resume without a pending
            // linked export therefore clears pendingExport and the selection, for example when the
            // user backs out of sign-in.
            if (pendingExport && DropboxSession.getInstance().isLinked()) {
                AppUtils.executeTaskParallel(new DropboxExportTask(), new Void[0]);
                pendingExport = false;
            } else {
                pendingExport = false;
                clearSelection();
            }
        }
        // Update the unlink menu button
        updateUnlinkMenu();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_Delete:
                String msg = "";
                // The delete confirmation names only selected user lists, matching deleteSelected,
                // which ignores built-in lists.
                for (int i = 0; i < wordAdapter.getCount(); i++) {
                    if (((ListInfo) wordAdapter.getItem(i)).selected == true) {
                        if (msg.equals(""))
                            msg += ((ListInfo) wordAdapter.getItem(i)).title;
                        else
                            msg += "," + ((ListInfo) wordAdapter.getItem(i)).title;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_confirm_delete_items) + msg + "'?");
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSelected();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert11 = builder.create();

                alert11.show();
                break;
            case R.id.tv_Rename: {
                String name = "";
                // Pre-fills the dialog with the first selected user list's title, the same list
                // renameSelected will rename.
                for (int i = 0; i < wordAdapter.getCount(); i++) {
                    if (((ListInfo) wordAdapter.getItem(i)).selected == true) {
                        name = ((ListInfo) wordAdapter.getItem(i)).title;
                        break;
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                AddWordListDialog dialogFragment = new AddWordListDialog();
                dialogFragment.setMode(AddWordListDialog.MODE_RENAME_LIST);
                dialogFragment.setInitialText(name);
                dialogFragment.setListener(this);
                dialogFragment.show(fm, "AddNewBookMarkDialog");

            }
            break;

            case R.id.tv_Export: {
                // false means the chooser leads to export confirmation rather than an import
                // screen.
                showCloudChooser(false);
            }
            break;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Runs the Drive export only if one was confirmed while the client was connecting.
        startPendingDriveExport();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Errors other than code 7 are ignored, and pendingExport stays set, so a later
        // onConnected would still run the export.
        if (connectionResult != null) {
            int error = connectionResult.getErrorCode();
            if (error == 7) { // no internet connection
                warnIfNoInternet();
            }
        }
    }
}
//</editor-fold>
