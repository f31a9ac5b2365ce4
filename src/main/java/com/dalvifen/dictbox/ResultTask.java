/*
 * AsyncTask that holds arbitrary parameters. When the work finishes, it passes itself and the
 * result to an optional TaskCallback2 on the main thread.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;

public abstract class ResultTask extends AsyncTask {
    TaskCallback2 callback;
    private Object[] params;

    Object[] getParams() {
        return params;
    }

    public void setCallback(TaskCallback2 callback) {
        this.callback = callback;
    }

    void setParams(Object[] params) {
        this.params = params;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(this, result);
        }
    }
}
