/*
 * Shows the user's history and bookmark word lists as pages of a ViewPager, and hands a chosen
 * word back to the calling screen as an activity result. onCreate reads the saved page index and
 * the hide_favourite extra, builds the segmented radio toolbar and wires the edit-bar buttons. It
 * ends with loadWordLists, which takes both lists from WordListManager and builds the pager
 * through refreshPager. The radios, the page-change callback and the adapter all share currentPage
 * and editing; most changes to them are followed by a new BookmarkPagerAdapter so the pages pick
 * up the new state. The page index is written back to the settings JSON in onStop.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.KeyValue;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import app.wordlist.ui.WordListFragment3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookmarkTranslatorActivity extends BaseAdActivity implements AdapterView.OnItemClickListener
		, AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener{
	
	ListView listView;
	/**
	 * True while the list is in edit mode; the adapter reads it when it creates pages, so a
	 * rebuilt pager reopens the current page still editing.
	 */
	boolean editing = false;
	/**
	 * Set from the hide_favourite intent extra; when true the bookmark tab is left out, every page
	 * gets setReviewMode(true) and delete-all always clears history.
	 */
	boolean hideFavourite;
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	RadioButton historyRadio;
	RadioButton bookmarkRadio;
	MenuItem editMenuItem;
	/**
	 * Updated by onItemSelected; only the values By History and By Bookmark lead to a pager
	 * rebuild.
	 */
	String currentWordlist = "By History";
	/**
	 * Index of the shown page: 0 is history, 1 is bookmarks. It is restored from and saved to the
	 * settings JSON under EXTRA_WORDLIST_TRANS_INDEX.
	 */
	int currentPage = 0;

	FragmentPagerAdapter pagerAdapter;
	/**
	 * The fragment last registered through setCurrentFragment; updateEditState casts it to
	 * WordListFragment3.
	 */
	Fragment currentFragment;
	WordList historyList;
	WordList bookmarkList;

	public void enterEditMode()
	{
		editing = true;
		updateEditState();

	}

	/**
	 * Replaces the adapter instead of notifying the old one, so every page is recreated from the
	 * current fields. It does nothing while viewPager is still null. The tab strip is bound to the
	 * pager before its page listener is set, and the saved page is selected last, on the new
	 * adapter.
	 */
	public void refreshPager()
	{
		if (viewPager != null)
		{
			BookmarkPagerAdapter adapter = new BookmarkPagerAdapter(this.getSupportFragmentManager());
            this.pagerAdapter = adapter;
			viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);
            viewPager.setCurrentItem(currentPage);
            
		}
	}

	/**
	 * Brings the menu title (Done while editing, Edit otherwise) and the current fragment in line
	 * with the editing flag; each part is skipped while its target is still null, for example
	 * before the menu is created.
	 */
	public void updateEditState()
	{
		if (editMenuItem != null)
		{
			if (editing)
				editMenuItem.setTitle(getString(R.string.action_done));
			else
				editMenuItem.setTitle(getString(R.string.action_edit));
		}

		if (this.currentFragment != null)
		{
			WordListFragment3 wlFragment = (WordListFragment3) this.currentFragment;
			wlFragment.setEditing(this.editing);
		}
	}

	/**
	 * When the pager exists, edit mode is always left first, so the pager rebuilt when
	 * forceRefresh is true passes no EDITING argument to any page.
	 */
	public void resetPager(boolean forceRefresh)
	{
		if (viewPager != null)
		{
			editing = false;
			updateEditState();
			
			if (forceRefresh)
			{
				BookmarkPagerAdapter adapter = new BookmarkPagerAdapter(this.getSupportFragmentManager());
	            this.pagerAdapter = adapter;
				viewPager.setAdapter(adapter);
	            tabStrip.setViewPager(viewPager);
	            tabStrip.setOnPageChangeListener(this);
	            viewPager.setCurrentItem(currentPage);
				
				
			}
		}
	}

	/**
	 * Writes both lists back under the same names loadWordLists reads them from, so both are saved
	 * even when only one has changed.
	 */
	public void saveWordLists()
	{
		WordListManager.getInstance().saveListNamed("dbsHistory", historyList);
		WordListManager.getInstance().saveListNamed("dbsBookmark", bookmarkList);
	}

	/**
	 * Resets the stored scroll index to 0, returns id, extra, source and note as the extras word,
	 * notes, from and to, and closes the screen; a JSONException on the settings is only logged
	 * and the result is still returned.
	 */
	public void returnWordResult(String id, String extra, String source,
			String note, int i) {

		try {
			DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent in = new Intent();
		in.putExtra("word", id);
		in.putExtra("notes", extra);
		in.putExtra("from", source);
		in.putExtra("to", note);

		setResult(RESULT_OK, in);
		finish();


	}

	public void setCurrentFragment(Fragment fragment)
	{
		currentFragment = fragment;
	}

	/**
	 * Shows either the edit bar or the Edit menu item, never both. editMenuItem is set only in
	 * onCreateOptionsMenu, so the options menu must exist before this runs.
	 */
	public void setEditBarVisible(boolean show)
	{
		View editContainer = this.findViewById(R.id.editContainer);
		if (show)
		{
			editContainer.setVisibility(View.VISIBLE);
			this.editMenuItem.setVisible(false);
		}
		else
		{
			editContainer.setVisibility(View.GONE);
			this.editMenuItem.setVisible(true);
		}
	}
	
	

	/**
	 * Builds one tab per list: history always, and bookmarks only when hideFavourite is false, so
	 * the count is 1 or 2. tabs is fixed when the adapter is built, so a different tab set needs a
	 * new adapter.
	 */
	public class BookmarkPagerAdapter extends FragmentPagerAdapter {

		public List tabs;
		
		public BookmarkPagerAdapter(FragmentManager fm) {
			super(fm);
			tabs = new ArrayList();
			tabs.add(new ListInfo(getString(R.string.wordlist_history),"dbsHistory",1));
			if (hideFavourite == false)
            	tabs.add(new ListInfo(getString(R.string.wordlist_bookmark),"dbsBookmark",1));
			
		}
		
		
		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ((ListInfo)tabs.get(position)).title;
		}
		
		/**
		 * Creates a new WordListFragment3 on each call, gives it a back-reference to this
		 * activity, and passes the list file name and tab title as arguments. EDITING goes only to
		 * the page at currentPage while editing is true. For example, when editing on page 1, page
		 * 1 is marked and page 0 opens normally.
		 */
		@Override
		public Fragment getItem(int position) {
			WordListFragment3 fragment = new WordListFragment3();
			fragment.bookmarkActivity = BookmarkTranslatorActivity.this;
			if (hideFavourite)
				fragment.setReviewMode(true);
			Bundle bundle = new Bundle();
			bundle.putString("wordlist", ((ListInfo)tabs.get(position)).fileName);
			bundle.putString("HEADER_TITLE", ((ListInfo)tabs.get(position)).title);
			
			if (editing && position == currentPage)
				bundle.putBoolean("EDITING", true);
			fragment.setArguments(bundle);
			return fragment;
		}
	}
	
	

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageScrollStateChanged(int position) {
		
	}


	/**
	 * On a real page change, this records the page, resets the stored scroll index to 0 and, if
	 * editing, leaves edit mode through a forced rebuild. The radios are synced even when the page
	 * is unchanged: position 0 checks history and any other position checks bookmark.
	 */
	@Override
	public void onPageSelected(int position) {
		if (currentPage != position)
		{
			currentPage = position;
			try {
				DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (editing)
			{
				resetPager(true);
			}
		}
		
		if (historyRadio != null)
		{
			if (position == 0)
				historyRadio.setChecked(true);
			else
				bookmarkRadio.setChecked(true);
		}
		
	}
    
    
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_translator);

	    	    
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			// getInt throws when the key is missing or not a number, for example on a first
			// launch, so the catch falls back to page 0.
			currentPage = DictBoxApp.getSettingsJson().getInt(AppConstants.EXTRA_WORDLIST_TRANS_INDEX);
		} catch (JSONException e) {
			e.printStackTrace();
			currentPage = 0;
		}
        
        
        
		// Read before loadWordLists at the end, because the adapter built there checks
		// hideFavourite for its tab count.
		if (getIntent() != null && getIntent().getExtras() != null)
        {
        	hideFavourite = getIntent().getExtras().getBoolean("hide_favourite", false);
        }
        if (hideFavourite)
        	setTitle("Recents");
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	actionBar.setDisplayShowTitleEnabled(false);
        	actionBar.setDisplayShowCustomEnabled(true);
        	
        	// Inflated with no parent and placed as the action bar's custom view at full width;
        	// the radio checked at first follows the restored currentPage.
        	View v = getLayoutInflater().inflate(R.layout.toolbar_segmented, null);
        	historyRadio = (RadioButton) v.findViewById(R.id.radioHistory);
        	bookmarkRadio = (RadioButton) v.findViewById(R.id.radioBookmark);
        	if (currentPage == 0)
        		historyRadio.setChecked(true);
        	else
        		bookmarkRadio.setChecked(true);
        	
        	historyRadio.setOnClickListener(radioClickListener);
    		bookmarkRadio.setOnClickListener(radioClickListener);
        	
        	actionBar.setCustomView( v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorColor(0xFF3498DB);
        
        tabStrip.setVisibility(View.GONE);
        if (hideFavourite)
        	tabStrip.setVisibility(View.GONE);
		
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.listView = (ListView) findViewById(R.id.listView);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        // Done leaves edit mode and rebuilds the pager so that no page keeps the EDITING argument.
        // It then hides the edit bar and shows the Edit item again.
        btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editing = false;
				refreshPager();
				setEditBarVisible(false);
			}
		});
        
        Button btnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDeleteAll();
			}
		});
        
        
        // Must run after viewPager and tabStrip are found, because refreshPager uses both and
        // skips everything while viewPager is null.
        this.loadWordLists();
               
        
	}
	
	/**
	 * A radio click sets currentPage only if the clicked button is now checked, but it rebuilds
	 * the pager in either case. For example, tapping the bookmark radio gives currentPage 1 and a
	 * new adapter that opens on page 1.
	 */
	View.OnClickListener radioClickListener = new View.OnClickListener() {
	    @Override
        public void onClick(View view) 
        {
	        // Is the view now checked?
	        boolean checked = ((RadioButton) view).isChecked();
	        
	        // Check which radio button was clicked
	        Log.d("text", "on_click_radio_button");
	        switch(view.getId()) {
	            case R.id.radioHistory:
	        		
	        		if (checked)
	        		{
	        			currentPage = 0;   			
	        		}
	        		refreshPager();
	                break;
	            case R.id.radioBookmark:
	            	
	            	if (checked)
	            	{
	            		currentPage = 1;
	            	}
	            	refreshPager();
	                break;
	         
	        }
	    }
	};

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_bookmark_translator, menu);
        
        editMenuItem = menu.findItem(R.id.action_edit);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Returns the tapped WordItem2 with key, source, definition and type as the extras word,
     * notes, from and to; unlike returnWordResult, it leaves the stored scroll index alone.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	WordItem2 r = (WordItem2) parent.getAdapter().getItem(position);
    	Intent in = new Intent();
		in.putExtra("word", r.getKey());
		in.putExtra("notes", r.getSource());
		in.putExtra("from", r.getDefinition());
		in.putExtra("to", r.getType());
		
		setResult(RESULT_OK, in);
		finish();
        
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        KeyValue keyValue = (KeyValue)parent.getItemAtPosition(position);
        currentWordlist = keyValue.value ;
        
        
        if (keyValue.value.equals("By History"))
        {
        	refreshPager();
        	
        }
        if (keyValue.value.equals("By Bookmark"))
        {
        	refreshPager();
        	
        }
        
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
            return true;
		// Toggles edit mode without rebuilding the pager; updateEditState pushes the new flag to
		// the current fragment and to the menu title.
		case R.id.action_edit:
			editing = !editing;
			updateEditState();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
	protected void onStop() {
		super.onStop();
		
		// Saves the page on every stop so that onCreate can reopen it next time; a failure is only
		// logged.
		try {
			DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_WORDLIST_TRANS_INDEX, currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    
    /**
     * Asks for confirmation first. On Yes, at most one list is cleared: history when page 0 is
     * shown or bookmarks are hidden, and bookmarks when page 1 is shown with bookmarks visible.
     * The pager is rebuilt before both lists are saved.
     */
    public void confirmDeleteAll()
    {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	// The page shown decides which list is cleared.
		        	if (currentPage == 0 || hideFavourite)
		        	{
		        		historyList.words.clear();
		        	}
		        	if (currentPage == 1 && !hideFavourite)
		        	{
		        		bookmarkList.words.clear();
		        	}
		        	refreshPager();
		        	saveWordLists();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("This action can't be undone. Are you sure to delete all ?").setPositiveButton("Yes", dialogClickListener)
    	    .setNegativeButton("No", dialogClickListener).show();
    	
    	
    }
    
    /**
     * Takes both lists from WordListManager by name and then builds the pager; historyList and
     * bookmarkList are the objects that delete-all clears and saveWordLists writes.
     */
    public void loadWordLists()
    { 
    	   Log.d("text", "load Data3");
    	   
    	   historyList = WordListManager.getInstance().getList("dbsHistory");
    	   bookmarkList = WordListManager.getInstance().getList("dbsBookmark");
    	   this.refreshPager();
    }

   
}
