/*
 * Looks up headwords matching one typed word on a background thread and posts the list to the main
 * looper as a ResultUpdateTask, since only the UI thread may change the dialog's list view.
 */
package com.dalvifen.dictbox.service;

import android.os.Handler;
import android.os.Looper;

import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.WordItem2;

import java.util.List;

class WordLookupTask implements Runnable {

    final ServiceFloating floating;
    final String word;

    WordLookupTask(ServiceFloating s, String prevWord) {
        floating = s;
        word = prevWord;
    }

    @Override
    public void run() {
        // The search uses the trimmed word, while the untrimmed word stays in the field for
        // ResultUpdateTask to compare against the search box.
        List<WordItem2> words = DictionaryManager.getInstance().searchWords(this.word.trim(), null);
        Looper looper = Looper.getMainLooper();
        Handler mainHandler = new Handler(looper);
        mainHandler.post(new ResultUpdateTask(this, words));
    }
}
