/*
 * Shows the stored dictionary list as a drag-sortable list in which rows can be reordered, removed
 * one at a time, or ticked and deleted together. The list is read from preferences under DICT_LIST
 * on every resume and wrapped in DictInfo items. Every change made here (drop, remove, bulk
 * delete) writes the adapter's current order back through saveOrder and sets the app's
 * dictsChanged flag. The row checkboxes write into each DictInfo's selected flag, and
 * updateDeleteVisibility recounts those flags to show or hide the delete button.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictInfo;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.R;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.d;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReOrderActivity extends BaseActivity implements OnClickListener {

	  /**
	   * Caches a row's title and checkbox in the view's tag so recycled rows skip the findViewById
	   * lookups.
	   */
	  private class ViewHolder
	    {
	        public TextView title;

	        public CheckBox checkBox;
	    }
	  
	private class ReOrderAdapter extends ArrayAdapter<DictInfo>
    {
        public ReOrderAdapter(List<DictInfo> items)
        {
            super(ReOrderActivity.this, R.layout.listview_item_reorder, R.id.tv_word, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            // ArrayAdapter returns convertView itself when it reuses a row, so a holder is only
            // built for freshly inflated rows; a reused row already carries one.
            if (view != convertView && view != null)
            {
            	ReOrderActivity.ViewHolder h = new ReOrderActivity.ViewHolder();
                h.title = (TextView) view.findViewById(R.id.tv_word);
                h.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
                view.setTag(h);
            }
            
            ReOrderActivity.ViewHolder holder = (ReOrderActivity.ViewHolder) view.getTag();
            final DictInfo dict = getItem(position);
            holder.title.setText(dict.name);
            // The listener is cleared first because a recycled row still holds the listener bound
            // to its previous item; without this, setChecked would overwrite that old item's
            // selected flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(dict.selected); //if true, your checkbox will be selected, else unselected
            
            // A new listener is bound on every call so that ticks update the item now shown in
            // this row and then recount for the delete button.
            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //set your object's last status
                	dict.selected = isChecked;
                	updateDeleteVisibility();
                }
            });
            
            return view;
        }
    }
	
	String tag = "ReOrderActivity";
	ReOrderAdapter adapter;
	DragSortListView dragListView;
	JSONArray dictsArray;
	TextView renameButton, deleteButton;
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
    {
        // Moves the item by removing and then reinserting it: with [A,B,C], drop(0,2) removes A to
        // give [B,C] and inserts at 2 for [B,C,A], which saveOrder then persists.
        public void drop(int from, int to)
        {
        	DictInfo item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        	saveOrder();
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener()
    {
        public void remove(int which)
        {
            adapter.remove(adapter.getItem(which));
            saveOrder();
        }
    };

    /**
     * Given a row index, asks whether to delete that dictionary by name; only the yes button
     * passes the index on to dragListView.b, while no or cancelling leaves the list untouched.
     */
    private DragSortListView.b confirmRemoveListener = new DragSortListView.b()
    {
        public void a(final int which)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(ReOrderActivity.this);
    		builder.setMessage(getString(R.string.msg_confirm_delete_items) + adapter.getItem(which).name + "'?");
    		builder.setCancelable(true);
    		builder.setPositiveButton(getString(R.string.yes),
    		  new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		    	dragListView.b(which);
    		    }
    		  });
    		builder.setNegativeButton(getString(R.string.no),
    		  new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		    	
    		    }
    		  });
    		builder.show();
            
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reorderlistview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		renameButton = (TextView)findViewById(R.id.tv_Rename);
		deleteButton = (TextView)findViewById(R.id.tv_Delete);
		// Rename and export stay hidden on this screen; delete is shown later by
		// updateDeleteVisibility once at least one row is ticked.
		renameButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		renameButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		TextView export = (TextView)findViewById(R.id.tv_Export);
		export.setVisibility(View.GONE);
		
		dragListView = (DragSortListView) findViewById(R.id.dragSortListView);

		d controller = new d(dragListView);
        controller.d(0);

        dragListView.setFloatViewManager(controller);

        // Drops and removals go to the listeners above, which both persist the new order.
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        dragListView.setConfirmRemoveListener(confirmRemoveListener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Rebuilding here rather than in onCreate picks up dictionaries added in DictsLangActivity
		// (opened from action_add) when the user comes back.
		reloadAdapter();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_dicts_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.action_add:
        	Intent myIntent = new Intent(this, DictsLangActivity.class);
            startActivity(myIntent);
        	return true;
        case android.R.id.home:
	        onBackPressed();
	        return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Replaces the adapter with a fresh one built from the stored JSON, so it must run after
	 * dragListView is found in onCreate; a failed load yields an empty list.
	 */
	private void reloadAdapter() {
		List<DictInfo> dicts = new ArrayList<DictInfo>();
		dictsArray = loadDicts();
		for (int count = 0; count<dictsArray.length(); count++){
			JSONObject dict = (JSONObject)dictsArray.opt(count);
			dicts.add(new DictInfo(dict));
		}
		adapter = new ReOrderAdapter(dicts);
		dragListView.setAdapter(adapter);
	}
	
	/**
	 * Writes each item's data object, in current adapter order, as the new DICT_LIST; a failed
	 * write is only printed, yet dictsChanged is still set.
	 */
	public void saveOrder(){
		JSONArray order = new JSONArray();
		for (int i = 0; i < adapter.getCount(); i++) {
			order.put(adapter.getItem(i).data);
		}
		 try
	        {	
	        	DictBoxApp.getPreferences().put(PrefKeys.DICT_LIST, order);
	            
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }

		 DictBoxApp.getInstance().dictsChanged = true;
    }
	
	/**
	 * Any read or parse failure is printed and replaced by an empty array, so callers never get
	 * null.
	 */
	public JSONArray loadDicts(){
        JSONArray dicts;
        try
        {

            dicts  = DictBoxApp.getPreferences().getJSONArray(PrefKeys.DICT_LIST);
            
        } catch (Exception ex)
        {
            ex.printStackTrace();
            dicts = new JSONArray();
        }
        return dicts;
    }
	
	/**
	 * Counts ticked items; the delete button is visible for one or more and gone for none.
	 */
	public void updateDeleteVisibility(){
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			DictInfo word = (DictInfo)adapter.getItem(i);
			if (word.selected == true){
				count++;
			}
		}
		if (count == 1){
			deleteButton.setVisibility(View.VISIBLE);
		}else if (count >1){
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			deleteButton.setVisibility(View.GONE);
		}
	}
	
	boolean hasChanges = false;
	public void deleteSelected(){
		int i = 0;
		// The index only advances past kept items, because removing one shifts the rest down: with
		// [A*,B,C*], A goes at i=0, B is kept (i becomes 1), then C goes, leaving [B].
		while (i < adapter.getCount()) {
			DictInfo word = adapter.getItem(i);
			if (word.selected == true){
				adapter.remove(adapter.getItem(i));
			}else{
				i++;
			}
		}
		// Saving happens once after the loop; both buttons are hidden because no ticked items
		// remain.
		saveOrder();
		
		renameButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_Delete:
		{
			// Joins the ticked names with commas, for example "A,B", for the confirmation text;
			// deletion waits for the yes button.
			String dictName = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				DictInfo word = (DictInfo)adapter.getItem(i);
				if (word.selected == true){
					if (!dictName.equals("")){
						dictName = dictName + ",";
					}
					dictName = dictName + word.name;
				}
			}
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.msg_confirm_delete_items) + "'" + dictName + "'?");
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.yes),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	deleteSelected();
			    }
			  });
			builder.setNegativeButton(getString(R.string.no),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    }
			  });
			builder.show();
					
		
		}
		break;

		default:
			break;
		}
	}
}
