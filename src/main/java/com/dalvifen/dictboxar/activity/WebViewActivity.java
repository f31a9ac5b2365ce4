/*
 * Hosts an OnlineDictFragment in the activity_dicts_manager layout and hands it this activity's intent
 * extras as its arguments; the action-bar up button acts as back.
 */
package com.dalvifen.dictboxar.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictboxar.R;

import app.wordlist.ui.OnlineDictFragment;

public class WebViewActivity extends BaseAdActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicts_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (savedInstanceState == null) {
        OnlineDictFragment dictsManager = new OnlineDictFragment();
        dictsManager.setArguments(getIntent().getExtras());
        // The fragment goes into the fragment_dicts_manager container; its arguments are set
        // before this transaction because a fragment's arguments cannot be set once it has been
        // added.
        getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_dicts_manager, dictsManager)
        .commit();
        }
        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
			onBackPressed();
			break;
		default:
	    	result = super.onOptionsItemSelected(item);
	    	break;
	    }

		return result;
	}
}
