/*
 * Lists the flash-card words so the user can jump to one, returning the picked position to the
 * calling screen. It opens with the caller's current card selected and scrolled into view.
 */
package com.dalvifen.dictboxar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.adapter.WordListAdapter;

public class FlashCardWordListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	int scrollPosition = 0;
	String wordListName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getExtras() != null) {
			// A missing SCROLLTOPOSITION extra gives 0, the first row.
			this.scrollPosition = getIntent().getExtras().getInt("SCROLLTOPOSITION");
			this.wordListName = getIntent().getExtras().getString("wordlist");
		}

		final ListView listView = (ListView) findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);

		WordListAdapter adapter = new WordListAdapter();
		if (wordListName != null) {
			adapter.loadWordList(wordListName);
		}
		adapter.selectedPosition = scrollPosition;
		listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		// The selection is posted so it runs after the list has laid out the adapter's rows.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(scrollPosition);
			}
		});
		
	}

	
	@Override
	public void onItemClick(final AdapterView<?> av, View v, final int position, final long id) {
		// The clicked row position goes back as FLASHCARDINDEX with RESULT_OK, and the screen
		// closes.
		Intent intent = new Intent();
		intent.putExtra("FLASHCARDINDEX", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
}
