package com.dalvifen.dictboxar.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictLibrary;
import com.dalvifen.dictboxar.DictLibrary.DictionaryResult;
import com.dalvifen.dictboxar.MainActivity;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.WordItem2;
import com.dalvifen.dictboxar.WordMeaning;
import com.dalvifen.dictboxar.model.MenuItem2;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServiceFloating extends Service implements OnKeyListener, AdapterView.OnItemClickListener, SearchDialog.SearchDialogListener{
	public static int launchYear = 2019;

	/**
	 * Used to add, move and remove the overlay views: the bubble in onCreate and the popup root in
	 * showPopup.
	 */
	private WindowManager windowManager;
	/**
	 * When true, the dismiss handlers do not put the bubble back on screen; the two menu actions
	 * and onDestroy set it.
	 */
	boolean dismissedByUser;

	EditText wordInput;
	ListView wordList;
	ListView menuList;
	/**
	 * The word being looked up, set to "" in onCreate so length checks never see null;
	 * worker-thread callbacks compare against it to drop stale results.
	 */
	String currentWord;
	ImageButton bookmarkButton;
    PopupWindow popupWindow;
    
    /**
     * True only after the WebView finished loading exactly getMeaningUrl(); while false,
     * lookupWord reloads the page instead of calling its JavaScript functions.
     */
    boolean pageLoaded;
	/*
	 * Dialog search
	 * */
	private ImageView bubbleView, moveHandle, resizeHandle;
	/**
	 * Raw pointer position of the previous move event while dragging the dialog; 0 means no
	 * baseline has been captured yet for this gesture.
	 */
	private float dragStartX, dragStartY;
	/**
	 * Dialog size in pixels, restored from settings in showSearchDialog, changed by the resize
	 * handle and written back by saveDialogSize.
	 */
	private float dialogWidth, dialogHeight;
	/**
	 * Position of the bubble overlay, also copied into dialogParams, so the dialog opens where the
	 * bubble was and dragging the dialog moves the bubble's future position.
	 */
	private WindowManager.LayoutParams bubbleParams;
	WindowManager.LayoutParams dialogParams;
	/**
	 * Lower bounds, in pixels, that the resize handler clamps the dialog size to.
	 */
	private static final int MIN_WIDTH=(int) AppUtils.dpToPx(200);
	private static final int MIN_HEIGHT=(int) AppUtils.dpToPx(250);
	/**
	 * Set while the resize handle is held; onDialogTouch will not start or continue a drag while
	 * it is true.
	 */
	boolean resizing;
	boolean dragging;
	/**
	 * Screen size in pixels, read once in onCreate and used to clamp resizing and to center the
	 * popup.
	 */
	int screenWidth,screenHeight;

	WebView meaningsView;
	/**
	 * suggestionPopup lists matches in popup mode, and suggestionCount holds how many items its
	 * last adapter had, so showSuggestions can tell when the list crosses the five-item line.
	 */
	ListPopupWindow suggestionPopup;
	ListPopupWindow menuPopup;
	int suggestionCount=0;
	/**
	 * Thin invisible frames inside popupRoot that serve as anchor views for the menu and
	 * suggestion ListPopupWindows.
	 */
	FrameLayout leftAnchor;
	FrameLayout rightAnchor;
	/**
	 * Size of the popup overlay in pixels, fixed in showPopup; the suggestion list width is
	 * derived from popupWidth.
	 */
	int popupWidth, popupHeight;
	FrameLayout contentView;
	RelativeLayout headerView;
	ImageView menuButton;
	ImageButton clearButton;
	/**
	 * HTML block with __DICT_ID__, __DICT_NAME__, __DICT_WORD__ and __DICT_MEANING__ placeholders,
	 * filled once per dictionary by buildMeaningHtml.
	 */
	String meaningTemplate;
	FrameLayout popupRoot;
	/**
	 * Holds at most one stream (see onCreate), so pronunciations never overlap.
	 */
	SoundPool soundPool;
	/**
	 * True between a window dismissal and the next show; showSuggestions, searchWord and the popup
	 * menu return early while it is set.
	 */
	boolean dismissing;
	SearchDialog searchDialog;
	/**
	 * Picks the dialog UI on bubble click; showPopup is reached only when this is false.
	 */
	boolean useDialog=true;
	/**
	 * A press landing within 300 ms of the previous press on the bubble sets doubleTap.
	 */
	long lastTapTime;
	boolean doubleTap=false;
	/**
	 * Timestamps checked by the one-second guards in onWordLinkClicked.
	 */
	Date lastLinkTime;
    Date lastDismissTime;
    private Boolean bubbleVisible = true;
	/**
	 * Scratch objects reused by isTouchInside so hit tests during touch events do not allocate.
	 */
	Rect touchRect = new Rect();
	int[] touchLocation = new int[2];

	/**
	 * Downloads a word's pronunciation in the background and loads it into soundPool on the main
	 * thread. It takes four string parameters in this order: word, language, playOnLoad flag and
	 * autoPlay flag, as loadSound builds them.
	 */
	public class SoundLoader extends AsyncTask {
		volatile String word;
		String language;
		boolean playOnLoad;
		boolean autoPlay;
		/**
		 * Id returned by soundPool.load in onSoundReady; the load-complete listener plays this id.
		 */
		int soundId;

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast relies on the caller passing a String[] of four entries, as loadSound does.
			return downloadSound((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSoundReady((File) result);
		}

		/**
		 * Returns the cache file for the word whether or not any download succeeded, so
		 * onSoundReady has to check that it exists. Candidate URLs are tried in order and the loop
		 * stops at the first download that does not throw.
		 */
		protected File downloadSound(String... params) {
			word = params[0];
			language = params[1];
			playOnLoad = Boolean.parseBoolean(params[2]);
			autoPlay = Boolean.parseBoolean(params[3]);
			// For language "en" and word "apple" the file is <storage>/sounds/en/apple.
			String soundFolder = getSoundPath(language);
			File dir = new File(soundFolder);
			// Creates the language folder and any missing parents before anything is written into
			// it; the result is not checked.
			dir.mkdirs();
			File targetFile = new File(soundFolder + "/" + word);

			// download the sound file if it isn't cached yet
			if (!targetFile.exists()) {

				// try to download sound from multiple urls
				List<String> urls = new ArrayList<String>();
				String generalSoundUrl = null;
				// Any missing key or wrong type throws into the empty catch. urls then keeps
				// whatever entries were added before the failure, and generalSoundUrl keeps
				// whatever had been read by then.
				try {
					generalSoundUrl = DictBoxApp.getConfig().getJSONObject("general-sound-url-and-langs").getString("url");

					JSONObject soundObject = DictBoxApp.getSettings().getJSONObject(
							PrefKeys.SOUND_SETTINGS);
					JSONObject soundUrlAndLangs = soundObject.getJSONObject("sound_urls_and_langs");
					JSONArray jsonUrls = soundUrlAndLangs.getJSONArray(language);
					for (int i = 0; i < jsonUrls.length(); i++) {
						urls.add(jsonUrls.getString(i));
					}
				} catch (Exception e) {
				}
				// The general URL is used only when no per-language URL was read. __LANG__ is
				// replaced here and __WORD__ inside the loop, so a template part
				// "__LANG__/__WORD__" becomes "en/ice%20cream" for the word "ice cream".
				if (urls.size() == 0 && generalSoundUrl != null) {
					urls.add(generalSoundUrl.replace("__LANG__", language));
				}
				for (int i = 0; i < urls.size(); i++) {
					try {
						// f is a final copy for the listener, which deletes the cached file when
						// SoundPool reports a nonzero (failed) load status, so a later request
						// downloads it again.
						final File f = targetFile;
						String soundUrl = urls.get(i).replace("__WORD__", Uri.encode(word));
						// Allows 5 s to connect and 5 s to read; a failure throws into the catch
						// and the loop moves to the next candidate.
						downloadFile(new URL(soundUrl), targetFile, 5000, 5000);
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								if (status != 0){
									f.delete();
								}

							}
						});
						// The file is loaded right away so the listener above can reject an
						// unplayable download; break ends the loop after the first successful
						// download.
						soundPool.load(targetFile.getAbsolutePath(), 1);

						break;
					} catch (Exception e) {

					}

				}

			}

			// in case the file still doesn't exist, fall back to the general sound url
			if (!targetFile.exists()) {
				try {

					// This last attempt reads the general URL from the sound settings rather than
					// from the app config used above. It replaces both placeholders at once and
					// waits only 3 s per phase.
					JSONObject soundObject = DictBoxApp.getSettings().getJSONObject(PrefKeys.SOUND_SETTINGS);
					JSONObject soundUrlAndLangs = soundObject.getJSONObject("general-sound-url-and-langs");
					String generalSoundUrl = (String) soundUrlAndLangs.get("url");
					generalSoundUrl = generalSoundUrl.replace("__LANG__", language).replace("__WORD__", Uri.encode(word));
					downloadFile(new URL(generalSoundUrl), targetFile, 3000, 3000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return targetFile;
		}

		/**
		 * Runs on the main thread through onPostExecute. When the file exists and playOnLoad is
		 * set, it registers a listener that plays the sound once the load finishes and then starts
		 * the load. The listener replaces the one set during download, because SoundPool keeps a
		 * single listener.
		 */
		protected void onSoundReady(File f) {
			super.onPostExecute(f);
			if (language != null) {
				if (f.exists()) {
					if (playOnLoad) {
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								// Full volume on both channels, priority 1, loop count 0 (play
								// once) and normal rate 1f.
								soundPool.play(soundId, 1, 1, 1, 0, 1f);
							}
						});
						soundId = soundPool.load(f.getAbsolutePath(), 1);
					}
				} else {
					if (playOnLoad) {
					}
				}
				if (playOnLoad && autoPlay) {
				}
			}
		}
	}

	/**
	 * Timeouts are in milliseconds. The request carries fixed browser-style User-Agent and
	 * Accept-Language headers, and the whole response body is written to outputFile. Connection,
	 * timeout and read errors reach the caller as IOException.
	 */
	public static void downloadFile(URL url, File outputFile, int connectTimeout, int readTimeout)
			throws IOException {
		URLConnection uc = url.openConnection();
		uc.setConnectTimeout(connectTimeout);
		uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
		uc.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		uc.setReadTimeout(readTimeout);

		// Commons IO writes the stream into outputFile, creating parent folders and overwriting an
		// existing file.
		FileUtils.copyInputStreamToFile(uc.getInputStream(), outputFile);
	}

	/**
	 * With a null audioID the language comes from DictLibrary; if none is found no task starts.
	 * Booleans become "true"/"false" strings because SoundLoader takes String parameters and
	 * parses them back.
	 */
	void loadSound(String word, String audioID, boolean playOnLoad, boolean autoPlay) {
		if(audioID==null)
        {
            audioID=DictLibrary.getInstance().getSoundLanguage(word);
        }

		// The play flag is passed as true only when a language is known and playback was
		// requested.
		String pplayOnLoad = "false";
		if (audioID !=null && playOnLoad)
			pplayOnLoad = "true";
		if(audioID!=null) {
			SoundLoader sr = new SoundLoader();
			String pautoPlay = "false";
			if (autoPlay) {
				pautoPlay = "true";
			}
			String[] params = new String[]{word, audioID, pplayOnLoad, pautoPlay};
			AppUtils.executeTask(sr, params);
		}
	}

	/**
	 * Concatenates one filled template per non-hidden dictionary result, in result order, and
	 * returns "" for an empty list.
	 */
	public String buildMeaningHtml(List<DictionaryResult> dictResults,
			String word) {
		String html = "";
		for (DictionaryResult dictResult : dictResults) {
			if (!dictResult.dictionary.isHidden()) {
				Document doc = Jsoup
						.parse(dictResult.getMeaning());
				Elements imgs = doc.select("img");
				// Only images whose class attribute begins with "db" survive: class "dbicon" is
				// kept, "photo db" is removed (indexOf returns 5), and an image with no class is
				// removed because Jsoup returns "" for it.
				for (Element img : imgs) {
					// keep only images whose class starts with "db"
					if (img.attr("class") != null
							&& img.attr("class").indexOf("db") == 0) {
						continue;
					}
					img.remove();

				}
				// Serializes the whole parsed document, including the html and body wrapper that
				// Jsoup.parse adds around the fragment.
				String m = doc.html();


				// The meaning is substituted last, so placeholder-like text inside a dictionary's
				// meaning stays as written.
				String meaningHtml = meaningTemplate
						.replace("__DICT_ID__", dictResult.dictionary.getId())
						.replace("__DICT_NAME__", dictResult.dictionary.getName())
						.replace("__DICT_WORD__",
						dictResult.word)
						.replace(
								"__DICT_MEANING__",
								m);
				if(dictResult.dictionary.getId().equals("wikipic")){
					Log.d("text","notedict:"+meaningHtml);
				}
				html += meaningHtml;
			}
		}

		return html;
	}
	
	public void scrollToTop(WebView webView, String word)
	{
		webView.scrollTo(0, 0);
	}

	/**
	 * With results, it hides the move handle, builds the HTML if none was passed, hands it to the
	 * page with setMeaningContent, switches the page to tap mode, hides the loading indicator and
	 * enables bookmarking. With null results it only hides the indicator and shows the move handle
	 * again, so an empty window can be dragged.
	 */
	public void showMeanings(List<DictionaryResult> dictResults,
			String meaningHtml, WebView webView, String word,
			boolean scrollToTop) {

		if (dictResults != null) {
			if (moveHandle != null) {
				moveHandle.setVisibility(View.GONE);
			}
			if (meaningHtml == null) {
				meaningHtml = buildMeaningHtml(dictResults, word);
			}
			// Nothing is added, so the second JavaScript argument is always "[]".
			JSONArray array = new JSONArray();
		
			
			// The HTML goes through org.apache.a.b.b.a before it is placed between the single
			// quotes of the JavaScript call.
			webView.loadUrl(String.format(
					"javascript:setMeaningContent('%s','%s');",
					org.apache.a.b.b.a(meaningHtml), array.toString()));
			String js = "javascript:switchToTapMode(null);";

			webView.loadUrl(String.format(js));
			js = String.format(
					"javascript:hideFlashCardIndicator('%s');",
					"img-loading");
			// The indicator is hidden on the meaningsView field rather than on the webView
			// argument; every call shown passes that same view.
			meaningsView.loadUrl(js);
			if (bookmarkButton != null) {
				bookmarkButton.setEnabled(true);
			}

		} else {
			String js = String.format(
					"javascript:hideFlashCardIndicator('%s');",
					"img-loading");
			meaningsView.loadUrl(js);
			if (moveHandle != null) {
				moveHandle.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * onPageFinished compares loaded URLs against this exact string to decide pageLoaded.
	 */
	public String getMeaningUrl() {
		return "file:///android_asset/js/meaning_flashcard.html";
	}
	/**
	 * Returning null means clients cannot bind; the service only runs as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the screen size, adds the bubble as an overlay at (0, 100) from the top-left, wires
	 * dragging and clicking, then opens the search dialog at once, which takes the bubble off
	 * screen again.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		currentWord = "";
		// Allows at most one stream on the music stream, with quality argument 0.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    screenWidth = metrics.widthPixels;
	    screenHeight = metrics.heightPixels;
	   
	    bubbleView = new ImageView(this);
	   
	    dismissedByUser=false;
	   
		bubbleView.setImageResource(R.drawable.ic_action_floating);

		// TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE leaves key input with whatever
		// app is underneath.
		final WindowManager.LayoutParams layout = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
			layout.gravity = Gravity.TOP | Gravity.LEFT;
			layout.x = 0;
			layout.y = 100;
		bubbleParams=layout;	
		windowManager.addView(bubbleView, layout);
		try{
		bubbleView.setOnTouchListener(new OnTouchListener() {
			private int startX,startY;
			private float downRawX, downRawY  ;
			// Points at the same object as bubbleParams, so drags change the bubble's stored
			// position in place.
			private WindowManager.LayoutParams bubbleParams2=layout;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moves the bubble by the raw pointer offset since the press: a press at raw
				// (100,300) with the bubble at (0,100), then a move to (150,320), puts the bubble
				// at (50,120). Returning false lets the view's own touch handling run so the click
				// listener can still fire.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					long time = System.currentTimeMillis();
	                // Two presses within 300 ms count as a double tap.
	                if ((time - lastTapTime) <= 300) {
	                    doubleTap=true;
	                }
	                else
                	{
	                	doubleTap=false;
                	}
	                lastTapTime = time;
					
					
					startX = bubbleParams2.x;
					startY = bubbleParams2.y;
					downRawX = event.getRawX();
					downRawY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					bubbleParams2.x = startX + (int) (event.getRawX() - downRawX);
					bubbleParams2.y = startY + (int) (event.getRawY() - downRawY);
					// Keeps bubbleParams, which positions the dialog, tied to the dragged bubble.
					bubbleParams = bubbleParams2;
					windowManager.updateViewLayout(bubbleView, bubbleParams2);

					break;
				}
				return false;
			}
		});
		}catch (Exception e) {
		}
		// Reopens the lookup window from the bubble.
		bubbleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(useDialog)
				{
					showSearchDialog();
				}
				else
				{
					showPopup(bubbleView);
                    bubbleVisible = false;
				}
				
			}
		});
		 showSearchDialog();
		
		}
	/**
	 * Requires the bubble to be attached, since removeView runs first and outside any try. It
	 * builds the dialog, restores its size, places it at the bubble's position, loads the meaning
	 * page, wires every control and then shows it. Dismissing it saves the size and puts the
	 * bubble back after 50 ms unless the user closed it.
	 */
	private void showSearchDialog()
	{
		windowManager.removeView(bubbleView);
		searchDialog = new SearchDialog(
				getApplicationContext(), R.style.NewDialog);
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setCanceledOnTouchOutside(true);
		searchDialog.setSearchDialogListener(this);
		searchDialog.setContentView(R.layout.quick_search_window);
		// The dialog is built on the application context, so it needs a system window type instead
		// of an activity window token.
		searchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources()
	            .getColor(R.color.transparent)));
		try {

			// A missing setting or field throws into the empty catch and leaves the current size,
			// which is 0 on the first run, so the defaults below apply.
			JSONObject settings = DictBoxApp.getSettings().getJSONObject("QUICK_SEARCH_SETTING");
			if(settings!=null)
			{
				dialogWidth=(float) settings.getInt("width");
				dialogHeight=(float) settings.getInt("height");
			
			}
			
		} catch (Exception e) {
			
		}
		// Defaults are 300x400 dp, or 230x300 dp when AppUtils.screenSizeType is 0. Only the width
		// is checked, and the casts below truncate to whole pixels.
		if(dialogWidth==0)
		{
			dialogWidth=AppUtils.dpToPx(300);
			dialogHeight=AppUtils.dpToPx(400);
			if(AppUtils.screenSizeType==0)
			{
				dialogWidth=AppUtils.dpToPx(230);
				dialogHeight=AppUtils.dpToPx(300);
			}
			
		}
		searchDialog.getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
		dialogParams=searchDialog.getWindow().getAttributes();
		dialogParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The dialog's top-left corner goes where the bubble was.
		dialogParams.x = bubbleParams.x;
		dialogParams.y = bubbleParams.y;
		
		meaningTemplate = AppUtils.loadAssetText("js/meaning_template.html");
        meaningsView = (WebView) searchDialog.findViewById(R.id.webViewMeanings);
        meaningsView.setWebChromeClient(new WebChromeClient());
       	meaningsView.getSettings().setAllowFileAccess(true);
        meaningsView.setWebViewClient(new MeaningWebClient());
		meaningsView.getSettings().setJavaScriptEnabled(true);
		// The page loads asynchronously; onPageFinished then sets pageLoaded and renders any
		// results that arrived earlier.
		meaningsView.loadUrl(getMeaningUrl());
		contentView=(FrameLayout) searchDialog.findViewById(R.id.contentView);
		headerView=(RelativeLayout) searchDialog.findViewById(R.id.headerView);
		moveHandle=(ImageView) searchDialog.findViewById(R.id.imgMove);
		resizeHandle=(ImageView) searchDialog.findViewById(R.id.imgResize);
		resizing=false;
		dragging=false;
		try{
		// Grows the dialog by the pointer's movement since the previous event, clamps it to the
		// minimum size and then to the screen edges measured from the dialog origin, and applies
		// it. For example, a width of 600 plus a move of 40 gives 640, but with the origin at x
		// 500 on a 1080-pixel screen it is cut to 580. All events are consumed.
		resizeHandle.setOnTouchListener(new OnTouchListener() {
			private float lastRawX,lastRawY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					lastRawX =0;
					lastRawY=0;
					resizing=true;
					break;
				case MotionEvent.ACTION_MOVE:
					resizing=true;
					// Moves reported beyond the measured screen are ignored.
					if (event.getRawX() > screenWidth || event.getRawY() > screenHeight) 
					{
						return true;
					}
					
					// 0 marks the first move after a press; the current position becomes the
					// baseline, so that event's delta is 0.
					if(lastRawX==0){
						lastRawX=event.getRawX();
						lastRawY=event.getRawY();
					}
					int diffX=(int) (event.getRawX()-lastRawX);
					int diffY=(int) (event.getRawY()-lastRawY);
					dialogWidth+=diffX;
					dialogHeight+=diffY;
					lastRawX=event.getRawX();
					lastRawY=event.getRawY();
					if(dialogWidth<=MIN_WIDTH)
						dialogWidth=MIN_WIDTH;
					if(dialogHeight<=MIN_HEIGHT)
						dialogHeight=MIN_HEIGHT;
					if (bubbleParams.x + dialogWidth > screenWidth) 
					{
						dialogWidth=screenWidth-bubbleParams.x;
						
					}

					if (bubbleParams.y + dialogHeight > screenHeight) 
					{
						dialogHeight=screenHeight-bubbleParams.y;

					}
						
					if(searchDialog != null){
						searchDialog.getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
					}
					break;
				case MotionEvent.ACTION_UP:
					lastRawX =0;
					lastRawY=0;
					resizing=false;
					break;
				}
				return true;
			}
		});
		}catch (Exception e) {
		}
		wordInput = (EditText) searchDialog.findViewById(R.id.editTextWord);
		wordInput.setOnKeyListener(this);
		// Each edit made while the field has focus and is not empty cancels the pending search and
		// schedules a new one 300 ms later. That search runs only if the text is still the same,
		// so typing "c", "ca", "cat" quickly searches only "cat".
		wordInput.addTextChangedListener(new TextWatcher() {
			Runnable pending;

			public void onTextChanged(CharSequence s, int start,int before, int count) 
			{
				if(wordInput.isFocused())
				{
					if(s.length() != 0)
					{
						final String text=wordInput.getText().toString();

						if (this.pending != null) {
							wordInput.removeCallbacks(this.pending);
						}

						this.pending = new Runnable() {
							@Override
							public void run() {
								if (!text.equals(wordInput.getText().toString())) {
									return;
								}
								if (text.length() > 0) {
									searchWord(text, false);
								}
							}
						};
						wordInput.postDelayed(this.pending, 300L);
						
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{ 
			}

			public void afterTextChanged(Editable s)
			{ 
				
			}
		});
		
		wordList = (ListView)searchDialog.findViewById(R.id.listViewWords);
		wordList.setOnItemClickListener(this);
		menuList = (ListView)searchDialog.findViewById(R.id.listViewMenu);
		menuList.setOnItemClickListener(this);
		clearButton = (ImageButton) searchDialog.findViewById(R.id.buttonClear);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchInput();
			}
		});
		bookmarkButton = (ImageButton) searchDialog.findViewById(R.id.buttonBookmarkAddRemove);
		bookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});
		bookmarkButton.setEnabled(false);
		menuButton = (ImageView) searchDialog.findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(true);
			}
		});
		 // Setting dismissing stops late search callbacks. The bubble is re-added after 50 ms
		 // unless the user closed the service, and an error from addView, such as the bubble
		 // already being attached, is swallowed.
		 searchDialog.setOnDismissListener( new OnDismissListener()
	       {
	       @Override
	       public void onDismiss(DialogInterface arg0)
	       {
	    	   dismissing=true;
	    	   saveDialogSize();
	    	   final Handler handler2 = new Handler();
	            final Runnable r = new Runnable() {
	                public void run() {
	                	try{
	                	if(!dismissedByUser)
	                		windowManager.addView(bubbleView, bubbleParams);
	                	}catch (Exception e) {
	                		
	                	}
	                }
	            };
	            handler2.postDelayed(r, 50);
	       }
	       });
		// Must follow the bookmarkButton lookup above; while currentWord is empty it does nothing.
		updateBookmarkIcon();
		dismissing=false;
		// look up the clipboard word if there is one
		if(pasteClipboardWord())
		{
			// A clipboard word has already been looked up, so the keyboard is hidden; otherwise
			// the field is cleared and the keyboard requested.
			hideKeyboard();
		}
		else
		{
			clearSearchInput();
		}
		// Shown only after every view and listener is wired.
		searchDialog.show();
	}
	
	/**
	 * Turns the view's drawing rectangle into screen coordinates and tests a raw point against it:
	 * a 300x60 view at screen (40,200) covers (40,200)-(340,260), so (100,230) is inside.
	 */
	private boolean isTouchInside(View v, int x, int y)
	{
	v.getDrawingRect(touchRect);
	v.getLocationOnScreen(touchLocation);
	touchRect.offset(touchLocation[0], touchLocation[1]);
	return touchRect.contains(x, y);
	}
	/**
	 * Receives the dialog's touch events from SearchDialog. A press decides whether this gesture
	 * drags the dialog, moves shift the dialog together with the stored bubble position, and
	 * lifting the finger ends the drag and closes any dropdown list it did not land on.
	 */
	@Override
	public void onDialogTouch(MotionEvent event) {
		int rawX=(int) event.getRawX();
		int rawY=(int) event.getRawY();
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:


			dragStartX =0;
			dragStartY=0;
			dragging=false;
			// A drag can start on the header, or anywhere on the content while no lookup has
			// completed (lastResults is null), and never while the resize handle is held.
			if(headerView!=null && isTouchInside(headerView, rawX, rawY))
			{
				if(!resizing)
				{
					dragging=true;	
				}
				
			}
			else if(isTouchInside(contentView, rawX, rawY) && lastResults == null)
			{
				if(!resizing)
				{
					dragging=true;
					
				}
				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(resizing)
				break;
			if(!dragging)
				break;
			// As in resizing, the first move only captures the baseline.
			if(dragStartX==0){
				dragStartX=event.getRawX();
				dragStartY=event.getRawY();
			}
			// Deltas are truncated to whole pixels before being added to the int layout position.
			float diffX=(int) (event.getRawX()-dragStartX);
			float diffY=(int) (event.getRawY()-dragStartY);

			bubbleParams.x+=diffX;
			bubbleParams.y+=diffY;
			dragStartX=event.getRawX();
			dragStartY=event.getRawY();
		
			
			if(searchDialog != null && dialogParams != null)
			{
				dialogParams.x=bubbleParams.x;
				dialogParams.y=bubbleParams.y;
				searchDialog.getWindow().setAttributes(dialogParams);
				Log.d("text", "X:" + diffX + "-Y:"+diffY);
				
			}


			break;
		case MotionEvent.ACTION_UP:
			// Lifting a finger outside the word or menu list closes that list.
			if(!isTouchInside(wordList, rawX, rawY))
			{
				wordList.setVisibility(View.GONE);
			}
			if(!isTouchInside(menuList, rawX, rawY))
			{
				menuList.setVisibility(View.GONE);
			}
		
			dragging=false;

			dragStartX =0;
			dragStartY=0;
			
			break;
		}
	
	}
	
	/**
	 * Handles the dialog's inline lists. Menu position 0 opens the main screen and closes the
	 * service, and position 1 just closes it; these positions match the order in showMenu. A word
	 * list row is looked up with history saved.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
		if(parent == menuList)
		{
			menuList.setVisibility(View.GONE);
			if(position == 0)
			{
				// show main screen
				Intent intent = new Intent(this, MainActivity.class);
				// A service has no activity task, so NEW_TASK is needed to start an activity from
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
				// dismissedByUser is set right after dismiss, still before the dismiss handler's
				// 50 ms runnable runs, so the bubble does not come back.
				if(useDialog){
				saveDialogSize();
				searchDialog.dismiss();
				closeService();
				dismissedByUser=true;
				}
			}
			
			if(position == 1)
			{
				if(useDialog){
				dismissedByUser=true;
				saveDialogSize();
				searchDialog.dismiss();
			}else{
				dismissedByUser=true;
				popupWindow.dismiss();
			}
				closeService();
			}

		}
		if(parent == wordList)
		{
			WordItem2 item=(WordItem2) parent.getItemAtPosition(position);
			currentWord = item.getWord();
			// Sound plays unless the settings contain a DISABLE_AUTO_SOUND key; only the key's
			// presence is checked.
			lookupWord(true, false, false, !DictBoxApp.getSettings().has(PrefKeys.DISABLE_AUTO_SOUND));
			hideKeyboard();
			wordList.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Builds the sound cache folder as <storage>/sounds/<language>.
	 */
	public String getSoundPath(String language) {
		DictBoxApp.getInstance();
		String soundFolder = DictBoxApp.getStoragePath() + "/sounds/" + language;
		return soundFolder;
	}
	
    public class MeaningWebClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("bword://") >= 0) {
                String word = Uri.decode(url.replace("bword://", ""));
                word = word.replace(".", "")
                        .replace(",", "")
                        .replace("?", "")
                        .replace("'", "")
                        .replace("\"", "")
                        .replace(";", "")
                        .replace(":", "")
                        .replace("!", "")
                        .replace("|", "")
                        .replace("/", "");
                currentWord=word;
                if(wordInput!=null)
                {
                	wordInput.setText(currentWord);
                }
                // Link lookups are not saved to history and do not play sound.
                lookupWord(false, false, false, false);
                return true;

            }
            else if(url.contains("dbevent://"))
			{
				url = url.replace("dbevent://", "");
				String functionName=null,param=null;
				// A dbevent URL has the form name&param; only the first '&' matters, and the param
				// is null when there is none.
				String[] parts=url.split("&");
				functionName=parts[0];
				if(parts.length>1)
				{
					param=parts[1];
				}

				if(functionName.equals("onDictSpeakerClicked")){
					onSpeakerClicked(meaningsView, param);
				}
				// For this event the param is a URI-encoded JSON array that onWordLinkClicked
				// decodes later.
				if(functionName.equals("webview_onWLinkClicked")){
					onWordLinkClicked(meaningsView, param);
				}
				if(functionName.equals("onMeaningLoaded")){
					scrollToTop(meaningsView, param);
				}

				// Returning true keeps the WebView from trying to navigate to the event URL.
				return true;
			}

            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
		/**
		 * Ignores a click within one second of the previous one, then acts after a 500 ms delay.
		 * The param is decoded as a JSON array, its second element becomes the word with
		 * punctuation stripped from both ends only, and that word is looked up with history saved.
		 */
		public void onWordLinkClicked(WebView v, final String param)
        {
			Date now=new Date();
			
            boolean dissmissed=false;
            if(lastLinkTime!=null)
            {
                long diff= now.getTime() - lastLinkTime.getTime();
                if(Math.abs(diff)< 1000)
                {
                    dissmissed=true;
                }
            }

            // Updated on every click, including ignored ones, so rapid repeated clicks keep being
            // ignored.
            lastLinkTime=new Date();
            if(!dissmissed)
            {
                
					final Handler handler = new Handler();
		            Runnable r = new Runnable() {
		                public void run() {
		                	// skip if the last dismiss was less than a second ago
		    				if(lastDismissTime!=null){
		    					Date now=new Date();
		    					long diff= now.getTime() - lastDismissTime.getTime();
		    					Log.v("", "diff: "+diff);
		    					if(Math.abs(diff)< 1000)
		    	                {
		    	                    return;
		    	                }
		    				}
             		   List<String> args=new ArrayList<String>();
                       
                       	try {
                    		// A param decoding to ["x","word."] gives args x and word., and the
                    		// strip below turns "word." into "word".
                    		JSONArray jsonArray=new JSONArray(Uri.decode(param));
                            for (int i = 0 ; i < jsonArray.length(); i++)
                            {
                                String item =jsonArray.optString(i);
                                if(item!=null)
                                    args.add(item);
                            }
                    	} catch (Exception e) {
                    		Log.v("", "exc: "+e.toString());
                    	}
                       
                       String word=StringUtils.strip(args.get(1), ".,?'\";:!|/");
                       currentWord=word;
                       if(wordInput!=null)
                       {
                       	wordInput.setText(currentWord);
                       }
                       lookupWord(true, false, false,false);    
		                 
		                }
		            };
		            handler.postDelayed(r, 500);

            }
           
          
        }
        /**
         * The param is passed to getWordMeaning. The current word is then played in that meaning's
         * sound language; when it has none, loadSound asks DictLibrary for one.
         */
        public void onSpeakerClicked(WebView v, String param)
        {
        	
            String word=currentWord;
            
            WordMeaning mean = DictLibrary.getInstance().getWordMeaning(param);
            if(mean!=null)
            {
            	loadSound(word, mean.soundLanguage, true, mean.soundLanguage==null);
            }
           
        }
        
        
        /**
         * Fires for every page load, but only the meaning view loading exactly the asset page
         * counts as loaded. Any results kept from an earlier lookup are then rendered; with none
         * yet, showMeanings only resets the indicator.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
           if(view == meaningsView)
           {
               if(url.equals(getMeaningUrl()))
               {
                   pageLoaded=true;
                   showMeanings(lastResults, lastMeaningHtml, view, currentWord, false);
               }
               else
               {
                   pageLoaded=false;
               }

           }
        }
    }

	/**
	 * Inflates the same layout into a focusable PopupWindow. A transparent overlay root of 400x500
	 * dp (300x400 dp when screenSizeType is 0) hosts it, centered horizontally at y 200, with the
	 * bubble taken down meanwhile. Dismissing removes the root after 50 ms and brings the bubble
	 * back at the left edge unless the user closed it. Errors are only printed.
	 */
	private void showPopup(View anchorView) {
		try
		{

			Log.d("text","show Popup here");

			View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))

					.inflate(R.layout.quick_search_window, null);
			meaningTemplate = AppUtils.loadAssetText("js/meaning_template.html");
			meaningsView = (WebView) popupView.findViewById(R.id.webViewMeanings);
			meaningsView.setWebChromeClient(new WebChromeClient());
			meaningsView.getSettings().setAllowFileAccess(true);
			meaningsView.setOnLongClickListener(new View.OnLongClickListener() {


				@Override
				public boolean onLongClick(View v) {
					// On API 16 and later the long press is consumed; on older versions it returns
					// false, so the default handling runs.
					return Build.VERSION.SDK_INT>=16;
				}
			});
			meaningsView.setWebViewClient(new MeaningWebClient());
			meaningsView.getSettings().setJavaScriptEnabled(true);
			meaningsView.loadUrl(getMeaningUrl());

			wordInput = (EditText) popupView.findViewById(R.id.editTextWord);
			wordInput.setOnKeyListener(this);
			wordInput.addTextChangedListener(new TextWatcher() {
				Runnable pending;

				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					if(wordInput.isFocused())
					{
						if(s.length() != 0)
						{
							final String text=wordInput.getText().toString();

							if (this.pending != null) {
								wordInput.removeCallbacks(this.pending);
							}

							this.pending = new Runnable() {
								@Override
								public void run() {
									if (!text.equals(wordInput.getText().toString())) {
										return;
									}
									if (text.length() > 0) {
										// In popup mode the debounced text goes to the suggestion
										// popup rather than the inline list.
										showSuggestions(text, false);
									}
								}
							};
							wordInput.postDelayed(this.pending, 300L);

						}
					}

				}

				public void beforeTextChanged(CharSequence s, int start, int count,int after)
				{
				}

				public void afterTextChanged(Editable s)
				{

				}
			});

			menuList = (ListView)popupView.findViewById(R.id.listViewMenu);
			menuList.setOnItemClickListener(this);
			clearButton = (ImageButton) popupView.findViewById(R.id.buttonClear);
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSearchInput();
				}
			});
			bookmarkButton = (ImageButton) popupView.findViewById(R.id.buttonBookmarkAddRemove);
			bookmarkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleBookmark();
				}
			});
			bookmarkButton.setEnabled(false);

			menuButton = (ImageView) popupView.findViewById(R.id.imgMenu);
			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(false);
				}
			});


			popupWindow = new PopupWindow(
					popupView,ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
			// Being outside-touchable and having a background drawable lets touches outside the
			// popup dismiss it.
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			popupWindow.setFocusable(true);
			//update the popup
			popupWindow.update();

			popupRoot = new FrameLayout(this);
			popupRoot.setBackgroundColor(getResources().getColor(R.color.transparent));

			float width = AppUtils.dpToPx(400);
			float height = AppUtils.dpToPx(500);
			if (AppUtils.screenSizeType == 0) {
				width = AppUtils.dpToPx(300);
				height = AppUtils.dpToPx(400);
			}
			popupWidth = (int) width;
			popupHeight = (int) height;

			//needed when we show ListPopupWindow
			if (Build.VERSION.SDK_INT >= 11) {
				// setX and setY exist from API 11; ListPopupWindow, which uses these anchors, does
				// too.
				leftAnchor = new FrameLayout(this);
				leftAnchor.setX(10);
				leftAnchor.setY(((int)AppUtils.dpToPx(50)));
				// The left anchor is 200 dp wide at (10, 50 dp). The right anchor starts at x 50
				// and is popupWidth-70 wide, so a 600-pixel popup gives it 530 pixels.
				ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams((int)AppUtils.dpToPx(200), 10);
				popupRoot.addView(leftAnchor, params1);

				rightAnchor = new FrameLayout(this);
				rightAnchor.setX(50);
				rightAnchor.setY(((int)AppUtils.dpToPx(50)));
				ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(popupWidth-20-50, 10);
				popupRoot.addView(rightAnchor, params2);
			}
			updateBookmarkIcon();
			WindowManager.LayoutParams layout = new WindowManager.LayoutParams(
					popupWidth,
					popupHeight, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			layout.gravity = Gravity.TOP | Gravity.LEFT;
			layout.x = (screenWidth-popupWidth)/2;
			layout.y = 200;
			// The bubble leaves the screen while the popup is open and takes the popup's position
			// as its own.
			windowManager.removeView(bubbleView);
            bubbleParams.x = layout.x;
            bubbleParams.y = layout.y;

			windowManager.addView(popupRoot, layout);
			// showAtLocation is posted so it runs after popupRoot has been attached to the window
			// manager.
			popupRoot.post(new Runnable() {
				public void run() {

					dismissing=false;
					popupWindow.showAtLocation(popupRoot, Gravity.CENTER,  0, 0);
					if(!pasteClipboardWord())
					{
						clearSearchInput();
					}
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					dismissing=true;

					
					final Handler handler2 = new Handler();
					final Runnable r = new Runnable() {
						public void run() {
							try {

								// removeView throws if the root is already gone, which the catch
								// swallows; the bubble comes back at x 0 with its last y.
								windowManager.removeView(popupRoot);
								popupRoot = null;
								bubbleParams.x = 0;

								if (!dismissedByUser) {
									windowManager.addView(bubbleView, bubbleParams);
								}
							} catch (Exception e) {

							}
						}
					};
					handler2.postDelayed(r, 50);

				}
			});

			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED );
			
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}
	
	/**
	 * Returns true only when the first clipboard item's text, trimmed, is shorter than 30
	 * characters and passes AppUtils.isValidWord. That word then becomes the input, is looked up
	 * with history saved and is marked as used. So "  hello " is looked up as "hello", while a
	 * long sentence is skipped.
	 */
	boolean pasteClipboardWord()
	{
	
			// look up the clipboard word if there is one
			if(Build.VERSION.SDK_INT>=11)
			{
				try
				{
					// Any exception, such as a clip item without text, ends in the catch and the
					// method returns false.
					ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);

					if(clipboard.getPrimaryClip()!=null){
						String data = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
					
					data=data.trim();
					
					if(data!=null)
					{
						Log.d("text", "paste data:" + data);
						if (data.length() < 30) {
							if(AppUtils.isValidWord(data))
							{
								currentWord = data;
								wordInput.setText(currentWord);
								
								lookupWord(true, false, false, !DictBoxApp.getSettings().has(PrefKeys.DISABLE_AUTO_SOUND));
								
								AppUtils.markClipboardUsed(data);
								return true;
							}
						}
					}	
			}
			}catch(Exception e)
			{
				
			}
		}
		return false;
	}
	/**
	 * Adds currentWord to the bookmarks or removes it, saves the store and refreshes the star
	 * icon.
	 */
	private void toggleBookmark()
	{
		if(AppStore.getInstance().bookmarks.containsWord(currentWord))
		{
			AppStore.getInstance().bookmarks.removeWord(currentWord);
			AppStore.getInstance().save();
			updateBookmarkIcon();
		}
		else
		{
			AppStore.getInstance().bookmarks.addWord(currentWord);
			AppStore.getInstance().save();
			updateBookmarkIcon();
		}
	}
	/**
	 * Shows a filled star for a bookmarked word and an empty one otherwise; with an empty
	 * currentWord the icon is left unchanged.
	 */
	private void updateBookmarkIcon()
	{
		if(currentWord.length()>0)
		{
			if(AppStore.getInstance().bookmarks.containsWord(currentWord))
			{
				bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
			}
			else
			{
				bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
			}
		}
	}
	/**
	 * Both UIs rely on the two entries keeping their positions: 0 opens the app and 1 closes.
	 * Inline mode shows them in the dialog's menuList, where onItemClick handles them. Popup mode
	 * uses a ListPopupWindow anchored at leftAnchor on API 11 and later, and skips it while
	 * dismissing.
	 */
	public void showMenu(boolean inlineList)
	{
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(1, -1, getString(R.string.text_opendictbox), ""));
		items.add(new MenuItem2(2, -1, getString(R.string.text_close), ""));
		MenuAdapter adapter = new MenuAdapter(this, R.layout.listview_item_word_popup, items.toArray(new MenuItem2[0]));
		
		if(inlineList)
		{
			menuList.setVisibility(View.VISIBLE);
			menuList.setAdapter(adapter);
		}
		else
		{
            if(Build.VERSION.SDK_INT>=11) {

                menuPopup = new ListPopupWindow(this);

                menuPopup.setAdapter(adapter);
                if (!dismissing) {
                    menuPopup.setAnchorView(leftAnchor);
                    menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Dismissing the popup after dismissedByUser is set keeps its dismiss
                            // handler from re-adding the bubble.
                            if (position == 0) {
								Intent intent = new Intent();
								intent.setClass(ServiceFloating.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								dismissedByUser = true;

								menuPopup.dismiss();
								popupWindow.dismiss();
								closeService();
                            }

                            if (position == 1) {
                                dismissedByUser = true;
                                menuPopup.dismiss();
                                popupWindow.dismiss();
                                closeService();
                            }
                        }
                    });

                    menuPopup.show();
                }
            }
            else
            {
            	menuList.setVisibility(View.VISIBLE);
    			menuList.setAdapter(adapter);
            }
		} 
		
	}
	/**
	 * stopSelf leads to onDestroy, which does the overlay cleanup.
	 */
	public void closeService(){
		stopSelf();
	}

	/**
	 * Focuses the field and empties it; an empty text does not schedule a search. The soft
	 * keyboard is requested 100 ms later rather than immediately.
	 */
	public void clearSearchInput()
	{
		wordInput.requestFocus();
		wordInput.setText("");
		wordInput.postDelayed(new Runnable() {

            @Override public void run() {

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(wordInput, 0);

            }

        }, 100);
		
		
	}
	/**
	 * Uses the input field's window token; does nothing visible if the field has no window.
	 */
	public void hideKeyboard()
	{
		 InputMethodManager imm  = (InputMethodManager)getSystemService(
                 Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(wordInput.getWindowToken(),0);
	}
	/**
	 * Enter pressed in the input looks up the typed text at once with history saved, then hides
	 * the keyboard and the inline word list. Every other key is left unhandled.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		if(v == wordInput && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
		{
			currentWord=wordInput.getText().toString();
			lookupWord(true, false, false, !DictBoxApp.getSettings().has(PrefKeys.DISABLE_AUTO_SOUND));
			hideKeyboard();
			wordList.setVisibility(View.GONE);
			
			handled=true;
		}
		return handled;
	}
	/**
	 * Last completed lookup, kept so onPageFinished can render it after a page reload. lastResults
	 * stays null until the first lookup, which also lets the content area act as a drag handle.
	 */
	List<DictionaryResult> lastResults;
	String lastMeaningHtml;
	
	/**
	 * Does nothing for an empty currentWord except hide the move handle. Otherwise it shows the
	 * loading indicator, does the dictionary lookup and HTML building on a worker thread, and
	 * posts the result to the main looper. Sound loading starts in parallel.
	 */
	public void lookupWord(final boolean saveHitory, boolean updateEntryWord, final boolean scrollMeaningView2Top, final boolean playOnLoad)
	{
		
		if(moveHandle!=null)
		{
			moveHandle.setVisibility(View.GONE);
		}
		
		if (currentWord.length() > 0) {
			if (updateEntryWord) {
				wordInput.setText(currentWord);
			}
			if(saveHitory)
				AppStore.getInstance().addHistory(currentWord);
			
			String js = String.format(
					"javascript:showFlashCardIndicator('%s');",
					"img-loading");
			meaningsView.loadUrl(js);
			meaningsView.scrollTo(0, 0);
			// Snapshot for the worker thread: if the user moves from "cat" to "dog" before the
			// "cat" lookup finishes, the check below drops the "cat" result.
			final String word = currentWord;
			Thread t = new Thread(new Runnable() {
                
                
                @Override
                public void run() {
                    
                    final List<DictionaryResult> results = DictLibrary
                            .getInstance().lookupMeanings(word);
                    final String html = buildMeaningHtml(results,  word);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(!word.equals(currentWord))
                            {
                                return;
                            }
                            lastResults = results;
                            lastMeaningHtml = html;
                            // If the page is not ready, it is reloaded and onPageFinished renders
                            // the results stored just above.
                            if(pageLoaded)
                        {
                        	showMeanings(lastResults, lastMeaningHtml, meaningsView, currentWord, scrollMeaningView2Top);
                        }
                        else
                        {
                        	meaningsView.loadUrl(getMeaningUrl());
                        }
                            updateBookmarkIcon();
                
                        }
                    });

                }
            });
            t.setPriority(Thread.NORM_PRIORITY);
            t.start();
			// A null language makes loadSound ask DictLibrary which language to use; autoPlay is
			// false.
			loadSound(currentWord, null, playOnLoad, false);
		}

	}
	/**
	 * Popup-mode suggestions for API 11 and later, run on a worker thread. Results are shown only
	 * if the input still equals the keyword. A ListPopupWindow's height is set only when it is
	 * created (200 dp for more than five words), so crossing the five-item line in either
	 * direction forces a new popup; going from 8 items to 3 is one such case.
	 */
	public void showSuggestions(final String keyword, boolean checkAutoComplete)
	{
		if(dismissing)
			return;
		DictLibrary.getInstance().prepareSearch();
		
		Thread t = new Thread(new Runnable() {
            
            
            @Override
            public void run() {
                final List<WordItem2> words = DictLibrary.getInstance().searchWords(keyword.trim(), null);

				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
	                @Override
	                public void run() {
	    				if(keyword.equals(wordInput.getText().toString()))
	    				{
	    					WordAdapter adapter = new WordAdapter(ServiceFloating.this, R.layout.listview_item_word_popup, words.toArray(new WordItem2[0]));
	    					
							// recreate the popup when its height needs to change
							if(Build.VERSION.SDK_INT>=11)
						   {	boolean needResize=false;
						   		if(suggestionCount>5 && adapter.getCount()<=5)
						   		{
						   			needResize=true;
						   		}
						   		else
						   		{
						   			if(suggestionCount<=5 && adapter.getCount()>5)
							   		{
						   				needResize=true;
							   		}
						   		}
						   		if(needResize)
						   		{
						   			if(suggestionPopup!=null && suggestionPopup.isShowing())
						   			{
						   				suggestionPopup.dismiss();
						   				suggestionPopup=null;
						   			}
						   		}
						   }
	    					
	    				   if(Build.VERSION.SDK_INT>=11) 
	    				   {    
	    					   // A popup that is already showing just gets the new adapter.
	    					   if(suggestionPopup!=null && suggestionPopup.isShowing())
	    					   {
				        			suggestionPopup.setAdapter(adapter);
				        			suggestionCount=adapter.getCount();
				        		}
								  else 
								  {
								
					        		 suggestionPopup = new ListPopupWindow(ServiceFloating.this);

								  	suggestionPopup.setWidth(popupWidth-60);
								  	if(words.size()>5)
					        		suggestionPopup.setHeight((int)AppUtils.dpToPx(200));
									suggestionPopup.setAdapter(adapter);
								  	suggestionCount=adapter.getCount();

									// Checked again because the window may have been dismissed
									// while the search ran.
									if (dismissing) {
										return;
									}
										
									suggestionPopup.setAnchorView(rightAnchor);
										
									suggestionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
									    @Override
									    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									    	WordItem2 item=(WordItem2) parent.getItemAtPosition(position);
											currentWord = item.getWord();
									    	lookupWord(true, false, false, !DictBoxApp.getSettings().has(PrefKeys.DISABLE_AUTO_SOUND));

									    	hideKeyboard();
									    	suggestionPopup.dismiss();
									    }
									});	
									suggestionPopup.show();
					        }
	    					   
	    					   
	    					  // An empty result closes the popup; the next search builds a new one
	    					  // because this one is no longer showing.
	    					  if(words.size()<=0 && suggestionPopup!=null)
			        		{
								suggestionPopup.dismiss();
			        		} 
	    				   }
										
	    					
	    				}
						}
                    });

            }
        });
		t.setPriority(Thread.NORM_PRIORITY);
        t.start();

	}
	/**
	 * Dialog-mode search on a worker thread. It shows the matches in the inline word list only if
	 * the input still equals the word, and makes the list visible even when there are no matches.
	 */
	public void searchWord(final String word, boolean checkAutoComplete)
	{
		if(dismissing)
			return;
		DictLibrary.getInstance().prepareSearch();
		
		Thread t = new Thread(new Runnable() {
            
            
            @Override
            public void run() {
                final List<WordItem2> words = DictLibrary.getInstance().searchWords(word.trim(), null);

				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
	                @Override
	                public void run() {
	    				// The untrimmed word is compared, while the search itself used the trimmed
	    				// text.
	    				if(word.equals(wordInput.getText().toString()))
	    				{
	    					WordAdapter adapter = new WordAdapter(ServiceFloating.this, R.layout.listview_item_word_popup, words.toArray(new WordItem2[0]));
	    					wordList.setVisibility(View.VISIBLE);
	    					wordList.setAdapter(adapter);
	    				}
						}
                    });

            }
        });
		t.setPriority(Thread.NORM_PRIORITY);
        t.start();

	}
	
	
	/**
	 * Renders each menu entry's title as normal black text in the row layout, reusing recycled row
	 * views.
	 */
	private class MenuAdapter extends ArrayAdapter<MenuItem2> 
	{
		Context context;
	    int layoutId;
	    MenuItem2[] items = null;

	    public MenuAdapter(Context context, int layoutId, MenuItem2[] items) 
	    {
	        super(context, layoutId, items);
	        this.items = items;
	        this.layoutId = layoutId;
	        this.context = context;
	    }
	    
	    @Override
	    public View getView(int position, View providedView, ViewGroup parent) 
	    {
	    	View view = providedView;
	        if (view == null)
	        {
	            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(layoutId, parent, false);
	        }
	        
	        String text = items[position].title;
	        
	        TextView wordTextView = (TextView)view.findViewById(R.id.textView);
	        wordTextView.setTypeface(null, Typeface.NORMAL);
	        wordTextView.setTextColor(getResources().getColor(R.color.black));
            wordTextView.setText(text);
	        return view;
	    }
	}
	/**
	 * Stores the current dialog size in the settings object under QUICK_SEARCH_SETTING, with any
	 * error swallowed. The floats are stored as doubles, and showSearchDialog reads them back with
	 * getInt, so 640.0 becomes 640.
	 */
	void saveDialogSize(){
		try {
			JSONObject settings=new JSONObject();
			settings.put("width", dialogWidth);
			settings.put("height", dialogHeight);
			DictBoxApp.getSettings().put("QUICK_SEARCH_SETTING", settings);
			
		}catch (Exception e) {
		}
	}
	/**
	 * Saves the dialog size and sets dismissedByUser so a pending dismiss runnable will not re-add
	 * the bubble. It then releases the SoundPool and removes both overlays, ignoring errors from
	 * views that are not attached.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		saveDialogSize();
		dismissedByUser=true;
		soundPool.release();
		try{
			windowManager.removeView(bubbleView);
		}catch (Exception e) {
		}
		try{
			if(popupRoot!=null)
				windowManager.removeView(popupRoot);
		}catch (Exception e) {
		}
		
	}
	/**
	 * Renders each suggested word as normal black text and tags the text view with that word.
	 */
	private class WordAdapter extends ArrayAdapter<WordItem2> 
	{
		Context context;
	    int layoutId;
	    WordItem2[] items = null;

	    public WordAdapter(Context context, int layoutId, WordItem2[] items) 
	    {
	        super(context, layoutId, items);
	        this.items = items;
	        this.layoutId = layoutId;
	        this.context = context;
	    }
	    
	    @Override
	    public View getView(int position, View providedView, ViewGroup parent) 
	    {
	    	View view = providedView;
	        if (view == null)
	        {
	            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(layoutId, parent, false);
	        }
	        
	        String word = items[position].getWord();
	        
	        TextView wordTextView = (TextView)view.findViewById(R.id.textView);
	        wordTextView.setTypeface(null, Typeface.NORMAL);
	        wordTextView.setTextColor(getResources().getColor(R.color.black));
            wordTextView.setText(word);
            wordTextView.setTag(word);
	        return view;
	    }
	}
}
