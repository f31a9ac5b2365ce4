/*
 * Dialog for choosing the speech-input language, reporting the chosen locale code and the
 * dismissal to a listener. The list always starts with English. When the app language is not "en",
 * that language is added as a second row. When the app language is "en", every target language
 * from the dictionary manager is appended instead. A tap sends the chosen locale to the listener
 * and dismisses the dialog, which then triggers the `onDismissed` callback with this dialog's tag.
 */
package app.wordlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceLanguageDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	List languages;
	VoiceLanguageListener listener;
	/**
	 * Passed to `onDismissed` so the listener can tell which dialog closed.
	 */
	String tag = "VoiceLangDialog";

	public VoiceLanguageDialog() {
		super();
	}

	public void setListener(VoiceLanguageListener onTTSSpeechListener) {
		this.listener = onTTSSpeechListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setTitle("Select an input language");
		TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
		if (tv != null) {
			tv.setPadding(15, 15, 15, 15);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		View rootView = inflater.inflate(R.layout.popup_item_lists, container, false);
		ListView lv = (ListView) rootView.findViewById(R.id.listWords);
		lv.setOnItemClickListener(this);

		languages = new ArrayList();
		languages.add(new Language("en"));
		String languageCode = DictBoxApp.getInstance().getLanguageCode();
		// For example, app language "fr" gives [en, fr] and skips the target-language block below;
		// app language "en" gives [en] followed by each target language.
		if (!languageCode.equals("en")) {
			languages.add(new Language(languageCode));
		}

		if (DictBoxApp.getInstance().getLanguageCode().equals("en")) {
			// The list entries are cast to String, so it must hold language codes.
			List list = DictionaryManager.getInstance().getTargetLanguages(true);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				String code = (String) iter.next();
				languages.add(new Language(code));
			}
		}

		lv.setAdapter(new VoiceLanguageAdapter(languages));
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed(tag);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The language is looked up only when a listener exists, but the dialog is dismissed in
		// every case.
		if (listener != null) {
			Language language = (Language) languages.get(position);
			listener.onLanguageSelected(language.localeCode);
		}
		dismiss();
	}

	public class VoiceLanguageAdapter extends BaseAdapter {

		List items;
		LayoutInflater inflater;

		public VoiceLanguageAdapter(List data) {
			items = data;
			// Uses the application context for inflation, matching the pronunciation dialog's
			// adapter.
			inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				convertView = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
			}

			TextView wordTextView = (TextView) convertView.findViewById(R.id.tv_word);
			wordTextView.setText(((Language) items.get(position)).displayName);

			return convertView;
		}

	}

	public interface VoiceLanguageListener {
		void onDismissed(String tag);

		void onLanguageSelected(String locale);
	}

	@Override
	public void onResume() {
		// The window is 300dp wide on screen type 0 and 400dp otherwise, with the height wrapping
		// the list.
		Window window = getDialog().getWindow();
		float width =  AppUtils.dpToPx(400);
		if(AppUtils.screenType==0){
			width = AppUtils.dpToPx(300);
		}
		window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}
}
