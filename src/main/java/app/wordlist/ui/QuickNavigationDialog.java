/*
 * Builds the "Jump to" menu that mixes fixed actions with one row per available dictionary. Each
 * row is a `Tag` whose type selects the listener callback in `onItemClick`. Every shown action
 * type notifies the listener and dismisses the dialog, and dismissal also reports `onDismissed`.
 * `setDictionaries` and `setListener` must be called before the view is created. On screen type 0
 * the window spans the full width.
 */
package app.wordlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictEntry;
import com.dalvifen.dictbox.model.Tag;
import com.dalvifen.dictboxar.R;

import adapters.MixedItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickNavigationDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	List dictionaries;
	List menuItems;
	/**
	 * Adds an ad row and is handed to the adapter only when it is non-null.
	 */
	private NativeAd nativeAd;

	public QuickNavigationDialog() {
		super();
	}

	public void setDictionaries(List dicts) {
		dictionaries = dicts;
	}

	NavigationListener listener;

	public void setListener(NavigationListener navigationListener) {
		this.listener = navigationListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setTitle("Jump to");
		TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
		if (tv != null) {
			tv.setPadding(15, 15, 15, 15);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		View rootView = inflater.inflate(R.layout.popup_item_lists, container, false);
		ListView lv = (ListView) rootView.findViewById(R.id.listWords);
		lv.setOnItemClickListener(this);
		menuItems = new ArrayList();
	
		// Menu order is: upgrade (type 6, only while ads are not enabled), manage (5), an optional
		// ad row (7), web dictionaries (4), then a "Dictionaries" header (1) followed by one
		// type-3 row per dictionary.
		if (!DictBoxApp.isAdsEnabled()) {
			Tag tag1 = new Tag(6, "Upgrade to Premium");
			menuItems.add(tag1);
		}
		Tag tag2 = new Tag(5, "Manage Dictionaries");
		menuItems.add(tag2);
		if (nativeAd != null) {
			Tag tag3 = new Tag(7, "");
			menuItems.add(tag3);
		}
		Tag tag4 = new Tag(4, "Web Dictionaries");
		menuItems.add(tag4);

		if (dictionaries != null && dictionaries.size() > 0) {
			Tag tagDictionary = new Tag(1, "Dictionaries");
			menuItems.add(tagDictionary);
			Iterator iter = dictionaries.iterator();
			while (iter.hasNext()) {
				DictEntry entry = (DictEntry) iter.next();
				// Type-3 rows keep the dictionary's internal name as the note, which is what
				// `onDictionarySelected` receives; the display name is only the label.
				Tag tag = new Tag(3, entry.dictionary.getDisplayName(), entry.dictionary.getDictName());
				menuItems.add(tag);
			}
		}

		MixedItemAdapter adapter = new MixedItemAdapter(menuItems);
		if (nativeAd != null) {
			adapter.setNativeAd(nativeAd);
		}
		lv.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.d("text", "QuickNavigationDialog_dismiss");
		if (listener != null) {
			listener.onDismissed("QuickNavigationDialog");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tag tag = (Tag) menuItems.get(position);
		// Types 1 (header) and 7 (ad) have no case, so tapping them does nothing and the dialog
		// stays open.
		switch (tag.type) {
		case 3:
			if (listener != null) {
				listener.onDictionarySelected(tag.note);
			}
			dismiss();
			break;
		case 4:
			if (listener != null) {
				listener.onWebDictionaries();
			}
			dismiss();
			break;
		case 5:
			if (listener != null) {
				listener.onManageDictionaries();
			}
			dismiss();
			break;
		case 6:
			if (listener != null) {
				listener.onUpgradeClicked();
			}
			dismiss();
			break;
		}
	}

	public interface NavigationListener {
		void onDismissed(String tag);

		void onDictionarySelected(String dictionaryName);

		void onWebDictionaries();

		void onManageDictionaries();

		void onUpgradeClicked();
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		float width =  AppUtils.dpToPx(400);
		if(AppUtils.screenType==0){
			// `MATCH_PARENT` is -1, and casting the resulting float -1.0 back to int gives -1
			// again, so the window fills the screen width on screen type 0.
			width = WindowManager.LayoutParams.MATCH_PARENT;;
		}
		window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}
}
