/*
 * Drives a translation screen. The typed or pasted text goes first to the Yandex service, then to
 * the Microsoft Translator service if that gives nothing, then to the Google Translate API. A
 * translation that comes back is shown, written to a history word list and can be bookmarked.
 * Source and target languages come from two spinners that list the recently used codes followed by
 * the full code table, and every choice is saved in the app's settings JSON. A background task
 * downloads an audio file for a translated word into a per-language folder and plays it with
 * SoundPool, falling back to TextToSpeech. The translation tasks share pendingTasks and the
 * progress bar, and they read sourceLang, targetLang and the history list, so onCreate and
 * loadDataIfNeeded must run before any task starts.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.dialog.SaveDialogFragment;

import app.billing.StorageHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself, so it receives TextToSpeech init, focus, key and
 * touch events, spinner selections and the edit dialog's result directly. The fields below hold
 * the views and the state those callbacks share.
 */
public class TranslatorActivity extends BaseAdActivity implements TextToSpeech.OnInitListener,View.OnFocusChangeListener, View.OnKeyListener,View.OnTouchListener, AdapterView.OnItemSelectedListener, SaveDialogFragment.TranslationEditListener
{
	
	/**
	 * Position 0 of each spinner holds the current language, because picking any other position
	 * moves that code to the head of its recent list and reselects 0.
	 */
	Spinner sourceSpinner;
	Spinner destSpinner;
	/**
	 * Recent language codes, newest first and without duplicates. They are loaded from settings in
	 * loadRecentLanguages and changed by addRecentSourceLang and addRecentTargetLang, which also
	 * save them.
	 */
	List<String> recentSourceLangs;
	List<String> recentTargetLangs;
	LanguageAdapter sourceAdapter;
	LanguageAdapter destAdapter;
	/**
	 * Set in onCreateOptionsMenu and null before the menu exists, so checkSpeechRecognizer tests
	 * it before hiding it.
	 */
	MenuItem voiceMenuItem;;
	/**
	 * Set by checkSpeechRecognizer when no installed activity answers the speech-recognition
	 * intent.
	 */
	boolean noSpeechRecognizer;
	MenuItem removeAdsMenuItem;

	
	/**
	 * Static, so every instance shares these values. When bingAppId is non-null it is sent as
	 * appId in the Microsoft request and must be at least 16 characters, or checkApiKey throws.
	 */
	protected static String bingAppId;
    protected static String referer;
    /**
     * Overwritten by loadApiKeys from the MSToken setting and by requestMicrosoftTranslation with
     * a freshly fetched Bearer token.
     */
    protected static String msAccessToken;

    /**
     * Endpoint that requestAccessToken posts the client credentials to.
     */
    protected static String oauthTokenUrl =  "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13";
    protected static String plainTextType = "text/plain";

	/**
	 * Fixed language-code table. It is appended after the recent codes in both spinners, shown
	 * there as locale display names, and used in onCreate to check the device language.
	 */
	private static String[] languageCodes = { "af", "ar", "az", "be", "bg",
			"bn", "bs", "ca", "ceb", "cs", "cy", "da", "de", "el", "en", "eo",
			"es", "et", "eu", "fa", "fi", "fr", "ga", "gl", "gu", "ha", "hi",
			"hmn", "hr", "ht", "hu", "hy", "id", "ig", "is", "it", "iw", "ja",
			"jw", "ka", "kk", "km", "kn", "ko", "la", "lo", "lt", "lv", "mg",
			"mi", "mk", "ml", "mn", "mr", "ms", "mt", "my", "ne", "nl", "no",
			"ny", "pa", "pl", "pt", "ps", "ro", "ru", "si", "sk", "sl", "so",
			"sq", "sr", "st", "su", "sv", "sw", "ta", "te", "tg", "th", "tl",
			"tr", "uk", "ur", "uz", "vi", "yi", "yo", "zh", "zu" };
	
	String savedText = "";

	String lastSearchText = "";

	MenuItem bookmarkMenuItem;

	/**
	 * Each sound button is swapped with its progress bar while its sound loads. buttonIndex 1
	 * pairs with the Yandex widgets, 2 with the Microsoft ones and 3 with the Google ones.
	 */
	ImageButton yandexSoundButton;
	ImageButton microsoftSoundButton;
	ImageButton googleSoundButton;

	ProgressBar yandexProgressBar;
	ProgressBar microsoftProgressBar;
	ProgressBar googleProgressBar;
	/**
	 * Single-stream pool created in onCreate and released in onDestroy. It is used both to check
	 * downloaded files and to play them.
	 */
	SoundPool soundPool;
	/**
	 * Sample id of the last sound loaded for playback. It is unloaded before the next one is
	 * loaded, so playback samples do not pile up in the pool.
	 */
	int lastSoundId;
	Toast toast;
	/**
	 * Null when no engine is bound or initialisation failed. SoundTask only speaks through it when
	 * it is non-null.
	 */
	TextToSpeech textToSpeech;
	/**
	 * Fetched at the end of onCreate and used for the remove-ads purchase and for billing results
	 * in onActivityResult.
	 */
	StorageHelper purchaseManager;

	EditText inputText;
	TextView microsoftTextView;
	TextView googleTextView;
	TextView yandexTextView;
	TextView yourTranslationView;
	String lastOutput = "";
	/**
	 * Last translation passed through saveToHistory. It is bookmarked when the user has not typed
	 * a translation of their own.
	 */
	String yourTranslationText = "";
	/**
	 * Start with built-in values and are replaced by loadApiKeys only when settings hold non-empty
	 * keys.
	 */
	String yandexKey;
	String googleKey;
	/**
	 * Current language pair shared by all callbacks. Each translation task copies the values it
	 * was started with into its own fields.
	 */
	String sourceLang;
	String targetLang;
	/**
	 * Word lists fetched from WordListManager by loadDataIfNeeded. They are null until then, so
	 * any code that reads them relies on onCreate having loaded them.
	 */
	WordList historyStore;
	WordList bookmarkStore;

	/**
	 * Set in onCreate and onStop so that the next loadDataIfNeeded refetches both word lists;
	 * loadDataIfNeeded then clears it.
	 */
	boolean needsDataReload = false;
	/**
	 * Time of the last onResume. The next resume compares against it to decide whether to show a
	 * full-screen ad.
	 */
	Date lastResumeTime;
	ScrollView scrollView;
	SmoothProgressBar gradientProgress;
	/**
	 * Hidden when the input equals the fixed string checked in the Done and Enter handlers. Every
	 * use tests it for null first.
	 */
	View hideableView;
	/**
	 * Reset to zero each time a Microsoft task starts.
	 */
	int retryCount;
	/**
	 * Number of Yandex and Microsoft tasks that have passed onPreExecute but not yet onTranslated.
	 * hideProgress hides the bar only when this count is zero, and the Google task is not counted.
	 */
	int pendingTasks ;

