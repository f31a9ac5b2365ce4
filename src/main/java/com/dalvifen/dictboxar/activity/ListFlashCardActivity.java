/*
 * Shows the user's word lists with their word counts and opens a flash-card session for the list
 * that is tapped. onCreate fetches the word lists from AppStore once. onResume builds a fresh
 * WordListAdapter each time, whose constructor puts four fixed lists first, refreshes the counts
 * of the stored lists in place, then appends them. A tap looks the list up again by name in
 * AppStore and either starts FlashCardActivity with the list name, title and a bookmark flag, or
 * shows a dismissible notice when the list holds no words.
 */
package com.dalvifen.dictboxar.activity;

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

import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.model.BookmarkEvent;

import java.util.ArrayList;
import java.util.List;

public class ListFlashCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView listView;
	/**
	 * Held from onCreate; each new WordListAdapter rewrites the wordCount of every entry in it
	 * before copying the entries into its rows.
	 */
	List<BookmarkEvent> wordLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listWords);
		wordLists = AppStore.getInstance().getWordLists();
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on every resume re-reads every count, so counts changed while this screen
		// was hidden are shown on return.
		bindAdapter();
	}

	private void bindAdapter() {
		WordListAdapter wlAdapter = new WordListAdapter();
		if (listView!=null) {
			listView.setAdapter(wlAdapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookmarkEvent ev = (BookmarkEvent) parent.getItemAtPosition(position);
		// The count is fetched again from AppStore by name rather than taken from ev.wordCount, so
		// the decision uses the store's current total.
		int nbWord = AppStore.getInstance().getWordList(ev.name).getWordCount();
		if (nbWord > 0) {
			Intent intent = new Intent(this, FlashCardActivity.class);
			Bundle b = new Bundle();
			b.putString("wordlist", ev.name);
			b.putString("HEADER_TITLE", ev.title);
			// Only the list named exactly "Bookmarks" gets true; the comparison is case-sensitive,
			// so "bookmarks" would get false.
			if (ev.name.equals("Bookmarks")){
				b.putBoolean("showBookMarkWordList", true);
			}
			else{
				b.putBoolean("showBookMarkWordList", false);
			}
			intent.putExtras(b);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_list_empty));
			builder.setCancelable(true);
			// The OK button has no action of its own; pressing it only closes the dialog, and
			// setCancelable lets back do the same.
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
		}
	}
	private class WordListAdapter extends BaseAdapter {
		/**
		 * Rows in display order: the four fixed lists first, then the activity's lists.
		 */
		protected List<BookmarkEvent> wordLists = new ArrayList<BookmarkEvent>();
		protected LayoutInflater inflater;

		/**
		 * Example: label "Notes" and nb 3 give "Notes (3 words)"; the suffix is fixed English text
		 * and is plural even for 1.
		 */
		private String formatLabel(String label, int nb){
			String s = String.format("%s (%d words)", label, nb);
			return s;
		}
		/**
		 * Each fixed entry takes its title from a string resource and its name from the literal
		 * used as the AppStore key. The third argument is 1 for History, Bookmarks and Remembered
		 * and 6 for Notes.
		 */
		public WordListAdapter() {
			String listName = "History";
			int nbWord = AppStore.getInstance().getWordList(listName).getWordCount();
			wordLists.add(new BookmarkEvent(getString(R.string.wordlist_history), listName, 1, nbWord));

			listName = "Bookmarks";
			nbWord = AppStore.getInstance().getWordList(listName).getWordCount();
			wordLists.add(new BookmarkEvent(getString(R.string.wordlist_bookmark), listName, 1, nbWord));

			listName = "Remembered";
			nbWord = AppStore.getInstance().getWordList(listName).getWordCount();
			wordLists.add(new BookmarkEvent(getString(R.string.wordlist_remember), listName, 1, nbWord));

			listName = "Notes";
			nbWord = AppStore.getInstance().getWordList(listName).getWordCount();
			wordLists.add(new BookmarkEvent(getString(R.string.wordlist_notes), listName, 6, nbWord));

			// Counts are written onto the activity's BookmarkEvent objects themselves before they
			// are appended, so the activity's list and these rows carry the same fresh numbers.
			for (int i = 0; i < ListFlashCardActivity.this.wordLists.size(); i++) {
				BookmarkEvent ev = ListFlashCardActivity.this.wordLists.get(i);
				ev.wordCount = AppStore.getInstance().getWordList(ev.name).getWordCount();
			}
			this.wordLists.addAll(ListFlashCardActivity.this.wordLists);
			inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());

		}

		@Override
		public int getCount() {
			return this.wordLists == null ? 0 : this.wordLists.size();
		}

		@Override
		public Object getItem(int i) {
			return this.wordLists.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the row position.
			return i;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// A row is inflated only when the list passes no recycled view; a reused row just has
			// its text replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
			}

			TextView tvname = (TextView) convertView.findViewById(R.id.tv_word);
			tvname.setText(formatLabel(this.wordLists.get(index).title, this.wordLists.get(index).wordCount));
			return convertView;
		}
	}

}
