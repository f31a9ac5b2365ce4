/*
 * Lists every word list that can be studied as flash cards, each titled with its current word
 * count: the four built-in lists, the user's own lists, and the bundled lists under "pre_lists/".
 * onCreate must fill wordLists from WordListManager first, because the adapter reads it. onResume
 * rebuilds that adapter each time, so the counts follow changes made elsewhere. Tapping a
 * non-empty list either returns its title and file name to the caller, when started with the
 * "select_a_word_list" extra, or opens FlashCardWordListPreviewActivity; an empty list only shows
 * a message.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class ListFlashCardActivity extends BaseAdActivity implements AdapterView.OnItemClickListener {

    /**
     * Builds all its rows once, in the constructor, from WordListManager. A later change is only
     * shown through a new adapter, which refreshListView supplies.
     */
    private class WordListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        protected List wordListItems;

        public WordListAdapter() {
            this.wordListItems = new ArrayList();
            // Each built-in list is looked up by its fixed key, and its size at this moment is
            // passed as the last ListInfo argument. The numeric codes are passed as they stand.
            int numwords = WordListManager.getInstance().getList("History").size();
            this.wordListItems.add(new ListInfo(ListFlashCardActivity.this.getString(R.string.wordlist_history), "History", 4, numwords));
            numwords = WordListManager.getInstance().getList("Bookmarks").size();
            this.wordListItems.add(new ListInfo(ListFlashCardActivity.this.getString(R.string.wordlist_bookmark), "Bookmarks", 1, numwords));
            numwords = WordListManager.getInstance().getList("Remembered").size();
            this.wordListItems.add(new ListInfo(ListFlashCardActivity.this.getString(R.string.wordlist_remember), "Remembered", 8, numwords));
            numwords = WordListManager.getInstance().getList("Notes").size();
            this.wordListItems.add(new ListInfo(ListFlashCardActivity.this.getString(R.string.wordlist_notes), "Notes", 6, numwords));
            // These ListInfo objects come from the activity's shared wordLists, so every rebuild
            // overwrites their sortOrder with the current word count. getView prints sortOrder as
            // that count.
            for (int i = 0; i < ListFlashCardActivity.this.wordLists.size(); i++) {
                ListInfo item = (ListInfo) ListFlashCardActivity.this.wordLists.get(i);
                item.sortOrder = WordListManager.getInstance().getList(item.fileName).size();
            }
            this.wordListItems.addAll(ListFlashCardActivity.this.wordLists);
            // Bundled list names lose their JSON extension and gain the "pre_lists/" prefix. That
            // same key is stored as the row's file name, so onItemClick reloads exactly this list.
            for (String fileName : (List<String>) WordListManager.getInstance().listAssetLists()) {
                fileName = WordListManager.getInstance().stripJsonExtension(fileName);
                WordList list = WordListManager.getInstance().getList("pre_lists/" + fileName);
                numwords = list.size();
                this.wordListItems.add(new ListInfo(list.name, "pre_lists/" + fileName, 10, numwords));
            }
            this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
        }

        /**
         * For example, title "Bookmarks" with 12 gives "Bookmarks (12 words)". The suffix is fixed
         * English text, not a string resource.
         */
        private String formatTitle(String title, int numwords) {
            return String.format("%s (%d words)", title, numwords);
        }

        public int getCount() {
            if (this.wordListItems == null) {
                return 0;
            }
            return this.wordListItems.size();
        }

        public Object getItem(int position) {
            return this.wordListItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused as given, and only the title text is rewritten on each bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_word)).setText(formatTitle(((ListInfo) this.wordListItems.get(position)).title, ((ListInfo) this.wordListItems.get(position)).sortOrder));
            return convertView;
        }
    }

    ListView listView;
    List wordLists;

    /**
     * True when the caller asked to pick a list. It switches onItemClick from opening the preview
     * to returning a result.
     */
    boolean selectWordList = false;

    private void refreshListView() {
        WordListAdapter adapter = new WordListAdapter();
        if (this.listView != null) {
            this.listView.setAdapter(adapter);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_lists);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Without an extras bundle, picker mode stays off, and any exception while reading it
            // is swallowed with the same result.
            if (getIntent().getExtras() != null) {
                this.selectWordList = getIntent().getExtras().getBoolean("select_a_word_list", false);
            }
        } catch (Exception ignored) {

        }

        this.listView = (ListView) findViewById(R.id.listWords);
        // Must be set here, before onResume builds the adapter that reads it.
        this.wordLists = WordListManager.getInstance().getInfos();
        this.listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListInfo wordList = (ListInfo) parent.getItemAtPosition(position);
        DictBoxApp.logContentSelected("flashcardlist", wordList.fileName, "");
        // The size is read again instead of trusting the displayed count, so a list emptied since
        // the last refresh still gets the empty message.
        int nWords = WordListManager.getInstance().getList(wordList.fileName).size();

        if (nWords > 0) {
            // In picker mode the result intent carries the list title and file name, and the
            // activity closes at once.
            if (this.selectWordList) {
                Intent it = new Intent();
                it.putExtra("word_title", wordList.title);
                it.putExtra("word_fileNameSave", wordList.fileName);
                setResult(Activity.RESULT_OK, it);
                finish();
            } else {
                Intent intent = new Intent(this, FlashCardWordListPreviewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("wordlist", wordList.fileName);
                extras.putString("HEADER_TITLE", wordList.title);
                extras.putInt("wordlist_type", wordList.type);
                extras.putString("word_fileNameSave", wordList.fileName);
                // Only the "Bookmarks" key turns this flag on; every other list sends false.
                if (wordList.fileName.equals("Bookmarks")) {
                    extras.putBoolean("showBookMarkWordList", true);
                } else {
                    extras.putBoolean("showBookMarkWordList", false);
                }
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else {
            // Empty list: a cancelable dialog whose OK button only closes it, and nothing is
            // opened or returned.
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage(getString(R.string.text_list_empty));
            build.setCancelable(true);
            build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = build.create();
            alert.show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on every return to the screen, so edits made in the preview or elsewhere show up in the
     * counts.
     */
    protected void onResume() {
        super.onResume();
        refreshListView();
    }

}