    /**
     * TextToSpeech callback. On success it selects US English; on ERROR, or if setLanguage throws,
     * it drops the engine so later playback skips speech.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS){
            try {
                if (textToSpeech != null) {
                    textToSpeech.setLanguage(Locale.US);
                }
            } catch (Exception e) {
                textToSpeech = null;
            }
        } else {
            try {
                if (status == TextToSpeech.ERROR) {
                    textToSpeech = null;
                }
            } catch (Exception e) {
                textToSpeech = null;
            }
        }
    }

    /**
     * Request code for the voice-data check started by setupTts. onActivityResult matches it as 0,
     * and only when the result carries an Intent.
     */
    private int ttsCheckRequestCode = 0;
    /**
     * Last clipboard text that pasteFromClipboard put into the input.
     */
    private String lastClipboardText = "";
    /**
     * Builds the screen in a fixed order: views and listeners, then the language pair from
     * settings, then the recent lists, which must exist before the adapters are built, then keys
     * and word lists, then an optional restore from history, and finally TTS.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One concurrent stream, so starting a new sound stops the one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		googleSoundButton  = (ImageButton)findViewById(R.id.btnSoundGoogle);
		microsoftSoundButton  = (ImageButton)findViewById(R.id.btnSoundMicrosoft);
		yandexSoundButton  = (ImageButton)findViewById(R.id.btnSoundYandex);
		
		// Each sound button reads its own result view and plays that text in targetLang. The last
		// argument tells the task which button and progress bar to swap back afterwards.
		googleSoundButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View view)
			{
				TextView textView = (TextView)findViewById(R.id.txtTranslatedGoogle);
				if(textView.getText().toString().length()>0)
				{
					playTranslationSound(textView.getText().toString(), targetLang, true,true, 3);
				}
			}
			
		});
		
		// Progress bars start hidden and are shown only while a SoundTask for their button runs.
		googleProgressBar = (ProgressBar)findViewById(R.id.soundProgressBarGoogle);
		googleProgressBar.setVisibility(View.GONE);
		
		microsoftSoundButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View view)
			{
				TextView textView = (TextView)findViewById(R.id.txtTranslatedMicrosoft);
				if(textView.getText().toString().length()>0)
				{
					playTranslationSound(textView.getText().toString(), targetLang, true,true, 2);
				}
			}
			
		});
		microsoftProgressBar = (ProgressBar)findViewById(R.id.soundProgressBarMicrosoft);
		microsoftProgressBar.setVisibility(View.GONE);
		
		yandexSoundButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View view)
			{
				TextView textView = (TextView)findViewById(R.id.txtTranslatedYandex);
				if(textView.getText().toString().length()>0)
				{
					playTranslationSound(textView.getText().toString(), targetLang, true,true, 1);
				}
			}
			
		});
		yandexProgressBar = (ProgressBar)findViewById(R.id.soundProgressBarYandex);
		yandexProgressBar.setVisibility(View.GONE);
    	
        // No translation task is running yet, so the shared counter starts at zero.
        this.pendingTasks = 0;
		inputText = (EditText) findViewById(R.id.editTextTranslation);
		inputText.setOnFocusChangeListener(this);
        inputText.setOnTouchListener(this);
		inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		inputText.setImeActionLabel(getResources().getString(R.string.action_done), EditorInfo.IME_ACTION_DONE);
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done from the soft keyboard hides the keyboard, translates and shows the results. If the
        // input equals the fixed string checked first, the handler only hides hideableView and
        // returns false without translating.
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) 
			{
			    if (event == null) {
			      if (actionId == EditorInfo.IME_ACTION_DONE) {
						if (inputText.getText().toString().equals("qpmzad") && hideableView != null) 
						{
							hideableView.setVisibility(View.GONE);
							return false;
						}
			    	  hideKeyboard();
			    	 
		  				
			    	  startTranslation(false);
			    	  showTranslatedContent();
			        // Capture soft enters in a singleLine EditText that is the last EditText.
			      } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
			        // Capture soft enters in other singleLine EditTexts
			      } else {

			        return false;  // Let system handle all other null KeyEvents
			      }
			    } else if (actionId == EditorInfo.IME_NULL) {
			      // Capture most soft enters in multi-line EditTexts and all hard enters.
			      // They supply a zero actionId and a valid KeyEvent rather than
			      // a non-zero actionId and a null event like the previous cases.
			      if (event.getAction() == KeyEvent.ACTION_DOWN) {
			        // We capture the event when key is first pressed.
			      } else {
			        return true;   // We consume the event when the key is released.
			      }
			    } else {

              // We let the system handle it when the listener
              // is triggered by something that wasn't an enter.
			      return false;
			    }


			    return true;  // Consume the event
			  }
		});
		
		// Clearing the input also hides the result area and reopens the keyboard for new text.
		ImageView btnClear = (ImageView)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				inputText.setText("");
				focusAndShowKeyboard();
				hideTranslatedContent();
			}
		});
		
		AppUtils.prepareLanguage("en");
		AppUtils.prepareLanguage(DictBoxApp.getInstance().getLanguageCode());

        // optString returns an empty string for a missing key, and the catch does the same, so
        // both cases fall into the defaults below.
        try
        {
            sourceLang = DictBoxApp.getSettingsJson().optString("GTSource");
            targetLang = DictBoxApp.getSettingsJson().optString("GTTarget");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sourceLang = "";
            targetLang = "";
        }
        if (sourceLang.equals(""))
        {
            sourceLang = "en";
        }
        // Example: a device language of fr becomes the target. en, or a code missing from
        // languageCodes such as xx, gives es, so the defaults never set the target to en.
        if (targetLang.equals(""))
        {

            targetLang = Locale.getDefault().getLanguage();
            if (targetLang.equals("en") || !Arrays.asList(languageCodes).contains(targetLang))
            {
                targetLang = "es";
            }
        }
		microsoftTextView = (TextView)findViewById(R.id.txtTranslatedMicrosoft);
		yandexTextView = (TextView)findViewById(R.id.txtTranslatedYandex);
		googleTextView = (TextView)findViewById(R.id.txtTranslatedGoogle);
		yourTranslationView = (TextView)findViewById(R.id.txtYourTranslation);
		ImageButton copyImgView = (ImageButton)findViewById(R.id.btnCopy);
		// Each copy button shows the toast first and then copies the text of its own result view.
		copyImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
				TextView txtTranslatedMicrosoft = (TextView)findViewById(R.id.txtTranslatedMicrosoft);
				copyToClipboard(TranslatorActivity.this, txtTranslatedMicrosoft.getText().toString());
				
			}
		});
		
		copyImgView = (ImageButton)findViewById(R.id.btnCopyYandex);
		copyImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
				TextView txtTranslatedYandex = (TextView)findViewById(R.id.txtTranslatedYandex);
				copyToClipboard(TranslatorActivity.this, txtTranslatedYandex.getText().toString());
				
			}
		});
		copyImgView = (ImageButton)findViewById(R.id.btnCopyGoogle);
		copyImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
				TextView txtTranslatedGoogle = (TextView)findViewById(R.id.txtTranslatedGoogle);
				copyToClipboard(TranslatorActivity.this, txtTranslatedGoogle.getText().toString());
				
			}
		});
		
		
		copyImgView = (ImageButton)findViewById(R.id.btnCopyYourTranslation);
		copyImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
				TextView txtTranslatedYourTranslation = (TextView)findViewById(R.id.txtYourTranslation);
				copyToClipboard(TranslatorActivity.this, txtTranslatedYourTranslation.getText().toString());
				
			}
		});
		
		(findViewById(R.id.txtYourTranslation)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showEditDialog();
				
			}
		});
		
		// Like a tap on the user translation view above, this edit button opens the same dialog.
		copyImgView = (ImageButton)findViewById(R.id.buttonYourTranslationEdit);
		copyImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showEditDialog();
				
			}
		});
		
		// Hands the input text to a separate translator app, or offers to install that app.
		Button btn = (Button)findViewById(R.id.btnTranslateWithCombo);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) {
				openTranslatorApp();
			}
		});
		
		// The current pair must be at the head of the recent lists before the adapters are built,
		// because each adapter copies its list in the constructor and position 0 must match the
		// current language.
		loadRecentLanguages();
		addRecentSourceLang(sourceLang);
		addRecentTargetLang(targetLang);
		sourceSpinner = (Spinner)findViewById(R.id.spSource);
		sourceAdapter = new LanguageAdapter(true);
		sourceSpinner.setAdapter(sourceAdapter);
		sourceSpinner.setOnItemSelectedListener(this);
		
		destAdapter = new LanguageAdapter(false);
		destSpinner = (Spinner)findViewById(R.id.spDest);
		destSpinner.setAdapter(destAdapter);
		destSpinner.setOnItemSelectedListener(this);

		((ImageView)findViewById(R.id.btnSwitchLang)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The swap is saved and both codes are moved to the heads of their recent lists,
                // so each spinner can reselect position 0 before the text is translated again.
                String old = targetLang;
				targetLang = sourceLang;
                sourceLang = old;
				saveLanguagePair(sourceLang,targetLang);
				addRecentSourceLang(sourceLang);
				addRecentTargetLang(targetLang);
				refreshLanguageSpinner(true);
				refreshLanguageSpinner(false);
                startTranslation(false);
    			showTranslatedContent();

			}
		});
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		gradientProgress = (SmoothProgressBar)findViewById(R.id.gradient);
		// Built-in keys are set first, so loadApiKeys replaces them only when settings hold
		// non-empty values.
		yandexKey  = "YOUR_YANDEX_API_KEY";
		googleKey = "YOUR_GOOGLE_API_KEY";
		loadApiKeys();

		// Forces the first load of the history and bookmark lists before anything can read them.
		needsDataReload = true;
		loadDataIfNeeded();
		
		// Without extras, short clipboard text that AppUtils does not report as new brings back
		// the key of the last history entry and translates it. New clipboard text is left for
		// pasteFromClipboard, which runs from onResume.
		if(getIntent().getExtras()==null)
		{
			if (Build.VERSION.SDK_INT >= 11) 
			{
                  try {
                      ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                      if(clipboard.getPrimaryClip()!=null)
                      {
                          CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                          String sentence = text.toString().trim();
                          // The trimmed text must be 1 to 199 characters. Any failure while
                          // reading the clipboard is ignored.
                          if (sentence!=null && sentence.length()>0 && sentence.length()<200 && !AppUtils.isNewClipboardText(sentence))
                          {
                              // restore the most recent history entry
                              if (historyStore!=null && historyStore.words.size()>0)
                              {
                                  WordItem record = historyStore.words.get(historyStore.words.size() - 1);
                                  inputText.setText(record.getKey());
                                  startTranslation(false);
                              }
                          }
                      }

                  } catch (Exception ex) {

                  }

			}
		}
		// TTS is set up after the sound pool and views exist, and purchaseManager is fetched last.
		setupTts(true);
		purchaseManager  = DictBoxApp.getInstance().getStorageHelper();
	}

    /**
     * If the Google engine package is installed, shuts down any earlier engine and binds a new one
     * to that package. Otherwise, except on one manufacturer matched by name, starts the platform
     * voice-data check, whose answer arrives in onActivityResult under ttsCheckRequestCode. Every
     * call clears ttsInitPending, and both callers pass true.
     */
    private void setupTts(boolean force) {
        if (force)
        {

        if (DictBoxApp.isPackageInstalled("com.google.android.tts",this))
        {
            // an engine it replaces is shut down
            if (textToSpeech != null)
                textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(this, this,"com.google.android.tts");
        }
        else
        {
			if (Build.MANUFACTURER.toLowerCase().indexOf("htc")<0)
			{
				try {
					Intent checkIntent = new Intent();
					checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					startActivityForResult(checkIntent, ttsCheckRequestCode);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
        }

        }
        DictBoxApp.getInstance().ttsInitPending = false;
    }

	/**
	 * Lists the recent codes followed by the whole languageCodes table, so a recent code appears
	 * twice. items and displayNames always correspond position by position, and isSource picks
	 * which recent list is used and where the separator line is drawn.
	 */
	private class LanguageAdapter extends BaseAdapter 
	{
		
        private List<String> items = new ArrayList<String>();
        private List<String> displayNames;
        LayoutInflater inflater;
        boolean isSource;

        
        public LanguageAdapter(boolean sourceAdapter) 
        {
        	this.isSource = sourceAdapter;
        	if(sourceAdapter)
        	{
               items.addAll(recentSourceLangs);
             }
           else
           {
               items.addAll(recentTargetLangs);
               
           }
           // Example: a recent source list of [de, en] gives items de, en, af, ar, and so on, with
           // the table starting at index 2.
           items.addAll(Arrays.asList(languageCodes));
           displayNames = toDisplayNames(items);
            inflater = LayoutInflater.from(DictBoxApp.getInstance()
                    .getApplicationContext());
            
        }
        /**
         * Rebuilds items from the current recent list. Callers must then call
         * notifyDataSetChanged, as refreshLanguageSpinner does.
         */
        public void reloadItems()
        {
        	items.clear();
        	
        	if(this.isSource)
        	{
               items.addAll(recentSourceLangs);
             }
           else
           {
               items.addAll(recentTargetLangs);
               
           }
           items.addAll(Arrays.asList(languageCodes));
           displayNames = toDisplayNames(items);
        }
        
        @Override
        public int getCount() {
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

        /**
         * Reuses a recycled row only when its tag marks it as a dropdown row, because getView
         * inflates a different layout tagged NON_DROPDOWN. The separator line is shown under the
         * last recent code, dividing the recent codes from the full table.
         */
        @Override
        public View getDropDownView(int postion, View convertView,
                ViewGroup parent) 
        {
            if (!(convertView != null && convertView.getTag().toString()
                    .equals("DROPDOWN"))) {
                convertView = inflater.inflate(
                        R.layout.custom_spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = (TextView) convertView
                    .findViewById(R.id.text1);
            textView.setText(getItemText(postion));
            
            View lineBreak = convertView.findViewById(R.id.lineBreak);
            lineBreak.setVisibility(View.GONE);
            
            if (this.isSource)
            {
            	// Example: with three recent source codes, the line appears under position 2.
            	if(postion == recentSourceLangs.size()-1)
            	{
            		lineBreak.setVisibility(View.VISIBLE);
            	}
            }
            else
            {
            	if(postion == recentTargetLangs.size()-1)
            	{
            		lineBreak.setVisibility(View.VISIBLE);
            	}
            }
            return convertView;
        }
        
        

        /**
         * Builds the collapsed spinner view from its own layout and checks the tag, so dropdown
         * rows are never reused here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!(convertView != null && convertView.getTag().toString()
                    .equals("NON_DROPDOWN"))) {

                convertView = inflater.inflate(
                        R.layout.toolbar_spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            TextView textView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            textView.setText(getItemText(position));
           
            return convertView;
        }

        /**
         * Returns an empty label for an out-of-range position instead of throwing.
         */
        private String getItemText(int position) {
            if (position >= 0 && position < displayNames.size()) {
                return displayNames.get(position);
            }
            return "";
        }

    }

	
	/**
	 * Swaps the chosen button for its progress bar and starts a SoundTask, passing every argument
	 * as a string that fetchSound parses back in the same order. The second parameter is the
	 * language to speak in, and callers pass targetLang. A null language does nothing; a
	 * buttonIndex outside 1 to 3 starts the task without any visible change.
	 */
	void playTranslationSound(String word, String sourceLang, boolean playOnLoad,boolean showToast, int buttonIndex) 
	{
		// this is for play the word on load
		String autoplayButton = "false";

		if (sourceLang != null && playOnLoad) {
			autoplayButton = "true";
		}

		if (sourceLang != null) 
		{
			
			switch (buttonIndex) {
			case 1:
				yandexProgressBar.setVisibility(View.VISIBLE);
				yandexSoundButton.setVisibility(View.GONE);
				break;

			case 2:
				microsoftProgressBar.setVisibility(View.VISIBLE);
				microsoftSoundButton.setVisibility(View.GONE);
				break;
			case 3:
				googleProgressBar.setVisibility(View.VISIBLE);
				googleSoundButton.setVisibility(View.GONE);
				break;
			} 

			
		
			{
                // Argument order is word, language, playOnLoad, showToast, buttonIndex; fetchSound
                // reads strings[0] to strings[4] in that order.
                AppUtils.executeTaskParallel(new SoundTask(), new String[]{word, sourceLang, autoplayButton,
						showToast ? "true" : "false", "" + buttonIndex});
			}

		}

	}

	
	 /**
	  * In the background, downloads or reuses an audio file for one word. Back on the main thread,
	  * it plays that file or, when no usable file exists, speaks the word through TextToSpeech,
	  * and then restores the button.
	  */
	 public class SoundTask extends AsyncTask<String, Integer, File>
	    {
		    /**
		     * Parsed from the string arguments in fetchSound and read again in onSoundReady on the
		     * main thread.
		     */
		    volatile String word;
	    	String language;
	    	boolean playOnLoad;
	    	boolean showToast;
	    	int buttonIndex;
	    	/**
	    	 * Id returned by SoundPool.load in onSoundReady. The load listener reads this field
	    	 * when loading finishes, after the field has been assigned.
	    	 */
	    	private int soundId;
	    	/**
	    	 * Set when the word would resolve to a path outside the language folder. In that case
	    	 * nothing is downloaded and the file is not played.
	    	 */
	    	private boolean outsideSoundDir;
	    	
	    	@Override
		    protected File doInBackground(String... strings)
		    {
	    		return fetchSound(strings);
		    }
	    	@Override
	        protected void onPostExecute(final File file) 
	    	{
	        	onSoundReady(file);
	        }

	        
	        
	        /**
	         * Caches each sound as files/sounds/<lang>/<word>, so a word is downloaded once per
	         * language. URLs come from that language's sound_urls_and_langs list in settings, or
	         * else from the general template in the app config, and each is tried with 5 s
	         * timeouts until one downloads. If the file still does not exist, a second attempt
	         * uses the general template stored in settings, with 3 s timeouts.
	         */
	        protected File fetchSound(String... strings)
	        {
	        	word = strings[0];
	        	language = strings[1];
	        	playOnLoad = Boolean.parseBoolean(strings[2]);
	        	showToast = Boolean.parseBoolean(strings[3]);
	        	buttonIndex = Integer.parseInt(strings[4]);
	        	
                String soundPath = getSoundFilePath(language);
                File storeDir = new File(soundPath);
                // Makes sure the language folder exists before the containment check and the
                // download.
                storeDir.mkdirs();
                File file = new File(soundPath + "/" + word);
                // Canonical-path check: a word such as ../x resolves above the folder, so the task
                // sets the flag and returns the file without touching the network.
                if (!isInsideDirectory(storeDir, file)) {
                    outsideSoundDir = true;
                    return file;
                }
                if (!file.exists()) {
                    String url = null;
                    List<String> urls = new ArrayList<String>();
                    // A missing key ends this block early. If the general URL was read before the
                    // failure, it is still used below.
                    try {
                        url = DictBoxApp.getAppConfig().getJSONObject("general-sound-url-and-langs")
                                .getString("url");
                        JSONObject json = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME);
                        JSONArray sound_urls = null;
                        sound_urls = json.getJSONObject("sound_urls_and_langs")
                                .getJSONArray(language);
                        for (int i = 0; i < sound_urls.length(); i++) {
                            urls.add(sound_urls.getString(i));
                        }
                    } catch (Exception ex) {

                    }

                    // Used only when no per-language list was found. __LANG__ is filled here, and
                    // __WORD__ is filled for each attempt below.
                    if (urls.size() == 0 && url != null) {
                        urls.add(url.replace("__LANG__", language));
                    }


                    for (int i = 0; i < urls.size(); i++) {
                        try {
                            String requestUrl = urls.get(i);
                            // Uri.encode escapes the word, so hello world becomes hello%20world in
                            // the URL.
                            requestUrl = requestUrl.replace("__WORD__", Uri.encode(word));
                            downloadFile(new URL(requestUrl), file, 5000, 5000);
                            final File finalFile = file;
                            // Checks the download: the pool loads the file, and a nonzero load
                            // status deletes it so a later request downloads it again. The sample
                            // is unloaded either way.
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int i) {
                                    if (i != 0) {
                                        finalFile.delete();
                                    }
                                    soundPool.unload(sampleId);
                                }
                            });

                            soundPool.load(file.getAbsolutePath(), 1);
                            // Stops at the first URL that downloads without an exception; a failed
                            // URL moves on to the next.
                            break;
                        } catch (Exception ex1) {
                            if (i < urls.size()-1) {
                                continue;
                            }
                            break;

                        }
                    }

                }
                // Runs when nothing above produced the file. It reads the general template from
                // the settings JSON instead of the app config, uses shorter 3 s timeouts, and only
                // prints errors.
                if (!file.exists()) {
                    try {
                        JSONObject json = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME);
                        String url = (String) json.getJSONObject("general-sound-url-and-langs")
                                .get("url");
                        url = url.replace("__LANG__", language).replace("__WORD__", Uri.encode(word));
                        downloadFile(new URL(url), file, 3000, 3000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

	        	return file;
	        }

	        /**
	         * Compares canonical paths with a trailing separator added, so a sibling folder such
	         * as sounds/en2 does not count as inside sounds/en. An IOException counts as outside.
	         */
	        private boolean isInsideDirectory(File dir, File file) {
	        	try {
	        		String base = dir.getCanonicalPath() + File.separator;
	        		return file.getCanonicalPath().startsWith(base);
	        	} catch (IOException e) {
	        		return false;
	        	}
	        }
	        
			/**
			 * Reverses the swap done in playTranslationSound for the same buttonIndex.
			 */
			private void updateButtonVisibility() {
				switch (buttonIndex) {
				case 1:
					yandexSoundButton.setVisibility(View.VISIBLE);
					yandexProgressBar.setVisibility(View.GONE);
					break;

				case 2:
					microsoftSoundButton.setVisibility(View.VISIBLE);
					microsoftProgressBar.setVisibility(View.GONE);
					break;
				case 3:
					googleSoundButton.setVisibility(View.VISIBLE);
					googleProgressBar.setVisibility(View.GONE);
					break;
				}
			}

			/**
			 * Plays the cached file when it exists inside the folder; otherwise speaks the word
			 * with TextToSpeech if setLanguage accepts the locale. Nothing is heard unless
			 * playOnLoad is set, and the button is restored on every path.
			 */
			protected void onSoundReady(final File file) 
	        {
	        	super.onPostExecute(file);
	        	if(language==null)
	        	{
	        		updateButtonVisibility();
	        		return;
	        	}
	        	if(!outsideSoundDir && file.exists())
	        	{
                    if (playOnLoad)
                    {
                        // Playback starts from the load listener because SoundPool cannot play a
                        // sample until loading completes. Setting this listener also replaces the
                        // checking listener set in fetchSound.
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
                        {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
                            {
                                soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                            }
                        });
                        // Unloads the previous playback sample before this one is loaded.
                        if (lastSoundId != 0)
                            soundPool.unload(lastSoundId);
                        soundId = soundPool.load(file.getAbsolutePath(), 1);
                        lastSoundId = soundId;
                    }

                }
	        	else
	        	{

	        		if (playOnLoad && textToSpeech!=null)
	        		{
	        			 // setLanguage returns a negative code when the language is missing or
	        			 // unsupported, so only results of zero or more lead to speech.
	        			 // QUEUE_FLUSH drops anything still queued.
	        			 final Locale loc = new Locale(language);
	        			 int result = textToSpeech.setLanguage(loc);
	        			  if (result >= 0) 
	        			  {
                              try {
                                  textToSpeech.speak(word,
                                          TextToSpeech.QUEUE_FLUSH, null);
                              }
                              catch (Exception ex) {
                              }
                          }

	        		}

	        	}
	        
	        	// When a toast was requested, cancels any toast still showing.
	        	if(playOnLoad &&showToast)
	        	{
	        		Locale loc= new Locale(language);
					if (toast != null) 
					{
						toast.cancel();
					}
				}

	        	updateButtonVisibility();
	        	
	        }
	        
		}
		
		 // Copies the content behind the URL into the given file.
	  public static void downloadFile(URL url,File file,int timeout,int readTimeout) throws IOException {
		 // Sends browser-style User-Agent and Accept-Language headers, with separate connect and
		 // read timeouts in milliseconds. commons-io then writes the whole response body to the
		 // file, and any IOException reaches the caller.
		 URLConnection urlConnection = url.openConnection();
		 urlConnection.setConnectTimeout(timeout);
		 urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0" );
		urlConnection.setRequestProperty( "Accept-Language", "en-US,en;q=0.5");
		urlConnection.setReadTimeout(readTimeout);
		FileUtils.copyInputStreamToFile(urlConnection.getInputStream(), file);
	 }
	/**
	 * Example: lang de gives <filesDir>/sounds/de, the folder where fetchSound caches that
	 * language's files.
	 */
	public String getSoundFilePath(String lang)
	{
            return DictBoxApp.getFilesDirPath() + "/sounds/" + lang;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	/**
	 * Runs on every resume. Text passed in the sentences extra is translated once, then the
	 * activity's own intent is marked with used=true, so later resumes fall through to
	 * pasteFromClipboard.
	 */
	private void loadIncomingSentences()
	{

		if (this.getIntent().getExtras() != null
				) {
			if (this.getIntent().getExtras().containsKey("sentences")
					&& !this.getIntent().getExtras().containsKey("used")) {
				String sentences = this.getIntent().getExtras()
						.getString("sentences").trim();
                inputText.setText(sentences);
                startTranslation(false);
				Bundle extras = new Bundle();
				extras.putBoolean("used", true);
				this.getIntent().putExtras(extras);

			}
            else
            {
               pasteFromClipboard();
            }
		}
        else
        {
            pasteFromClipboard();
        }

	}

    // saving and loading recent language

    public  void loadRecentLanguages()
    {
        // Rebuilds both recent lists from settings. A missing key makes the getters below return
        // an empty array, so the lists start empty.
        recentSourceLangs = new ArrayList<String>();
        JSONArray arr = getRecentSourceLangs();
        for (int i = 0; i < arr.length(); i++)
        {
            String lang = arr.optString(i);
            recentSourceLangs.add(lang);
        }

        recentTargetLangs = new ArrayList<String>();
        arr = getRecentTargetLangs();
        for (int i = 0; i < arr.length(); i++)
        {
            String lang = arr.optString(i);
            recentTargetLangs.add(lang);
        }

    }

	/**
	 * Writes the list as a JSON array under lang-source-recent and saves settings at once.
	 * Failures are only printed, and saveRecentTargetLangs does the same under lang-target-recent.
	 */
	public void saveRecentSourceLangs()
	{
		JSONArray arr = new JSONArray();

		for (int i = 0; i < recentSourceLangs.size(); i++)
		{
			String lang = recentSourceLangs.get(i);
			arr.put(lang);
		}
		try
		{
			DictBoxApp.getSettingsJson().put("lang-source-recent", arr);
            DictBoxApp.saveSettings();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

    public void saveRecentTargetLangs()
    {
        JSONArray arr = new JSONArray();

        for (int i = 0; i < recentTargetLangs.size(); i++)
        {
            String lang = recentTargetLangs.get(i);
            arr.put(lang);
        }
        try
        {
            DictBoxApp.getSettingsJson().put("lang-target-recent", arr);
            DictBoxApp.saveSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

	/**
	 * Returns an empty array when the key is missing, because getJSONArray throws and the catch
	 * keeps the initial empty array.
	 */
	public JSONArray getRecentSourceLangs()
	{
		JSONArray arr = new JSONArray();
		try
		{
			arr = DictBoxApp.getSettingsJson().getJSONArray("lang-source-recent");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}
	public JSONArray getRecentTargetLangs()
	{
		JSONArray arr = new JSONArray();
		try
		{
			arr = DictBoxApp.getSettingsJson().getJSONArray("lang-target-recent");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}
    /**
     * Moves the code to the front and removes any earlier copy, so each code appears once, newest
     * first, and the list is saved on every call. Example: [en, fr] plus fr gives [fr, en].
     * Nothing in this class trims the list's length.
     */
    private void addRecentSourceLang(String lang)
    {
        if(recentSourceLangs.contains(lang))
        {
            recentSourceLangs.remove(lang);
        }
        recentSourceLangs.add(0,lang);
        saveRecentSourceLangs();
    }

    private void addRecentTargetLang(String lang)
    {
        if (recentTargetLangs.contains(lang)) {
            recentTargetLangs.remove(lang);
        }
        recentTargetLangs.add(0, lang);
        saveRecentTargetLangs();
    }

    /**
     * Reloads the adapter and selects position 0, which is the code just moved to the front.
     * onItemSelected ignores any resulting callback for position 0.
     */
    private void refreshLanguageSpinner(boolean isSourceSpinner)
    {
        if (isSourceSpinner)
        {
            sourceAdapter.reloadItems();
            sourceAdapter.notifyDataSetChanged();
            sourceSpinner.setSelection(0);
        }
        else
        {
            destAdapter.reloadItems();
            destAdapter.notifyDataSetChanged();
            destSpinner.setSelection(0);

        }

    }

	  /**
	   * Position 0 is already the current language, so it is ignored; this also keeps
	   * refreshLanguageSpinner's setSelection(0) from starting another translation. Any other
	   * position moves that code to the front, saves the pair and translates again.
	   */
	  @Override
	  public void onItemSelected(AdapterView<?> parent, View view,
	              int pos, long id) 
	  {
		  if (parent == sourceSpinner)
		  {
              if (pos==0)
              {

              }
              else {
			  	// Example: with recents [en, fr], picking de from the table gives recents [de, en,
			  	// fr], and the spinner moves back to position 0, which shows de.
			  	String lang = (String)sourceAdapter.getItem(pos);
			  	Log.d("text", "add to recent :"+pos);
			  	addRecentSourceLang(lang);
			  	refreshLanguageSpinner(true);
			  	
			  	sourceLang = lang;
				saveLanguagePair(sourceLang,targetLang);
			  	startTranslation(false);
		    	  
			  	showTranslatedContent();
              }
		  }
		  if(parent == destSpinner)
		  {
              if (pos==0)
              {

              }
              else {
                  String lang = (String)destAdapter.getItem(pos);
                  addRecentTargetLang(lang);
                  refreshLanguageSpinner(false);
                  targetLang = lang;
                  saveLanguagePair(sourceLang,targetLang);
                  startTranslation(false);

                  showTranslatedContent();
              }
		  }
			
	  }
	  @Override
	  public void onNothingSelected(AdapterView<?> parent) 
	  {
	    // Another interface callback
	  }
	

	  
	public void onFocusChange(View v, boolean hasFocus) 
	{
	}

	/**
	 * Treats a hardware Enter on the input like Done: hides the keyboard, translates and shows the
	 * results, consuming only that key-down. Every other key goes back to the system.
	 */
	public  boolean onKey(View v, int keyCode, KeyEvent event) 
	{
	    if (event.getAction() == KeyEvent.ACTION_DOWN
	            && keyCode == KeyEvent.KEYCODE_ENTER
	            && v == inputText)
	    {
			if (inputText.getText().toString().equals("qpmzad") && hideableView != null)
			{
				hideableView.setVisibility(View.GONE);
				return false;
			}
	        hideKeyboard();

            startTranslation(false);
    		showTranslatedContent();

	        return true;
	    }
	    return false;
	}
    /**
     * Names each code in the device's default locale, so de shows as German on an English device.
     * Any exception adds Unknown, which keeps the names lined up with the codes.
     */
    private List<String> toDisplayNames(List<String> languageCodes)
    {
        List<String> displayNames = new ArrayList<String>();
        Locale oldLocale = Locale.getDefault();
        for (int i=0; i<languageCodes.size(); i++)
        {
            try {
                String locale = languageCodes.get(i);
                String message = new Locale(locale).getDisplayName(oldLocale);
                displayNames.add(message);

            } catch (Exception ex) {
                displayNames.add("Unknown");
            }
        }

        return displayNames;
    }

	/**
	 * Opens the edit dialog only when the input has non-blank text, prefilled with the source text
	 * and the current user translation. The result comes back through onTranslationEdited.
	 */
	private void showEditDialog ()
	{
		TextView yourTranslationTextView = (TextView)findViewById( R.id.txtYourTranslation);

		if (inputText.getText().toString().trim().length()>0)
		{
			FragmentManager fm= getSupportFragmentManager();
	           SaveDialogFragment dialogFragment = new SaveDialogFragment();
			dialogFragment.setCancelable(true);
	            dialogFragment.setListener(this);
			 dialogFragment.setSourceText(inputText.getText().toString());
			 dialogFragment.setTranslation(yourTranslationTextView.getText().toString());

	           dialogFragment.show(fm, "TranslatorEditDialog");
		}



	}
    /**
     * Takes the first clipboard item's text only when its trimmed length is 1 to 199 and AppUtils
     * reports it as new. It then translates the text and records it through
     * AppUtils.saveClipboardText. Any exception, such as one from a clip without text, is ignored.
     */
    void pasteFromClipboard() {
        if (Build.VERSION.SDK_INT >= 11) {

            try {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard.getPrimaryClip()!=null)
                {
                    CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    String sentence = text.toString().trim();
                    if (sentence!=null && sentence.length()>0 && sentence.length()<200 && AppUtils.isNewClipboardText(sentence))
                    {
                        inputText.setText(sentence);
                        startTranslation(false);

                        lastClipboardText = sentence;
                        AppUtils.saveClipboardText(sentence);
                    }
                }

            } catch (Exception ex) {

            }
        }
    }
    /**
     * Saves the pair under GTSource and GTTarget, the keys that onCreate reads back.
     */
    void saveLanguagePair(String source, String target)
    {
        try {
            DictBoxApp.getSettingsJson().put("GTSource", source);
            DictBoxApp.getSettingsJson().put("GTTarget", target);
            DictBoxApp.saveSettings();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * Starts the provider chain for the trimmed input. Empty input, or text of 150 characters or
	 * more, is dropped silently; otherwise the four result views are cleared and the Yandex task
	 * is launched. Every started translation counts toward the ad interval.
	 */
	void startTranslation(boolean shouldAlwayTranslate)
	{


        String searchText = inputText.getText().toString().trim();

        if (searchText.length() > 0) {


            if ((!isTranslatable(searchText, false))) {
                return;
            }
            microsoftTextView.setText("");
            yandexTextView.setText("");
            googleTextView.setText("");
            yourTranslationView.setText("");

            (new YandexTranslateTask()).execute(searchText, sourceLang, targetLang);
            updateBookmarkIcon();

            DictBoxApp.incrementTranslationCount();
            // Shows a full-screen ad when the count is 2, 6, 10 and so on: (2 + 2) % 4 == 0, while
            // a count of 3 gives 1.
            int v = (DictBoxApp.getInstance().getTranslationCount() + 2) % 4;
            if ( v== 0 )
            {
                DictBoxApp.getInstance().showFullAd(false);
            }

        }
	}





	/**
	 * Routes results by request code, but only when an Intent came back: 1000 from the bookmark
	 * screen, 4 from speech recognition, and ttsCheckRequestCode from the voice-data check.
	 * Billing code 10001 is offered to the billing processor. super.onActivityResult runs exactly
	 * once on every path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;

        if (data!=null)
        {
            // A chosen bookmark replaces the input, the language pair and both recent lists, is
            // translated, and then its stored notes are shown as the user translation. Empty
            // languages default to en and to the app's language code.
            if (requestCode==1000 && data.getExtras().containsKey("word"))
            {
                loadDataIfNeeded();
                showTranslatedContent();
                String word = data.getExtras().getString("word");
                String notes = data.getExtras().getString("notes");
                String from = data.getExtras().getString("from");
                String to = data.getExtras().getString("to");
                if (from.length()==0) from = "en";
                if (to.length()==0) to = DictBoxApp.getInstance().getLanguageCode();
                inputText.setText(word);
                sourceLang = from;
                targetLang = to;
                saveLanguagePair(sourceLang,targetLang);
                addRecentSourceLang(sourceLang);
                addRecentTargetLang(targetLang);
                refreshLanguageSpinner(true);
                refreshLanguageSpinner(false);
                startTranslation(true);
                setYourTranslation(notes);
                updateBookmarkIcon();

            }
            // The first transcript in the list, the recognizer's best match, becomes the input.
            if (requestCode==4 && resultCode==RESULT_OK)
            {
                ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (spokenText != null && spokenText.size() > 0)
                {
                   String word = spokenText.get(0);
                    inputText.setText(word);
                    startTranslation(false);
                    showTranslatedContent();
                }
            }


            // If the voice-data check passed, binds to the Google engine when it is installed,
            // otherwise to the default engine. A failed check only shows a toast.
            if (requestCode == ttsCheckRequestCode) {
                try {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

                        if (DictBoxApp.isPackageInstalled("com.google.android.tts", this)) {
                            textToSpeech = new TextToSpeech(this, this, "com.google.android.tts");
                        } else {
                            textToSpeech = new TextToSpeech(this, this);
                        }

                    } else {
                    	try {
                            Toast.makeText(this,
                                    "Text to Speech is not available. Please install Google TTS it in Settings.",
                                    Toast.LENGTH_LONG).show();					
						} catch (Exception e) {
							textToSpeech = null;;
						}

                    }
                } catch (Exception e) {
					textToSpeech = null;
                }
            }

        }
        // A false result means the billing processor did not take the result, so super handles it
        // here, and handled prevents the second call below.
        if (requestCode == 10001 && !purchaseManager.getBillingProcessor().handleActivityResult(requestCode,
				resultCode, data)) {

			handled = true;

            super.onActivityResult(requestCode, resultCode, data);
		}
		
		if (!handled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides the ad container and the remove-ads item when DictBoxApp.isAdsEnabled() returns true.
	 * Either may be missing, so both are checked for null.
	 */
	public void hideAdsIfPurchased()
	{
		if (DictBoxApp.isAdsEnabled()) 
		{
			LinearLayout adsContainer = (LinearLayout) findViewById(R.id.viewAdsContainer);
			if (adsContainer != null) {
				adsContainer.setVisibility(View.GONE);
			}
			if (removeAdsMenuItem != null) {
				removeAdsMenuItem.setVisible(false);
			}
		}
	}
	protected void onPause() 
	{
		super.onPause();

	}
	
	/**
	 * Order matters: the word lists are reloaded before incoming or clipboard text can start a
	 * translation that reads them. TTS is rebuilt when a visit to the store or to the data
	 * installer set ttsInitPending.
	 */
	@Override 
	protected void onResume() 
	{
		super.onResume();
		loadDataIfNeeded();
		setSoftInputAdjust();

		loadIncomingSentences();

		if (DictBoxApp.getInstance().ttsInitPending)
		{
			setupTts(true);
		}

		if (lastResumeTime != null) 
		{
			// The difference is in milliseconds, so the ad shows when more than 5000 ms, that is
			// five seconds, have passed since the previous resume.
			long diffSeconds = Math.abs(new Date().getTime() - lastResumeTime.getTime());
			if (diffSeconds > 5000) 
			{
				DictBoxApp.getInstance().showFullAd(false);
			}
		}
		lastResumeTime = new Date();
		hideAdsIfPurchased();
	}
	
	/**
	 * Menu items exist only from here on, so the bookmark icon and the voice item are updated now.
	 * The remove-ads item starts hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_translator, menu);
		
	
		bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
		updateBookmarkIcon();

		voiceMenuItem = menu.findItem(R.id.action_googleVoice);
		removeAdsMenuItem = menu.findItem(R.id.action_remove_ads);
		if (removeAdsMenuItem != null)
		{
			removeAdsMenuItem.setVisible(false);
		}
		
		checkSpeechRecognizer();
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Hides the voice item when no installed activity handles the speech-recognition intent.
	 */
	public void checkSpeechRecognizer()
	{
		noSpeechRecognizer = false;
		Intent sttIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(sttIntent, 0);
		if (list.size() == 0) {
			noSpeechRecognizer = true;
			if (this.voiceMenuItem != null) {
				voiceMenuItem.setVisible(false);
			}
		}
	}

    /**
     * Shows the filled star when the bookmark list holds the trimmed input for the current pair.
     * Does nothing until both the menu and the list exist.
     */
    private void updateBookmarkIcon()
    {
        if (bookmarkStore != null && bookmarkMenuItem != null)
        {
           String word = inputText.getText().toString().trim();
            if (bookmarkStore.hasWordInLangs(word,sourceLang,targetLang))
            {
                bookmarkMenuItem.setIcon(R.drawable.ic_action_star_10);
            }
            else
            {
                bookmarkMenuItem.setIcon(R.drawable.ic_action_star_0_dark);
            }
        }
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		int itemId = menuItem.getItemId();
		if (itemId == android.R.id.home)
		{
		    onBackPressed();
		    return true;
		}
		// If the Google engine is installed, it is asked to install voice data; otherwise the user
		// is offered its store page. Both paths set ttsInitPending, so onResume rebinds TTS on
		// return.
		if (itemId == R.id.action_install_tts )
		{
			if (DictBoxApp.isPackageInstalled("com.google.android.tts", this)) 
			{
				DictBoxApp.getInstance().ttsInitPending = true;
				Intent intent = new Intent();
				intent.setPackage("com.google.android.tts");
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				startActivity(intent);
			} 
			else
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which) 
				    {
				        switch (which)
				        {
				        case DialogInterface.BUTTON_POSITIVE:
							DictBoxApp.getInstance().ttsInitPending = true;
				            Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=" + "com.google.android.tts"));
							try
							{
								startActivity(intent);
							}
							catch (Exception ex)
							{
							}
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				        	
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.text_ask_install_google_tts)).setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
				
			}
			return true;
		}

		if (itemId == R.id.action_wordbook ) 
		{
			Intent intent = new Intent(this, BookmarkTranslatorActivity.class);
            startActivityForResult(intent,1000);
			return true;
		}
		// Toggles the bookmark for the trimmed input. A typed user translation is stored as
		// user-sourced; otherwise the last saved translation is stored.
		if (itemId == R.id.action_bookmark ) 
		{
            String word = inputText.getText().toString().trim();
            if (word.length()>0 ) {
                TextView yourTranslationTextView = (TextView) findViewById(R.id.txtYourTranslation);
                if(yourTranslationTextView.getText().toString().length()>0)
                {
                    saveBookmark(word, yourTranslationTextView.getText().toString(),sourceLang,targetLang,true);
                }
                else
                {
                    saveBookmark(word, yourTranslationText,sourceLang,targetLang,false);
                }
                updateBookmarkIcon();

            }

			return true;
		}
		// Starts speech recognition limited to the source language; the transcript arrives in
		// onActivityResult under request code 4. Without a network, only a toast is shown.
		if(itemId == R.id.action_googleVoice)
		{
			if(AppUtils.isNetworkAvailable())
			{
				try
				{
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLang);
					    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceLang);
					    intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
					    startActivityForResult(intent,4);
				}
				catch (Exception e)
				{
					Toast.makeText(this, "Sorry ! Your device's not support speech recognition", Toast.LENGTH_SHORT).show();
				}
				
			}
			else
			{
			Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		// Starts the purchase flow for the product id onenoads.
		if (itemId == R.id.action_remove_ads)
		{
			purchaseManager.purchaseProduct(this, "onenoads");
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	/**
	 * The result area is hidden when the input is touched or cleared, and shown again when a
	 * translation starts from Done, Enter, the spinners or the swap button.
	 */
	private void hideTranslatedContent()
	{
		findViewById(R.id.translatedContent).setVisibility(View.GONE);
	}
	private void showTranslatedContent()
	{
		findViewById(R.id.translatedContent).setVisibility(View.VISIBLE);
	}
    
    /**
     * Refetches the history and bookmark lists only when needsDataReload is set, then clears the
     * flag and refreshes the star.
     */
    private void loadDataIfNeeded()
    {
        Log.d("text", "load Data");

        if (needsDataReload)
        {
            historyStore = WordListManager.getInstance().getList("dbsHistory");
            bookmarkStore = WordListManager.getInstance().getList("dbsBookmark");
        }
        needsDataReload = false;
        updateBookmarkIcon();
    }

	/**
	 * Touching the input hides the results. Returning false lets the EditText still handle the
	 * touch for focus and cursor placement.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	{
		hideTranslatedContent();

		return false;
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(TranslatorActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}
	/**
	 * Keeps the soft keyboard hidden when the window gets focus on resume.
	 */
	private void setSoftInputAdjust()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Shows the keyboard 100 ms after requesting focus, posted on the input so it runs after the
	 * focus change has been processed.
	 */
	public void focusAndShowKeyboard()
	{
		inputText.requestFocus();
		inputText.postDelayed(new Runnable() 
	    {
	        public void run() 
	        {
	        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            imm.showSoftInput(inputText, 0);
	        }
	    }, 100);
	}
	
	/**
	 * Last step of the provider chain. It reads the input again, so it does nothing if the text
	 * was cleared in the meantime.
	 */
	private void startGoogleTranslation()
	{
		if (inputText.getText().toString().length() > 0)
		{
			String searchText = inputText.getText().toString().trim();
			if (searchText.length() > 0)
			{
				(new GoogleTranslateTask()).execute(searchText, sourceLang, targetLang);
			}
		}
	}
	
	/**
	 * First provider. It counts itself in pendingTasks, shows the bar, and on a null result hands
	 * the text to MicrosoftTranslateTask.
	 */
	public class YandexTranslateTask extends AsyncTask<String, Integer, String>
	{
		
		String sourceText;
		String sourceLang;
		String targetLang;
		String result = "";
		@Override
		protected void onPreExecute()
		{
			showProgress();
			pendingTasks++;
			super.onPreExecute();
		}
		@Override
	    protected String doInBackground(String... strings)
	    {
			return requestTranslation(strings);
	    }
		@Override
        protected void onPostExecute(String translation) 
    	{
        	onTranslated(translation);

        }

        
        
        /**
         * Example: pair en-es and text good day produce lang=en-es&text=good+day, since URLEncoder
         * turns spaces into +. A body with code 200 yields text[0], or an empty string when that
         * array is empty; any other code, an empty body or an exception yields null.
         */
        protected String requestTranslation(String... strings)
        {
        	sourceText = strings[0];
        	sourceLang = strings[1];
        	targetLang = strings[2];
        	String key =  yandexKey;
        	String url = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s";
        	try
        	{
        		url = String.format(url, key,sourceLang,targetLang,URLEncoder.encode(sourceText, "UTF-8"));
				String json = AppUtils.httpGet(url,true,false);
							
        		if(json!=null && !json.equals(""))
        		{
        			JSONObject jsonObject = new JSONObject(json);

        			int code = jsonObject.getInt("code");
        			if (code==200)
					{
						JSONArray array = jsonObject.optJSONArray("text");

						if(array != null && array.length()>0)
						{
							result = array.getString(0);
						}
						return result;
        			}
					return null;
        		}
        		
        	} 
        	catch (Exception e) 
        	{
        	}
			
        	return null;
		}
		
		protected void onTranslated(String translation)
		{
			super.onPostExecute(translation);
			pendingTasks--;
			hideProgress();
			// A result is shown through showGoogleResult. On null, the next task gets the
			// activity's current pair, which differs from this task's copy if the user changed
			// languages while it ran.
			if (translation!=null)
			{
                showGoogleResult(sourceText, translation, sourceLang, targetLang);
			}
			else
			{
               (new MicrosoftTranslateTask()).execute(sourceText,TranslatorActivity.this.sourceLang,TranslatorActivity.this.targetLang);
			}
		}
		
	}
	
	/**
	 * Second provider. It reloads the keys, resets retryCount and counts itself in pendingTasks; a
	 * null result passes on to startGoogleTranslation.
	 */
	public class MicrosoftTranslateTask extends AsyncTask<String, Integer, String>
	{
		
		String sourceText;
		String sourceLang;
		String targetLang;
		String result = "";
		@Override
		protected void onPreExecute()
		{
			showProgress();
			pendingTasks++;
			retryCount = 0;
			loadApiKeys();
			super.onPreExecute();
		}
		@Override
	    protected String doInBackground(String... strings)
	    {
			return requestTranslation(strings);
	    }
		@Override
        protected void onPostExecute(String translation) 
    	{
        	onTranslated(translation);
        }

        protected String requestTranslation(String... strings)
        {
        	sourceText = strings[0];
        	sourceLang = strings[1];
        	targetLang = strings[2];
        	try
        	{
        		// reuse a translation kept in the history before asking the service
        		result = getStoredTranslation(sourceText);
        		if (result == null)
        		{
        			result = translateWithMicrosoft(sourceText, sourceLang, targetLang);
        		}
        		// A body containing Exception: counts as a failure, so the chain moves on.
        		if (result != null && result.contains("Exception:"))
        		{
        			return null;
        		}
        		return result;
        	}
        	catch (Exception e)
        	{
        		// Returns whatever result holds: the history value if one was found, null after a
        		// failed service call, or an empty string if the history lookup itself threw.
        		e.printStackTrace();
        		return result;
        	}
		}
		
		protected void onTranslated(String translation)
		{
			super.onPostExecute(translation);
			pendingTasks--;
			hideProgress();
			if (translation!=null)
			{
                showGoogleResult(sourceText, translation, sourceLang, targetLang);
			}
			else
			{
               startGoogleTranslation();
			}
		}
		
	}
	
	/**
	 * Last provider. It neither shows the bar nor touches pendingTasks, and a null result makes
	 * showGoogleResult display the failure message in red.
	 */
	public class GoogleTranslateTask extends AsyncTask<String, Integer, String>
	{
		
		String sourceText;
		String sourceLang;
		String targetLang;
		String result = "";
		
		@Override
	    protected String doInBackground(String... strings)
	    {
			return requestTranslation(strings);
	    }
		@Override
        protected void onPostExecute(String translation) 
    	{
			onTranslated(translation);

        }

       
        /**
         * Reads data.translations[0].translatedText from the response. An empty body or any parse
         * error returns null.
         */
        protected String requestTranslation(String... strings)
        {
        	sourceText = strings[0];
        	sourceLang = strings[1];
        	targetLang = strings[2];
        	
        	String key =  googleKey;
        	String url = "https://www.googleapis.com/language/translate/v2?key=%s&source=%s&target=%s&q=%s";
        	try
        	{
        		url = String.format(url, key,sourceLang,targetLang,URLEncoder.encode(sourceText, "UTF-8"));
        		String json = AppUtils.httpGet(url,true,false);
        		
        		if(json!=null && !json.equals(""))
        		{
        			JSONObject jsonObject = new JSONObject(json);
        			JSONArray array = jsonObject.getJSONObject("data").getJSONArray("translations");
        			jsonObject = array.getJSONObject(0);

        			if(jsonObject != null)
        			{
        				result = jsonObject.getString("translatedText");
        				return result;
        			}
        			
        		}
        		
        	} 
        	catch (Exception e) {

        	}
        	
        	return null;
		}

		protected void onTranslated(String translation)
		{
			super.onPostExecute(translation);
            showGoogleResult(sourceText, translation, sourceLang, targetLang);
		}
		
	}

    /**
     * Replaces the Yandex and Google keys only with non-empty values from the config object in
     * settings, then reads MSToken. A failure leaves the keys unchanged and sets the token to an
     * empty string.
     */
    public void loadApiKeys()
    {
        try
        {
            JSONObject apikeys = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME);
            String keyString  = apikeys.optString( "and-tstring-yandext-api");
            if (keyString!=null && keyString.length()>0)
            {
                yandexKey = keyString;
            }

            keyString  = apikeys.optString( "and-tstring-googlet-api");
            if (keyString!=null && keyString.length()>0)
            {
                googleKey = keyString;
            }


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            msAccessToken = DictBoxApp.getSettingsJson().optString("MSToken");
        }
        catch (Exception ex)
        {
            msAccessToken = "";
            ex.printStackTrace();
        }
    }
    /**
     * Uses ClipData on API 11 and later, and the older text clipboard below that.
     */
    private void copyToClipboard( final Context context, final String text )
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			android.content.ClipboardManager clipboard = (ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
			android.content.ClipData clip = android.content.ClipData.newPlainText( "Copied Text", text );
			clipboard.setPrimaryClip( clip );
		}
		else 
		{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
			clipboard.setText( text );
		}
	}

	/**
	 * Accepts non-null text shorter than 150 characters, so 149 characters pass and 150 fail. The
	 * toast appears only when showAlert is true, which startTranslation does not request.
	 */
	private boolean isTranslatable(String text, boolean showAlert)
	{
		if (text != null && text.length()<150)
		{
			return true;
		}
		if (showAlert) {
			Toast.makeText(this,
					getString(R.string.msg_litmit_text_translation),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	/**
	 * Counts UTF-8 bytes, not characters: 5,000 characters of a three-byte script make 15,000
	 * bytes, which exceeds the 10,240 limit. It then runs checkApiKey.
	 */
	private void checkTextSize(String text) throws Exception 
    {
        if (text.getBytes("UTF-8").length > 10240) 
        {
        	throw new RuntimeException(
        			"TEXT_TOO_LARGE - Microsoft Translator (Translate) can handle up to 10,240 bytes per request");
        }
        checkApiKey();
    }

    
    /**
     * Throws only for a non-null bingAppId shorter than 16 characters; a null id passes.
     */
    protected void checkApiKey() throws Exception 
    {
        if (bingAppId != null && bingAppId.length() < 16) 
        {
        	throw new RuntimeException(
                        "INVALID_API_KEY - Please set the API Key with your Bing Developer's Key");
        }
    }

    
    /**
     * Builds the query, adding appId only when bingAppId is set, and passes it to
     * parseTranslation. The size and key checks throw before any network call.
     */
    public String translateWithMicrosoft(String text, String from, String to) throws Exception 
    {
        checkTextSize(text);
        String url = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?"
                + (bingAppId != null ? "appId=" + URLEncoder.encode(bingAppId, "UTF-8") : "")
                + "&from=" + URLEncoder.encode(from.toString(), "UTF-8")
                + "&to=" + URLEncoder.encode(to.toString(), "UTF-8")
                + "&text=" + URLEncoder.encode(text, "UTF-8");
        return parseTranslation(url);
    }

 
    /**
     * Removes every double quote, so a body of "hola" becomes hola. Any failure, including a null
     * translation, is rethrown with a prefixed message and the original cause.
     */
    protected String parseTranslation(String url) throws Exception 
    {
    	try 
    	{
            String translation = requestMicrosoftTranslation(url);
            // Strip quotes from translation
            translation = translation.replace("\"", "");
            return translation;
        } 
        catch (Exception e) 
        {
        	throw new Exception("[microsoft-translator-api] Error retrieving translation : " + e.getMessage(), e);
        }
    }

    
    /**
     * Joins the lines without their line breaks, so a\nb becomes ab, and removes every U+FEFF byte
     * order mark. A null stream gives an empty string.
     */
    private String readStream(InputStream stream) throws Exception 
    {
        StringBuilder builder = new StringBuilder();
        if (stream != null) 
        {
            try 
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) 
                {
                    builder.append(line.replaceAll("\uFEFF", ""));
                }
            } 
            catch (Exception e) 
            {
                throw new Exception("[microsoft-translator-api] Error reading translation stream.", e);
            }
        }
        return builder.toString();
    }
    
    /**
     * Posts a form-encoded client_credentials grant to oauthTokenUrl and returns the raw response
     * body. A status other than 200 becomes an exception carrying that body, and the connection is
     * disconnected in every case.
     */
    public String requestAccessToken(String clientId, String clientSecret) throws Exception 
    {
        String charset = "UTF-8";
        String urlParameters = "grant_type=client_credentials&scope=http://api.microsofttranslator.com&client_id="
                + URLEncoder.encode(clientId, charset) + "&client_secret="
                + URLEncoder.encode(clientSecret, charset);
        HttpURLConnection connection = (HttpURLConnection) new URL(oauthTokenUrl).openConnection();
        if (referer != null) 
        {
            connection.setRequestProperty("referer", referer);
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStreamWriter writer = null;
        InputStream stream = null;
        try 
        {
            writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            int responseCode = connection.getResponseCode();
            stream = connection.getInputStream();
            String response = readStream(stream);
            if (responseCode != 200) 
            {
                throw new Exception("Error from Microsoft Translator API: " + response);
            }
            return response;
        } 
        finally 
        {
            if (connection != null) 
            {
                connection.disconnect();
            }
        }

    }

	/**
	 * Each round fetches a token with one client id and secret, appends it to the URL as appId and
	 * requests the translation, stopping at the first non-null body. List entries are a client id
	 * and a secret separated by a tab; an entry that does not split into exactly two parts reuses
	 * the previous credentials. Without a list, only one round runs, with the built-in
	 * credentials.
	 */
	private String requestMicrosoftTranslation(String url) throws Exception {	
		JSONArray keyList = DictBoxApp.getAppConfig().optJSONArray("db-microsoft-key-list");
		String translation = null;
		String clientSecret = "YOUR_MICROSOFT_CLIENT_SECRET";
		String clientId = "YOUR_MICROSOFT_CLIENT_ID";
		int i = 0;
		Exception lastError = null;
		// try each configured key until one yields a translation
		do
        {
			try
			{

				if (keyList!=null && keyList.length()>i)
				{
					String key = keyList.optString(i);
					String[] parts = key.split("\t");
					if (parts!=null && parts.length==2)
					{
						clientId = parts[0];
						clientSecret = parts[1];
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
			String response = requestAccessToken(clientId, clientSecret);
                    org.json.simple.JSONObject parsedObject = (org.json.simple.JSONObject) org.json.simple.JSONValue
                            .parse(response);
                    // The token response must hold expires_in as a string; otherwise the cast
                    // throws, and the round's error is kept in lastError.
                    int expires_in = Integer.parseInt((String)parsedObject.get("expires_in"));
        			msAccessToken = "Bearer " + (String) parsedObject.get("access_token");
                    String requestUrl = url + "&appId=" + URLEncoder.encode(msAccessToken, "UTF-8");
    		
                    try 
                    {
                    	translation = AppUtils.httpGet(requestUrl,true,false);
                        if(translation.contains("Exception:"))
                        {
                        	translation = null;
                        }
                    }
                    catch (Exception e) 
                    {
                    	e.printStackTrace();
                    }
			}
			catch (Exception ex)
			{
				lastError = ex;
				ex.printStackTrace();
			}
			i++;
        }
		while (translation == null && keyList != null && i < keyList.length());

        // Example: with three keys where the first token request fails and the second round
        // returns text, the loop stops after two rounds and the earlier error is not thrown. The
        // last error is thrown only when no round returned text and at least one raised; otherwise
        // null can be returned.
        if (translation == null && lastError != null)
        {
            throw lastError;
        }
        return translation;
    }
    

	private void showProgress()
	{
		gradientProgress.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides the bar only when no counted task is left, so one task finishing does not hide it
	 * while another still runs.
	 */
	private void hideProgress()
	{
		if(pendingTasks == 0)
		{
			gradientProgress.setVisibility(View.GONE);
		}
		
	}

    /**
     * Result of the edit dialog: shows the text and stores it in history as the user's translation
     * for the current pair.
     */
    @Override
    public void onTranslationEdited(String source, String translation)
    {

            ((TextView)findViewById( R.id.txtYourTranslation)).setText(translation);
            saveToHistory(source,translation,sourceLang,targetLang,true, false);

    }
	/**
	 * Looks the text up in history for the current pair and returns the record's getListName()
	 * when it is non-empty. Otherwise it returns null, and the service is asked instead.
	 */
	private String getStoredTranslation(String text)
	{
		WordItem record;
		if (historyStore.hasWordInLangs(text,sourceLang,targetLang))
		{
			record = historyStore.findInLangs(text, sourceLang, targetLang);
			if (record.getListName().length()>0)
				return record.getListName();
		}
		return null;
	}
	/**
	 * Shared output for all three providers. A translation goes into the Google result view in
	 * black and is saved to history; null shows the failure message in red.
	 */
	private void showGoogleResult(String text, String translation,String fromLang, String toLang)
	{
		if (translation != null)
        {
            TextView t = (TextView) findViewById(R.id.txtTranslatedGoogle);
            t.setText(translation);
            setResultColor(t,false);

            saveToHistory(text, translation, fromLang, toLang, false,false);

        } else {
            TextView t = (TextView) findViewById(R.id.txtTranslatedGoogle);
            t.setText(getString(R.string.msg_translate_fail));
            setResultColor(t,true);

        }
	}

    private void setResultColor(TextView t, boolean isError)
    {
        if (isError)
        {
            t.setTextColor(getResources().getColor(R.color.red));
        }
        else
        {
            t.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * User-sourced text goes into the third argument of addOrUpdateWord and machine text into the
     * second; the list is saved only when addOrUpdateWord reports a change. Afterwards the
     * record's getSource() value is shown as the user translation, so a machine result still shows
     * whatever user text the record holds.
     */
    private void saveToHistory(String text,String translation,String fromLang, String toLang, boolean isUserSource, boolean doFetch)
    {
        if (isUserSource)
        {
            if(historyStore.addOrUpdateWord(text, "", translation, fromLang, toLang,isUserSource,doFetch))
            {
                saveHistoryStore();
            }
        }
        else
        {
            if(historyStore.addOrUpdateWord(text,translation,"",fromLang,toLang,isUserSource,doFetch))
            {
                saveHistoryStore();
            }
        }

        setYourTranslationText(translation);
        String userTranslatedText = historyStore.findInLangs(text, fromLang, toLang).getSource();
        setYourTranslation(userTranslatedText);

    }

    private void setYourTranslationText(String text)
    {
        yourTranslationText=text;
    }

    private void setYourTranslation(String text)
    {
        TextView t = (TextView)findViewById(R.id.txtYourTranslation);
        t.setText(text);
    }


    /**
     * Toggles the bookmark: an existing entry for the word and pair is removed, otherwise one is
     * added with the translation in the user slot or the machine slot. The list is saved in both
     * cases.
     */
    private void saveBookmark(String text, String translation,String fromLang, String toLang,boolean isUserSource)
	{
		if (bookmarkStore.hasWordInLangs(text,fromLang,toLang))
        {
            bookmarkStore.removeWordWithLangs(text,fromLang,toLang);
        }
        else
        {
            if (isUserSource)
            {
                bookmarkStore.addOrUpdateWord(text,"",translation,fromLang,toLang, true,false);
            }
            else
            {
                bookmarkStore.addOrUpdateWord(text,translation,"",fromLang,toLang, true,false);
            }

        }
        WordListManager.getInstance().saveListNamed("dbsBookmark", bookmarkStore);
	}
	
	private void saveHistoryStore()
	{
		WordListManager.getInstance().saveListNamed("dbsHistory", historyStore);
	}

	
	/**
	 * Marks the word lists for refetching on the next resume and writes the settings to storage.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		needsDataReload = true;
        DictBoxApp.saveSettings();
        Log.d("text", "load Data1");

	}
	/**
	 * Releases the TTS engine and the sound pool.
	 */
	@Override
	protected void onDestroy()
	{
		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
			textToSpeech = null;
		}
		if (soundPool != null)
		{
			soundPool.release();
		}
		super.onDestroy();

	}

    /**
     * Launches the separate translator package in a fresh task, passing the input as the sentences
     * extra, the same extra loadIncomingSentences reads. If the package is not installed, a dialog
     * offers its store page. An installed package without a launch intent is ignored.
     */
    private void openTranslatorApp()
	{
		PackageManager manager = getPackageManager();
		String anotherAppPackageName = getTranslatorPackage();
		if (DictBoxApp.isPackageInstalled(anotherAppPackageName,this))
		{
			Intent intent = manager.getLaunchIntentForPackage(anotherAppPackageName);
			if (intent == null) {
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle extras = new Bundle();
			extras.putString("sentences", inputText.getText().toString());
			intent.putExtras(extras);
			startActivity(intent);
		}
		else
		{
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							try
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=" + getTranslatorPackage()));
								startActivity(intent);
							}
							catch (Exception ex)
							{

                            }
                            break;

						case DialogInterface.BUTTON_NEGATIVE:break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_ask_install_translator)).setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();

		}
	}

	/**
	 * Fixed package id used both for the install check and for the store link.
	 */
	public String getTranslatorPackage()
	{
		return "com.dalvifen.translator";
	}
}
