/*
 * Shows word lists as swipeable tabs, one WordListFragment per page. The first four pages are
 * always History, Bookmarks, Notes and Remembered, followed by the user lists from AppStore.
 * selectedPosition is the current tab index: it is saved in the JSON preferences on stop, read
 * back on create and reload, and chooses the list that is shared, reviewed or marked for editing.
 * The toolbar spinner, the radio group and the sort dialog each write a sort key into preferences
 * and then rebuild the pager adapter with new fragments. Edit mode is a flag toggled from the menu
 * and pushed to an EditModeListener. For non-pro users, a banner is attached after a one-second
 * delay, and a second banner is tried only if the first reports an error.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.adapter.SortOptionAdapter;
import com.dalvifen.dictboxar.WordList;
import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.fragment.BookmarkDialog;
import com.dalvifen.dictboxar.fragment.SortDialog;
import com.dalvifen.dictboxar.fragment.WordListNameDialog;
import com.dalvifen.dictboxar.fragment.NotificationDialog;
import com.dalvifen.dictboxar.fragment.WordListFragment;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.model.SortOption;
import com.dalvifen.dictboxar.model.BookmarkEvent;
import com.dalvifen.dictboxar.WordItem2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookmarkActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, BookmarkDialog.BookmarkDialogListener,
		WordListNameDialog.NameCallback {

	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	/**
	 * User-created lists, shown after the four fixed pages; addWordList appends to it and saves it
	 * back through AppStore.
	 */
	List<BookmarkEvent> wordLists;
	/**
	 * Replaced on every rebuild; its items list (fixed pages plus wordLists) is what
	 * selectedPosition and the share and review actions index into.
	 */
	WordListPagerAdapter pagerAdapter;
	com.google.android.gms.ads.e googleAdView;
	com.facebook.ads.AdView facebookAdView;
	Handler adHandler;
	RadioGroup radioGroup;
	RadioButton radioByName, radioByDate, radioByCount;

	SortOptionAdapter sortAdapter;
	Spinner sortSpinner;
	/**
	 * Index into pagerAdapter.items, counting the four fixed pages, so 0 is the History tab.
	 */
	int selectedPosition = 0;
	/**
	 * Holds a single listener; a later call replaces it and null stops notifications.
	 */
	EditModeListener editModeListener;
	boolean editing = false;
	/**
	 * Null until onCreateOptionsMenu runs, which is why refreshEditMode checks it.
	 */
	MenuItem editMenuItem;

	public void setEditModeListener(EditModeListener listener) {
		editModeListener = listener;
	}

	/**
	 * Always leaves edit mode and notifies the listener, even when force is false; only force=true
	 * rebuilds the pager. Returns without doing anything if called before onCreate has found the
	 * ViewPager.
	 */
	public void populatePager(boolean force) {
		if (viewPager == null)
			return;
		editing = false;
		refreshEditMode();
		if (force) {
			wordLists = AppStore.getInstance().getWordLists();
			// A new adapter makes the pager ask for every page fragment again; setViewPager must
			// follow setAdapter so the tab strip reads the new page titles.
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);

			// The listener is registered on the tab strip, which forwards the pager's page events,
			// and must be set again after each setViewPager.
			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(this.selectedPosition);
		}
	}

	/**
	 * Hands the word back to the calling activity as the EXTRA_WORD extra with RESULT_OK. The
	 * position goes into preferences before finishing; if that put fails, the error is only logged
	 * and the activity still finishes.
	 */
	public void finishWithWord(String word, int position) {
		Intent intent = new Intent();
		intent.putExtra(PrefKeys.EXTRA_WORD, word);
		setResult(RESULT_OK, intent);
		try {
			DictBoxApp.getPreferences().put(PrefKeys.WORD_POSITION, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		// Pro builds hide the ad container entirely; the delayed ad code below is also skipped for
		// them.
		if (DictBoxApp.isProVersion()) {
			LinearLayout adsView = (LinearLayout) findViewById(R.id.viewAdsContainerWordbook);
			adsView.setVisibility(View.GONE);
		}

		// Restores the tab last saved by onStop; if the read throws, the first tab is used.
		try {
			this.selectedPosition = DictBoxApp.getPreferences().getInt(
					PrefKeys.SELECTED_LIST_POSITION);
		} catch (JSONException e1) {
			e1.printStackTrace();
			this.selectedPosition = 0;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			View view = getLayoutInflater().inflate(R.layout.toolbar_spinner,
					null);
			sortAdapter = new SortOptionAdapter();
			// "By Count" is offered only when the restored tab is the first one, matching the rule
			// onPageSelected keeps while swiping.
			if (selectedPosition > 0) {
				sortAdapter.addOption(new SortOption(getString(R.string.by_date),
						"By Date"));
				sortAdapter.addOption(new SortOption(getString(R.string.by_word),
						"By Word"));
			} else {
				sortAdapter.addOption(new SortOption(getString(R.string.by_date),
						"By Date"));
				sortAdapter.addOption(new SortOption(getString(R.string.by_word),
						"By Word"));
				sortAdapter.addOption(new SortOption(getString(R.string.by_count),
						"By Count"));
			}

			sortSpinner = (Spinner) view.findViewById(R.id.toolbar_spinner);
			sortSpinner.setAdapter(sortAdapter);
			sortSpinner.setOnItemSelectedListener(this);
			bar.setCustomView(view, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioByName = (RadioButton) findViewById(R.id.radioByName);
		radioByCount = (RadioButton) findViewById(R.id.radioByCount);
		radioByDate = (RadioButton) findViewById(R.id.radioByDate);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setIndicatorColor(0xFF3498DB);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Maps the stored key to a spinner index (0 date, 1 word, 2 count). onCreate never sets a
		// pager adapter itself: that happens when onItemSelected handles the spinner's selection,
		// or when onResume reloads.
		if (getSortBy().equals("By Date")) {
			sortSpinner.setSelection(0);
		}
		if (getSortBy().equals("By Word")) {
			sortSpinner.setSelection(1);
		}
		if (getSortBy().equals("By Count")) {
			sortSpinner.setSelection(2);
		}

		// Ads are skipped for pro builds and when the app-wide proEnabled flag is set.
		if (DictBoxApp.isProVersion()
				|| DictBoxApp.getInstance().proEnabled == true) {
			Log.v("", "skipped ad");
		} else {
			// The handler is created on the UI thread, so the ad views are built and added there,
			// one second after onCreate.
			Handler handler = adHandler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					facebookAdView = new com.facebook.ads.AdView(
							BookmarkActivity.this,
							DictBoxApp.getFacebookBannerId(),
							com.facebook.ads.AdSize.BANNER_HEIGHT_50);

					AdSettings
							.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");
					Log.v("", "fbid: " + DictBoxApp.getFacebookBannerId());
					final LinearLayout adContainer = (LinearLayout) findViewById(R.id.viewAdsContainerWordbook);
					adContainer.addView(facebookAdView);
					facebookAdView
							.setAdListener(new com.facebook.ads.AdListener() {

								@Override
								public void onError(Ad ad, AdError error) {
									Log.v("", "error: " + error.toString());
									// Destroys and detaches the failed banner and nulls the field so
									// onDestroy does not destroy it a second time.
									if (facebookAdView != null) {
										facebookAdView.setAdListener(null);
										adContainer.removeView(facebookAdView);
										facebookAdView.destroy();
										facebookAdView = null;
									}

									// Fall back to an AdMob banner when the Facebook banner fails
									googleAdView = new e(BookmarkActivity.this);
									googleAdView.setAdSize(d_2.g);
									googleAdView.setAdUnitId(DictBoxApp
											.getAdmobBannerId());
									googleAdView
											.setAdListener(new com.google.android.gms.ads.a_2() {
												@Override
												public void onAdLoaded() {
													super.onAdLoaded();
													// The view is added only after it has loaded, and
													// only if it has no parent yet, because a view that
													// already has a parent cannot be added again.
													if (googleAdView
															.getParent() == null) {
														LinearLayout adsView = (LinearLayout) findViewById(R.id.viewAdsContainerWordbook);
														adsView.addView(googleAdView);
													}

												}

												@Override
												public void onAdFailedToLoad(
														int errorCode) {
													super.onAdFailedToLoad(errorCode);

													// On failure the view is detached and the field
													// cleared, leaving the container empty.
													if (googleAdView != null) {
														googleAdView
																.setAdListener(null);
														adContainer
																.removeView(googleAdView);
														googleAdView.c();
														googleAdView = null;
													}
												}
											});

									c_2 adRequest = new c_2.a_2()
											.b(c_2.a)
											.a();

									googleAdView.a(adRequest);

								}

								@Override
								public void onAdLoaded(Ad ad) {
								}

								@Override
								public void onAdClicked(Ad ad) {
								}
							});
					facebookAdView.loadAd();

				}
			}, 1000);
		}

	}

	/**
	 * Returns the stored "SORTBY" value. When the key is absent, it puts "By Date" into the
	 * preferences object (without calling savePreferences) and returns that default.
	 */
	public String getSortBy() {

		if (DictBoxApp.getPreferences().has("SORTBY")) {
			return DictBoxApp.getPreferences().optString("SORTBY");
		} else {
			try {
				DictBoxApp.getPreferences().put("SORTBY", "By Date");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return "By Date";
		}
	}

	/**
	 * Rebuilds the spinner options while keeping the chosen index where it still exists. For
	 * example, with "By Count" (index 2) chosen on tab 0, moving to another tab leaves two
	 * options, so the selection falls back to 0, "By Date".
	 */
	private void updateSortOptions(boolean supportCount) {
		int currentSelectedIndex = sortSpinner.getSelectedItemPosition();
		if (supportCount) {
			sortAdapter.clearOptions();
			sortAdapter.addOption(new SortOption(getString(R.string.by_date), "By Date"));
			sortAdapter.addOption(new SortOption(getString(R.string.by_word), "By Word"));
			sortAdapter
					.addOption(new SortOption(getString(R.string.by_count), "By Count"));
			sortAdapter.notifyDataSetChanged();
			sortSpinner.setSelection(currentSelectedIndex);
		} else {
			sortAdapter.clearOptions();
			sortAdapter.addOption(new SortOption(getString(R.string.by_date), "By Date"));
			sortAdapter.addOption(new SortOption(getString(R.string.by_word), "By Word"));
			sortAdapter.notifyDataSetChanged();
			if (currentSelectedIndex == 2) {
				sortSpinner.setSelection(0);
			} else {
				sortSpinner.setSelection(currentSelectedIndex);
			}
		}

	}

	/**
	 * Stores the chosen option's key under SORT_BY, writes preferences to storage, then rebuilds
	 * the pager on the current tab. Unlike populatePager, it does not leave edit mode. A key
	 * matching none of the three stores nothing but still rebuilds.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		SortOption so = (SortOption) parent.getItemAtPosition(position);
		if (so.key.equals("By Date")) {
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Date");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (so.key.equals("By Word")) {
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Word");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		if (so.key.equals("By Count")) {
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Count");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		if (viewPager != null) {
			wordLists = AppStore.getInstance().getWordLists();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);

			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(this.selectedPosition);
		}

		Log.d("text", "on selected change :" + position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_wordlist, menu);
		editMenuItem = menu.findItem(R.id.action_edit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Flips edit mode; refreshEditMode updates the menu title and informs the listener.
		case R.id.action_edit:
			editing = !editing;
			refreshEditMode();
			break;
		// Action type 0 is passed to the name dialog; the entered name comes back through
		// onNameEntered.
		case R.id.action_add:
			FragmentManager fm = getSupportFragmentManager();
			WordListNameDialog nameDialog = new WordListNameDialog();
			nameDialog.setActionType(0);
			nameDialog.setListener(this);
			nameDialog.show(fm, "WordListActionDialog");
			break;
		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Send to"));
			break;
		// Reviews the list on the current tab. Flash cards open only when the list has at least
		// one word, and only the Bookmarks list sets showBookMarkWordList; an empty list gets an
		// alert whose OK button does nothing extra.
		case R.id.action_reviewWord:
			BookmarkEvent event = pagerAdapter.items.get(selectedPosition);
			WordList wordList = AppStore.getInstance().getWordList(event.name);
			int wordCount = wordList.size();
			if (wordCount > 0) {
				Intent intent = new Intent(this, FlashCardActivity.class);
				Bundle b = new Bundle();
				b.putString("wordlist", event.name);
				b.putString("HEADER_TITLE", event.title);
				if (event.name.equals("Bookmarks")) {
					b.putBoolean("showBookMarkWordList", true);
				} else {
					b.putBoolean("showBookMarkWordList", false);
				}
				intent.putExtras(b);
				startActivity(intent);
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage(getString(R.string.text_list_empty));
				builder1.setCancelable(true);

				builder1.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			break;
		// The order screen may change the lists; onResume reloads them when the app-wide
		// wordListsChanged flag is set.
		case R.id.action_manage: {
			Intent openMainIntent = new Intent(this,
					WordListOrderActivity.class);

			startActivity(openMainIntent);
		}
			break;

		case R.id.action_sort: {
			FragmentManager fm2 = getSupportFragmentManager();
			SortDialog sortDialog = new SortDialog();
			// This activity is passed as the dialog's listener, the same way as for the
			// notification dialog below.
			sortDialog.setListener(this);
			sortDialog.show(fm2, "SortDialog");
		}
			break;
		case R.id.action_setnotification: {
			FragmentManager fm3 = getSupportFragmentManager();
			NotificationDialog notificationDialog = new NotificationDialog();
			notificationDialog.setListener(this);
			notificationDialog.show(fm3, "NotificationDialog");
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Public entry to switch edit mode on, with the same title and listener updates as the menu
	 * toggle.
	 */
	public void startEditing() {
		editing = true;
		refreshEditMode();
	}

	/**
	 * Sets the title to Done while editing and Edit otherwise, then passes the new state to the
	 * listener. Before the menu exists, only the listener is informed.
	 */
	private void refreshEditMode() {
		if (editMenuItem != null) {
			if (editing) {
				editMenuItem.setTitle(getString(R.string.action_done));
			} else {
				editMenuItem.setTitle(getString(R.string.action_edit));
			}
		}
		if (editModeListener != null) {
			editModeListener.onEditModeChanged(editing);
		}
	}

	/**
	 * Lists the current tab's words one per line, each ending in a newline, so an empty list gives
	 * an empty string. Every entry is cast to WordItem2.
	 */
	public String buildShareText() {
		StringBuilder builder = new StringBuilder();
		BookmarkEvent event = pagerAdapter.items.get(selectedPosition);
		WordList wordList = AppStore.getInstance().getWordList(event.name);
		for (int i = 0; i < wordList.size(); i++) {
			WordItem2 wordItem = (WordItem2) wordList.words.get(i);
			builder.append(wordItem.getWord() + "\n");
		}
		return builder.toString();
	}

	/**
	 * Reloads only when the app-wide flag is set; the flag is not cleared here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (DictBoxApp.getInstance().wordListsChanged) {
			reloadWordLists();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Releases whichever ad views still exist before the base class tears down; each field is null
	 * if that banner was never created or had failed.
	 */
	@Override
	protected void onDestroy() {
		if (adHandler != null)
			adHandler.removeCallbacksAndMessages(null);
		if (googleAdView != null)
			googleAdView.c();
		if (facebookAdView != null)
			facebookAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Unlike populatePager, this rereads selectedPosition from preferences and leaves edit mode
	 * untouched. The adapter is set first so the restored index refers to the new pages.
	 */
	public void reloadWordLists() {

		wordLists = AppStore.getInstance().getWordLists();
		pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		try {
			this.selectedPosition = DictBoxApp.getPreferences().getInt(
					PrefKeys.SELECTED_LIST_POSITION);
		} catch (JSONException e) {
			e.printStackTrace();
			this.selectedPosition = 0;
		}
		viewPager.setCurrentItem(this.selectedPosition);

	}

	/**
	 * Keeps the current tab in the preferences object so onCreate and reloadWordLists can return
	 * to it; nothing is written to storage here.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		try {
			DictBoxApp.getPreferences().put(PrefKeys.SELECTED_LIST_POSITION,
					this.selectedPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * User lists get type 2 and are saved before the pager is rebuilt. Because fixed pages come
	 * first, the new list is the last page: with four fixed pages and three user lists, the count
	 * becomes 8 and page 7 is shown.
	 */
	private void addWordList(String listName, String listId) {
		wordLists.add(new BookmarkEvent(listName, listId, 2));
		AppStore.getInstance().saveWordLists(wordLists);
		pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
	}

	/**
	 * The id adds the current time in milliseconds to the name, so two lists with the same name
	 * get different ids unless they are created in the same millisecond.
	 */
	@Override
	public void onNameEntered(String name) {
		addWordList(name, name + "-" + System.currentTimeMillis());

	}

	@Override
	public void onNameCancelled(String name) {

	}

	/**
	 * Builds its page list once, in the constructor, from the four fixed entries (Notes has type
	 * 6, the others type 1) followed by wordLists as it is at that moment. A later add to
	 * wordLists is not seen, which is why every change builds a new adapter.
	 */
	public class WordListPagerAdapter extends u {
		public List<BookmarkEvent> items = new ArrayList<BookmarkEvent>();

		public WordListPagerAdapter(FragmentManager fm) {
			super(fm);
			items.add(new BookmarkEvent(getString(R.string.wordlist_history),
					"History", 1));
			items.add(new BookmarkEvent(getString(R.string.wordlist_bookmark),
					"Bookmarks", 1));
			items.add(new BookmarkEvent(getString(R.string.wordlist_notes),
					"Notes", 6));
			items.add(new BookmarkEvent(getString(R.string.wordlist_remember),
					"Remembered", 1));

			items.addAll(wordLists);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).title;
		}

		/**
		 * Creates a fresh fragment carrying the list name and title. Only the page at
		 * selectedPosition gets EDITING, and only while edit mode is on.
		 */
		@Override
		public Fragment a(int position) {
			WordListFragment fragment = new WordListFragment();
			Bundle b = new Bundle();
			b.putString("wordlist", items.get(position).name);
			b.putString("HEADER_TITLE", items.get(position).title);
			if (editing && position == selectedPosition) {
				b.putBoolean("EDITING", true);
			}
			fragment.setArguments(b);
			return fragment;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Offers "By Count" only on page 0: moving to page 0 from another page adds it, and leaving
	 * page 0 removes it. The old selectedPosition must be compared before it is overwritten. On a
	 * real page change, the saved word position resets to 0, and an active edit session ends and
	 * the pager is rebuilt.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			if (selectedPosition != 0) {
				updateSortOptions(true);
			}
		} else {
			if (selectedPosition == 0) {
				updateSortOptions(false);
			}
		}
		if (this.selectedPosition != position) {
			this.selectedPosition = position;
			try {
				DictBoxApp.getPreferences().put(PrefKeys.WORD_POSITION, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (editing) {
				populatePager(true);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onWordListRemoved(String wordListName) {

	}

	@Override
	public void onBookmarkEvent(BookmarkEvent event) {
		// For type 5 the event's title carries the sort key: it is stored and the pager is rebuilt
		// on the current tab. Any other type only stores the event's list name as
		// SELECTED_WORDLIST.
		if (event.type == 5) {
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, event.title);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			wordLists = AppStore.getInstance().getWordLists();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);

			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(this.selectedPosition);
		} else {
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SELECTED_WORDLIST,
						event.name);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like the spinner handler, but maps radio ids to keys (radioByName stores "By Word").
	 * An unknown id stores nothing, and the pager is still rebuilt.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioByDate:
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Date");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.radioByName:
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Word");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.radioByCount:
			try {
				DictBoxApp.getPreferences().put(PrefKeys.SORT_BY, "By Count");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		if (viewPager != null) {
			wordLists = AppStore.getInstance().getWordLists();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);

			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(this.selectedPosition);
		}

	}

	/**
	 * Receives the new edit state each time refreshEditMode runs, including the reset to false in
	 * populatePager.
	 */
	public interface EditModeListener {
		public void onEditModeChanged(boolean editing);
	}

}
