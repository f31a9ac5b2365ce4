/*
 * Shows a one-field dialog whose title, button label and submit action depend on the mode set
 * before it is shown: adding a list, renaming one, or creating a list and adding a word. Callers
 * configure it through the setters and then show it. onCreateView reads mode, initialText, context
 * and showKeyboard once, so setter calls after the view is built do not change it. A non-empty
 * entry goes to the listener method that matches the mode, and the dialog then closes.
 */
package app.wordlist.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class AddWordListDialog extends DialogFragment {

	/**
	 * Receives the entered text; one confirmed click calls at most one of these methods, chosen by
	 * mode.
	 */
	public interface AddWordListDialogListener{
		public void renameList(String listName);
		public void createList(String listName);
		public void addWordToList(String wordDef, boolean isFavorite, List wordList);
	}
	AddWordListDialogListener listener;
	/**
	 * Defaults to adding a list; a value other than the three constants leaves title and button
	 * label empty and makes the add button only close the dialog.
	 */
	int mode = MODE_ADD_LIST;
	public final static int MODE_ADD_LIST = 0;
	public final static int MODE_RENAME_LIST = 1;
	public final static int MODE_CREATE_LIST_AND_ADD_WORD = 2;
	String title="";
	String initialText = "";
	String buttonLabel="";
	EditText inputField;
	
	Context context;
	
	List wordList;
	boolean showKeyboard = false;
	
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Runs from onCreateView, where the fragment is attached and getString can resolve resources;
	 * adding a list and the create-and-add mode share the same labels.
	 */
	private void updateLabels()
	{
		switch (mode) {
		case MODE_ADD_LIST:
			title = getString(R.string.add_list);
			buttonLabel = getString(R.string.text_add);
			break;
		case MODE_RENAME_LIST:
			title = getString(R.string.rename_list);
			buttonLabel = getString(R.string.text_rename);
			break;
		case MODE_CREATE_LIST_AND_ADD_WORD:
			title = getString(R.string.add_list);
			buttonLabel = getString(R.string.text_add);
			break;
		}
	}
	
	public void setContext(Context c){
		context = c;
	}
	
	public void setWordList(List list){
		wordList = list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		updateLabels();
		// The title is set on the dialog window; if the platform title view is found it gets
		// padding and left, vertically centred alignment.
		getDialog().getWindow().setTitle(title);
		TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
	

		if (tv !=null) {
			tv.setPadding(15,15,15,15); 
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		
		View view = inflater.inflate(R.layout.add_wordlist_dialog, container, false);
		inputField = (EditText)(view.findViewById(R.id.editText));
		inputField.setText(initialText);
		Button addBtn = (Button)view.findViewById(R.id.addBtn);
		addBtn.setText(buttonLabel);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, the add button just closes the dialog.
				if (AddWordListDialog.this.listener!=null) {
					String text = AddWordListDialog.this.inputField.getText().toString();
					// An empty entry calls nothing and keeps the dialog open.
					if(!text.equals("")){
						switch (mode) {
						case MODE_ADD_LIST:
							AddWordListDialog.this.listener.createList(text);
							break;
						case MODE_RENAME_LIST:
							AddWordListDialog.this.listener.renameList(text);
							break;
						case MODE_CREATE_LIST_AND_ADD_WORD:
							// Passes true as the favourite flag with the list given to
							// setWordList, which is null if setWordList was never called.
							AddWordListDialog.this.listener.addWordToList(text,true,wordList);
							break;
						}
						AddWordListDialog.this.dismiss();
					}
				}else {
					AddWordListDialog.this.dismiss();
				}
				
			}
		});
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddWordListDialog.this.dismiss();
			}
		});
		// The keyboard is raised only when setContext and setShowKeyboard(true) were both called
		// before the view is built.
		if (context!=null&&showKeyboard) {
			showKeyboard(context);
		}
		
		
		return view;
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		float w;
		// Width is 300 dp when AppUtils.screenType is 0 and 400 dp otherwise, converted to pixels;
		// the height wraps the content.
		if (AppUtils.screenType == 0) {
			w =AppUtils.dpToPx(300);
		}else {
			w =AppUtils.dpToPx(400);
		}
		
		window.setLayout((int)w, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	
	
	public void setInitialText(String initialText) {
		this.initialText = initialText;
	}

	public void setListener(AddWordListDialogListener listener) {
		this.listener = listener;
	}
	

	public void setShowKeyboard(boolean showKeyboard) {
		this.showKeyboard = showKeyboard;
	}

	/**
	 * Focuses the field now and asks for the soft keyboard 100 ms later, posted through the field
	 * so the request runs on the UI thread.
	 */
	private void showKeyboard(final Context c){
		inputField.requestFocus();
		inputField.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputField, 0);
			}
		}, 100);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}
	
	
}
