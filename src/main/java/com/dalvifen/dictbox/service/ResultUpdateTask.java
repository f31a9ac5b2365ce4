/*
 * Runs on the main thread after a background headword search and fills the floating dialog's
 * suggestion list with the matches. It first checks that the search box still holds the searched
 * word, so a slow search cannot overwrite suggestions for newer text. An empty result list gets
 * one extra selected entry for the typed word before the adapter is built. The list is then shown,
 * or kept hidden when the word equals lastQuery.
 */
package com.dalvifen.dictbox.service;

import android.view.View;

import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordItem3;
import com.dalvifen.dictboxar.R;

import java.util.List;

class ResultUpdateTask  implements Runnable {


    final List results;
    final WordLookupTask task;
    ResultUpdateTask (WordLookupTask t, List results) {
        this.task = t;
        this.results = results;
    }
    @Override
    public void run() {
            WordLookupTask task = this.task;
            // ignore results for text that is no longer in the search box
            if(task.word.equals(task.floating.searchInput.getText().toString())) {
                            
                List<WordItem2> words = results;
                // An empty list gets one extra WordItem3 for the typed word, marked selected and
                // carrying the online-translation string as its hint, so the user still has an
                // item to pick. A non-empty list is shown as it came from the search.
                if(words!=null && words.size()==0) {
                    WordItem3 item = new WordItem3(task.word, null);
                    item.hint = task.floating.getString(R.string.translate_online);
                    item.selected = true;
                    item.subtitle = "";
                    results.add(item);
                    ServiceFloating.WordListAdapter adapter = task.floating.new WordListAdapter(task.floating.getApplicationContext(), R.layout.listview_item_word_popup, (WordItem2[])results.toArray(new WordItem2[0]));
                    task.floating.wordListView.setAdapter(adapter);
                    // lastQuery holds the word committed by Enter or by a suggestion click, so a
                    // late result for that same word leaves the list hidden over the meaning
                    // instead of popping it open again.
                    if(task.word.equals(task.floating.lastQuery)) {
                        task.floating.wordListView.setVisibility(View.GONE);
                    }
                    else
                        task.floating.wordListView.setVisibility(View.VISIBLE);
                }
                else {
                    ServiceFloating.WordListAdapter adapter = task.floating.new WordListAdapter(task.floating.getApplicationContext(), R.layout.listview_item_word_popup, (WordItem2[])results.toArray(new WordItem2[0]));
                    task.floating.wordListView.setAdapter(adapter);
                    if(task.word.equals(task.floating.lastQuery)) {
                       task.floating.wordListView.setVisibility(View.GONE);
                    }
                    else 
                        task.floating.wordListView.setVisibility(View.VISIBLE);
                }
                
            }
       
   }
}
