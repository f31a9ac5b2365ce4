/*
 * Hosts a WordWebFragment in the activity_dicts_manager layout and hands it this activity's intent
 * extras as its arguments; the action-bar up button acts as back.
 */
package com.dalvifen.dictboxar.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.fragment.WordWebFragment;

public class WebViewActivity extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicts_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        WordWebFragment dictsManager = new WordWebFragment();
        dictsManager.setArguments(getIntent().getExtras());
        // The fragment goes into the fragment_dicts_manager container; its arguments are set
        // before this transaction because a fragment's arguments cannot be set once it has been
        // added.
        getSupportFragmentManager().a()
        .a(R.id.fragment_dicts_manager, dictsManager)
        .b();
        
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
