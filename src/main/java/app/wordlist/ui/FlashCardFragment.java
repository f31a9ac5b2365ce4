/*
 * Shows one flash card for a single word: a word label, a picture and a WebView of dictionary
 * meanings, laid out by a display mode that taps cycle through. When the card becomes visible, a
 * background task builds meaning HTML from local dictionaries into pendingScript. Once the WebView
 * page has loaded, enableFlashCardMode puts the page into card mode, injects that script and
 * starts the picture load. If no local meaning was found, loadMeaningData picks a language pair
 * and asks an online translation, whose result updateMeaning injects the same way. Sound
 * completion arrives through EventBus between onStart and onStop and is matched to its request by
 * timestamp.
 */
package app.wordlist.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.dalvifen.dictbox.AbstractDictionary;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictEntry;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.OnlineTranslation;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.FlashCardActivity;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import org.apache.commons.lang3.StringEscapeUtils;

public class FlashCardFragment extends Fragment implements AbstractDictionary.DictionaryListener, View.OnClickListener {

  /**
   * The card's word, read by onCreateView and by every lookup, so it must be set before the view
   * is created.
   */
  public String word;
  /**
   * Card index, passed to toggleRemembered and used in the per-card picture request tag
   * "pic_dict_" + position that onDestroy cancels.
   */
  public int position;
  /**
   * Timestamp passed to SoundManager.speak; onMessageEvent restores the sound button only for an
   * event carrying this same value, so completions of other requests are ignored.
   */
  long lastSoundTime;
  ViewGroup rootView;
  TextView wordView;
  WebView meaningWebView;
  ConstraintLayout contentLayout;
  RelativeLayout imageContainer;
  ImageView flashCardImage, soundButton, bookmarkButton, changeImageButton;
  ProgressBar soundProgress, loadingProgress;
  DictEntry meaningResult;
  /**
   * Picture lookup source, configured by onCreate as unlocked, synchronous and cached.
   */
  ImageSearchSource meaningRequest = new ImageSearchSource(false);
  String logTag = "FlashCardFragment";
  boolean soundPlayed = false;
  OnlineTranslation meaningLoader;
  MeaningLoadTask loadTask;
  /**
   * Until this is true, meaning scripts are only stored in pendingScript; enableFlashCardMode sets
   * it and replays the stored script.
   */
  boolean pageLoaded = false;
  /**
   * Last javascript: URL that fills the meaning content; empty means no meaning is ready yet,
   * which makes onPostExecute fall back to the online lookup.
   */
  String pendingScript = "";
  public boolean initialized = false;
  /**
   * Per-dictionary HTML block with __DICT_ID__, __DICT_NAME__, __DICT_WORD__ and __DICT_MEANING__
   * placeholders, filled by buildTemplate and buildMeaningHtml.
   */
  String template = AppUtils.readAsset("js/meaning_template_flashcard.html");
  LayoutInflater inflater;
  ViewGroup container;
  int mode = 1;// 1=word only, 2=image only, 3=both image and meaning
  protected boolean nightMode = false;
  private GestureDetector gestureDetector;
  /**
   * Reports every single tap as handled, so gestureDetector.onTouchEvent returns true for taps on
   * the WebView and the touch listener turns them into a mode change.
   */
  private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return true;

    }
  }

  /**
   * Steps the mode 1 to 2 to 3 and back to 1 (mode 3 becomes 4 and wraps to 1), relays out the
   * card and reports the new mode to the activity, whose displayMode onCreateView reads as each
   * card's starting mode.
   */
  private void cycleMode() {
    mode++;
    if (mode > 3) mode = 1;
    applyModeLayout();
    if (getActivity() != null) {
      ((FlashCardActivity) getActivity()).onDisplayModeChanged(mode);
    }
  }

  /**
   * Fills the template for the online entry in meaningResult, which loadMeaningData must have set
   * first; the word is HTML-escaped but meaning is inserted as given, so callers pass markup that
   * is already escaped, as updateMeaning does.
   */
  private String buildTemplate(String meaning) {
    return template.replace("__DICT_ID__", meaningResult.dictionary.getDictName()).replace("__DICT_NAME__", meaningResult.dictionary.getDisplayName()).replace("__DICT_WORD__", StringEscapeUtils.escapeHtml4(meaningResult.word)).replace("__DICT_MEANING__", meaning);
  }
  /**
   * Callback for the picture lookup: on any result it shows whatever image is now cached for the
   * word and hides both loading indicators.
   */
  AbstractDictionary.DictionaryListener listener = new AbstractDictionary.DictionaryListener() {
    @Override
    public void onSearchDone(AbstractDictionary dict, String word) {
    }

    @Override
    public void onResultFound(AbstractDictionary dict, String word, Object result, boolean finished) {
      showCachedImage();
      setActivityLoading(false);
      if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  // Pauses the WebView through reflection
  private void pauseWebView() {
    if (meaningWebView != null) {
      try {
        // Each reflection failure is only logged, so onDestroy still goes on to destroy the
        // WebView.
        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(meaningWebView, (Object[]) null);

      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View view) {
    // The language comes from the dictionary manager or, failing that, pickSoundLanguage; with
    // neither, the activity is told sound is unavailable and nothing plays.
    if (view.getId() == R.id.imgSound) {
      String lang = DictionaryManager.getInstance().getLanguageOf(word);
      if (lang == null) {
        lang = pickSoundLanguage(word);
      }
      if (lang == null) {
        FlashCardActivity activity = (FlashCardActivity) getActivity();
        if (activity != null) activity.onSoundUnavailable(word);
        return;
      }

      // The button is swapped for a spinner until onMessageEvent sees the completion event with
      // the same timestamp.
      if (soundButton != null && soundProgress != null) {
        soundButton.setVisibility(View.GONE);
        soundProgress.setVisibility(View.VISIBLE);
      }
      lastSoundTime = System.currentTimeMillis();
      SoundManager.getInstance().speak(word, false, lastSoundTime);
    }
    if (view.getId() == R.id.imgBookMark) {
      // Flags the word lists as changed before the activity toggles this word's remembered state.
      DictBoxApp.getInstance().wordListsChanged = true;
      FlashCardActivity activity = (FlashCardActivity) getActivity();
      if (activity != null) activity.toggleRemembered(position, word);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    meaningRequest.unlocked = Boolean.TRUE;
    meaningRequest.synchronous = true;
    meaningRequest.cacheEnabled = true;
    // Used by the WebView touch listener to separate single taps from other touches.
    gestureDetector = new GestureDetector(getContext(), new TapGestureListener());

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    rootView = (ViewGroup) inflater.inflate(R.layout.flashcard_adapter, container, false);
    // The inner container, not the parent argument, is kept in this.container; tapping it cycles
    // the display mode.
    this.container = rootView.findViewById(R.id.layout_flashcard_container);
    contentLayout = rootView.findViewById(R.id.layout_flashcard_content);
    imageContainer = rootView.findViewById(R.id.imageViewContainer);
    this.container.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        cycleMode();
      }
    });
    flashCardImage = (ImageView) rootView.findViewById(R.id.imgViewFlashCard);
    soundButton = (ImageView) rootView.findViewById(R.id.imgSound);
    soundButton.setOnClickListener(this);
    soundProgress = (ProgressBar) rootView.findViewById(R.id.soundProgressBar);
    loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);

    bookmarkButton = (ImageView) rootView.findViewById(R.id.imgBookMark);
    bookmarkButton.setOnClickListener(this);
    // Needs bookmarkButton found just above and word already set.
    updateTickIcon();

    meaningWebView = (WebView) rootView.findViewById(R.id.webViewMeaning);

    meaningWebView.setWebChromeClient(new WebChromeClient());
    // File access and JavaScript are enabled because the page comes from android_asset and is
    // filled through javascript: URLs.
    meaningWebView.getSettings().setAllowFileAccess(true);
    meaningWebView.setWebViewClient(new MeaningWebViewClient());

    meaningWebView.getSettings().setJavaScriptEnabled(true);

    // A single tap cycles the mode and is consumed; other touches return false so the page still
    // scrolls, with the activity's loading indicator shown from finger down to finger up.
    meaningWebView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
          setActivityLoading(false);
          cycleMode();
          return true;
        }
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            setActivityLoading(true);
            break;
          case MotionEvent.ACTION_UP:
            setActivityLoading(false);
            break;
        }
        return false;
      }
    });

    // Must run before getMeaningPageUrl, which picks the night or day page from the flag set here.
    updateNightMode();

    meaningWebView.setBackgroundColor(Color.TRANSPARENT);

    String url = this.getMeaningPageUrl();
    meaningWebView.loadUrl(url);

    wordView = (TextView) rootView.findViewById(R.id.tv_Word);
    wordView.setText(word);
    // Hidden until applyModeLayout shows it for mode 1.
    wordView.setVisibility(View.GONE);
    FlashCardActivity flashActivity = (FlashCardActivity) getActivity();
    if (flashActivity != null) {
      // Starts from the activity's displayMode; without an activity the mode stays at 1.
      mode = flashActivity.displayMode;
    }
    // Needs wordView, meaningWebView, contentLayout and imageContainer, all found above.
    applyModeLayout();
    changeImageButton = (ImageView) rootView.findViewById(R.id.imgChangeImage);
    if (flashActivity != null) {
      if (flashActivity.isChangeImageDisabled()) {
        changeImageButton.setVisibility(View.GONE);
      } else {
        changeImageButton.setVisibility(View.VISIBLE);
      }
    }
    changeImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FlashCardActivity activity = (FlashCardActivity) getActivity();
        if (activity != null) activity.changeImage(word);
      }
    });
    return rootView;
  }

  private void setActivityLoading(boolean visible) {
    FlashCardActivity activity = (FlashCardActivity) getActivity();
    if (activity != null) activity.setLoading(visible);
  }

  /**
   * Called by MeaningWebViewClient once the meaning page has loaded: switches the page to card
   * mode, injecting any meaning already prepared, then shows the picture.
   */
  public void onPageReady(boolean knowledgeLoaded, boolean imageWasCacheHit) {
    if (meaningWebView != null) {
      enableFlashCardMode();
    }
    if (flashCardImage != null) {
      flashCardImage.setVisibility(View.VISIBLE);
      loadPicture();
    }
  }

  private void loadPicture() {
    // A picture already on disk is shown directly; otherwise a lookup starts whose tag includes
    // position so onDestroy can cancel this card's request, and listener shows the result.
    if (ImageSearchSource.hasOriginal(word)) {
      showCachedImage();
    } else {
      setActivityLoading(true);
      meaningRequest.requestTag = "pic_dict_" + position;

      if (loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
      meaningRequest.lookup(word, listener);
    }
  }

  /**
   * Marks the page loaded and replays a meaning prepared before the load, hiding the loading
   * indicator first; with an empty pendingScript the indicator stays until loadMeaningData or
   * updateMeaning hides it.
   */
  private void enableFlashCardMode() {
    meaningWebView.loadUrl("javascript:setFlashCardMode()");
    this.pageLoaded = true;
    if (!pendingScript.equals("")) {
      String script = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
      meaningWebView.loadUrl(script);
      meaningWebView.loadUrl(pendingScript);
    }
  }

  void showCachedImage() {
    // Decodes the cached original for the word when the file exists; otherwise the image view is
    // left as it is.
    File meaningOriginFile = new File(ImageSearchSource.getOriginPath(word));
    if (meaningOriginFile.exists()) {
      Bitmap myBitmap = BitmapFactory.decodeFile(meaningOriginFile.getAbsolutePath());
      flashCardImage.setImageBitmap(myBitmap);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pauses and destroys the WebView first, then drops references and cancels the picture
    // request, the meaning task and the online translation, so no callback reaches a destroyed view.
    pauseWebView();
    if (meaningWebView != null) meaningWebView.destroy();
    meaningWebView = null;
    listener = null;

    if (meaningRequest != null) {
      // The tag must match the one loadPicture set for this position.
      meaningRequest.cancelRequests("pic_dict_" + position);
    }

    if (loadTask != null) {
      loadTask.cancel(true);
    }
    if (meaningLoader != null) {
      meaningLoader.cancelGoogleRequests();
      meaningLoader.setListener(null);
    }

  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration spans onStart to onStop, the window in which onMessageEvent can restore the
    // sound button.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread because it changes views; only the event whose timestamp equals
   * lastSoundTime, set by onClick, restores the button.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(DictItem item) {
    if (lastSoundTime == item.timestamp) {
      if (soundButton != null && soundProgress != null) {
        soundButton.setVisibility(View.VISIBLE);
        soundProgress.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The fragment's own DictionaryListener methods do nothing; lookups use the listener field or
   * the anonymous listener in loadMeaningData.
   */
  @Override
  public void onResultFound(AbstractDictionary dict, String word, Object result, boolean finished) {
  }

  @Override
  public void onSearchDone(AbstractDictionary dict, String word) {
  }

  /**
   * Green tick when the word is in the remembered list; a null or empty word leaves the icon as it
   * is.
   */
  private void updateTickIcon() {
    if (word != null && word.length() > 0) {
      if (WordListManager.getInstance().rememberedList.containsWord(word)) {
        bookmarkButton.setImageResource(R.drawable.ic_action_tick_green);
      } else {
        bookmarkButton.setImageResource(R.drawable.ic_action_tick);
      }
    }
  }

  /**
   * Mode 1 shows only the word label; mode 2 hides the meaning and pins the image container full
   * size to the content's bottom; mode 3 shows the meaning under an image container 180 dp tall
   * with its bottom constraint cleared. Any other mode changes nothing.
   */
  private void applyModeLayout() {
    switch (mode) {
      case 1:
        contentLayout.setVisibility(View.GONE);
        wordView.setVisibility(View.VISIBLE);
        break;
      case 2:
        wordView.setVisibility(View.GONE);
        meaningWebView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        ConstraintSet c2 = new ConstraintSet();
        c2.clone(contentLayout);
        c2.connect(R.id.imageViewContainer, ConstraintSet.BOTTOM, R.id.layout_flashcard_content, ConstraintSet.BOTTOM, 0);
        c2.applyTo(contentLayout);
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        imageContainer.setLayoutParams(params2);
        break;
      case 3:
        meaningWebView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        wordView.setVisibility(View.GONE);
        ConstraintSet c = new ConstraintSet();
        c.clone(contentLayout);
        c.clear(R.id.imageViewContainer, ConstraintSet.BOTTOM);
        c.applyTo(contentLayout);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(180));
        imageContainer.setLayoutParams(params);
        break;
    }
  }

  private void playSound(String note) {
    // Speaks the word without touching lastSoundTime or the button, so no spinner is shown for
    // this playback.
    SoundManager.getInstance().speak(word, false, 0L);
  }

  /**
   * With English or no UI language, English wins if it is the best dictionary for the word, else
   * the best among target languages plus English; otherwise the best of English and the UI
   * language. A null result makes onClick report sound as unavailable.
   */
  private String pickSoundLanguage(String word) {
    String uiLang = DictBoxApp.getInstance().getLanguageCode();
    if (uiLang == null || uiLang.equals("en")) {
      String best = DictionaryManager.getInstance().findBestDict(word, Arrays.asList(new String[]{"en"}));
      if (best != null && best.equals("en")) return best;
      List<String> langs = DictionaryManager.getInstance().getTargetLanguages(true);
      langs.add("en");
      return DictionaryManager.getInstance().findBestDict(word, langs);
    }
    String best = DictionaryManager.getInstance().findBestDict(word, Arrays.asList(new String[]{"en", uiLang}));
    return best;
  }

  /**
   * Handles online-translation results: the text is HTML-escaped and wrapped in a gray span, and
   * only a finished result becomes pendingScript and, once the page is loaded, is injected after
   * the indicator is hidden. Unfinished or null results only hide the indicator, and only once the
   * page is loaded.
   */
  private void updateMeaning(AbstractDictionary meaningLoader, final String keyWord, boolean finished, Object result, final String color) {
    if (result != null) {
      final String meaningStr = String.format("<span style='color:gray'>%s</span>", Entities.escape((String) result));
      if (finished) {
        // Stored before checking pageLoaded so enableFlashCardMode can replay it if the page
        // finishes later.
        this.pendingScript = String.format("javascript:setMeaningContent('%s','%s');", StringEscapeUtils.escapeEcmaScript(buildTemplate(meaningStr)), "");

        if (meaningWebView != null) {
          if (pageLoaded) {
            String script2 = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
            meaningWebView.loadUrl(script2);
            meaningWebView.loadUrl(pendingScript);
          }
        }
      } else {
        if (pageLoaded) {
          String script2 = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
          meaningWebView.loadUrl(script2);
        }
      }

    } else {
      if (pageLoaded) {
        String script2 = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
        meaningWebView.loadUrl(script2);
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      if (loadTask != null) {
        loadTask.cancel(true);
      }
      if (meaningLoader != null) {
        meaningLoader.cancelGoogleRequests();
        meaningLoader.setListener(null);
      }
      loadTask = new MeaningLoadTask();
      loadTask.execute("");
      if (!initialized) {
        playSound("setUserVisibleHint");
      }

    }
  }

  public String getMeaningPageUrl() {
    // The page choice follows nightMode as updateNightMode last set it.
    if (this.isNightMode()) {
      return "file:///android_asset/js/meaning_flashcard_night.html";
    } else {
      return "file:///android_asset/js/meaning_flashcard.html";
    }
  }

  public class MeaningWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Only the meaning_flashcard pages trigger onPageReady, and both the night and day URLs
      // contain that text.
      if (url.contains("meaning_flashcard")) {
        onPageReady(true, false);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Returning false lets the WebView load every URL itself.
      return false;
    }
  }

  /**
   * onPreExecute shows the page's loading indicator, doInBackground builds local meanings into
   * pendingScript, and onPostExecute injects them if the page is loaded or starts the online
   * lookup when none were found. If the page is not loaded yet and a meaning exists,
   * enableFlashCardMode injects it later.
   */
  private class MeaningLoadTask extends AsyncTask<String, String, String> {
    protected String doInBackground(String... s) {
      prepareMeaningScript();
      return "";
    }

    protected void onPostExecute(String content) {
      if (pageLoaded) {
        String script2 = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
        if (pendingScript.equals("")) {
          loadMeaningData();
        } else {
          if (meaningWebView != null) {
            meaningWebView.loadUrl(script2);

            meaningWebView.loadUrl(pendingScript);
          }
        }
      } else {
        if (pendingScript.equals("")) {
          loadMeaningData();
        }
      }

    }

    protected void onPreExecute() {
      super.onPreExecute();

      String script = String.format("javascript:showFlashCardIndicator('%s');", "img-loading");

      if (meaningWebView != null) {
        meaningWebView.loadUrl(script);
      }

    }
  }

  public boolean isNightMode() {
    return nightMode;
  }

  public void updateNightMode() {
    try {
      // Masks uiMode down to its night bits; an undefined night setting leaves nightMode
      // unchanged, and any exception, such as one thrown before the fragment is attached, is only
      // logged.
      int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
      switch (currentNightMode) {
        case Configuration.UI_MODE_NIGHT_NO:
          nightMode = false;
          break;
        case Configuration.UI_MODE_NIGHT_YES:
          nightMode = true;
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Runs on the background thread; leaves pendingScript unchanged when no local dictionary yields
   * HTML, which is what sends onPostExecute to the online lookup.
   */
  void prepareMeaningScript() {
    List<DictEntry> meaningResults = DictionaryManager.getInstance().searchMeaningsWithLinks(word, false);
    final String meaning = buildMeaningHtml(meaningResults, word);
    if (!meaning.equals("")) {
      this.pendingScript = String.format("javascript:setMeaningContent('%s','%s');", StringEscapeUtils.escapeEcmaScript(meaning), "");
    }
  }

  /**
   * Chooses base and source languages for an online translation. Example: UI language fr with fr
   * as the best dictionary of en and fr gives base fr, source en; with en as the best, base en and
   * source fr. UI English with an English match takes the first source language, or en if there is
   * none. An en/en pair means nothing to translate, so only the indicator is hidden.
   */
  void loadMeaningData() {
    String language = DictBoxApp.getInstance().getLanguageCode();
    String baseLanuage = "";
    String fromLanguage = "";
    if (language == null || language.equals("en")) {

      String best = DictionaryManager.getInstance().findBestDict(word, Arrays.asList(new String[]{"en"}));
      if (best != null && best.equals("en")) {
        baseLanuage = "en";
        List<String> langs = DictionaryManager.getInstance().getSourceLanguages(true);
        if (langs != null && langs.size() > 0) {
          fromLanguage = langs.get(0);
        } else {
          fromLanguage = "en";
        }
      } else {
        List<String> langs = DictionaryManager.getInstance().getTargetLanguages(true);
        langs.add("en");
        baseLanuage = DictionaryManager.getInstance().findBestDict(word, langs);
        fromLanguage = "en";
        if (baseLanuage == null) {
          baseLanuage = "en";
        }
      }
    } else {
      String best = DictionaryManager.getInstance().findBestDict(word, Arrays.asList(new String[]{"en", language}));
      if (best == null) {
        best = language;
      }
      if (!best.equals("en")) {
        baseLanuage = language;
        fromLanguage = "en";
      } else {
        baseLanuage = "en";
        fromLanguage = language;
      }
    }
    if (!(baseLanuage.equals("en") && fromLanguage.equals("en"))) {

      List<DictEntry> meaningResults = new ArrayList<DictEntry>();
      // Set before translateOnline so buildTemplate, reached through updateMeaning, can read its
      // dictionary and word.
      meaningResult = new DictEntry();
      meaningResult.word = word;
      meaningLoader = new OnlineTranslation(this.getContext(), baseLanuage, fromLanguage, true);
      meaningLoader.disableLiveMode();
      meaningResult.dictionary = meaningLoader;
      meaningResult.definition = meaningLoader.f(word);
      meaningLoader.translateOnline(word, new AbstractDictionary.DictionaryListener() {
        @Override
        public void onResultFound(AbstractDictionary dict, String word2, Object result, boolean finished) {
          updateMeaning(dict, word2, finished, result, null);
        }

        @Override
        public void onSearchDone(AbstractDictionary dict, String word2) {
        }
      });

    } else {
      if (pageLoaded) {
        String script2 = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");

        meaningWebView.loadUrl(script2);
      }
    }
  }

  /**
   * Joins one template block per dictionary result, skipping user-editable dictionaries and
   * removing each img whose class does not start with "db" (class "dbicon" stays, a missing class
   * reads as "" and is removed). An empty list, or one with every entry skipped, gives an empty
   * string.
   */
  public String buildMeaningHtml(List<DictEntry> meaningResults, final String keyWord) {
    String allMeaning = "";
    for (DictEntry dictBoxResult : meaningResults) {
      // ignore user added content
      if (dictBoxResult.dictionary.isUserEditable()) continue;
      final String meaning = dictBoxResult.getMeaningHtml();
      Document doc = Jsoup.parse(meaning);
      Elements media = doc.select("img");
      for (Element e : media) {
        if (e.attr("class") == null || e.attr("class").indexOf("db") != 0) {
          e.remove();
        }
      }
      String definition = doc.html();

      String dictHTML = template.replace("__DICT_ID__", dictBoxResult.dictionary.getDictName()).replace("__DICT_NAME__", dictBoxResult.dictionary.getDisplayName()).replace("__DICT_WORD__", StringEscapeUtils.escapeHtml4(dictBoxResult.word)).replace("__DICT_MEANING__", definition);
      allMeaning += dictHTML;
    }
    return allMeaning;
  }
}
