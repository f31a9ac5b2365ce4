/*
 * Shows one named word list as an alphabetically sorted ListView and lets the user open a word,
 * select several, copy them to another list or delete them. The list name, header title and
 * starting edit state come from the fragment arguments in onCreate, and onCreateView wires the
 * buttons and builds the adapter from WordListManager. A long press enters editing, which shows
 * checkboxes and per-row delete buttons; the copy and delete buttons appear only while at least
 * one item is selected. Deletions are saved through WordListManager and followed by a fresh
 * adapter built from a sorted copy of the list's words.
 */
package app.wordlist.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.BookmarkTranslatorActivity;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class WordListFragment2 extends Fragment
		implements AdapterView.OnItemClickListener,BookmarkDialogFragment.WordActionListener, AdapterView.OnItemLongClickListener {

	/**
	 * TextViews used as buttons; each starts hidden and is shown or hidden by updateCopyVisibility
	 * and updateActionBar.
	 */
	TextView copyButton;
	TextView deleteButton;
	TextView selectAllButton;

	ListView listView;
	WordListAdapter adapter;
	/**
	 * Set from outside; only setUserVisibleHint uses this field, and only when it is non-null,
	 * while other methods cast getActivity() instead.
	 */
	public BookmarkTranslatorActivity activity;
	
	/**
	 * When true, rows show their checkbox and delete button.
	 */
	boolean editing = false;
	String wordListName = "History";
	String headerTitle = "Review words";
	/**
	 * Only hides the copy button; deleting stays available.
	 */
	boolean readOnly;
	
	/**
	 * Scroll index read back from the settings JSON in reloadAdapter and applied once the new
	 * adapter is set.
	 */
	int firstVisiblePosition;

	/**
	 * An item counts as selected when isBookmarked returns true, and the scan stops at the first
	 * one; with readOnly set, only delete can appear.
	 */
	private void updateCopyVisibility(){
		 boolean selected = false;
		 if(adapter != null) {
			 for (int i = 0; i < adapter.getCount(); i++) {
				 WordItem2 item = adapter.getItem(i);
				 if (item.isBookmarked()) {
					selected = true;
					break;
				 }
			 }
		 }

		 if (selected){
			 copyButton.setVisibility(View.VISIBLE);
			 deleteButton.setVisibility(View.VISIBLE);
		 }
		 else {
			 copyButton.setVisibility(View.GONE);
			 deleteButton.setVisibility(View.GONE);
		 }

		 if (readOnly){
			 copyButton.setVisibility(View.GONE);
		 }
	}

	/**
	 * Entering editing only shows select-all, since copy and delete wait for a selection; leaving
	 * editing hides all three and, when asked, clears selections on the current adapter.
	 */
	private void updateActionBar(boolean isClearSelection){
		if (editing){
			selectAllButton.setVisibility(View.VISIBLE);
		}
		else {
			hideActionButtons();
			if (isClearSelection){
				clearSelection();
			}
		}
	}

	/**
	 * Skips items the target already holds with the same key, definition and type, so copying
	 * twice adds no duplicates; the caller saves the target list.
	 */
	private void copySelectedTo(WordList list){
		for (int i = 0; i < adapter.getCount(); i++) {
			WordItem2 item = adapter.getItem(i);
			if (item.isBookmarked() && !list.hasWordInLangs(item.getKey(),item.getDefinition(),item.getType())) {
				list.addOrUpdateWord(item.getKey(), item.getListName(),item.getSource(),item.getDefinition(),item.getType(), false, false);
			}
		}
	}

	/**
	 * Removes every selected item from the stored list, saves it, turns editing off, rebuilds the
	 * adapter from a sorted copy, keeps the current first visible row and asks the activity to
	 * reset its pager with false.
	 */
	private void removeSelectedWords(){
		WordList list = WordListManager.getInstance().getList(wordListName);


		for(int i = 0; i < adapter.getCount();i++){
			WordItem2 item = adapter.getItem(i);
			if (item.isBookmarked()){
				list.removeWordWithLangs(item.getKey(),item.getDefinition(),item.getType());
			}
		}
		
		WordListManager.getInstance().saveListNamed(wordListName, list);

		// Sorting a clone leaves the order of list.words held by the manager unchanged.
		ArrayList<WordItem2> words = (ArrayList<WordItem2>) ((ArrayList) list.words).clone();
		Collections.sort(words, new AlphabetComparator());

		int firstVisiblePosition = listView.getFirstVisiblePosition();

		editing = false;

		adapter = new WordListAdapter( getActivity(),
				R.layout.listview_item_history_speakapp, words.toArray(new WordItem2[0]) );

		listView.setAdapter(adapter);

		listView.setSelection(firstVisiblePosition);

		hideActionButtons();

		BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
		activity.resetPager(false);
	}

	private void reloadAdapter(boolean isClearSelection){
		ArrayList<WordItem2> words = (ArrayList<WordItem2>) ((ArrayList) WordListManager.getInstance().getList(wordListName).words).clone() ;
		Collections.sort(words, new AlphabetComparator());

		adapter = new WordListAdapter( getActivity(),
				R.layout.listview_item_history_speakapp, words.toArray(new WordItem2[0]) );

		// clone copies only references, so the new adapter holds the same WordItem2 objects as the
		// stored list and selection flags carry across reloads unless cleared here.
		if (isClearSelection) {
			clearSelection();
		}
		listView.setAdapter(adapter);

		// Restore the last saved scroll position
		firstVisiblePosition = DictBoxApp.getSettingsJson().optInt(AppConstants.EXTRA_SCROLL_INDEX, 0);
		// Posting the scroll runs it on a later pass of the UI thread, after setAdapter has
		// returned.
		listView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				listView.setSelectionFromTop(firstVisiblePosition, 0);
			}
		}, 0);
	}

	private void clearSelection(){
		if (adapter == null)
			return;
		for(int i = 0; i < adapter.getCount();i++){
			WordItem2 item = adapter.getItem(i);
			item.setSelected(false);
		}
	}

	private void hideActionButtons(){
		copyButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.GONE);
	}

	/**
	 * Marks every row; the caller must notify the adapter and refresh the buttons.
	 */
	private void selectAllItems(){
		if (adapter == null)
			return;
		for(int i = 0; i < adapter.getCount();i++){
			WordItem2 item = adapter.getItem(i);
			item.setSelected(true);
		}
	}

	/**
	 * Backed by a fixed array that getItem and toggleItem index directly, so positions must lie
	 * between 0 and its length minus 1.
	 */
	class WordListAdapter extends ArrayAdapter {
		Context context;
		int layoutResourceId;
		WordItem2 items[] = null;
		public WordListAdapter(Context context, int layoutResourceId, WordItem2[] objects) {
			super(context, layoutResourceId, objects);
			this.items = objects;
			this.layoutResourceId = layoutResourceId;
			this.context = context;

		}

		@Override
		public WordItem2 getItem(int position) {
			return items[position];
		}

		/**
		 * Flips the selection using isBookmarked as the current state, then refreshes the copy and
		 * delete buttons; the row is redrawn only when the adapter is notified.
		 */
		public void toggleItem(int position){
			WordItem2 item = items[position];
			if (item.isBookmarked()){
				item.setSelected(false);
			}
			else {
				item.setSelected(true);
			}

			updateCopyVisibility();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			// The checked listener is attached before setChecked, so setting the box here also
			// calls it with the item's own state, which rewrites the same value and refreshes the
			// buttons; replacing it on each bind makes a recycled row update the item now shown.
			if(ret == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				ret = inflater.inflate(layoutResourceId, parent, false);
			}

			final WordItem2 item = items[position];
			String text = item.getKey();
			
			CheckBox checkBox = (CheckBox) ret.findViewById(R.id.checkBoxSelection);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					item.setSelected(b);
					updateCopyVisibility();
				}
			});

			if (item.isBookmarked()) {
				checkBox.setChecked(true);
			}
			else {
				checkBox.setChecked(false);
			}

			if(editing){
				checkBox.setVisibility(View.VISIBLE);
			}
			else{
				checkBox.setVisibility(View.GONE);
			}

			TextView textview = (TextView) ret.findViewById(R.id.textView);
			textview.setText(text);
			textview.setTag(text);
			
			TextView textViewSub = (TextView) ret.findViewById(R.id.textViewSub);
			textViewSub.setVisibility(View.GONE);
			// Non-empty target text is shown on a second line, with each <br/> turned into a
			// newline.
			if(!item.getTarget().equals("")){
				textViewSub.setVisibility(View.VISIBLE);
				textViewSub.setText(item.getTarget().replace("<br/>", "\n"));
			}

			Bitmap bmp;
			String fileName;
			// Flag images come from the assets folder flags, named after the definition and type
			// values, e.g. a value xx loads flags/flag_xx.png; when no bitmap is returned a
			// drawable is shown instead.
			fileName = "flag_"+ item.getDefinition() + ".png";
			bmp = loadFlagBitmap("flags/"+fileName);

			ImageView imgFlagTitle = (ImageView) ret.findViewById(R.id.imgFlagTitle);
			if(bmp!=null){
				imgFlagTitle.setImageBitmap(bmp);
			}
			else{
				imgFlagTitle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_android_app));
			}

			fileName = "flag_"+ item.getType() + ".png";
			bmp = loadFlagBitmap("flags/"+fileName);
			ImageView imgFlagSub = (ImageView) ret.findViewById(R.id.imgFlagSub);
			if(bmp!=null){
				imgFlagSub.setImageBitmap(bmp);
			}
			else{
				imgFlagSub.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_android_app));
			}


			ImageButton button;
			button = (ImageButton) ret.findViewById(R.id.buttonDelete);
			button.setVisibility(editing?View.VISIBLE:View.GONE);
			button.setOnClickListener(new WordDeleteClickListener(item, text));
			// Kept non-focusable so the row still receives item clicks.
			button.setFocusable(false);

			try
			{
				// Each bind stores the current first visible row in the settings JSON, which
				// reloadAdapter reads back as the scroll position; a JSON error is only logged.
				DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX,
						listView.getFirstVisiblePosition());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return ret;
		}
		class WordDeleteClickListener implements View.OnClickListener{

			final WordItem2 item;
			final String key;

			WordDeleteClickListener(WordItem2 item, String key) {
				this.item = item;
				this.key = key;
			}

			@Override
			public void onClick(View v) {
				// The same listener serves both buttons; only the positive one deletes.
				DialogInterface.OnClickListener dialogClickListener =
						new DeleteConfirmListener();

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("This action can't be undone. Are you sure to delete '"+ key +"'?").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}

			class DeleteConfirmListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							// deleteWord replaces the adapter, so the button check then runs
							// against the rebuilt list.
							deleteWord(item.getKey(), item.getDefinition(), item.getType());
							updateCopyVisibility();
							break;
					}
				}
			}

		}

	}


	@Override
	public void onCopyToList(ListInfo info, String title) {
		
	}

	@Override
	public void onDialogDismissed(String fileName) {
		
	}

	@Override
	public void onItemSelected(ListInfo info) {
	
	}

	/**
	 * Types 1 and 4 copy the selected items into the picked list and save it; any other type
	 * copies nothing but still shows the toast and resets the pager with true.
	 */
	@Override
	public void onItemPicked(ListInfo info) {

		switch (info.type){
			case 1:{
				WordList list = WordListManager.getInstance().getList(info.fileName);
				copySelectedTo(list);
				WordListManager.getInstance().saveListNamed(info.fileName, list);
			}
			break;
			case 4:{
				WordList list = WordListManager.getInstance().getList(info.fileName);
				copySelectedTo(list);
				WordListManager.getInstance().saveListNamed(info.fileName, list);
			}
			break;
		}

		Toast.makeText(getActivity(), "Just copied words to "+info.title, Toast.LENGTH_SHORT).show();
		BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
		activity.resetPager(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present here; a missing wordlist key leaves the name null,
		// HEADER_TITLE is optional and EDITING defaults to false.
		wordListName = getArguments().getString("wordlist");
		if (getArguments().getString("HEADER_TITLE") != null)
		{
			headerTitle = getArguments().getString("HEADER_TITLE");
		}
		editing = getArguments().getBoolean("EDITING",false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_wordlist, container, false);
		
		listView = (ListView) rootView.findViewById(R.id.listViewWords);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		copyButton = (TextView)rootView.findViewById(R.id.tv_Copy);
		copyButton.setVisibility(View.GONE);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the copy dialog with the current list excluded and this fragment as its
				// listener.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				CopyToWordListDialog2 dialog = new CopyToWordListDialog2();
				dialog.excludedList = wordListName;
				dialog.setListener(WordListFragment2.this);
				dialog.show(fragmentManager, "CopyToWordListTranslatorDialog");
			}
		});

		deleteButton = (TextView)rootView.findViewById(R.id.tv_Delete);
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogInterface.OnClickListener dialogClickListener =
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										removeSelectedWords();
										break;
								}
							}
						};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.msg_confirm_delete_word)).setPositiveButton(getString(R.string.yes), dialogClickListener)
						.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			}
		});

		selectAllButton = (TextView)rootView.findViewById(R.id.tv_SelectAll);
		selectAllButton.setVisibility(View.GONE);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllItems();
				adapter.notifyDataSetChanged();
				selectAllButton.setVisibility(View.GONE);
				updateCopyVisibility();
			}
		});

		// The buttons are found above before this runs, because updateActionBar changes their
		// visibility.
		reloadAdapter(false);

		updateActionBar(false);

		return rootView;
	}


	@Override  
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Hands the word's fields and the current first visible row to the activity.
		WordItem2 item = (WordItem2)parent.getItemAtPosition(position);
		BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
		activity.returnWordResult(item.getKey(),item.getSource()  , item.getDefinition(), item.getType(), listView.getFirstVisiblePosition());
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// With editing true, updateActionBar only shows select-all, so earlier selections remain
		// and the pressed row is then toggled.
		editing = true;
		
		updateActionBar(true);
		
		adapter.notifyDataSetChanged();
		
		BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
		activity.enterEditMode();
		
		adapter.toggleItem(position);
		
		return true;
	}
	
	/**
	 * Removes one word matched by key and the two other fields, saves, and rebuilds the sorted
	 * adapter at the same first visible row; the editing state is left as it is.
	 */
	public void deleteWord(String word, String src, String tgt){
		
		WordList list = WordListManager.getInstance().getList(wordListName);
		list.removeWordWithLangs(word,src, tgt);
		WordListManager.getInstance().saveListNamed(wordListName, list);
		
		ArrayList<WordItem2> listArr = (ArrayList<WordItem2>) ((ArrayList)list.words).clone();
		Collections.sort(listArr, new AlphabetComparator());
		
		int id = listView.getFirstVisiblePosition();
		
		
		adapter = new  WordListAdapter( getActivity(),
				R.layout.listview_item_history_speakapp, listArr.toArray(new WordItem2[0]) );

		listView.setAdapter(adapter);

		listView.setSelection(id);
		
	}
	
	/**
	 * Needs onCreateView to have run, since it touches the buttons and adapter; turning editing
	 * off also clears selections.
	 */
	public void setEditing(boolean editing)
	{
		this.editing = editing;
		updateActionBar(true);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * If opening the asset fails, the error is logged and the stream stays null; the stream is
	 * closed quietly either way, and getView treats a null bitmap as missing.
	 */
	public Bitmap loadFlagBitmap(String fileName) {
		AssetManager mngr = getContext().getAssets();
		InputStream in = null;
		try {
			in = mngr.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(in);
		IOUtils.closeQuietly(in);
		return bitmap;

	}
	
	/**
	 * Reports this fragment to the activity only when it becomes visible and the activity field
	 * was set.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (activity !=null)
			{
				activity.setCurrentFragment(this);
			}

		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
