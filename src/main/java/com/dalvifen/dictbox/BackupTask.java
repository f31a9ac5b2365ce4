/*
 * Serializes a ListMenu to JSON and uploads it to Dropbox off the main thread. doInBackground
 * hands its arguments to backgroundBackup, which stores the first two as name and label, calls the
 * listener, and checks for a saved token. That check also initializes DropboxClientHolder, so it
 * has to run before uploadToDropbox reads the client. onPostExecute reports the boolean outcome as
 * a toast.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.WriteMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictbox.model.ListMenu;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupTask extends AsyncTask {

  private String backupName = "";
  private String backupLabel = "";
  public TaskCallback listener;

  private boolean uploadToDropbox(String strContent) {
    try {

      // The file name is "backup - " plus the current time to the second plus ".json", so each run
      // writes a new file; only two runs in the same second share a path, and OVERWRITE then
      // replaces the earlier file.
      SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy:MM:dd-HHmmss");

      Date now = new Date();
      String strDate = sdfDate.format(now);
      String fileName = "backup - " + strDate + ".json";

      ByteArrayInputStream in = new ByteArrayInputStream(strContent.getBytes("UTF-8"));
      DbxClientV2Base client = DropboxClientHolder.getClient();
      // With no client the method falls through to return false, the same result as a caught I/O
      // or Dropbox error.
      if (client != null) {
        String destPath = "/autobackup/" + fileName;
        client.files().uploadBuilder(destPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        return true;
      }
    } catch (IOException e) {
      Log.d("text", "error" + e.getMessage());

    } catch (DbxException e) {
      Log.d("text", "error" + e.getMessage());
    }

    return false;
  }

  /**
   * Expects at least two strings. The listener is called on the worker thread, before the token
   * check and any upload.
   */
  protected Boolean backgroundBackup(String... params) {
    this.backupName = params[0];
    this.backupLabel = (String) params[1];
    if (listener != null)
      listener.onLoaded();
    if (this.hasDropboxToken()) {
      ListMenu lstMenu = new ListMenu(true);
      Gson gson;

      String strContent = "";
      try {
        // Only @Expose fields are written.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        strContent = gson.toJson(lstMenu);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      // An empty string here means Gson threw, so nothing is uploaded.
      if (strContent.equals("")) {
        return false;
      }
      return this.uploadToDropbox(strContent);

    } else {
      return false;
    }
  }

  /**
   * An empty token counts as missing. A non-empty one also initializes the shared client as a side
   * effect.
   */
  public boolean hasDropboxToken() {
    String token = DictBoxApp.getSettingsJson().optString("DROPBOX_TOKEN_V2");
    if (!token.equals("")) {
      DropboxClientHolder.init(token);
      return true;
    }
    return false;
  }

  protected void onBackupFinished(Boolean status) {
    super.onPostExecute(status);
    if (status == true) {
      Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Backup succeeded", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Backup failed", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Expects the caller to pass an actual String[], since the array is cast to that type before
   * use.
   */
  @Override
  protected Object doInBackground(Object[] p1) {
    Object[] params = p1;
    return backgroundBackup((String[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    onBackupFinished((Boolean) result);
  }

}
