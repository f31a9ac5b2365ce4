/*
 * Searches words off the main thread, limited to the app language when the checkbox is ticked,
 * then posts the results to the main looper as a ResultRunnable.
 */
package com.dalvifen.dictbox;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

class LookupRunnable implements Runnable {
    final MainActivity activity;
    final String query;

    LookupRunnable(MainActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        List items = DictionaryManager.getInstance().searchWords(query.trim(), activity.checkBox.isChecked() ? DictBoxApp.getInstance().getLanguageCode() : null);


        new Handler(Looper.getMainLooper()).post(new ResultRunnable(this, items));
    }
}
