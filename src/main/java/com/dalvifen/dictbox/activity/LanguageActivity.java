/*
 * Lets the user pick a source or target language from a list that shows recently used codes first,
 * then every code, and lets them download or remove a translation model from each row. onCreate
 * reads the intent extras and the saved settings, seeds the recent lists, and builds a
 * LanguageAdapter for the current mode. The radio buttons rebuild the adapter when the mode
 * changes. onItemClick moves the choice into the recent list, writes the pair into the settings
 * JSON, and then either shows Done or returns. Download state comes from the DictDownloadManager
 * singleton, and the activity listens for its changes only between onStart and onStop.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictDownloadManager;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictboxar.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.mlkit.common.model.RemoteModelManager;

import com.google.mlkit.nl.translate.TranslateRemoteModel;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

public class LanguageActivity extends BaseAdActivity implements
		AdapterView.OnItemClickListener, DictDownloadManager.DownloadListener {

	/**
	 * Holds 94 codes including "auto", which toLanguageItems drops except for translate-app source
	 * mode. Both getters hand out this same array, not a copy.
	 */
	private static String[] languageCodes = { "auto", "af", "ar", "az", "be",
			"bg", "bn", "bs", "ca", "ceb", "cs", "cy", "da", "de", "el", "en",
			"eo", "es", "et", "eu", "fa", "fi", "fr", "ga", "gl", "gu", "ha",
			"hi", "hmn", "hr", "ht", "hu", "hy", "id", "ig", "is", "it", "iw",
			"ja", "jw", "ka", "kk", "km", "kn", "ko", "ku", "la", "lo", "lt",
			"lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "mt", "my", "ne",
			"nl", "no", "ny", "pa", "pl", "pt", "ps", "ro", "ru", "si", "sk",
			"sl", "so", "sq", "sr", "st", "su", "sv", "sw", "ta", "te", "tg",
			"th", "tl", "tr", "uk", "ur", "uz", "vi", "yi", "yo", "zh_CN",
			"zh_TW", "zu" };

	static String[] getLanguageCodes() {
		return languageCodes;
	}

	ListView listView;
	LanguageAdapter adapter;
	/**
	 * Set on any real language pick; back, close and Done only return RESULT_OK with the change
	 * flag when it is true.
	 */
	boolean languageChanged;
	Button doneButton;

	RadioButton sourceRadio;

	RadioButton targetRadio;
	/**
	 * The activity's mode, which LanguageAdapter keeps separately from its own constructor
	 * argument. The selection mark and the "auto" filter read this field, while the adapter's row
	 * set follows its own copy.
	 */
	boolean isSourceMode = true;

	/**
	 * Filled in onCreate from the GTSource and GTTarget settings, with fallbacks. They are
	 * rewritten together through saveLanguagePair on every pick.
	 */
	String sourceLang = "";
	String targetLang = "";

	/**
	 * Both come from intent extras. translateFrom only matters when fromTranslateApp is true,
	 * where it fixes the mode and the title.
	 */
	boolean fromTranslateApp = false;
	boolean translateFrom = true;

	/**
	 * Raw lists of code strings, most recent first. They stay null until loadRecentLists runs,
	 * which is why isRecentSource and isRecentTarget check for null.
	 */
	List recentSources;
	List recentTargets;

	/**
	 * Moves the code to the front so it appears once. Example: [en, es, fr, vi] plus "de" becomes
	 * [de, en, es, fr, vi], and the size of 5 drops "vi". "fr" becomes [fr, en, es, vi]. Only one
	 * trailing entry is removed per call, and the list is saved right away.
	 */
	private void addRecentSource(String code) {
		if (recentSources.contains(code)) {
			recentSources.remove(code);
		}
		recentSources.add(0, code);
		if (recentSources.size() > 4) {
			recentSources.remove(recentSources.size() - 1);
		}
		saveRecentSources();
	}

	/**
	 * Same move-to-front and trim rule as addRecentSource, applied to the target list and its own
	 * settings key.
	 */
	private void addRecentTarget(String code) {
		if (recentTargets.contains(code)) {
			recentTargets.remove(code);
		}
		recentTargets.add(0, code);
		if (recentTargets.size() > 4) {
			recentTargets.remove(recentTargets.size() - 1);
		}
		saveRecentTargets();
	}

	/**
	 * A new adapter is needed on a mode switch because LanguageAdapter fixes its mode when it is
	 * constructed.
	 */
	private void setupAdapter() {
		if (isSourceMode) {
			adapter = new LanguageAdapter(true);
			listView.setAdapter(adapter);
		} else {
			adapter = new LanguageAdapter(false);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Keeps every code except "auto", which passes only when opened from the translate app in
	 * source mode. Example: ["auto", "en"] gives two items there and just "en" elsewhere.
	 */
	private List toLanguageItems(List codes) {
		List items =  new ArrayList();
		for (int i = 0; i < codes.size(); i++) {
			if (! ((String)codes.get(i)).equals("auto")) {
				items.add(new Language((String)codes.get(i)));
			}
			else if (fromTranslateApp && isSourceMode) {
				items.add(new Language((String)codes.get(i)));
			}
		}
		return items;
	}

	public static String[] getLanguageCodeArray() {
		return languageCodes;
	}

	/**
	 * Both branches do the same thing; reloadItems picks the recent list from the adapter's own
	 * mode flag.
	 */
	private void reloadAdapterItems() {
		if (isSourceMode) {
			adapter.reloadItems();
			adapter.notifyDataSetChanged();
		} else {
			adapter.reloadItems();
			adapter.notifyDataSetChanged();
		}
	}

	private void showDoneButton() {
		doneButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The mode changes only if the clicked radio ends up checked. The adapter is rebuilt either
	 * way so the list matches the mode.
	 */
	View.OnClickListener radioClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean checked = ((RadioButton) v).isChecked();
			if (v.getId() == R.id.radioSource) {
				if (checked) {
					isSourceMode = true;
				}
				rebuildAdapter(LanguageActivity.this);

			} else if (v.getId() == R.id.radioTarget) {
				if (checked) {
					isSourceMode = false;
				}
				rebuildAdapter(LanguageActivity.this);

			}
		}
	};

	static void rebuildAdapter(LanguageActivity a) {
		a.setupAdapter();
	}

	static List convertToItems(LanguageActivity a, List list) {
		return a.toLanguageItems(list);
	}

	@Override
	public void onDownloadComplete(String language) {

	}

	@Override
	public void onDownloadFailed(String language) {

	}

	/**
	 * Rebinds the visible rows so download icons, progress and suffixes pick up the manager's new
	 * state.
	 */
	@Override
	public void onDownloadsChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * The "change_languages" extra tells the caller that a new language pair was saved. The
	 * slide-down transition matches the other exits.
	 */
	public void finishWithResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("change_languages", true);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}

	/**
	 * With no change it finishes without a result before handing off to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (languageChanged) {
			finishWithResult();
		} else {
			finish();
			overridePendingTransition(R.anim.stay, R.anim.slide_down);
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras keep their defaults (false, true) when the intent carries no bundle.
		if (getIntent() != null && getIntent().getExtras() != null) {
			fromTranslateApp = getIntent().getExtras().getBoolean(
					"translate_box_app", false);
			translateFrom = getIntent().getExtras().getBoolean(
					"translate_box_app_translate_from", true);
		}

		// The action bar stays visible only in translate-app mode, where the title names the
		// direction.
		if (!fromTranslateApp) {
			getSupportActionBar().hide();
		}

		if (fromTranslateApp) {
			if (translateFrom) {
				setTitle("Translate From");
			} else {
				setTitle("Translate To");
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_language);

		languageChanged = false;

		listView = (ListView) findViewById(R.id.listLanguage);
		ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (languageChanged) {
					finishWithResult();
				} else {
					finish();
				}
			}
		});

		doneButton = (Button) findViewById(R.id.btnDone);

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		// Hidden until a pick is made outside translate-app mode; in translate-app mode a pick
		// returns at once instead.
		doneButton.setVisibility(View.GONE);

		sourceRadio = (RadioButton) findViewById(R.id.radioSource);
		targetRadio = (RadioButton) findViewById(R.id.radioTarget);

		// In translate-app mode the direction comes from the extra, and the source/target switch
		// is hidden further down.
		if (fromTranslateApp) {
			isSourceMode = translateFrom;
		}

		if (isSourceMode) {
			sourceRadio.setChecked(true);
		} else {
			targetRadio.setChecked(true);
		}

		sourceRadio.setOnClickListener(radioClickListener);
		targetRadio.setOnClickListener(radioClickListener);

		// Any failure reading the settings falls back to empty strings, which the defaults below
		// then replace.
		try {
			sourceLang = DictBoxApp.getSettingsJson().optString("GTSource");
			targetLang = DictBoxApp.getSettingsJson().optString("GTTarget");

		} catch (Exception e) {
			e.printStackTrace();
			sourceLang = "";
			targetLang = "";
		}
		if (sourceLang.equals("")) {
			sourceLang = "en";
		}

		// Uses the device language when it is in the code list and is not English, and "es"
		// otherwise. Example: "de" gives "de", "en" gives "es", and "zh" gives "es" because the
		// list holds only "zh_CN" and "zh_TW".
		if (targetLang.equals("")) {
			String lang = Locale.getDefault().getLanguage();
			if (lang.equals("en") || !Arrays.asList(getLanguageCodes()).contains(lang)) {
				targetLang = "es";
			}
			else {
				targetLang = lang;
			}
		}

		// Must run before the addRecent calls and before the adapter is built, since both read
		// recentSources and recentTargets.
		loadRecentLists();

		// Puts the saved pair at the front of each recent list and saves both lists.
		addRecentSource(sourceLang);
		addRecentTarget(targetLang);

		// Does the same as setupAdapter, and depends on the recent lists loaded above.
		if (isSourceMode) {
			adapter = new LanguageAdapter(true);
			listView.setAdapter(adapter);
		} else {
			adapter = new LanguageAdapter(false);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);

		// The direction is fixed by the extra, so the source/target switch is removed.
		if (fromTranslateApp) {
			ViewGroup segmentedGroup = (ViewGroup) findViewById(R.id.segmentedGroup);
			segmentedGroup.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns null when the asset is missing, and the row then hides its flag. The stream opened
	 * here is closed after decoding.
	 */
	public Bitmap loadFlag(String value) {
		// getView calls this for every language row it binds, so each bind opens and decodes the
		// asset again.
		AssetManager mngr = getApplicationContext().getAssets();
		InputStream in = null;
		try {
			in = mngr.open(value);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		IOUtils.closeQuietly(in);
		return bitmap;
	}

	/**
	 * getJSONArray throws when the key is missing or holds no array. The empty array returned then
	 * makes loadRecentLists use its defaults.
	 */
	public JSONArray readRecentSources() {
		JSONArray recentArray = null;

		try {
			recentArray = DictBoxApp.getSettingsJson().getJSONArray(
					"lang-source-recent");
		} catch (Exception e) {
			e.printStackTrace();
			recentArray = new JSONArray();
		}
		return recentArray;
	}

	public JSONArray readRecentTargets() {
		JSONArray recentArray = null;

		try {
			recentArray = DictBoxApp.getSettingsJson().getJSONArray(
					"lang-target-recent");
		} catch (Exception e) {
			e.printStackTrace();
			recentArray = new JSONArray();
		}
		return recentArray;
	}

	/**
	 * Writes both keys and then persists the whole settings object. A failure is only printed, so
	 * the in-memory fields can differ from storage.
	 */
	void saveLanguagePair(String source, String target) {
		try {

			DictBoxApp.getSettingsJson().put("GTSource", source);

			DictBoxApp.getSettingsJson().put("GTTarget", target);

			DictBoxApp.saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isRecentSource(String langCode) {

		if (recentSources != null && recentSources.contains(langCode)) {
			return true;
		}
		return false;
	}

	boolean isRecentTarget(String langCode) {

		if (recentTargets != null && recentTargets.contains(langCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies stored entries as they are, with no length cap; only later adds trim the lists. Each
	 * list gets four fixed defaults when its stored array is empty.
	 */
	public void loadRecentLists() {
		recentSources = new ArrayList();
		JSONArray sourcesArray = readRecentSources();
		for (int i = 0; i < sourcesArray.length(); i++) {
			String langCode = sourcesArray.optString(i);
			recentSources.add(langCode);
		}
		if (recentSources.size() == 0) {
			recentSources.add("en");
			recentSources.add("es");
			recentSources.add("fr");
			recentSources.add("vi");

		}

		recentTargets = new ArrayList();
		JSONArray targetArray = readRecentTargets();
		for (int i = 0; i < targetArray.length(); i++) {
			String langCode = targetArray.optString(i);
			recentTargets.add(langCode);
		}
		if (recentTargets.size() == 0) {
			recentTargets.add("es");
			recentTargets.add("en");
			recentTargets.add("fr");
			recentTargets.add("vi");

		}
	}

	/**
	 * Rebuilds the array from recentSources and writes the full settings on each call.
	 */
	public void saveRecentSources() {

		JSONArray sourcedecentArray = new JSONArray();

		for (int i = 0; i < recentSources.size(); i++) {
			sourcedecentArray.put(recentSources.get(i));
		}
		try {

			DictBoxApp.getSettingsJson().put("lang-source-recent",
					sourcedecentArray);
			DictBoxApp.saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveRecentTargets() {

		JSONArray targetdecentArray = new JSONArray();
		for (int i = 0; i < recentTargets.size(); i++) {
			targetdecentArray.put(recentTargets.get(i));
		}
		try {

			DictBoxApp.getSettingsJson().put("lang-target-recent",
					targetdecentArray);
			DictBoxApp.saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------
	// adapter for the language list
	// ---------------------------------------
	private class LanguageAdapter extends BaseAdapter {
		/**
		 * Holds header entries, marked by the code "view_header", mixed with language entries.
		 * Positions in this list are what getItem, getView and the click handlers index.
		 */
		private List items = new ArrayList();

		LayoutInflater inflater;
		/**
		 * Fixed at construction and separate from the activity's field; it decides which recent
		 * list fills the first section.
		 */
		boolean isSourceMode;

		/**
		 * Shows a modal progress dialog while the ML Kit model for the code is deleted. On success
		 * the manager forgets the download and the rows refresh. On failure the dialog just
		 * closes.
		 */
		private void uninstallLanguage(final String langCode) {

			final ProgressDialog progressDialog = ProgressDialog.show(
					LanguageActivity.this,
					getString(R.string.text_deleting),
					getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			TranslateRemoteModel deleteRequest = new TranslateRemoteModel.Builder(
					langCode).build();

			RemoteModelManager.getInstance()
					.deleteDownloadedModel(deleteRequest)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							DictDownloadManager
									.getInstance().removeDownloaded(langCode);
							adapter.notifyDataSetChanged();
							progressDialog.dismiss();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							progressDialog.dismiss();
						}
					});
		}

		/**
		 * Out-of-range positions give an empty string rather than throwing.
		 */
		private String getDisplayName(int position) {
			if (position < 0 || position >= items.size())
				return "";

			Language langItem = (Language) items.get(position);
			return langItem.displayName;
		}

		/**
		 * Returns whatever isSupported reports: whether DictDownloadManager supports the
		 * language. Out-of-range positions return false.
		 */
		private boolean isDownloadable(int position) {
			if (position < 0 || position >= items.size())
				return false;

			Language langItem = (Language) items.get(position);
			String langCode = langItem.localeCode;

			return isSupported(langCode);
		}
		
		public boolean isSupported(String languageCode) {
			DictDownloadManager manager = DictDownloadManager.getInstance();
			if (manager.isLanguageSupported(languageCode)) {
				return true;
			}
			return false;
		}

		/**
		 * Rebuilds the same layout as the constructor. Example: recents [de, en, es, fr] give a
		 * header, 4 rows, a header and the 93 non-"auto" codes sorted by Language's natural order,
		 * for 99 items.
		 */
		public void reloadItems() {
			items.clear();

			items.add(new Language("view_header", "Recent languages"));

			if (isSourceMode) {
				items.addAll(convertToItems(LanguageActivity.this, recentSources));
			} else {
				items.addAll(convertToItems(LanguageActivity.this, recentTargets));
			}

			items.add(new Language("view_header", "All languages"));

			List codes = convertToItems(LanguageActivity.this, Arrays.asList(getLanguageCodes()));

			Collections.sort(codes);

			items.addAll(codes);

		}
		
		public void startDownload(String languageCode) {
			DictDownloadManager.getInstance().startDownload(languageCode);
		}

		public LanguageAdapter(boolean isSourceMode) {
			this.isSourceMode = isSourceMode;

			items.add(new Language("view_header", "Recent languages"));

			if (isSourceMode) {
				items.addAll(convertToItems(LanguageActivity.this, recentSources));
			} else {
				items.addAll(convertToItems(LanguageActivity.this, recentTargets));
			}

			items.add(new Language("view_header", "All languages"));

			List codes = convertToItems(LanguageActivity.this, Arrays.asList(getLanguageCodes()));

			Collections.sort(codes);

			items.addAll(codes);

			// cache the LayoutInflate to avoid asking for a
			// new one each time.
			inflater = LayoutInflater.from(DictBoxApp.getInstance()
					.getApplicationContext());
		}

		public int getCount() {
			return items.size();
		}

		// Return the language code at the position "position"
		public Object getItem(int position) {
			return ((Language) items.get(position)).localeCode;
		}

		// The position doubles as the item id
		public long getItemId(int position) {
			return position;
		}

		// Builds either a section header row or a language row with its
		// flag, selection mark and download button
		public View getView(int position, View convertView, ViewGroup parent) {
			if (((Language) items.get(position)).localeCode
					.equals("view_header")) {
				final HeaderViewHolder holder;

				// only inflate a view if one is not to be reused, if the passed
				// view
				// to be reused is of the wrong type its ignored (can happen
				// with heterogeneous list)
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.listview_item_header, parent, false);
					holder = new HeaderViewHolder();
					holder.titleView = (TextView) convertView
							.findViewById(R.id.tvTitle);

					convertView.setTag(holder);
				} else {
					// use the tag as the view exists we can take information
					// from it
					if (convertView.getTag() instanceof HeaderViewHolder)
						holder = (HeaderViewHolder) convertView.getTag();
					else {
						convertView = inflater.inflate(
								R.layout.listview_item_header, parent, false);
						holder = new HeaderViewHolder();
						holder.titleView = (TextView) convertView
								.findViewById(R.id.tvTitle);

						convertView.setTag(holder);
					}
				}

				holder.titleView.setText(getDisplayName(position));

			} else {

				final LanguageViewHolder holder;

				// only inflate a view if one is not to be reused, if the passed
				// view
				// to be reused is of the wrong type its ignored (can happen
				// with heterogeneous list)
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.listview_item_language, parent, false);
					holder = new LanguageViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.txtLangName);
					holder.selectionView = (ImageView) convertView
							.findViewById(R.id.imgSelection);
					holder.flagView = (ImageView) convertView
							.findViewById(R.id.imgFlag);

					holder.progressView = (ProgressBar) convertView
							.findViewById(R.id.circle_view);

					holder.downloadView = (ImageView) convertView
							.findViewById(R.id.imgDownload);

					convertView.setTag(holder);
				} else {
					// use the tag as the view exists we can take information
					// from it
					if (convertView.getTag() instanceof LanguageViewHolder)
						holder = (LanguageViewHolder) convertView.getTag();
					else {
						convertView = inflater.inflate(
								R.layout.listview_item_language, parent, false);
						holder = new LanguageViewHolder();
						holder.nameView = (TextView) convertView
								.findViewById(R.id.txtLangName);
						holder.selectionView = (ImageView) convertView
								.findViewById(R.id.imgSelection);
						holder.flagView = (ImageView) convertView
								.findViewById(R.id.imgFlag);

						holder.progressView = (ProgressBar) convertView
								.findViewById(R.id.circle_view);

						holder.downloadView = (ImageView) convertView
								.findViewById(R.id.imgDownload);

						convertView.setTag(holder);
					}
				}

				// Reset first because recycled rows may carry the mark from another language. The
				// comparison uses the activity's mode and current pick.
				holder.selectionView.setVisibility(View.GONE);
				if (LanguageActivity.this.isSourceMode) {
					if (((Language) items.get(position)).localeCode
							.equals(sourceLang)) {
						holder.selectionView.setVisibility(View.VISIBLE);
					}
				} else {
					if (((Language) items.get(position)).localeCode
							.equals(targetLang)) {
						holder.selectionView.setVisibility(View.VISIBLE);
					}
				}

				// set the textView to the language name
				holder.nameView.setText(getDisplayName(position));

				// Example: code "de" loads "flags_big/flag_de.png"; the flag is hidden when no
				// such asset exists.
				String icon = "flag_"
						+ ((Language) items.get(position)).localeCode + ".png";
				Bitmap bitmap = loadFlag("flags_big/" + icon);
				if (bitmap != null) {
					holder.flagView.setImageBitmap(bitmap);
					holder.flagView.setVisibility(View.VISIBLE);
				} else {
					holder.flagView.setVisibility(View.GONE);
				}

				// The suffix stored on the Language item is the row state the click handler reads.
				// It is reset to download here and then overridden when the language is pending or
				// downloaded. Icon, progress and enabled state are reset because rows are
				// recycled.
				if (isDownloadable(position)) {

					((Language) items.get(position)).suffix = getString(R.string.text_download);
					holder.downloadView.setVisibility(View.VISIBLE);

					holder.downloadView
							.setImageResource(R.drawable.ic_action_download_dict);

					holder.progressView.setVisibility(View.GONE);

					holder.downloadView.setEnabled(true);

					String langCode = ((Language) items.get(position)).localeCode;
					if (DictDownloadManager.getInstance().isPending(
							langCode)) {
						((Language) items.get(position)).suffix = getString(R.string.text_installing);
						holder.progressView.setVisibility(View.VISIBLE);

						holder.downloadView
								.setImageResource(R.drawable.ic_action_download_stop);

						holder.downloadView.setEnabled(false);
					} else if (DictDownloadManager.getInstance().isDownloaded(
							langCode)) {
						((Language) items.get(position)).suffix = getString(R.string.text_instaled);
						holder.downloadView
								.setImageResource(R.drawable.ic_action_download_done);

					}

					// The position is kept on the button so the shared listener can find its item;
					// the guard below skips positions past a shrunken list.
					holder.downloadView.setTag(position);
					holder.downloadView
							.setOnClickListener(new ImageView.OnClickListener() {
								public void onClick(View v) {
									final ImageView imageButton = (ImageView) v;
									final int index = (int) imageButton.getTag();
									if (index >= items.size())
										return;

									final Language item = (Language) items
											.get(index);

									// Installed rows take two steps to uninstall. The first tap
									// only switches the suffix and icon to uninstall, and a second
									// tap asks for confirmation. Yes deletes the model; No
									// restores the installed state and refreshes.
									if (item.suffix
											.equals(getString(R.string.text_instaled))) {
										item.suffix = getString(R.string.text_uninstall);
										imageButton
												.setImageResource(R.drawable.ic_action_trash);
										return;
									} else if (item.suffix
											.equals(getString(R.string.text_uninstall))) {

										DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													// Yes button clicked
													String langCode = ((Language) items
															.get(index)).localeCode;
													requestUninstall(langCode);
													break;

												case DialogInterface.BUTTON_NEGATIVE:
													// No button clicked
													item.suffix = getString(R.string.text_instaled);
													adapter.notifyDataSetChanged();

													break;
												}
											}
										};

										AlertDialog.Builder builder = new AlertDialog.Builder(
												LanguageActivity.this);

										builder.setMessage(
												"Are you sure to uninstall '"
														+ item.displayName
														+ "'?")
												.setPositiveButton(
														getString(R.string.yes),
														dialogClickListener)
												.setNegativeButton(
														getString(R.string.no),
														dialogClickListener)
												.setCancelable(false).show();

										return;
									}

									// Any other suffix counts as a download request, which needs a
									// network connection.
									if (!AppUtils.isNetworkAvailable()) {
										Toast.makeText(
												LanguageActivity.this,
												"Download data requires an internet connection",
												Toast.LENGTH_SHORT).show();

										return;

									}

									// Disabling the button blocks repeat starts until the row is
									// rebound; the captured holder shows progress on this row's
									// view.
									v.setEnabled(false);

									String langCode = ((Language) items
											.get(index)).localeCode;
									startDownload(langCode);

									item.suffix = getString(R.string.text_starting);
									imageButton
											.setImageResource(R.drawable.ic_action_download_stop);
									holder.progressView
											.setVisibility(View.VISIBLE);
								}
							});
				} else {
					holder.downloadView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				}
			}
			// return the populated row view
			return convertView;
		}

		private void requestUninstall(String langCode) {
			uninstallLanguage(langCode);
		}
	}

	/**
	 * Stored as the row view's tag so recycled rows can skip findViewById; getView tells it apart
	 * from HeaderViewHolder by type.
	 */
	class LanguageViewHolder {
		ImageView selectionView;
		TextView nameView;
		ImageView flagView;
		ImageView downloadView;
		ProgressBar progressView;
	}

	class HeaderViewHolder {
		TextView titleView;

	}

	/**
	 * Position 0 is always the first header; the second header is skipped by its "view_header"
	 * code. A code already in the recent list keeps its place. Example: recents [de, en, es, fr]
	 * stay the same for "en" and become [it, de, en, es] for "it". notifyDataSetChanged only
	 * schedules a rebind, so the rows see the new sourceLang set after it.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (isSourceMode) {
			if (position > 0) {
				String langCode = (String) adapter.getItem(position);

				if (!langCode.equals("view_header")) {
					languageChanged = true;

					if (!isRecentSource(langCode)) {
						addRecentSource(langCode);
					}

					reloadAdapterItems();
					sourceLang = langCode;
					saveLanguagePair(langCode, targetLang);

					// Translate-app mode returns the pick at once; otherwise the user can keep
					// choosing and confirm with Done.
					if (!fromTranslateApp) {
						showDoneButton();
					} else {
						onBackPressed();
					}
				}
			}

		} else {
			if (position > 0) {
				String langCode = (String) adapter.getItem(position);

				// Mirrors the source branch, except that the saved pair keeps the current source
				// and uses the new target.
				if (!langCode.equals("view_header")) {

					languageChanged = true;
					if (!isRecentTarget(langCode)) {
						addRecentTarget(langCode);
					}

					reloadAdapterItems();
					targetLang = langCode;
					saveLanguagePair(sourceLang, langCode);
					if (!fromTranslateApp) {
						showDoneButton();
					} else {
						onBackPressed();
					}

				}

			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The action bar's up arrow takes the same path as back, so a change is still reported.
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered here and removed in onStop, so download events refresh the list only while
		// the activity is visible.
		DictDownloadManager.getInstance().addDownloadListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		DictDownloadManager.getInstance().removeDownloadListener(this);
	}

}
