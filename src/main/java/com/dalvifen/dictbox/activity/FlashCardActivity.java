/*
 * Plays a word list as timed flash cards in a ViewPager, moving on to the next card that is not in
 * the remembered list. One Runnable posted on handler drives play: it calls autoAdvance, the page
 * change reaches onPageSelected, and that reposts the Runnable, so each card waits
 * intervalSeconds. Touches, dialogs, pausing and onStop remove the pending post, while onResume,
 * dialog dismissal and resuming post it again if playing is true. Bookmark and remembered actions
 * edit the WordListManager lists and rebuild the pager adapter, and the word-list screen returns
 * an index to jump to.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import adapters.WordListPagerAdapter;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.FlashCardSettingsFragment;
import app.wordlist.ui.PronunciationDialog;

import java.util.ArrayList;

public class FlashCardActivity extends BaseAdActivity implements
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		BookmarkDialogFragment.WordActionListener,
		FlashCardSettingsFragment.SettingsListener,
		PronunciationDialog.PronunciationListener {

	ViewPager viewPager;
	SeekBar pageSeekBar, intervalSeekBar;
	CheckBox randomCheckBox, hideWordCheckBox;
	RadioButton imageRadio, meaningRadio;
	MenuItem playMenuItem;
	AdView bannerAd;
	InterstitialAd interstitialAd;
	LinearLayout bottomContainer;
	public boolean enabledFlag = true;
	/**
	 * True while cards advance on their own; the touch, page, resume and dialog paths check it
	 * before reposting autoAdvanceTask, and the play menu item toggles it.
	 */
	public boolean playing = true;
	public boolean randomOrder = false;
	/**
	 * Either 0 or 1, read from the HIDE_WORD_FLASHCARD setting and written back by the hide-word
	 * checkbox.
	 */
	public int hideWordSetting;
	/**
	 * Seconds between cards, set as 16 minus a slider progress; with the 0 to 14 range of
	 * intervalSeekBar that gives 16 down to 2 seconds.
	 */
	int intervalSeconds;
	String tag = "FlashCardActivity";
	Toast toast;
	WordListPagerAdapter adapter;
	/**
	 * Pager index of the card on screen, kept by onPageSelected and moveToNextCard; reloadAdapter
	 * returns to it and openWordList scrolls the list to it.
	 */
	int currentPosition = 0;
	boolean showBookmarkList = false;
	String wordListName = "History";
	/**
	 * Passed with wordListName to WordListPagerAdapter.loadWords and on to the word-list screen; 4
	 * is used when the intent gives none.
	 */
	int wordListType = 4;
	/** How the cards show (FlashCardFragment): 1 word, 2 image, 3 image and meaning. */
	public int displayMode = 1;
	ImageView showMenuButton;
	/**
	 * Created in onCreate after the first pager setup; every timer call posts or removes
	 * autoAdvanceTask on it.
	 */
	Handler handler;
	String currentWord = "";
	TextView pageIndicator;
	/**
	 * Card index the last bookmark dialog or remembered toggle acted on; reloadAfterBookmarkChange
	 * returns to it.
	 */
	int wordPosition;
	/**
	 * Request code for the word-list screen; onActivityResult compares it to tell that result
	 * apart from request 5.
	 */
	private int requestCode = 1; 
	/**
	 * Run by autoAdvanceTask and by advanceIfRemembered; does nothing while paused.
	 */
	public void autoAdvance() {
		if (playing) {
			moveToNextCard();
		}
	}
	/**
	 * Called once in onCreate: if the first card is already remembered, it steps off that card
	 * straight away.
	 */
	private void advanceIfRemembered() {
		ArrayList<WordItem> words = adapter.getWords();
		WordList remembered = WordListManager.getInstance().rememberedList;
		if (words.size() > 0 && remembered.containsWord(words.get(0).getKey())) {
			autoAdvance();
		}
	}


	/**
	 * Picks the next index by the random or in-order rule, scrolls to it smoothly and updates the
	 * indicator and currentPosition. Does nothing when the adapter is empty.
	 */
	public void moveToNextCard() {
		if (adapter != null && adapter.getCount() > 0 ){
			int nextIndex;
			if (randomOrder) {
				nextIndex = nextRandomIndex(viewPager.getCurrentItem());
			} else {
				nextIndex = nextUnrememberedIndex(viewPager.getCurrentItem());
			}
			if (viewPager != null) {
				if (Build.VERSION.SDK_INT < 14) {
					viewPager.setCurrentItem(nextIndex, true);
					updatePageIndicator(nextIndex);
					currentPosition = nextIndex;
				} else {
					viewPager.setCurrentItem(nextIndex, true);
					updatePageIndicator(nextIndex);
					currentPosition = nextIndex;
				}
			}
		}
	}

	/**
	 * Collects every unremembered index after current, and only if there are none, those before
	 * it, then picks one of them at random. For 6 words, current 2 and word 4 remembered, the pool
	 * is [3, 5] and either may come back. With no unremembered word other than current, it steps
	 * to current + 1 or wraps to 0.
	 */
	private int nextRandomIndex(int current) {
		ArrayList<WordItem> words = adapter.getWords();
		WordList remembered = WordListManager.getInstance().rememberedList;
		ArrayList<Integer> nextIndices = new ArrayList<Integer>();
		Boolean indexFound = false;

		int i = current + 1;
		for ( ; i < words.size(); i++) {
			if (!remembered.containsWord(words.get(i).getKey())) {
				nextIndices.add(i);
				indexFound = true;
			}
		}
		if (!indexFound) {
			for (i = 0; i < current; i++) {
				if (!remembered.containsWord(words.get(i).getKey())) {
					nextIndices.add(i);
					indexFound = true;
				}
			}
		}

		if (indexFound) {
			// Math.random() is below 1, so the whole part of rand is always an index from 0 to
			// size - 1.
			Double rand = Math.random() * nextIndices.size();
			current = nextIndices.get(rand.intValue());
		} else if (current + 1 < words.size()) {
			current = current + 1;
		} else {
			current = 0;
		}

		return current;
	}

	/**
	 * Returns the first unremembered index after current, wrapping to the start if needed; the
	 * scans never pick current itself. For 5 words, current 3 and only word 1 unremembered, the
	 * forward scan finds nothing and the wrap returns 1.
	 */
	private int nextUnrememberedIndex(int current) {
		ArrayList<WordItem> words = adapter.getWords();
		WordList remembered = WordListManager.getInstance().rememberedList;
		Boolean indexFound = false;

		int i = current + 1;
		for ( ; i < words.size(); i++) {
			if (!remembered.containsWord(words.get(i).getKey())) {
				current = i;
				indexFound = true;
				break;
			}
		}
		if (!indexFound) {
			// current still holds the starting index here, because the forward scan changes it
			// only on a find, so this covers 0 up to just before it.
			for (i = 0; i < current; i++) {
				if (!remembered.containsWord(words.get(i).getKey())) {
					current = i;
					indexFound = true;
					break;
				}
			}
		}

		// Nothing found: all other words are remembered, so just step forward

		if (!indexFound && current + 1 < words.size()) {
			current = current + 1;
		} else if (!indexFound) {
			current = 0;
		}

		return current;
	}



	/**
	 * With true it pauses by removing the pending advance; with false it reposts one only while
	 * playing is true and no bookmark dialog is open.
	 */
	public void setLoading(boolean paused) {
		if (paused) {
			handler.removeCallbacks(autoAdvanceTask);
		} else if (playing && !dialogShowing ){
			handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing wordlist key leaves wordListName null, and the adapter then loads nothing.
		if (getIntent().getExtras() != null) {
			this.showBookmarkList = getIntent().getExtras().getBoolean(
					"showBookMarkWordList");
			this.wordListName = getIntent().getExtras().getString("wordlist");
			this.wordListType = getIntent().getExtras().getInt("wordlist_type", 4);
			String title = getIntent().getExtras().getString("HEADER_TITLE");
			if (title != null)
				getSupportActionBar().setTitle(title);
		}

		setContentView(R.layout.activity_newflashcard);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The action bar starts hidden; the show-menu button brings it back and pauses play.
		getSupportActionBar().hide();

		// This must be cleared before any dialog can open; setLoading and onDialogDismissed depend
		// on it.
		dialogShowing = false;
		
		
		imageRadio = (RadioButton) findViewById(R.id.radioImage);
		meaningRadio = (RadioButton) findViewById(R.id.radioMeaning);
		// With the default mode 1 the meaning radio is the one checked.
		if (displayMode == 2) {
			imageRadio.setChecked(true);
		} else {
			meaningRadio.setChecked(true);
		}

		bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer2);
		bottomContainer.setVisibility(View.GONE);

		showMenuButton = (ImageView) findViewById(R.id.img_show_hide_menu);
		showMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionBarAndPause(true);
				showMenuButton.setVisibility(View.GONE);
				bottomContainer.setVisibility(View.VISIBLE);
			}
		});

		imageRadio.setOnClickListener(radioClickListener);
		meaningRadio.setOnClickListener(radioClickListener);

		pageSeekBar = ((SeekBar) findViewById(R.id.seekBar));
		pageIndicator = ((TextView) findViewById(R.id.tv_pageSelected));
		pageIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWordList();
			}
		});
		intervalSeekBar = ((SeekBar) findViewById(R.id.seekBarTimeInterval));
		randomCheckBox = ((CheckBox) findViewById(R.id.checkBox));
		randomCheckBox.setOnCheckedChangeListener(this);

		hideWordSetting = DictBoxApp.getSettingsJson().optInt("HIDE_WORD_FLASHCARD", 0);
		
		 // Checked before the listener is attached, so restoring the saved state does not trigger
		 // a reload.
		 hideWordCheckBox = ((CheckBox) findViewById(R.id.checkBoxHideWord));
		 if(hideWordSetting > 0){
			 hideWordCheckBox.setChecked(true);
		 }
		 hideWordCheckBox.setOnCheckedChangeListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Holding a finger on the pager cancels the pending advance, and lifting it
				// restarts the full interval; returning false lets the pager still handle the
				// swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacks(autoAdvanceTask);
					break;
				case MotionEvent.ACTION_UP:
					if (playing) {
						handler.postDelayed(autoAdvanceTask, intervalSeconds
								* 1000);
					}
					break;
				}
				return false;
			}
		});
		viewPager.setOffscreenPageLimit(1);

		adapter = new WordListPagerAdapter(getSupportFragmentManager(), false);
		if (wordListName != null) {
			adapter.loadWords(wordListName, wordListType);
		}
		// The page slider has one step per card, 0 to count - 1; an empty list gives max 0.
		if (adapter.getCount() > 0)
			pageSeekBar.setMax(adapter.getCount() - 1);
		else {
			pageSeekBar.setMax(0);
		}
		pageSeekBar.setOnSeekBarChangeListener(this);

		intervalSeekBar.setMax(14);
		// A saved progress of 10 gives 14 - 10 + 2 = 6 seconds. A negative value falls back to
		// progress 12, which is 4 seconds under the same rule.
		int si = AppUtils.getFlashcardProgress();
		if (si >= 0) {
			intervalSeekBar.setProgress(si);
			intervalSeconds = 14 - si + 2;
		} else {
			intervalSeekBar.setProgress(12);
			intervalSeconds = 4;
		}
		intervalSeekBar.setOnSeekBarChangeListener(this);

		// Card 0 is shown first (an empty list shows its dialog here). The first-card check runs
		// before the page listener is attached, so its advance does not reach onPageSelected,
		// which uses handler before handler is created.
		viewPager.setAdapter(adapter);
		updatePageIndicator(0);
		advanceIfRemembered();
		viewPager.setOnPageChangeListener(this);

		handler = new Handler();

		// With no stored choice, random order is turned on. setChecked below also fires
		// onCheckedChanged, which stores the same value again.
		if (!AppUtils.hasRandomPreference()) {
			AppUtils.setRandomEnabled(true);
		}
		randomOrder = AppUtils.isRandomEnabled();
		randomCheckBox.setChecked(randomOrder);

		// Banner and interstitial are set up only when isAdsEnabled() returns false; otherwise
		// both stay null, which onDestroy and onStop allow for.
		if (!DictBoxApp.isAdsEnabled()) {
			loadInterstitialAd();

			// Create an ad.
			bannerAd = new AdView(this, DictBoxApp.getBannerPlacementId(), AdSize.BANNER_HEIGHT_50);
			// Add the ad view to your activity layout
			LinearLayout adContainer = (LinearLayout) findViewById(R.id.viewAdsContainerFlashcard);
			adContainer.addView(bannerAd);
			bannerAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					Log.v("", "error: " + error.toString());
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});

			// Initiate a generic request to load it with an ad
			bannerAd.loadAd();
		} else {
			Log.v("", "skipped ad");
		}

	}

	/**
	 * Shows the action bar and pauses play; because playing is cleared first, the menu icon
	 * becomes play. Called with false it does nothing.
	 */
	private void showActionBarAndPause(boolean show) {
		if (show) {
			getSupportActionBar().show();
			handler.removeCallbacks(autoAdvanceTask);
			playing = false;
			if (playMenuItem != null) {
				if (playing) {
					playMenuItem.setIcon(R.drawable.ic_action_pause);
				} else {
					playMenuItem.setIcon(R.drawable.ic_action_play);
				}

			}
		}
	}
	
	
	/**
	 * Builds a fresh adapter so changed settings or images take effect, then returns to
	 * currentPosition; the page slider range is left as it is.
	 */
	private void reloadAdapter(){
		adapter = new WordListPagerAdapter(getSupportFragmentManager(), false);
		if (wordListName != null) {
			adapter.loadWords(wordListName, wordListType);
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
	}


	/**
	 * Pauses the timer and offers a PronunciationDialog; its dismissal goes through
	 * onDialogDismissed, which restarts play.
	 */
	public void onSoundUnavailable(String word) {
		setLoading(true);
		FragmentManager fm = getSupportFragmentManager();
		PronunciationDialog dialog = new PronunciationDialog();
		dialog.word = word;
		dialog.setListener(this);
		dialog.show(fm, "PronunciationDialog");
	}
	
	/** A card's mode (FlashCardFragment), kept for the cards shown next. */
	public void onDisplayModeChanged(int mode) {
		displayMode = mode;
	}

	public boolean isChangeImageDisabled() {
		return false;
	}

	/** Picks another picture for the word; onActivityResult reloads the cards for request 5. */
	public void changeImage(String word) {
		Intent intent = new Intent(this, OnlineImagesActivity.class);
		intent.putExtra("word", word);
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onDestroy() {
		// Destroy the ad when the view is destroyed
		if (bannerAd != null)
			bannerAd.destroy();
		// Either ad may be null when onCreate skipped the ads.
		if (interstitialAd != null)
			interstitialAd.destroy();
		super.onDestroy();
	}

	/**
	 * Remembers the word and position so bookmark actions and the reload afterwards target this
	 * card. dialogShowing blocks setLoading from resuming until the dialog is dismissed.
	 */
	public void showBookmarkDialog(int word_position, String word) {

		handler.removeCallbacks(autoAdvanceTask);
		FragmentManager fm = getSupportFragmentManager();
		BookmarkDialogFragment dialog = new BookmarkDialogFragment();
		currentWord = word;
		wordPosition = word_position;
		dialog.setTitle(word);
		dialog.setListener(this);
		dialogShowing = true;
		dialog.show(fm, "BookmarkDialog");

	}
	
	/**
	 * Restarts the timer while playing and sets the play/pause icon to match; playMenuItem is null
	 * until onCreateOptionsMenu runs.
	 */
	private void resumeAutoAdvance(){
		if (playing) {
			handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
		}
		if (playMenuItem != null) {
			if (playing) {
				playMenuItem.setIcon(R.drawable.ic_action_pause);
			} else {
				playMenuItem.setIcon(R.drawable.ic_action_play);
			}

		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer so cards do not advance off screen, then shows the interstitial if it
		// has finished loading.
		handler.removeCallbacks(autoAdvanceTask);
		if (!DictBoxApp.isAdsEnabled()) {
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}
	}
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the timer on each return to the foreground, including the first start after
		// onCreate.
		if (playing) {
			handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
		}
	}


	/**
	 * The one Runnable posted on handler; removing it by this reference cancels any pending
	 * advance.
	 */
	private Runnable autoAdvanceTask = new Runnable() {
		@Override
		public void run() {
			autoAdvance();
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Every page change, by swipe, slider or autoAdvance, lands here: the slider follows, and the
	 * pending advance is replaced so the new card gets the full interval.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		updatePageIndicator(position);
		pageSeekBar.setProgress(position);
		handler.removeCallbacks(autoAdvanceTask);
		if (playing) {
			handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
		}
	}

	/**
	 * Both sliders report here. A page slider move drives the pager, and onPageSelected then sets
	 * the slider to the same value. An interval progress of 12 gives 14 - 12 + 2 = 4 seconds; the
	 * timer restarts with it, any earlier toast is replaced and the progress is stored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int pageNumber,
			boolean fromUser) {
		Log.d(tag, "progress change" + pageNumber);
		if (pageSeekBar == seekBar) {
			viewPager.setCurrentItem(pageNumber);
			updatePageIndicator(pageNumber);
		} else if (intervalSeekBar == seekBar) {
			this.intervalSeconds = 14 - pageNumber + 2;
			handler.removeCallbacks(autoAdvanceTask);
			handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, "" + intervalSeconds + " seconds",
					Toast.LENGTH_SHORT);
			toast.show();
			AppUtils.saveFlashcardProgress(pageNumber);
		}

	}

	/**
	 * Shows a 1-based position, so page 0 of 10 cards reads 1/10; an empty adapter shows 0/0 and
	 * an empty-list alert on every call.
	 */
	private void updatePageIndicator(int page) {
		if (adapter.getCount() == 0) {
			pageIndicator.setText("0/0");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_list_empty));
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.show();
		} else {
			pageIndicator.setText((page + 1) + "/" + adapter.getCount());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_flashcard, menu);
		// Kept for later icon updates; the icon matches playing at the moment the menu is built.
		playMenuItem = menu.findItem(R.id.action_play);
		if (playing) {
			playMenuItem.setIcon(R.drawable.ic_action_pause);
		} else {
			playMenuItem.setIcon(R.drawable.ic_action_play);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens the list screen scrolled to the current card; the pick comes back to onActivityResult
	 * under requestCode.
	 */
	private void openWordList() {
		Intent in = new Intent(this, FlashCardWordListActivity.class);
		Bundle args = new Bundle();
		args.putInt("SCROLLTOPOSITION", currentPosition);
		args.putString("wordlist", wordListName);
		args.putInt("wordlist_type", wordListType);
		in.putExtras(args);
		startActivityForResult(in, requestCode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_play:
			playing = !playing;
			// Resuming also hides the action bar and bottom panel, shows the show-menu button and
			// starts a fresh interval; pausing only cancels the pending advance.
			if (playing) {
				playMenuItem.setIcon(R.drawable.ic_action_pause);
				this.showMenuButton.setVisibility(View.VISIBLE);
				bottomContainer.setVisibility(View.GONE);
				getSupportActionBar().hide();
				handler.removeCallbacks(autoAdvanceTask);
				handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
			} else {
				playMenuItem.setIcon(R.drawable.ic_action_play);
				handler.removeCallbacks(autoAdvanceTask);
			}
			return true;

		case R.id.action_list:
			openWordList();
			return true;
		// Changes in the settings dialog come back through onIntervalChanged and onOptionChanged.
		case R.id.action_setting:
			FragmentManager fm = getSupportFragmentManager();
			FlashCardSettingsFragment dialog = new FlashCardSettingsFragment();
			dialog.setListener(this);
			dialog.show(fm, "FlashCardSettingDialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Random order is stored through AppUtils; hide-word is stored in the app settings, and
		// the adapter is rebuilt so the cards redraw with it.
		switch (button.getId()) {
		case R.id.checkBox:
			this.randomOrder = checked;
			AppUtils.setRandomEnabled(checked);
			break;
		case R.id.checkBoxHideWord:
			if(checked){
				DictBoxApp.putSetting("HIDE_WORD_FLASHCARD", 1);
				hideWordSetting = 1;
			}else{
				DictBoxApp.putSetting("HIDE_WORD_FLASHCARD", 0);
				hideWordSetting = 0;
			}
			this.reloadAdapter();
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onBackPressed() {
		// Always hands the caller RESULT_OK with RELOADBOOKMARK set to true, whether or not
		// anything changed here.
		Intent intent = new Intent();
		intent.putExtra("RELOADBOOKMARK", true);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 5 is the image screen from changeImage, so the cards are rebuilt to show a new
		// picture. The list screen's FLASHCARDINDEX moves the pager, which runs onPageSelected.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			reloadAdapter();
		}
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				if(intent != null && intent.getExtras() != null && viewPager != null){
					int index = intent.getExtras().getInt("FLASHCARDINDEX");
					viewPager.setCurrentItem(index);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the adapter after a list edit, since the loaded list may have gained or lost the
	 * word, and resets the slider range. With 5 cards and wordPosition 4, removing one leaves 4
	 * cards; 4 is then out of range and the pager stays on card 0.
	 */
	public void reloadAfterBookmarkChange(ListInfo bookmarkEvent) {
		adapter = new WordListPagerAdapter(getSupportFragmentManager(), false);
		if (wordListName != null) {
			adapter.loadWords(wordListName, wordListType);
		}
		if (adapter.getCount() > 0)
			pageSeekBar.setMax(adapter.getCount() - 1);
		else {
			pageSeekBar.setMax(0);
		}
		viewPager.setAdapter(adapter);
		if (adapter.getCount() > 0) {
			if (adapter.getCount() > wordPosition) {
				viewPager.setCurrentItem(wordPosition, true);
				updatePageIndicator(wordPosition);
			} else {
				updatePageIndicator(0);
			}
		} else {
			updatePageIndicator(0);
		}

	}

	@Override
	public void onPronunciationSelected(String word, String language) {
		SoundManager.getInstance().playSound(word, language, true, false, 0L);

	}

	@Override
	public void onDismissed(String tag) {
		onDialogDismissed(tag);
	}
	
	/**
	 * True from showBookmarkDialog until onDialogDismissed; while it is set, setLoading(false)
	 * does not restart the timer.
	 */
	boolean dialogShowing;

	@Override
	public void onDialogDismissed(String tag) {
		// Only the bookmark and pronunciation dialogs resume play; any other tag changes nothing.
		if (tag.equals("BookmarkDialog") || tag.equals("PronunciationDialog")) {
			dialogShowing = false;
			resumeAutoAdvance();
		} 
	}

	/** The remembered tick of a card (FlashCardFragment): the same toggle as the remembered row. */
	public void toggleRemembered(int word_position, String word) {
		currentWord = word;
		wordPosition = word_position;
		onItemPicked(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));
	}

	@Override
	public void onItemSelected(ListInfo listType) {
	}

	@Override
	public void onCopyToList(ListInfo listType, String word) {
	}

	@Override
	public void onItemPicked(ListInfo bookmarkEvent) {
		// Types 1, 2 and 8 toggle currentWord in a list, save it, show a toast and rebuild the
		// cards; type 3 only opens BookmarkActivity. Favourites and remembered lists save
		// themselves, while named lists save through WordListManager.saveListNamed.
		switch (bookmarkEvent.type) {
		case 1: // favourites
			if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
				WordListManager.getInstance().bookmarkList.removeWord(currentWord);
				WordListManager.getInstance().bookmarkList.save(true);
				Toast.makeText(this, "Removed from Favorites",
								Toast.LENGTH_SHORT).show();
			} else {
				WordListManager.getInstance().bookmarkList.recordWord(currentWord);
				WordListManager.getInstance().bookmarkList.save(true);
				Toast.makeText(this, "Added to Favorites",
						Toast.LENGTH_SHORT).show();
			}

			reloadAfterBookmarkChange(bookmarkEvent);
			break;
		case 2: // a word list
			WordList bookmarkList = WordListManager.getInstance().getList(
					bookmarkEvent.fileName);
			if (bookmarkList.containsWord(currentWord)) {
				bookmarkList.removeWord(currentWord);
				WordListManager.getInstance().saveListNamed(bookmarkEvent.fileName,
						bookmarkList);
				Toast.makeText(
						this,
						"Removed From " + bookmarkEvent.title,
						Toast.LENGTH_SHORT).show();
			} else {
				bookmarkList.recordWord(currentWord);
				WordListManager.getInstance().saveListNamed(bookmarkEvent.fileName,
						bookmarkList);
				Toast.makeText(this, "Added To " + bookmarkEvent.title,
						Toast.LENGTH_SHORT).show();
			}
			reloadAfterBookmarkChange(bookmarkEvent);
			break;
		case 3: // add a new bookmark list
			startActivity(new Intent(this,
					BookmarkActivity.class));
			break;
		case 8: // remembered list
			if (WordListManager.getInstance().rememberedList.containsWord(currentWord)) {
				WordListManager.getInstance().rememberedList.removeWord(currentWord);
				WordListManager.getInstance().rememberedList.save(true);
				Toast.makeText(this, "Removed From Remembered",
						Toast.LENGTH_SHORT)
						.show();
			} else {
				WordListManager.getInstance().rememberedList.recordWord(currentWord);
				WordListManager.getInstance().rememberedList.save(true);
				Toast.makeText(this, "Added To Remembered",
						Toast.LENGTH_SHORT).show();
			}

			reloadAfterBookmarkChange(bookmarkEvent);
			break;
		default:
			break;
		}
	}

	
	/***************************************************************************************
	 * FlashCardSettingsFragment.SettingsListener
	 * 
	 ***************************************************************************************/

	@Override
	public void onIntervalChanged(int interval) {
		// Uses the same rule as the interval slider, 16 minus the setting, then restarts the timer
		// and replaces the toast.
		intervalSeconds = 14 - interval + 2;
		handler.removeCallbacks(autoAdvanceTask);
		handler.postDelayed(autoAdvanceTask, intervalSeconds * 1000);
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, "" + intervalSeconds + " seconds",
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onOptionChanged(boolean random, int option) {
		// Option 1 is the hide-word box, handled as this screen's own box.
		if (option == 1) {
			hideWordCheckBox.setChecked(random);
			return;
		}
		randomOrder = random;
		
	}
	
	/**
	 * Either click rebuilds the adapter so the cards redraw in the chosen mode.
	 */
	View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Is the button now checked?
			boolean checked = ((RadioButton) v).isChecked();
			// Check which radio button was clicked
			switch (v.getId()) {
			case R.id.radioImage:
				if (checked)
					displayMode = 2;
				reloadAdapter();
				break;
			case R.id.radioMeaning:
				if (checked)
					displayMode = 3;
				reloadAdapter();
				break;
			}
		}
	};
	
	/**
	 * Created and loaded once in onCreate; onStop shows it only after loading has finished. Errors
	 * are only logged.
	 */
	public void loadInterstitialAd(){
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this, DictBoxApp.getInterstitialPlacementId());
		interstitialAd.setAdListener(new InterstitialAdListener() {
			
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				
			}
			
			@Override
			public void onInterstitialDismissed(Ad ad) {
				
			}
			
			@Override
			public void onError(Ad ad, AdError error) {
				Log.v("", "" + error.toString());
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				
			}
		});
		// Load the interstitial.
		interstitialAd.loadAd();
	}



	
}
