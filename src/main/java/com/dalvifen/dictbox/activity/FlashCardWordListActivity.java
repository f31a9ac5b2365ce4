/*
 * Shows the words of one list as flashcard rows and returns the tapped row's position to the
 * calling activity. onCreate reads the list name, type, an optional random order and a start
 * position from the intent extras. It loads a FlashcardAdapter, applies the order, and scrolls to
 * the start position once the list has been laid out. A tap finishes the activity and returns the
 * position under "FLASHCARDINDEX".
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictboxar.R;

import adapters.FlashcardAdapter;

public class FlashCardWordListActivity extends BaseAdActivity implements AdapterView.OnItemClickListener {

    int wordListType;
    String wordListName;
    ListView listView ;
    /**
     * When the caller supplies this order, applyOrder rearranges the rows, so a returned position
     * refers to the reordered rows.
     */
    int [] randomIndex ;
    /**
     * Stays 0 when "SCROLLTOPOSITION" is absent, because getInt without a default returns 0. A
     * negative value disables both the initial scroll and tap results.
     */
    int scrollPosition = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_lists);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            scrollPosition = getIntent().getExtras().getInt("SCROLLTOPOSITION") ;
            wordListName = getIntent().getExtras().getString("wordlist");
            // Type 4 is used when the caller passes no type.
            wordListType = getIntent().getExtras().getInt("wordlist_type", 4);

            if (getIntent().getExtras().containsKey("randomIndex")) {
                this.randomIndex = getIntent().getExtras().getIntArray("randomIndex");
            }
        }

        listView = (ListView)findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        FlashcardAdapter adapter = new FlashcardAdapter();
        if (wordListName != null) {
            adapter.load(wordListName, wordListType);
        }

        if (this.randomIndex != null){
            adapter.applyOrder(this.randomIndex);
        }

        setTitle(adapter.getTitle());
        adapter.focusedPosition = scrollPosition ;
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Posting delays setSelection until the list view has been laid out with its adapter.
        listView.post(new Runnable(){
            public void run() {
                if (scrollPosition >= 0 ) {
                    listView.setSelection(scrollPosition);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // When scrollPosition is negative, taps are ignored and the activity stays open.
        if (scrollPosition >= 0) {
            Intent data = new Intent();
            data.putExtra("FLASHCARDINDEX", position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
