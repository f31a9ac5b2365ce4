/*
 * Installs dictionaries on a background thread and reports to an optional ViewListener.
 * onPreExecute calls onHide, and install progress arrives through onProgress and becomes
 * onIndexChanged. At the end the task marks the install finished in settings and then calls
 * onShow. The forceReload flag picks installDictsFromAssets(..., true) over installDicts(...,
 * false). Set listener before execute, since each callback reads it.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;

public class DictImportTask extends AsyncTask implements DownloadProgressListener {
    boolean forceReload = false;
    public ViewListener listener;
	public DictImportTask(boolean forceReload) {
        this.forceReload = forceReload;
	}


    @Override
    public void onProgress(String id, double percent) {
        // Truncates the percent to an int, so 42.7 is published as 42.
        publishProgress(new Integer[]{(int) percent});
    }


    protected Boolean importInBackground(String... params) {

        if (forceReload) {
            DictionaryManager.installDictsFromAssets(DictBoxApp.getInstance(), this, true);
        } else {
            DictionaryManager.installDicts(DictBoxApp.getInstance(), this, false);
        }

        return true;
    }

    protected void finishImport(Boolean result) {
        super.onPostExecute(result);

        // Written whatever the result, with an empty string as the value, and saved before the
        // listener is told.
        DictBoxApp.putSetting(AppConstants.PREF_FINISHED_INSTALL_FROM_ASSETS, "");

        DictBoxApp.saveSettings();

        if (listener != null) {
            listener.onShow();

        }
    }

    protected void updateImportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (listener != null) {
            listener.onIndexChanged(progress[0]);
        }
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        return importInBackground((String[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishImport((Boolean)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onHide();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        updateImportProgress((Integer[])objects);
    }
}
