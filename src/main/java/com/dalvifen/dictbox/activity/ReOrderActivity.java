/*
 * Lets the user reorder and delete the online dictionary entries stored as a JSON array under
 * ONLINE_DICT_DATA_DIR in the settings JSON. onResume loads that array into LinkItem rows in a
 * DragSortListView. Dragging a row, removing one or deleting the checked rows changes the adapter,
 * and saveOrder then writes the adapter's order back as a new array and sets onlineDictsChanged. Each row's
 * checkbox sets the item's read field, which decides whether the delete button shows and which
 * rows deleteSelected removes. onStop sets onlineDictsChanged again and saves the settings to storage.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LinkItem;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictboxar.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReOrderActivity extends BaseAdActivity  implements View.OnClickListener{
	String  logTag = "ReOrderActivity";
	/**
	 * Holds the last array read by loadItems. Edits go through the adapter, and saveOrder builds a
	 * new array instead of changing this one.
	 */
	JSONArray  items;
	
	
	
	OrderAdapter	orderAdapter;
	DragSortListView dragListView;
	TextView renameButton;
	TextView deleteButton;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
			 // Set View to associated xml-layout file
		 setContentView(R.layout.activity_reorderlistview);
				
		
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 
		 renameButton = (TextView)this.findViewById(R.id.tv_Rename);
		  deleteButton = (TextView) this.findViewById(R.id.tv_Delete);
		 // Rename and export stay hidden on this screen. Delete appears only once a row is
		 // checked, through updateDeleteVisibility.
		 renameButton.setVisibility(View.GONE);
		  deleteButton.setVisibility(View.GONE);
		  renameButton.setOnClickListener(this);
		  deleteButton.setOnClickListener(this);
		  TextView exportButton = (TextView)this.findViewById(R.id.tv_Export);
		  exportButton.setVisibility(View.GONE);
			 
		 dragListView = (DragSortListView)this.findViewById(R.id.dragSortListView);	
		 
		 com.mobeta.android.dslv.DragSortController sortListAdapter = new com.mobeta.android.dslv.DragSortController(dragListView );
		 sortListAdapter.setDragInitMode(0);
		 dragListView.setFloatViewManager(sortListAdapter);
		
		 // The drop and remove callbacks each end in saveOrder, so every change the list reports
		 // goes into the settings JSON at once.
		 dragListView.setDropListener(dropListener);
		 dragListView.setRemoveListener(removeListener);
		 dragListView.setConfirmRemoveListener(confirmRemoveListener);
		
		 
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.activity_dicts_manager, menu);
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	 @Override
	 protected  void onResume() {
			super.onResume();
			// Reloading on every resume picks up any change made to the stored array while another
			// screen, such as the add screen, was in front.
			this.loadItems();
		}
	 
	 @Override
		protected void onStop(){
			super.onStop();
			DictBoxApp.getInstance().onlineDictsChanged = true;
			DictBoxApp.getInstance().saveSettings();
		}
	 
	 /**
	  * Wraps each element of the stored array in a LinkItem and installs a new adapter. A missing
	  * or empty array gives an empty list.
	  */
	 private void loadItems()  { 
			List<LinkItem> lists = new ArrayList<LinkItem>();
			items = loadSavedOrder();
			for (int i = 0; i < items.length(); i++) {
				JSONObject json = (JSONObject)items.opt(i);
				LinkItem listItem = new LinkItem(json);
				lists.add(listItem);
			}
			
			orderAdapter = new OrderAdapter(lists);
			dragListView.setAdapter(orderAdapter);
		}
		public JSONArray loadSavedOrder() {
			
			
			JSONArray items = null;
			try {
				 // getJSONArray throws when the key is missing or holds no array. The catch then
				 // leaves items null, and an empty array is returned instead.
				 items = DictBoxApp.getSettingsJson().getJSONArray(AppConstants.ONLINE_DICT_DATA_DIR);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return (items != null)? items: new JSONArray();
			
		}
		
		/**
		 * Rebuilds the array in display order by putting each item's own json object back, then
		 * replaces the stored value. It doesn't write to storage itself; that waits for onStop.
		 */
		public void saveOrder() {
			JSONArray orderArray = new JSONArray();
			for (int i = 0; i<  orderAdapter.getCount(); i++) {
				LinkItem item = orderAdapter.getItem(i);
				orderArray.put(item.json);
			}
			
			try {
				DictBoxApp.getSettingsJson().put(AppConstants.ONLINE_DICT_DATA_DIR, orderArray);
			} catch (Exception e) {

					e.printStackTrace();
			}
			DictBoxApp.getInstance().onlineDictsChanged =  true;
			
		}
		
		boolean dirty  = false;
	
		/**
		 * Counts the checked items. One or more shows the delete button and zero hides it. For
		 * example, checking two rows gives a count of 2, so the button stays visible.
		 */
		public void updateDeleteVisibility() {
			 int  count = 0;
			 for (int i = 0; i<  orderAdapter.getCount(); i++) {
					LinkItem item = orderAdapter.getItem(i);
					if  (item.read == true)
						count++;
					
				}
			 if (count  == 1) {
				 deleteButton.setVisibility(View.VISIBLE);
			 }
			 else if (count > 1) {
				 deleteButton.setVisibility(View.VISIBLE);
			 }
			 else{
				 deleteButton.setVisibility(View.GONE); 
			 }
				
		}
		
		
		private class OrderAdapter extends ArrayAdapter<LinkItem>{

			
			public OrderAdapter(List<LinkItem> lists) {
				
				super(ReOrderActivity.this, R.layout.listview_item_reorder, R.id.tv_word , lists);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				
				v = super.getView(position, convertView, parent);
				
				// super.getView returns convertView when a view is recycled. Only a newly inflated
				// view needs a holder, and recycled views keep the one attached earlier.
				if (v != convertView && v != null) {
					ViewHolder holder  = new ViewHolder();
					holder.label = (TextView)v.findViewById(R.id.tv_word);
					holder.checkBox  = (CheckBox)v.findViewById(R.id.checkBoxSelection);

					v.setTag(holder);
				}
				
				ViewHolder holder = (ViewHolder) v.getTag();
				final LinkItem item = (LinkItem) this.getItem(position);
				
				holder.label.setText(item.title);
				
				// The old listener is removed before setChecked. Otherwise, restoring a recycled
				// checkbox would fire the previous row's listener and change the wrong item.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(item.read);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						// Writes the state straight to the item and checks the delete button's
						// visibility again.
						item.read = isChecked;
						updateDeleteVisibility();
						
					}
		        });
				
				
				
				return v;
			}

		}
		
		static private class ViewHolder {
			public TextView label;
			public CheckBox checkBox;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home: 
			this.onBackPressed();
			return true;
			case R.id.action_add:{
				Intent intent = new Intent(this, WebDictsLangActivity.class);
				startActivity(intent);
				return true;
			}
		default:break;
		}
			
		return super.onOptionsItemSelected(item);
		}
		
		//////drag drop list menu/////////////
		private DragSortListView.DropListener dropListener =
				new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				
					// Moves the item by removing it and inserting it at to. For example, dragging
					// from 0 to 2 in [A,B,C] removes A to give [B,C], then inserts at 2 to give
					// [B,C,A].
					LinkItem item = orderAdapter.getItem(from);

				    orderAdapter.remove(item);
				    orderAdapter.insert(item, to);
				    saveOrder();
				
				
			}};

			private DragSortListView.RemoveListener removeListener =
					new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					LinkItem item = orderAdapter.getItem(which);
					orderAdapter.remove(item);
					saveOrder();
				}
			};
			
			private DragSortListView.ConfirmRemoveListener confirmRemoveListener = new DragSortListView.ConfirmRemoveListener() {
				@Override
				public void confirmRemove(final int position) {
					//Use a builder to create the dialog for confirmation of removal
					AlertDialog.Builder builder = new AlertDialog.Builder(ReOrderActivity.this);

					// Builds the confirmation message from the row's title. On Yes, the position
					// is passed to dragListView.removeItem, and No only closes the dialog.
					builder.setMessage(getString(R.string.msg_confirm_delete_items) + ((LinkItem) orderAdapter.getItem(position)).title  + "'?");

					//The option to delete
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dragListView.removeItem(position);
						}
					});

					//The option to not delete and just close the dialog
					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//Just close the dialog with no action
						}
					});
					builder.show();
				}
				};
		
				@Override
				public void onClick(View v) {
						
					// Joins the titles of the checked rows for the message. For example, checked
					// rows A and C give "A,C". Nothing is deleted until the user picks Yes.
					if (v.getId() == R.id.tv_Delete) {
						String items = "";
						for (int i = 0; i <  orderAdapter.getCount(); i++) {
							LinkItem item = orderAdapter.getItem(i);
							if  (item.read == true) {
								// A comma goes before every title except the first.
								if (items.equals("")==false) {
									items = items + ",";
								}
								items = items + item.title;
							}
						}
						//confirm delete
						final String items2 = items;
						AlertDialog.Builder builder = new AlertDialog.Builder(ReOrderActivity.this);

						builder.setMessage(getString(R.string.msg_confirm_delete_items) +"'" + items2  + "'?");

						//The option to delete
						builder.setCancelable(true);
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteSelected();
							}
						});

						//The option to not delete and just close the dialog
						builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//Just close the dialog with no action
							}
						});
						builder.show();
						
						
					}
					
				}

				/**
				 * i moves forward only when the item at i stays, because removing an item shifts
				 * the next one into slot i. For example, [A*,B*,C] removes A and then B at index 0
				 * and keeps C. The order is saved once after all removals, and both buttons are
				 * hidden because no checked rows remain.
				 */
				public void deleteSelected() {
					int i = 0;
					while(i <  orderAdapter.getCount()) {
						LinkItem item = orderAdapter.getItem(i);
						if  (item.read == true) {
							orderAdapter.remove(item);
						} 
						else {
							i++;
						}
					}
					saveOrder();
					renameButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
				}
		
		  
}
