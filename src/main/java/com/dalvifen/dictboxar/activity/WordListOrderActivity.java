/*
 * Shows the user's custom word lists in a drag-and-drop list beside four fixed lists, and lets the
 * user reorder, add, rename, delete and export them. The custom lists are read from the
 * "wordlist-info" JSON array in DictBoxApp preferences into BookmarkEvent objects. Every change
 * writes the adapter's order back to that array and raises DictBoxApp's wordListsChanged flag.
 * Checkbox state lives in each BookmarkEvent's selected field, and that state decides which action
 * buttons show. Export uploads the selected lists as text files to Dropbox on an AsyncTask; if the
 * session is not linked, it starts OAuth2 first and onResume finishes the pending export.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.WordItem;
import com.dalvifen.dictboxar.WordList;
import com.dalvifen.dictboxar.dialog.WordListNameDialog;
import com.dalvifen.dictboxar.model.BookmarkEvent;
import com.dalvifen.dictboxar.model.DateComparator;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.d;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the rename, delete and export buttons, and as the WordListNameDialog
 * callback that receives both new list names and renamed names.
 */
public class WordListOrderActivity extends BaseActivity implements View.OnClickListener , WordListNameDialog.NameCallback
{
    DragSortListView reorderListView;
    DragSortListView nonEditListView;
    /**
     * Custom word lists in stored order; this same list object backs reorderAdapter, so adapter
     * removes and inserts change it, and addWordList appends to it.
     */
    List<BookmarkEvent> wordLists;
    ReorderAdapter reorderAdapter;
    /**
     * Adapter for the four fixed lists. Rename and delete only walk reorderAdapter, so these lists
     * can only be selected for export.
     */
    ReorderAdapter nonEditAdapter;
    MenuItem unlinkMenuItem;
    TextView renameButton;
    TextView deleteButton;
    TextView exportButton;
    private String dropboxKey = "";
    private String dropboxSecret = "";
    private DropboxAPI<AndroidAuthSession> mApi;
    private boolean linkSucceeded;
    /**
     * Set when export is confirmed while Dropbox is unlinked; onResume runs the export if the
     * session has since linked, otherwise clears it.
     */
    private boolean exportPending;
    String logTag = "ReOrderActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reorderlistview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		reorderListView = (DragSortListView) findViewById(R.id.dragSortListView);
		nonEditListView = (DragSortListView) findViewById(R.id.nonEditListView);
		// The fixed lists are built here once and never written to wordlist-info; their keys are
		// what ExportTask passes to AppStore to fetch their contents.
		List<BookmarkEvent> nonEditWordLists = new ArrayList<BookmarkEvent>();
		nonEditAdapter = new	ReorderAdapter(nonEditWordLists, R.layout.listview_item_non_reoder);
		nonEditWordLists.add(new BookmarkEvent(getString(R.string.wordlist_history), "History", 1));
		nonEditWordLists.add(new BookmarkEvent(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
		nonEditWordLists.add(new BookmarkEvent(getString(R.string.wordlist_remember), "Remembered", 1));
		nonEditWordLists.add(new BookmarkEvent(getString(R.string.wordlist_notes), "Notes", 6));
		nonEditListView.setAdapter(nonEditAdapter);

		
		
		renameButton = (TextView) findViewById(R.id.tv_Rename) ;
		deleteButton = (TextView) findViewById(R.id.tv_Delete) ;
		exportButton = (TextView) findViewById (R.id.tv_Export) ;
		// All action buttons start hidden; updateActionButtons shows them as checkboxes change.
		renameButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		exportButton.setVisibility(View.GONE);
		renameButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		
		d floatViewManager = new d(reorderListView);
		floatViewManager.d(0);
		reorderListView.setFloatViewManager(floatViewManager);
		// The drop, remove and remove-confirmation handlers are the anonymous fields defined
		// below; each edits reorderAdapter and persists the new order.
		reorderListView.setDropListener(this.dropListener);
		reorderListView.setRemoveListener(removeListener);
		reorderListView.setConfirmRemoveListener(confirmRemoveListener);
		
		linkSucceeded = false;
		// The app key pair comes from string resources. A saved OAuth2 token is reused so an
		// earlier link survives restarts, and a stored empty token is treated as none.
		dropboxKey = getString(R.string.DBDROPBOXKEY);
		dropboxSecret = getString(R.string.DBDROPBOXSECRET);
		AppKeyPair appKeys = new AppKeyPair(dropboxKey, dropboxSecret);
		AndroidAuthSession session = new AndroidAuthSession(appKeys);
        String tokens = DictBoxApp.getPreferences().optString( "DROPBOX_TOKEN" );
        if ( !tokens.equals( "" ) )
        {
            session.setOAuth2AccessToken( tokens );
        }
		mApi = new DropboxAPI<AndroidAuthSession>(session);
		exportPending = false;
	}
	
    /**
     * Request codes 0 and 1 are handled here: a successful result marks the link as done, and code
     * 0 also starts an export at once; any other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(requestCode == 0 || requestCode == 1){
        if (resultCode == RESULT_OK) {
            linkSucceeded = true;
            if (requestCode == 0)        {
                AppUtils.executeTask(this.new ExportTask(), new Void[0]);
            }
        } else {
            linkSucceeded = false;
        }
       }
    else
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    }
    
    /**
     * Does nothing unless a session exists and is linked. Storing an empty token makes onCreate
     * skip setting one on the next launch, and the unlink menu item is then hidden.
     */
    private void unlinkDropbox()
    {
		if (mApi != null) {
			if (mApi.getSession().isLinked()) {
				mApi.getSession().unlink();
		        try {
					DictBoxApp.getPreferences().put( "DROPBOX_TOKEN", "" );
					DictBoxApp.savePreferences();

		        } catch ( JSONException e ) {
					e.printStackTrace();
		        }
		      
				Toast.makeText(this, "Unlink Dropbox", Toast.LENGTH_SHORT).show();
				
				updateUnlinkVisibility();
			}
		}
    }
    
    /**
     * Can run before the menu exists, while unlinkMenuItem is still null, so onCreateOptionsMenu
     * calls it again once the item has been found.
     */
    private void updateUnlinkVisibility()
    {
		if (mApi != null && mApi.getSession().isLinked()) {
			if(unlinkMenuItem != null)
				unlinkMenuItem.setVisible(true);
		}
		else
		{
			Log.d("text","hide item");
			if(unlinkMenuItem != null)
				unlinkMenuItem.setVisible(false);
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_manage_wordlist, menu);
   
        unlinkMenuItem = menu.findItem(R.id.action_unlink_dropbox);
        updateUnlinkVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            return true;
        // Mode 0 is the mode used for adding; the entered name comes back through
        // onListNameEntered.
        case R.id.action_add:

            FragmentManager fm = getSupportFragmentManager();
            WordListNameDialog editNameDialog = new WordListNameDialog();
            editNameDialog.setMode(0);
            editNameDialog.setCallback(this);
            editNameDialog.show(fm, "AddNewBookMarkDialog");
            return true;
        // No result is expected from the import screen; onResume reloads the lists when the user
        // returns.
        case R.id.action_import:
        
        	Intent intent = new Intent(this, DropboxListActivity.class);
        	 this.startActivity(intent);
        	return true;
        case R.id.action_unlink_dropbox:
    		unlinkDropbox();
            return true;
        default:
            return super.onOptionsItemSelected(item);

        }

    }
	@Override
	protected void onResume() {
		super.onResume();
        // Reloads from preferences whenever the screen returns with no export pending, so changes
        // stored while away appear; this builds a new adapter from fresh BookmarkEvent objects.
        if (!exportPending)
            reloadWordLists();
        
		// authenticationSuccessful reports a finished OAuth2 flow, which only the export button
		// starts here. finishAuthentication must run before the token can be read, and the token
		// is saved so later launches stay linked.
		if (mApi.getSession().authenticationSuccessful())
		{
			try
			{
				// Mandatory call to complete the auth
				mApi.getSession().finishAuthentication();

				// Store it locally in our app for later use
				String accessToken = mApi.getSession().getOAuth2AccessToken();
				Log.d("text","access Token received");
		        try {
					DictBoxApp.getPreferences().put( "DROPBOX_TOKEN", accessToken );
					DictBoxApp.savePreferences();

		        } catch ( JSONException e ) {
					e.printStackTrace();
		        }
			} catch ( IllegalStateException e )
			{
				Log.i( "DbAuthLog", "Error authenticating", e );
			}
		}
		// A pending export runs once the session is linked; if the user backed out of
		// authentication, the pending flag and all selections are dropped instead.
		if (exportPending && mApi.getSession().isLinked())
		{
			   exportPending = false;
			   AppUtils.executeTask(this.new ExportTask(), new Void[0]);
		}
		else
		{
			exportPending = false;
			clearSelection();
		}
		updateUnlinkVisibility();
        
	}
    // Save the word list ordering to the preferences
    public void saveWordListOrder()
    {
    	// Each item contributes its json object, so the array's order is the on-screen order after
    	// a drag, delete or rename.
    	JSONArray array = new JSONArray();
        for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
        {
        	array.put(reorderAdapter.getItem(i).json);
        }
        
		try
		{
			DictBoxApp.getPreferences().put("wordlist-info", array);
			DictBoxApp.savePreferences();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Raised after every save attempt so other code reading the flag knows to refresh; it is
		// set even if saving threw.
		DictBoxApp.getInstance().wordListsChanged = true; 
        
    }
    
    /**
     * Returns an empty array, never null, when the key is missing or unreadable, so a first launch
     * shows no custom lists.
     */
    public JSONArray loadWordListInfo()
    {
    	JSONArray array = null;
    	try
		{
			array = DictBoxApp.getPreferences().getJSONArray("wordlist-info");
			
		} catch (Exception e)
		{
			e.printStackTrace();
			array = new JSONArray();
		}
		
		return array;
    }
    /**
     * Builds one BookmarkEvent per stored entry, in stored order; every entry must be a JSON
     * object or the cast fails.
     */
    public List<BookmarkEvent> loadWordLists()
    {
    	List<BookmarkEvent> wordLists = new ArrayList<BookmarkEvent>();
    	JSONArray array = loadWordListInfo();
    	
    	for(int i=0; i< array.length(); i++)
    	{
    		JSONObject obj = (JSONObject) array.opt(i);
    		BookmarkEvent wl = new BookmarkEvent(obj);
    		wordLists.add(wl);
    	
    	}
    	return wordLists;
    }
    /**
     * Replaces both wordLists and the adapter together, so after every reload they still share one
     * list.
     */
    private void reloadWordLists()
    {
        wordLists = loadWordLists();	
        reorderAdapter = new ReorderAdapter(wordLists);
        reorderListView.setAdapter(reorderAdapter);
    }
    /**
     * One custom list selected shows rename, delete and export; several hide rename; a fixed list
     * also selected hides rename and delete; only fixed lists selected shows export alone. For
     * example, one custom plus one fixed list checked gives count 1 and 1, so the later check
     * leaves only export visible.
     */
    public void updateActionButtons()
    {
    	int checkCount = 0;
    	for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
        {
        	if(reorderAdapter.getItem(i).selected)
        	{
        		checkCount++;
        	}
        }
    	
    	int nonEditCheckCount = 0;
    	for(int i =0 ; i < nonEditAdapter.getCount() ; i ++	)
        {
        	if(nonEditAdapter.getItem(i).selected)
        	{
        		nonEditCheckCount++;
        	}
        }
    	
    	
    	if(checkCount == 1)
    	{
    		renameButton.setVisibility(View.VISIBLE);
    		deleteButton.setVisibility(View.VISIBLE);
    		exportButton.setVisibility(View.VISIBLE);
    	}
    	else if( checkCount > 1)
    	{
    		renameButton.setVisibility(View.GONE);
    		deleteButton.setVisibility(View.VISIBLE);
    		exportButton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		renameButton.setVisibility(View.GONE);
    		deleteButton.setVisibility(View.GONE);
    		exportButton.setVisibility(View.GONE);
    	}
    	if(checkCount >= 1)
    	{
    		if(nonEditCheckCount > 0)
    		{
        		renameButton.setVisibility(View.GONE);
        		deleteButton.setVisibility(View.GONE);
    		}
    	}
    	else if(nonEditCheckCount > 0)
    	{
    		 exportButton.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Clears the selected flag on every item in both adapters and refreshes the rows so the
     * checkboxes uncheck; the buttons are hidden directly rather than through updateActionButtons.
     */
    public void clearSelection()
    {
 	
    	for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
        {
        	reorderAdapter.getItem(i).selected = false;
        }
    	reorderAdapter.notifyDataSetChanged();
    	for(int i =0 ; i < nonEditAdapter.getCount() ; i ++	)
        {
        	nonEditAdapter.getItem(i).selected = false;
        }
    	
    	nonEditAdapter.notifyDataSetChanged();
    	
   		renameButton.setVisibility(View.GONE);
   		deleteButton.setVisibility(View.GONE);
   		exportButton.setVisibility(View.GONE);
    	
    }
    /**
     * Deletes each selected custom list from AppStore and the adapter, then saves the order once.
     * Trace with A and B selected and C not: at i 0 A is removed and B shifts to 0, i drops to -1
     * and returns to 0, B is removed, then C shifts to 0 and is kept.
     */
    public void deleteSelectedItems()
    {
    	for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
        {
        	if(reorderAdapter.getItem(i).selected)
        	{
        		clearNotificationFor(reorderAdapter.getItem(i).key);
        		AppStore.getInstance().deleteWordList(reorderAdapter.getItem(i).key);
        		
        		reorderAdapter.remove(reorderAdapter.getItem(i));
        		// stay on the same index, the next item has moved into it
        		i--;
        	}
        }
    	saveWordListOrder();
   		renameButton.setVisibility(View.GONE);
   		deleteButton.setVisibility(View.GONE);
   		exportButton.setVisibility(View.GONE);
    }
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Rename is only visible with exactly one custom list selected, so the first selected item
		// is that list; its name seeds the dialog in mode 1 and the result arrives in
		// onListRenamed.
		case R.id.tv_Rename:
			String name = "";
			for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
	        {
	        	if(reorderAdapter.getItem(i).selected)
	        	{
	        		name = reorderAdapter.getItem(i).name;
	        		break;
	        	}
	        }

	            FragmentManager fm = getSupportFragmentManager();
	            WordListNameDialog editNameDialog = new WordListNameDialog();
	            editNameDialog.setMode(1);
	            editNameDialog.setInitialName(name);
	            editNameDialog.setCallback(this);
	            editNameDialog.show(fm, "AddNewBookMarkDialog");
			
			break;
		case R.id.tv_Delete:
			// Joins the selected custom-list names with commas, for example A,B; the message
			// resource is followed by the names, a closing quote and a question mark.
			String deleteNames = "";
			for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
	        {
	        	if(reorderAdapter.getItem(i).selected)
	        	{
	        		if(!deleteNames.equals(""))
	        			deleteNames+= ",";
	        		
	        		deleteNames +=reorderAdapter.getItem(i).name;
	        	}
	        }
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getString(R.string.msg_confirm_delete_items)  + deleteNames + "'?");
			dialogBuilder.setCancelable(true);

			dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					deleteSelectedItems();
				}
			});

			dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

			AlertDialog alertDialog = dialogBuilder.create();

			// show dialog
			alertDialog.show();
			
			break;
			
		case R.id.tv_Export:
			// Export names cover both custom and fixed lists, in the same order in which
			// ExportTask later walks them.
			String exportNames = "";
			for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
	        {
	        	if(reorderAdapter.getItem(i).selected)
	        	{
	        		if(!exportNames.equals(""))
	        			exportNames+= ",";
	        		
	        		exportNames +=reorderAdapter.getItem(i).name;
	        	}
	        }
			
			for(int i =0 ; i < nonEditAdapter.getCount() ; i ++	)
	        {
	        	if(nonEditAdapter.getItem(i).selected)
	        	{
	        		if(!exportNames.equals(""))
	        			exportNames+= ",";
	        		
	        		exportNames +=nonEditAdapter.getItem(i).name;
	        	}
	        }
			
			AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
			dialogBuilder1.setMessage(getString(R.string.text_export)  +" \""+ exportNames + "\" "
			+ getString(R.string.text_to_dropbox) );
			dialogBuilder1.setCancelable(true);

			dialogBuilder1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// When unlinked, authentication is started and exportPending tells onResume to
					// run the export after the user returns; otherwise the export starts
					// immediately.
					if(!mApi.getSession().isLinked())
					{
						 mApi.getSession().startOAuth2Authentication(WordListOrderActivity.this);
						 exportPending = true;
					} else {
					   AppUtils.executeTask(WordListOrderActivity.this.new ExportTask(), new Void[0]);
					}
				}
			});

			dialogBuilder1.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

			AlertDialog alertDialog1 = dialogBuilder1.create();

			// show dialog
			alertDialog1.show();
			
			break;
			
		}
	}


	/**
	 * Caches the two row views on the row's tag so getView need not look them up again for a
	 * recycled row.
	 */
	private class ItemViewHolder
	{
		public TextView nameView;
		public CheckBox checkBox;
	}

	/**
	 * Both list views use this adapter with different row layouts; every layout must contain
	 * tv_word and checkBoxSelection, since getView looks up both.
	 */
	private class ReorderAdapter extends ArrayAdapter<BookmarkEvent>
	{
	    public ReorderAdapter(List<BookmarkEvent> wordLists)
	    {
	        super(WordListOrderActivity.this, R.layout.listview_item_reorder, R.id.tv_word, wordLists);
	    }
	    public ReorderAdapter(List<BookmarkEvent> wordLists, int resId)
	    {
	        super(WordListOrderActivity.this, resId, R.id.tv_word, wordLists);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View v = super.getView(position, convertView, parent);

	        // A view different from convertView was freshly inflated by the superclass and has no
	        // holder yet; a recycled view already carries one.
	        if (v != convertView && v != null)
	        {
	            ItemViewHolder holder = new ItemViewHolder();
	            TextView nameView = (TextView) v.findViewById(R.id.tv_word);
	            CheckBox checkBoxSelection = (CheckBox) v.findViewById(R.id.checkBoxSelection);
	            holder.nameView = nameView;
	            holder.checkBox = checkBoxSelection;
	            v.setTag(holder);
	        }

			ItemViewHolder holder = (ItemViewHolder) v.getTag();

	        final BookmarkEvent item = getItem(position);
			holder.nameView.setText(item.name);
			// The listener is removed before setChecked because a recycled row still holds the
			// previous item's listener, which would otherwise write this row's state into that
			// other item and change the buttons.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(item.selected);
			
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1)
				{

					// Selection lives on the BookmarkEvent, not on the view, so it survives
					// scrolling and is what the action buttons and ExportTask read.
					item.selected = arg1;
					updateActionButtons();
				}

			});
	        return v;
	    }


	}
	/**
	 * The body moves the item at from to index to by removing and then inserting it; because the
	 * adapter's list is wordLists, that list changes too, and the new order is saved straight
	 * away.
	 */
	private DragSortListView.i dropListener = new DragSortListView.i()
    {
        @Override
        public void a_(int from, int to)
        {
            BookmarkEvent item = reorderAdapter.getItem(from);

            reorderAdapter.remove(item);
            reorderAdapter.insert(item, to);
            WordListOrderActivity.this.saveWordListOrder();
        }
    };

    /**
     * Any notification pointing at the list is reset first, then the list is deleted from
     * AppStore, and only then is the item removed from the adapter, since the earlier steps read
     * it by index; the order is saved last.
     */
    private DragSortListView.n removeListener = new DragSortListView.n()
    {
        @Override
        public void a(int which)
        {
        	clearNotificationFor(reorderAdapter.getItem(which).key);
            AppStore.getInstance().deleteWordList(reorderAdapter.getItem(which).key);
            reorderAdapter.remove(reorderAdapter.getItem(which));
            WordListOrderActivity.this.saveWordListOrder();
        }
    };

    /**
     * Asks before removal and names the list; only the yes button calls back into reorderListView
     * with the same index, and no does nothing.
     */
    private DragSortListView.b confirmRemoveListener = new DragSortListView.b()
    {
        @Override
        public void a(final int which)
        {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WordListOrderActivity.this);
  			dialogBuilder.setMessage(getString(R.string.msg_confirm_delete_items) + reorderAdapter.getItem(which).name + "'?");
  			dialogBuilder.setCancelable(true);

  			dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
  			{
  				public void onClick(DialogInterface dialog, int id)
  				{
  					 reorderListView.b(which);
  				}
  			});

  			dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
  			{
  				public void onClick(DialogInterface dialog, int id)
  				{
  				}
  			});

  			AlertDialog alertDialog = dialogBuilder.create();

  			// show dialog
  			alertDialog.show();
         
        }
    };
    boolean loaded = false;
	
	/**
	 * Shows a progress dialog that cannot be cancelled, uploads every selected list from both
	 * adapters, then reports whether all, some or none succeeded and clears the selections.
	 */
	private class ExportTask extends AsyncTask<Void, Void, String>
	{

		ProgressDialog progressDialog;
		
		@Override
	    protected void onPreExecute() {
	        progressDialog = ProgressDialog.show(WordListOrderActivity.this, getString(R.string.text_exporting),
	        		getString(R.string.text_please_wait));
	        progressDialog.setCancelable(false);
	        super.onPreExecute();
	    };  
		/** The system calls this to perform work in a worker thread and
		 * delivers it the parameters given to AsyncTask.execute() */
		protected String doInBackground(Void... params)
		{
			
			// Example: three lists selected with two uploads succeeding gives SOMEFAIL; with
			// nothing selected both counts are 0, which yields SUCCESS.
			int totalCount = 0;
			int succeedCount =0;
			for(int i=0; i< reorderAdapter.getCount() ; i++)
			{
				if(reorderAdapter.getItem(i).selected)
				{
					totalCount ++;
					if(exportWordList(reorderAdapter.getItem(i)))
						succeedCount++;
				}
			}
			for(int i=0; i< nonEditAdapter.getCount() ; i++)
			{
				if(nonEditAdapter.getItem(i).selected)
				{
					totalCount ++;
					if(exportWordList(nonEditAdapter.getItem(i)))
						succeedCount++;
				}
			}
			if(succeedCount ==totalCount)
			return "SUCCESS";
			else if(succeedCount > 0)
				return "SOMEFAIL";
			else return "FAIL";
		}
		
		/**
		 * Returns false only on IOException or DropboxException; the upload overwrites any file
		 * already at that path.
		 */
		private boolean exportWordList(BookmarkEvent bookmark)
		{

			boolean success = true;
			ByteArrayInputStream mFileInputStream = null;
			try
			{
				// The name ends with year, month and day separated by colons, then hours, minutes
				// and seconds, so repeated exports of one list produce separate files.
				String timeStamp = new SimpleDateFormat("yyyy:MM:dd-HHmmss").format(new Date());
				String fileName = bookmark.name + " - " + timeStamp
						+ ".txt";
				WordList wl = AppStore.getInstance().getWordList(bookmark.key);
				// Sorting a clone leaves the stored list's order untouched; DateComparator decides
				// the order of the exported lines.
				ArrayList<WordItem> itemsCopy = (ArrayList<WordItem>) ((ArrayList<WordItem>) wl.items).clone();
				Collections.sort(itemsCopy, new DateComparator());
				String s = "";
				// Each line is the word directly followed by its meaning, with a newline between
				// lines.
				for (int i = 0; i < itemsCopy.size(); i++)
				{
					if(i < wl.getSize() -1)
						s += itemsCopy.get(i).word + itemsCopy.get(i).getMeaning() + "\n";
					else
					s += itemsCopy.get(i).word + itemsCopy.get(i).getMeaning();
				}
				
				 // available on a fresh ByteArrayInputStream is its full byte count, which serves
				 // as the upload length.
				 mFileInputStream =
				        new ByteArrayInputStream( s.getBytes("UTF-8") );

				mApi.putFileOverwrite("/exports/"  + fileName,
						mFileInputStream, mFileInputStream.available(), null);
				
			}
			catch (IOException e)
			{
				success = false;
				Log.d("text","error" + e.getMessage());
			} catch (DropboxException e)
			{
				success = false;
				Log.d("text","error" + e.getMessage());
			}
			return success;
			
		}
		
		/* The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground() */

		@Override
		protected void onPostExecute(String result)
		{
		    // Runs on the UI thread; the progress dialog is dismissed before the toast, and
		    // selections are cleared whatever the result.
		    super.onPostExecute(result);
		    progressDialog.dismiss();
			if(result.equals("SUCCESS"))
			{
				Toast.makeText(WordListOrderActivity.this, WordListOrderActivity.this.getString(R.string.msg_export_sucess), Toast.LENGTH_LONG).show();
			}
			else if (result.equals("SOMEFAIL"))
			{
				Toast.makeText(WordListOrderActivity.this, WordListOrderActivity.this.getString(R.string.msg_export_some_fail), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(WordListOrderActivity.this, WordListOrderActivity.this.getString(R.string.msg_export_fail), Toast.LENGTH_LONG).show();
			}
			clearSelection();
		}
	}
	
    /**
     * The new list is appended to wordLists and stored through AppStore, then the adapter is
     * rebuilt from preferences so it shows what was stored.
     */
    private void addWordList(String name, String key) {
        wordLists.add(new BookmarkEvent(name, key, 2));
        AppStore.getInstance().saveWordLists(wordLists);

        reloadWordLists();
        DictBoxApp.getInstance().wordListsChanged = true;
    }
	
	@Override
    public void onListNameEntered(String listName)
    {
		 // The key is the name, a hyphen and the current milliseconds, for example Verbs-123456,
		 // so two lists with the same name still get different keys.
		 addWordList(listName, listName + "-" +  System.currentTimeMillis() );
    }
	
	@Override
    public void onListRenamed(String newListName)
    {
		// Renames the first selected custom list and updates its json so saveWordListOrder writes
		// the new name, then stops after that one list.
		for(int i =0 ; i < reorderAdapter.getCount() ; i ++	)
        {
        	if(reorderAdapter.getItem(i).selected)
        	{
        		BookmarkEvent editedItem = reorderAdapter.getItem(i);
        		editedItem.name = newListName;
        		editedItem.refreshJson();
        		saveWordListOrder();
        		DictBoxApp.getInstance().wordListsChanged = true;
		        break;
        		
        	}
        }
    }
	
	/**
	 * If the stored notification list is the removed one, it falls back to History; a missing key
	 * or a different list leaves preferences unchanged.
	 */
	private void clearNotificationFor(String list)
	{
		if (DictBoxApp.getPreferences().has( "WORDLISTNOTIFICATION" ))
		{

			if (DictBoxApp.getPreferences().optString( "WORDLISTNOTIFICATION" ).equals( list) )
			{
				try
				{
					DictBoxApp.getPreferences().put("WORDLISTNOTIFICATION", "History" );
					DictBoxApp.savePreferences();
				}  catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}	
		}
	}
}
