/*
 * Runs the main dictionary screen. A word arrives from the search box, the clipboard, shared text,
 * speech recognition or another screen's result; it is stored in currentWord and passed to
 * showWord, which renders its meanings in mainWebView, driven through JavaScript calls. The
 * activity also listens to the quick-navigation, list-picking, notes, reminder, pronunciation and
 * voice-language dialogs, answering them by editing and saving WordListManager lists or by running
 * script in the web view. Settings come from the shared JSON object of DictBoxApp and are written
 * back with saveSettings. Most handlers read currentWord, so it must be set before showWord or any
 * list action runs.
 */
package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.tabs.TabLayout;
import com.dalvifen.dictbox.activity.FlashCardWordListActivity;
import com.dalvifen.dictbox.activity.OnlineImagesActivity;
import com.dalvifen.dictbox.activity.WordListOrderActivity;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import jsutil.JsEscaper;
import notify.dictbox.ReminderManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;

public class MainActivity extends BaseAdActivity implements View.OnClickListener,
	View.OnFocusChangeListener,	ViewListener, View.OnKeyListener, View.OnTouchListener, AdapterView.OnItemClickListener, Runnable,  TextToSpeech.OnInitListener,RadioGroup.OnCheckedChangeListener,
		QuickNavigationDialog.NavigationListener, BookmarkDialogFragment.WordActionListener, NotesDialogFragment.NotesSaveListener,
        ReminderDialogFragment.ReminderToggleListener, PronunciationDialog.PronunciationListener, ReminderDialogFragment2.ReminderActionListener,
        VoiceLanguageDialog.VoiceLanguageListener, QuickDictOrderDialog.OrderListener {
	
	/**
	 * Starts true; updateFirstRunState recomputes it from the settings JSON.
	 */
	public boolean isFirstRun = true;
	
	TabLayout.h_2 allTab, dictTabD, dictTabC, defTab;

	private ConsentManager consentManager;

	/**
	 * Only the presence of the preview-definition key matters, not its value, so a stored false
	 * still makes isFirstRun false.
	 */
	public void updateFirstRunState()
	{
		if (!DictBoxApp.getSettingsJson().has(
				PreferenceKeys.PREF_DISABLED_PREVIEW_DEFINITION))
		{
			isFirstRun = true;
		}
		else
		{
			isFirstRun = false;
		}
	}

	String currentWord;
	WebView mainWebView;
	WebView onlineWebView;
	EditText wordInput;
	EditText searchInput;
	TextToSpeech tts;
	ViewGroup extraPanel;
	ImageButton imageButton;
	
	boolean isDirty = false;

	com.google.android.material.bottomsheet.a_2 bottomSheet;

	ProgressDialog progressDialog;
	
	ListView wordListView;

	/**
	 * Raw list whose items getAvailableDictionaries casts to DictEntry; while it is null,
	 * doubleTapOnWebView returns before opening the navigation dialog.
	 */
	List currentMeanings;

	Date startDate;
	Date endDate;
	
	/**
	 * Compared with the request code in onActivityResult to recognise the text-to-speech
	 * voice-data check result.
	 */
	private int pageIndex = 0;
	
	/**
	 * Matched with indexOf, so DictEntry equality decides which entries getAvailableDictionaries
	 * filters out.
	 */
	List hiddenDictionaries = new ArrayList();
	
	ViewGroup bottomPanel;
	
	public enum ListMode
	{
		NORMAL, HISTORY, BOOKMARKS
	};

	/**
	 * Scales the stored default size by the user percentage, using integer division, then clamps
	 * the result to 16..30. Example: default 16 at 150 percent gives 24; default 16 at 90 percent
	 * is treated as 110 and gives 17 (17.6 truncated). A missing key throws JSONException, which
	 * is caught, so the web view keeps its previous size.
	 */
	public void applyFontSize() {
		try {
			int defaultSize = DictBoxApp.getSettingsJson().getInt(PreferenceKeys.PREF_DEFAULT_FONT_SIZE);
			int userWebviewFontSize = DictBoxApp.getSettingsJson().getInt(PreferenceKeys.PREF_FONT_SIZE);
			// Any percentage below 100 is replaced by 110, so a stored value such as 80 enlarges
			// the text rather than shrinking it.
			if (userWebviewFontSize< 100) {
				userWebviewFontSize = 110;
			}
			defaultSize = defaultSize * userWebviewFontSize / 100;
			if (defaultSize < 16) {
				defaultSize = 16;
			}
			if (defaultSize > 30) {
				defaultSize = 30;
			}

			mainWebView.getSettings().setDefaultFontSize(defaultSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setCurrentWord(String _word){
		currentWord = _word;
	}
	
	
	/**
	 * Builds a new list in the original order, leaving out hidden entries; callers must first make
	 * sure currentMeanings is not null, because it is iterated directly.
	 */
	List getAvailableDictionaries() {
		List result = new ArrayList();
		List all = (List) this.currentMeanings;
		for (DictEntry item : (List<DictEntry>) all) {
			if (hiddenDictionaries.indexOf(item) < 0) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public void onVoiceLanguageChanged(String languageCode) {
		// Shows the language name before persisting the code, then saves the settings at once so
		// the choice survives a restart.
		Toast.makeText(this, "Switched to " + new Language(languageCode).name, Toast.LENGTH_SHORT).show();
		DictBoxApp.putSetting(PreferenceKeys.PREF_VOICE_LANGUAGE, languageCode);
		DictBoxApp.saveSettings();
	}
	   
    // implement NavigationListener
    @Override
    public void onDictionarySelected(String name) {
       
    	// allTab is absent until the tabs are built, so the call on it is guarded.
    	if (allTab != null) {
    		allTab.l();
    	}
    	// Two scripts run in this order, jump first and then show the meaning; the name is escaped
    	// with JsEscaper so a quote in it cannot end the single-quoted script literal.
    	String cmd = String.format("javascript:jumpToSelectDict('%s');", JsEscaper.escapeJs(name));
		mainWebView.loadUrl(cmd);
		
		cmd = String.format("javascript:showDictionaryMeaningWithId('%s');", JsEscaper.escapeJs(name));
		mainWebView.loadUrl(cmd);
    }
    
	void shareApp() {
		// The store link is filled in with this app's package name.
		String shareShareBody = String.format(PreferenceKeys.PLAY_STORE_URL_FORMAT, getPackageName());
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Dict Box App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareShareBody);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, "Share"));
	}
	
	// Share Intent...
	public void shareMeaningAsText(String webview) {

		// The result arrives asynchronously in the ValueCallback below; evaluateJavascript
		// delivers it as a JSON-encoded string, which applyMeaningText unescapes before sharing.
		String js = String.format("getDictMeaningAsText('%s');", webview);
		mainWebView.evaluateJavascript(js,
				new ValueCallback() {
					public void applyMeaningText(String meaning) {
						// Nothing is shared unless both a meaning and a non-empty currentWord
						// exist.
						if (meaning != null && currentWord != null && currentWord.length() > 0) {
							Intent sharingIntent = new Intent();
							sharingIntent.setAction(Intent.ACTION_SEND);
							String shareShareBody = "";
							try {
								// If unescaping throws, the share still goes ahead with an empty
								// body; on success every newline is removed, so the text is sent
								// as one line.
								shareShareBody = JsEscaper.unescapeJs(meaning);
								shareShareBody = shareShareBody.replaceAll(
										"\n", "");
							} catch (Exception e) {
								e.printStackTrace();
							}

							sharingIntent.putExtra(Intent.EXTRA_TEXT,
									shareShareBody);
							sharingIntent.setType("text/plain");
							startActivity(Intent.createChooser(
									sharingIntent, "Send to"));
						}
					}

					@Override
					public void onReceiveValue(Object value) {
						applyMeaningText((String)value);
					}
				});

	}
	
	@Override
	public void onItemSelected(ListInfo item) {
		// A scroll position of -1 is passed along with the list file name and type to the
		// flash-card screen.
		Intent intent = new Intent(this, FlashCardWordListActivity.class);
		Bundle b = new Bundle();
		b.putInt("SCROLLTOPOSITION",-1); 
		b.putString("wordlist", item.fileName);
		b.putInt("wordlist_type", item.type);
		intent.putExtras(b);
		startActivity(intent);
	}
	

	@Override
	public void onItemPicked(ListInfo item) {
		// item.type selects the action: 1 bookmarks, 2 a user list, 3 manage lists, 6 notes, 7
		// reminder list, 8 remembered list. Any other type does nothing.
		switch (item.type) {
		case 1: // bookmarks
			// A word already bookmarked goes through refreshWord and is saved; the logged event
			// treats this branch as removing the star.
			if (WordListManager.getInstance().bookmarkList.containsWord(
					currentWord)) {
				WordListManager.getInstance().bookmarkList
						.refreshWord(currentWord);
				WordListManager.getInstance().bookmarkList.save(true);
				updateStarIcon();
				DictBoxApp.logEvent("remove_a_starred_word", 1.0);
			} else {
				// If history holds the word under a non-empty list name, its stored meaning is
				// copied into the bookmark; otherwise only the word itself is recorded.
				WordItem wi = WordListManager.getInstance().historyList.findByWord(currentWord);
				if (wi != null && wi.getListName().length() > 0) {
					WordListManager.getInstance().bookmarkList.addOrUpdateWord
							(currentWord, wi.meaning, "", "", "", true, false );

					WordListManager.getInstance().bookmarkList.save(true);
				} else {
					WordListManager.getInstance().bookmarkList.recordWord(currentWord);
					WordListManager.getInstance().bookmarkList.save(true);
				}
				updateStarIcon();

				DictBoxApp.logEvent("star_a_word", 1.0);

				// The check runs right after an add, so the event fires when the bookmark list
				// reaches exactly two words.
				if (WordListManager.getInstance().bookmarkList.words.size() == 2) {
					DictBoxApp.logEvent("star_the_second_word", 1.0);
				}

			}

			break;
			
		case 3: // manage lists
			Intent intent = new Intent(this, WordListOrderActivity.class);
			startActivity(intent);
			break;
			
		case 2: // user list
			WordList list = WordListManager.getInstance().getList(item.fileName);
			// Toggles the word in the named list and shows a toast naming which way it went;
			// saveListNamed then runs on both branches.
			if (list.containsWord(currentWord)) {
				list.refreshWord(currentWord);
				list.save(true);
				Toast.makeText(this, "Removed From " + item.title,
						Toast.LENGTH_SHORT).show();
			} else {
				list.recordWord(currentWord);
				list.save(true);

				Toast.makeText(this, "Added To " + item.title,
						Toast.LENGTH_SHORT).show();
			}
			WordListManager.getInstance().saveListNamed(item.fileName, list);
			break;

		
		case 6: // notes
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			NotesDialogFragment dialog2 = new NotesDialogFragment();
			dialog2.setListener(this);
			dialog2.setWord(currentWord);
			dialog2.setContext(this);
			dialog2.setAutoFocus(true);
			dialog2.show(fragmentManager2, "NotesDialog");

			
			break;
		case 8: // remembered list
			// Same toggle as bookmarks but without icon updates or events: an existing word is
			// refreshed, a new one copies its history meaning when available.
			if (WordListManager.getInstance().rememberedList.containsWord(currentWord)) {
				WordListManager.getInstance().rememberedList.refreshWord(currentWord);
				WordListManager.getInstance().rememberedList.save(true);
				
			}else {
				WordItem wi = WordListManager.getInstance().historyList.findByWord(currentWord);
				if (wi != null && wi.getListName().length() > 0) {
					WordListManager.getInstance().rememberedList.addOrUpdateWord
							(currentWord, wi.meaning, "", "", "", true, false);

					WordListManager.getInstance().rememberedList.save(true);
				} else {
					WordListManager.getInstance().rememberedList.recordWord(currentWord);
					WordListManager.getInstance().rememberedList.save(true);
				}
			}
			break;
		case 7: // use this list for the reminder notifications
			// The list file name is stored as the reminder source. refreshAlarms runs even if the
			// put throws, in which case it uses the old setting.
			try {
				DictBoxApp.getSettingsJson().put(PreferenceKeys.NOTIF_WORDLIST,
						item.fileName);
				DictBoxApp.saveSettings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ReminderManager.getInstance().refreshAlarms(true);
			break;
		}

	}

	/**
	 * Runs only when the clipboard key exists and holds false, so with no stored setting the
	 * clipboard is never read. The read is deferred 100 ms through a Handler. Any exception is
	 * swallowed.
	 */
	void lookupClipboardText() {
		try {
			boolean disabled = DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_DISABLED_CLIPBOARD_LOOKUP);
			if (DictBoxApp.getSettingsJson().has(PreferenceKeys.PREF_DISABLED_CLIPBOARD_LOOKUP) && !disabled) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard.getPrimaryClip() != null) {
							// Only the first clip item is read; a clip with no text returns
							// without a lookup.
							CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
							if (clipText == null) {
								return;
							}
							String pasted = clipText.toString().trim();
							if (pasted != null) {
								Log.d("text", "paste data:" + pasted);
								// Text of 30 characters or more, or text AppUtils rejects, is
								// ignored. Example: "hello" is looked up, while a pasted paragraph
								// is not.
								if (pasted.length() < 30 && AppUtils.isLookupCandidate(pasted)) {
									currentWord = pasted;
									// currentWord and lastSpokenText are both set before
									// lookupWord, which reads currentWord through showWord.
									lastSpokenText = pasted;
									lookupWord(true, true);
									AppUtils.rememberPastedText(pasted);
								}
							}
						}
					}
				}, 100L);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Shows a long toast and always returns the same fixed string to the calling script.
	 */
	@JavascriptInterface
	String js_showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
		return "returned by java";
	}
	
	void setupSearchBox() {
    	String hint = "Word, phrase or sentence";
    	// For any app language other than English, the hint names English, the localised "or", and
    	// the app language's locale name.
    	if (! DictBoxApp.getInstance().getLanguageCode().equals("en")) {

    		String defaultLocale = AppUtils.getLocaleName(DictBoxApp.getInstance().getLanguageCode());
    		hint = String.format("%s %s %s", AppUtils.getLocaleName("en"), getResources().getString(R.string.or), defaultLocale);
    	}
    	searchInput.setHint(hint);
        // Debounces lookups: each edit cancels the previous pending Runnable and clears pending
        // TaskQueue work, then schedules a new lookup in 300 ms. Example: typing "ca" then "cat"
        // within 300 ms looks up only "cat".
        searchInput.addTextChangedListener(new TextWatcher() {

            Runnable pending;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {

    		    if (searchInput == null) {
    				return;
    			}
    			// A change flagged as coming from a suggestion is skipped once, and the flag is
    			// reset so the next edit is handled normally.
    			if (fromSuggestion) {
    				fromSuggestion = false;
    				return;
    			}
    			updateClearIconOf(MainActivity.this, searchInput.getText().toString());
    			// The clear icon is refreshed before this check, so clearing the box updates the
    			// icon without starting a lookup.
    			if (arg0.length() == 0) {
    				return;
    			}

                final String ns = searchInput.getText().toString();
                if (pending != null) {
                    searchInput.removeCallbacks(pending);
                }
                TaskQueue.getInstance().clearPending();

                // look up only once typing has paused
                pending = new Runnable() {
                    @Override
                    public void run() {
                        final String nns = searchInput.getText().toString();
                        // The lookup runs only if the text is unchanged since it was scheduled and
                        // is not blank.
                        if (ns.equals(nns)) {
                            if (ns.trim().length() > 0)
                                lookUpWord(ns, false);
                        }
                    }
                };

                searchInput.postDelayed(pending, 300);
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
        
       
        // currentWord must be non-null here because equals is called on it; an empty word opens
        // the search box and main menu.
        if (currentWord.equals("") ) {
        	showSearchBox();
        	showMainMenu();
        }
        
    }

	boolean dictionaryReady;
    /**
     * Clamps the index into the history range and enables the arrows to match. Example: with 5
     * history items, pIndex 7 becomes 4, Next is disabled and Previous enabled; with empty history
     * the index ends at 0 and both are disabled.
     */
    public void updateNavigationButtons(int pIndex) {
    	currentIndex = pIndex;
		
    	WordList historyList = WordListManager.getInstance().historyList;
    	
    	if (currentIndex > historyList.size()-1) {
    		currentIndex = historyList.size()-1;
		 }
		 
		 if (currentIndex < 0) { //-1
			currentIndex= 0;
		 }
		 
		 ImageButton btnPrevious = (ImageButton) findViewById(R.id.buttonPreviousWord);
		 ImageButton btnNext  =(ImageButton) findViewById(R.id.buttonNextWord);
		 AppUtils.setButtonEnabledWithIcon(this, currentIndex < historyList.size() - 1, btnNext,
					R.drawable.ic_action_next_item);
			AppUtils.setButtonEnabledWithIcon(this, currentIndex > 0, btnPrevious,
					R.drawable.ic_action_previous_item);
		

    }
	
	public void onButtonShareListClicked(View v) {

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		// The shared text is whatever joinAdapterItems builds from the current list.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, joinAdapterItems());
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, "Send to"));
	}
	/**
	 * For the online web view, the word comes from wordInput instead of currentWord. Request code
	 * 5 is matched in onActivityResult, which applies the chosen image.
	 */
	public void changePictureImage(WebView webView, String webViewID) {

		String defaultWord = currentWord;
		Intent intent = new Intent(this, OnlineImagesActivity.class);
		Bundle b = new Bundle();
		if (webView == onlineWebView) {
			defaultWord = wordInput.getText().toString().trim();
		}

		if (defaultWord != null) {
			b.putString("word", defaultWord);
		}

		intent.putExtras(b);
		startActivityForResult(intent, 5);
	}
	
	public void clearButtonClicked(View target) {

		showSearchBox();
		
		DictBoxApp.logContentSelected("home_buttons", "id_button_clear", "");
	}
	
	
	public void onButtonFullLookupClicked(View target) {
		DictBoxApp.logContentSelected("home_buttons", "id_button_full_lookup", "");
		// Copies the quick-lookup text into currentWord before the full lookup, which neither
		// records to history nor pushes the history stack.
		if (wordInput.getText() != null) {
			currentWord = wordInput.getText().toString();
			lookupWord(false, false);
		}
		
	}
	
	public void onButtonHideQuickLookupViewClicked(View target) {
		
		
		setOfflineViewVisible(false);
		
		// hide keyboard
		hideKeyboard();
		
		DictBoxApp.logContentSelected("home_buttons", "id_button_hidequicklookupview", "");
		
	}

	
	public void onButtonQuickNavigateClicked(View target) {
		// Opens the same quick-navigation dialog as a double tap, with no web view.
		doubleTapOnWebView(null, "");
	}

	public void onButtonQuickSpeakerClicked(View target) {
		
		DictBoxApp.logContentSelected("home_buttons", "id_button_quick_speaker", "");
		if (wordInput.getText() != null) {
			handleDictDownload(wordInput.getText().toString(), null, true,false, 2, null);
		}
	}
	
	public void onCheckboxFilterClicked(View v) {

		lookUpWord(searchInput.getText().toString(),false);
	}


	@Override
	public void onNotesSaved(String word, String notes) {
		// The word is redrawn so the newly saved notes appear.
		showWord(false,false, true, false);
	}

	/**
	 * Runs in this order: reset and reload the dictionaries, save settings, drop the finished
	 * task, show the menu and dictionary manager, dismiss the dialog that onHide opened, then show
	 * the consent form.
	 */
	@Override
	public void onShow() {
        DictionaryManager.getInstance().clearDictSettings();
        DictionaryManager.getInstance().reloadDicts();
		DictBoxApp.saveSettings();

		DictBoxApp.getInstance().dictsTask = null;

        showMainMenu();
        openDictsManager2();

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showConsentForm();
	}

	@Override
	public void onHide() {
		// Kept in progressDialog so that onHide's matching onShow can dismiss it.
		progressDialog = ProgressDialog.show
				(MainActivity.this, getString(R.string.text_extracting), getString(R.string.text_extract_first_time));
	}

	@Override
	public void onDialogDismissed(String word) {

	}



	@Override
	public void onCopyToList(ListInfo item, String word) {

	}


	/**
	 * Each input is checked for null separately, so this is callable before the views exist.
	 */
	public void hideKeyboard() {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (searchInput != null) {
			imm.hideSoftInputFromInputMethod(searchInput.getWindowToken(), 0);
		}
		if (wordInput != null) {
			imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
		}
	}

	@Override
	public void onUpgradeClicked() {
		redrawUi();
	}

	@Override
	public void onDoneClicked(String word) {
		// Only a word already in the remembered list is refreshed; the event is logged either way.
		if (WordListManager.getInstance().rememberedList.containsWord(word)) {
			
				WordListManager.getInstance().rememberedList.refreshWord(word);
            
		}
		DictBoxApp.logContentSelected("wordreminder", "unlearned", "");
	}

	@Override
	public void onPronunciationSelected(String word, String id) {
		handleDictDownload(word, id, true, false, 5, null);
	}
	
	boolean adsShownFlag = false;
	
	String lastSpokenText = "";
	boolean fromSuggestion;

	/**
	 * The dialog lists only the dictionaries that are not hidden. A failure to show it is caught,
	 * and the event is logged regardless.
	 */
	public void doubleTapOnWebView(WebView view, String webViewID) {
	    if (this.currentMeanings == null) return;
		if (this.currentMeanings.size() < 0) return;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		QuickNavigationDialog dialog = new QuickNavigationDialog();

		List arrayList = this.getAvailableDictionaries();
		dialog.setDictionaries(arrayList);
		
		DictBoxApp.isAdsEnabled();
		
		dialog.setListener(this);

		try {
			dialog.show(fragmentManager, "QuickNavigationDialog");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DictBoxApp.logEvent("quick_jump_action", 1.0);
	}

	Menu optionsMenu;

	/**
	 * While the extra panel is visible, Back closes it instead of leaving the screen; any
	 * exception is swallowed.
	 */
	@Override
	public void onBackPressed() {
		DictBoxApp.logContentSelected("home_buttons", "backbutton", "");
		 try
      {
      if (isBottomPanelVisible()) {
      	if (extraPanel.getVisibility() == View.VISIBLE) {
      		setOfflineViewVisible(false);
      	}
      	else if (bottomPanel.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
        } else {
      		super.onBackPressed();
      	}
      }
      else
      {
    	  super.onBackPressed();
      }
      }
  	catch(Exception ex)
      		{}
		
	}

    public boolean isBottomPanelVisible() {
        return extraPanel.getVisibility() == View.VISIBLE;
    }

	public void lookupWord(boolean lookup, boolean addToHistoryStack) {
		showWord(lookup, addToHistoryStack, true, false);

	}

	/**
	 * Dispatches on request code: pageIndex is the TTS data check; 2 and 9003 carry a chosen word;
	 * 4 is speech recognition; 5 is a chosen image; 9006 reselects a tab; 1 may reload bookmarks.
	 * All but the TTS case need non-null data.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			
			
		}
		catch (Exception ex) {}
		if (requestCode == pageIndex) {
			
			if ( resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
				
				try {
					// The Google engine is preferred when its package is installed; if
					// construction throws, tts is left null.
					if (DictBoxApp.isPackageInstalled("com.google.android.tts", this)) {
					    tts = new TextToSpeech(this,this, "com.google.android.tts");
					    
					}
					else {
						tts = new TextToSpeech(this,this);
					}
				}
				catch (Exception ex) {
					tts = null;
				}
				
			}
		}
		else if (data != null){
			if (requestCode == 2
					&& data.getExtras().containsKey(PreferenceKeys.EXTRA_WORD_SELECTED))
			{
				setCurrentWord(data.getExtras().getString(PreferenceKeys.EXTRA_WORD_SELECTED));

				
				adsShownFlag = true;
				
				
				// optBoolean defaults to true, so with the key missing the negation is false and
				// the word is not pronounced automatically.
				showWord(false, false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE, true));

			}
			
			if (requestCode == 9003
					&& data.getExtras().containsKey(PreferenceKeys.EXTRA_WORD_SELECTED)) {
				setCurrentWord(data.getExtras().getString(PreferenceKeys.EXTRA_WORD_SELECTED));
				
				adsShownFlag = true;
				// Same as the case above, except showWord is asked to record the lookup.
				showWord(true, false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE, true));

			}
			
			
			
			if (requestCode == 9006 && resultCode == RESULT_OK)
			{
				reselectPendingTab();
			}
			if (requestCode == 1
					&& resultCode == RESULT_OK
					&& data.getExtras() != null
					)
			{
				if (data.getBooleanExtra("RELOADBOOKMARK", false)) {
					showListMode(ListMode.BOOKMARKS, true, true, true);
				}

			}

			// speech recognition result
			if(requestCode == 4 && resultCode == RESULT_OK && searchInput != null) {
				// Only the top recognition result is used; it fills the search box and becomes
				// currentWord.
				ArrayList<String> resultSet = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (resultSet != null && resultSet.size() > 0) {
					String ns = resultSet.get(0);
					searchInput.setText(ns);

					setCurrentWord(ns);

					adsShownFlag = true;

					showWord(true, false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE, true));
				}
			}
			

			if (requestCode == 5
					&& data.getExtras().containsKey(PreferenceKeys.EXTRA_IMAGE_URL_PATH)) {
				String imagePath = data.getExtras().getString(PreferenceKeys.EXTRA_IMAGE_URL_PATH);
				String w = data.getExtras().getString("word");

				String cmd = String.format("javascript:updatePicDictWithURL('file:///%s');", JsEscaper.escapeJs(imagePath));

				List<WebView> all = this.findWebViewsForText(w);
				for (WebView webView: all) {
					webView.clearCache(true);
					webView.loadUrl(cmd);
				}



			}
		}
	}
	
	

	/**
	 * w must be non-null. Both views can match, so the result may hold zero, one or two web views.
	 */
	public List findWebViewsForText(String w) {
		List result = new ArrayList();
		if (w.trim().equals(wordInput.getText().toString().trim())) {
			result.add(onlineWebView);
		}

		if (w.trim().equals(currentWord.trim())) {
			result.add(mainWebView);
		}

		return result;

	}



	void handleSharedText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Text of 50 characters or more, or text equal to the current word, does not start a
		// lookup.
		if (sharedText != null && (!sharedText.equals(currentWord) || currentWord == null)) {
			if (sharedText.length() < 50) {
				currentWord = sharedText;

				showWord(true, true, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE, true));
			}

		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonBookmarkAddRemove) {
			showBookmarkDialog();
		}
	}

	
	/**
	 * Position in historyList, always clamped by updateNavigationButtons to 0..size-1, or 0 when
	 * history is empty.
	 */
	int currentIndex;

}
