/*
 * The main dictionary screen. buildMeaningHtml turns each dictionary entry's meaning into one HTML
 * block from meaningTemplate and joins the blocks, while entries that need a further lookup report
 * back later through callbacks. Those callbacks push their results into the matching WebViews by
 * calling page JavaScript with javascript: URLs or evaluateJavascript. setupDictTabs rebuilds a
 * tab strip of built-in and online dictionaries for currentWord, and its selection listener fills
 * mainWebView or loads dictWebView. handleDictDownload decides between queueing a sound download,
 * speaking through TTS or running SoundTask. Shared state is currentWord, the two WebViews, the
 * tab fields, wordAdapter and the hidden-dictionary lists kept in the settings JSON.
 */
package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;
import adapters.SuggestionAdapter;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import events.AppEventBus;
import files.PathUtils;
import text.JsEscaper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends BaseAdActivity implements
		Runnable,
		View.OnClickListener,
		ViewListener,
		View.OnFocusChangeListener,
		View.OnKeyListener,
		AdapterView.OnItemClickListener, TextToSpeech.OnInitListener,
		View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
		QuickNavigationDialog.NavigationListener,
		BookmarkDialogFragment.WordActionListener,
		NotesDialogFragment.NotesSaveListener,
		ReminderDialogFragment.ReminderToggleListener,
		PronunciationDialog.PronunciationListener,
		ReminderDialogFragment2.ReminderActionListener,
		VoiceLanguageDialog.VoiceLanguageListener,
		QuickDictOrderDialog.OrderListener
{
    /**
     * Source items for showDictAdapter; every element must be a WordItem2, because it is copied
     * into a WordItem2 array there.
     */
    public List dictionaries;
    static boolean dictLoaded;

    SuggestionAdapter settingsHolder;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the activity.
     */
    Handler handler = new Handler();
    private Long lastActionTime = null;

    WordListAdapter wordAdapter;

    /**
     * HTML fragment with the placeholders __DICT_ID__, __DISPLAY__, __DICT_NAME__, __DICT_WORD__
     * and __DICT_MEANING__; it must be set before buildMeaningHtml runs, which calls replace on
     * it.
     */
    String meaningTemplate;
    /**
     * Word currently displayed; async lookup callbacks and tab handlers compare against it or read
     * it, and setupDictTabs rebuilds nothing while it is null.
     */
    String currentWord;

    com.google.android.material.bottomsheet.a_2 bottomSheet;
    RecyclerView suggestionList;

    /**
     * Sends every touch to the activity's gesture detector but returns false, so the touched view
     * still gets the event for its own scrolling and clicks.
     */
    private View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            MainActivity.getGestureDetector(MainActivity.this).onTouchEvent(event);
            return false;
        }
    };

    boolean adsRemoved;

    /**
     * LinkItem list from buildLookupList; setupDictTabs adds one tab per item, titled link.title
     * and tagged "Online".
     */
    List lookupTemplates;

    /**
     * Passed to setWordAdapter and applyListMode, though neither of them reads it in the bodies
     * here.
     */
    public enum ListMode
    {
        NORMAL,
        HISTORY,
        BOOKMARKS
    }

    ListView wordListView;

    TabLayout tabLayout;
    TabLayout.Tab allTab;
    TabLayout.Tab defTab;
    TabLayout.Tab synTab;
    TabLayout.Tab dictTabC;
    TabLayout.Tab dictTabD;

    /**
     * Position of the selected tab, updated by the tab listener; previof keeps the position that
     * was selected before it. Both are reset to 0 when the TabLayout is first bound.
     */
    int clickCount = 0;
    int previof = 0;
    /**
     * Cleared every time a tab is selected while a word is shown.
     */
    boolean isQuickSearchEnabled = false;

    EditText searchInput;
    CheckBox checkBox;
    Toolbar toolbar;

    /**
     * mainWebView holds the combined meanings page; dictWebView loads online lookup URLs and is
     * taken out of container whenever the tabs are rebuilt.
     */
    WebView mainWebView;
    WebView dictWebView;

    float lastTouchY;
    ImageButton actionButton;

    /**
     * Entries currently on screen; a picture lookup that returns a null path removes its entry
     * from this list.
     */
    List currentMeanings;

    /**
     * Progress callback for first-time extraction. The dialog is created only if none is showing,
     * so repeated calls reuse one dialog and only update its title, e.g. percent 40 gives the
     * extracting text followed by " 40%". Failures while updating are printed and sent to
     * Crashlytics instead of being thrown to the caller.
     */
    @Override
    public void onIndexChanged(int percent) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.text_extracting), getString(R.string.text_extract_first_time));
        }

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setTitle(getString(R.string.text_extracting) + " " + percent + "%");
                progressDialog.setMessage(getString(R.string.text_extract_first_time));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    void refreshSettings()
    {
        DictBoxApp.getInstance().getStorageHelper().reload(true);
    }

    /**
     * Parent view that dictWebView is removed from when the tabs are rebuilt.
     */
    ViewGroup container;
    /**
     * Dictionaries removed one by one in removeRecentDict when their lookup for the current word
     * returns; resetRecentDicts replaces the whole list. Each change refreshes the empty view.
     */
    List hiddenDictionaries = new ArrayList();


    /**
     * Returns the combined HTML at once. Entries whose dict answers true to H() are emitted hidden
     * and also start an async lookup, whose callback later edits the WebViews instead of the
     * returned string. arrDict must contain DictEntry objects, and meaningTemplate must already be
     * set.
     */
    public String buildMeaningHtml(List arrDict, final String word, final WebView activeWebView)
    {
        String html = "";
        for (final DictEntry entry: (List<DictEntry>)arrDict)
        {
            Log.v("XDB", "strid: " + entry.dict.l());

            Document docMeaning = Jsoup.parse(entry.getMeaningHtml());
            Elements imagesColorCss = docMeaning.select("img");

            // When F is false, every img is removed unless its class attribute begins with "db"
            // (class "dbx" is kept, "x db" is removed). When F is true, every img is kept and its
            // src is prefixed with the directory of w plus "res/", so "a.png" becomes
            // "<dir>res/a.png". Removing from the DOM does not shift the indices, because Elements
            // is a separate list.
            boolean allowImageSaved = entry.dict.F;
            Element el;
            for (int i = 0; i < imagesColorCss.size(); i++)
            {
                el = imagesColorCss.get(i);
                boolean shouldRemove =  !allowImageSaved && !(el.attr("class") != null && el.attr("class").indexOf("db") == 0);
                String src = el.attr("src");
                if (shouldRemove)
                {
                    el.remove();
                }
                else if (allowImageSaved && src != null)
                {
                    Element entryElement = el;
                    entryElement.attr("src", PathUtils.getDirectory(entry.dict.w) + "res/" + src);
                }
            }

            // For the "shabdkosh" dictionary, every b, a and br element is dropped together with
            // its contents, and later every literal " by " is cut from the serialized meaning.
            if (entry.dict.l().equals("shabdkosh"))
            {
                Elements boldElements = docMeaning.select("b");
                for (Element elUnknown: boldElements)
                {
                    elUnknown.remove();
                }

                Elements anchorElements = docMeaning.select("a");
                for (Element elUnknown: anchorElements)
                {
                    elUnknown.remove();
                }

                Elements brElements = docMeaning.select("br");
                for (Element elUnknown: brElements)
                {
                    elUnknown.remove();
                }
            }

            String strMeaning = docMeaning.body().html();
            if (entry.dict.l().equals("shabdkosh"))
            {
                strMeaning = strMeaning.replace(" by ", "");
            }
            // The meaning is substituted last, so any placeholder text inside a dictionary's own
            // meaning is left as it is rather than being replaced. __DISPLAY__ becomes
            // display:none for entries that wait on an async lookup and display:block for the
            // rest.
            String template = meaningTemplate.replace("__DICT_ID__", entry.dict.l() );
            String baseHtml = entry.dict.H()? template.replace("__DISPLAY__", "display:none;")
                : template.replace("__DISPLAY__", "display:block;");

            baseHtml = baseHtml.replace("__DICT_NAME__", entry.dict.k());
            baseHtml = baseHtml.replace("__DICT_WORD__", entry.word);
            baseHtml = baseHtml.replace("__DICT_MEANING__", strMeaning);

            // Link processing runs only for entries rendered directly. isThai is true when C and D
            // are both non-null and either equals "th" or "ja". A null or empty result from
            // processHtmlLinks keeps the unprocessed HTML.
            if (!entry.dict.H())
            {
                String thaiDecoded = baseHtml;

                String lang = entry.dict.C;
                boolean isThai = lang != null && entry.dict.D != null
                        && (lang.equals("th") || entry.dict.C.equals("ja") || entry.dict.D.equals("th") || entry.dict.D.equals("ja"));
                thaiDecoded = processHtmlLinks(thaiDecoded, isThai);
                if (thaiDecoded != null && thaiDecoded.length() > 0)
                {
                    baseHtml = thaiDecoded;
                }
            }
            html += baseHtml;

            // Only the mainWebView rendering calls addDictionary before the lookup. The callback
            // below dispatches on which dictionary answered: builtinDict, extraDict, englishDict
            // or any OnlineTranslation.
            if (entry.dict.H())
            {
                if (activeWebView == mainWebView)
                {
                    addDictionary(entry.dict);
                }
                final StarDict dict = entry.dict;
                ((AbstractDictionary)dict).lookup(word, new AbstractDictionary.LookupCallback()
                {
                    @Override
                    public void onLookupResult(AbstractDictionary dictionary, String lookedUpWord, Object result, boolean fromCache)
                    {
                        // Only a result for the same word, shown in mainWebView, removes the dict
                        // from hiddenDictionaries, so callbacks from a word the user has already
                        // left do not alter the list.
                        if (activeWebView == mainWebView && word.equals(MainActivity.this.currentWord))
                        {
                            removeRecentDict((StarDict)dictionary);
                        }

                        if(dictionary == DictionaryManager.getInstance().builtinDict) {
                            String filePath = (String) result;
                            String showTabString = String.format("javascript:showDictMeaning('%s');", "wikipic");
                            for(WebView webView : (List<WebView>) findWebViewsForText(lookedUpWord)) {
                                if(filePath != null) {
                                    webView.loadUrl(showTabString);

                                    if (!filePath.equals("abc")) {
                                        String url = String.format("javascript:updatePicDictWithURL('file:///%s');", JsEscaper.escape(filePath));
                                        webView.loadUrl(url);
                                    }
                                }else
                                {
                                     webView.loadUrl(String.format("javascript:hideDictMeaning('%s');", "wikipic"));
                                    currentMeanings.remove(entry);
                                }
                            }
                        }else if(dictionary==DictionaryManager.getInstance().extraDict) {
                            for(WebView webView : (List<WebView>) findWebViewsForText(word)) {

                            // The urbandict block is shown only when the result came from the
                            // cache and is not null; any other result hides it. The result goes
                            // through JsEscaper.escape before it is placed inside a single-quoted
                            // JavaScript argument.
                            if(fromCache && result!=null)
                        {
                   webView.loadUrl(String.format("javascript:showOnlineDict('%s','%s','%s','%s');", "urbandict-def", JsEscaper.escape((String)result), "urbandict", "meaning-urbandict"));
                        }
                        else
                        {
                                webView.loadUrl(String.format("javascript:hideDictMeaning('%s');", "urbandict"));
                        }
                            }
                        }
                        else if (dictionary != null && dictionary == DictionaryManager.getInstance().englishDict)
                        {
                            // Results from the English dictionary and from online translators are
                            // handed to static helpers, together with the dictionary's l() value.
                            updateWebViewsFrom(MainActivity.this, word, fromCache, result, DictionaryManager.getInstance().englishDict.l());
                        }
                        else if (dictionary != null && dictionary instanceof OnlineTranslation)
                        {
                            updateMeaningViewsFrom(MainActivity.this, dictionary, word, fromCache, result, dictionary.l());
                        }
                    }

                    // Failures are ignored, so the entry's block stays in the state it was
                    // rendered with.
                    @Override
                    public void onLookupFailed(AbstractDictionary dictionary, String lookedUpWord) {

                    }
                });

            }
        }

        return html;
    }

    /**
     * Called from lookup callbacks; it refreshes the empty view after every removal, including
     * when dict was not in the list.
     */
    void removeRecentDict(StarDict dict)
    {
        hiddenDictionaries.remove(dict);
        updateEmptyViewVisibility();
    }

    @Override
    public void onManageDictionaries()
    {
        startActivity(new Intent(this, DictsManagerActivity.class));
    }

    /**
     * Returns a fixed package identifier; nothing here checks whether that package is installed.
     */
    public String getTranslatezPackageName()
    {
        return "evolly.app.translatez";
    }

    public String getTranslatorPackageName()
    {
        return "com.dalvifen.translator";
    }

    /**
     * Looks up the picture for word. With a non-null path and showTab set, it first injects the
     * panel HTML for currentWord (not for word) through showPicTab, then loads the file URL unless
     * the path equals "abc". A null path hides the "wikipic" block. Only mainWebView is updated.
     */
    public void loadPicForWord(final String word,final boolean showTab) {
        final ImageSearchSource source = DictionaryManager.getInstance().builtinDict;

        source.lookup(word, new AbstractDictionary.LookupCallback() {
            @Override
            public void onLookupResult(AbstractDictionary dictionary, String word, Object result, boolean fromCache) {
                String filePath = (String) result;

                if (filePath != null) {

                    if (showTab) {
                        String html = source.getPanelHtml(MainActivity.this.currentWord);

                        mainWebView
                                .evaluateJavascript(
                                        String.format("showPicTab('%s');",
                                                JsEscaper.escape(html)),
                                        new ValueCallback() {
                                            // The script result is not used; this method exists
                                            // only so onReceiveValue has something to forward to.
                                            public void onScriptResult(String s) {
                                            }

                                            @Override
                                            public void onReceiveValue(Object o) {
                                                onScriptResult((String) o);
                                            }
                                        });
                    }


                if(!filePath.equals("abc"))
                {

                        String url = String.format(
                                "javascript:updatePicDictWithURL('file:///%s');",
                                JsEscaper.escape(filePath));
                        mainWebView.loadUrl(url);
                    }
                }else{
                        String url = String.format(
                                "javascript:hideDictMeaning('%s');",
                                "wikipic");
                        mainWebView.loadUrl(url);
                    }
                }


            @Override
            public void onLookupFailed(AbstractDictionary dictionary, String word)
            {

            }
        });
    }


    /**
     * Newline-terminated list of every adapter word, e.g. items "cat" and "dog" give "cat\ndog\n".
     * wordListView must already have an adapter, and all of its items must be WordItem2.
     */
    public String joinAdapterItems()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wordListView.getAdapter().getCount(); i++)
        {
            sb.append(((WordItem2) wordListView.getAdapter().getItem(i)).getWord() + "\n");
        }
        return sb.toString();
    }

    /**
     * strName falls back to the language found for six; useStrongerInternet is true only when a
     * name exists and shouldOpenWeb is set. With a name, when isAutomaticSync and
     * isConnectedToGoodNetwork are both true, the sound is queued at once with a final flag of
     * true. Otherwise, if shouldOpenWeb is set, speakText is tried first, and only when it does
     * not speak is the same download queued with the flag false. Without a name, only the list
     * flags are cleared.
     */
    void handleDictDownload(String six, String strName, boolean shouldOpenWeb, boolean shouldPlay, int iTag, JSONObject jsonObject)
    {
        if (strName == null)
        {
            strName = DictionaryManager.getInstance().getLanguageOf(six);
        }
        boolean useStrongerInternet = strName != null && shouldOpenWeb;

        String notify = "false";

        boolean downloadOnlyOverWifi = AppUtils.isAutomaticSync();
        boolean isConnected = false;
        // Any exception from the network check leaves isConnected false, which sends the call to
        // the TTS or web path.
        try
        {
            isConnected = AppUtils.isConnectedToGoodNetwork(DictBoxApp.getInstance().getApplicationContext());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (strName != null)
        {
            if ((downloadOnlyOverWifi && isConnected)) {

                String artist = "";
                // iTag picks the loading indicator and the DictItem data. 1, 2 and 6 use no
                // artist; 3 reads the artist from jsonObject; 4 and 7 read the ext-click flag, and
                // 7 shows no loading indicator. Any other tag runs SoundTask in parallel with
                // string arguments, e.g. shouldPlay true gives "true", and notify is always
                // "false".
                switch (iTag) {
                    case 1:
                    case 2:
                    case 6:
                        updateSoundLoadingUi(iTag, artist, false, "");
                        DictItem is = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, artist, false, six, strName, true);

                        OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                String.valueOf(useStrongerInternet), shouldPlay, is, true);
                        break;
                    case 3:
                    {
                        artist = jsonObject.optString(PreferenceKeys.PREF_DICT_ID_SOUND, "");

                        updateSoundLoadingUi(iTag, artist, false, "");
                        DictItem is2 = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, artist, false, six, strName, true);

                        OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                String.valueOf(useStrongerInternet), shouldPlay, is2, true);
                    }
                    break;
                    case 4:
                    case 7:
                    {
                        boolean hasExt =jsonObject.optBoolean(PreferenceKeys.PREF_SOUND_EXT_CLICK, false);

                        if(iTag != 7)
                        {
                            updateSoundLoadingUi(iTag, artist, hasExt, strName);
                        }

                        DictItem is3 = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, artist, hasExt, six, strName, true);

                        OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                String.valueOf(useStrongerInternet), shouldPlay, is3, true);
                    }
                        break;

                    default:
                        AppUtils.executeTaskParallel(new SoundTask(), new String[]{six, strName, String.valueOf(useStrongerInternet), shouldPlay? "true" : "false", notify});
                }

            }
            else if (shouldOpenWeb)
            {
                String artist = "";
                boolean hasExt = false;

                // Only this path tolerates a null jsonObject when reading artist and hasExt; cases
                // 3, 4 and 7 below read it again.
                if(jsonObject != null)
                {
                    artist = jsonObject.optString(PreferenceKeys.PREF_DICT_ID_SOUND, "");
                    hasExt = jsonObject.optBoolean(PreferenceKeys.PREF_SOUND_EXT_CLICK, false);
                }

                boolean isTTSSpeaking = speakText(six,strName, shouldPlay ,iTag, artist, hasExt);

                if (!isTTSSpeaking)
                {
                    switch (iTag) {
                        case 1:
                        case 2:
                        case 6:
                            updateSoundLoadingUi(iTag, "", false, "");
                            DictItem is = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, "", false, six, strName, false);

                            OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                    String.valueOf(useStrongerInternet), shouldPlay, is, false);
                            break;

                        case 3:
                            {
                                artist = jsonObject.optString(PreferenceKeys.PREF_DICT_ID_SOUND, "");

                                updateSoundLoadingUi(iTag, artist, false, "");
                                DictItem is2 = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, artist, false, six, strName, false);

                                OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                        String.valueOf(useStrongerInternet), shouldPlay, is2, false);
                            }
                            break;

                        case 4:
                        case 7:
                            {
                                hasExt =jsonObject.optBoolean(PreferenceKeys.PREF_SOUND_EXT_CLICK, false);

                                if(iTag != 7)
                                {
                                    updateSoundLoadingUi(iTag, "", hasExt, strName);
                                }

                                DictItem is3 = new DictItem("STOP_DOWNLOAD_ANIMATION", iTag, "", hasExt, six, strName, false);

                                OnlineSoundManager.getInstance().enqueueDownload(six, strName,
                                        String.valueOf(useStrongerInternet), shouldPlay, is3, false);
                            }
                            break;

                        default:
                            AppUtils.executeTaskParallel(new SoundTask(), new String[]{six, strName, String.valueOf(useStrongerInternet), shouldPlay? "true": "false", notify});
                    }
                }

                else
                {
                    // When TTS did speak, iTag 6 clears the flagged mark on every list item. The
                    // loop holds the adapter's lock so the item set stays steady, and the redraw
                    // is requested after the lock is released.
                    if (iTag == 6)
                    {
                        if (wordAdapter != null)
                        {
                            synchronized (wordAdapter) {
                                for (int i = 0; i < wordAdapter.getCount(); i++) {
                                    ((ListWordItem) wordAdapter.getItem(i)).flagged = false;
                                }
                            }
                            wordAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }
        else
        {
            // With no language name nothing is played or downloaded; tag 6 still clears the
            // flagged marks so the list does not stay flagged.
            if (iTag == 6)
            {
                if (wordAdapter != null)
                {
                    synchronized (wordAdapter) {
                        for (int i = 0; i < wordAdapter.getCount(); i++) {
                            ((ListWordItem) wordAdapter.getItem(i)).flagged = false;
                        }
                    }
                    wordAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Assigns a new empty list instead of clearing the old one, so any other reference to the old
     * list keeps its contents.
     */
    void resetRecentDicts()
    {
        hiddenDictionaries = new ArrayList();
        updateEmptyViewVisibility();
    }

    /**
     * Replaces wordAdapter with a new adapter over dictionaries; fails if any element is not a
     * WordItem2.
     */
    public void showDictAdapter()
    {
        wordAdapter = new WordListAdapter(this,
                (WordItem2[])dictionaries.toArray(new WordItem2[0]));
        setWordAdapter(wordAdapter, ListMode.NORMAL);
    }

    /**
     * Loaded lazily from the "hidden-dicts" array in the settings JSON. Any exception, such as a
     * missing key or a wrong type, yields an empty list. The list is cached in hiddenDicts, so
     * later changes to the settings are not re-read.
     */
    public List getHiddenDicts()
    {
        if (hiddenDicts == null)
        {
            try {
                hiddenDicts = AppUtils.toStringList(DictBoxApp.getSettingsJson().getJSONArray("hidden-dicts"));
            }
            catch (Exception ex)
            {
                hiddenDicts = new ArrayList();
            }
        }
        return hiddenDicts;
    }

    /**
     * Picks the night or day meaning page from the app assets according to isNightMode.
     */
    public String getMeaningPageUrl()
    {
        return isNightMode()? "file:///android_asset/js/meaning_night.html"
                : "file:///android_asset/js/meaning.html";
    }

    List hiddenDicts;
    /**
     * Writes the cached list back as a JSON array, saves the settings and then posts the saving
     * notification. If anything throws, only a log line is written and no event is posted.
     */
    public void saveHiddenDicts() {
        try {
            DictBoxApp.getSettingsJson().put("hidden-dicts", new JSONArray(getHiddenDicts()));
            DictBoxApp.saveSettings();

            DictItem is = new DictItem(PreferenceKeys.NOTIF_PREPARE_FOR_SAVING);
            AppEventBus.getInstance().post(is);
        }
        catch (Exception ex)
        {
            Log.e("", "err");
        }
    }



    /**
     * isHistory shows the bottom panel and hides the tab strip; otherwise the panel is hidden only
     * when a current word is set. isReplacing installs getResultAdapter in the list.
     */
    public void updateResultsView(boolean isHistory, boolean shouldBestEffort, boolean isReplacing) {
        if (isHistory) {
            bottomPanel.setVisibility(View.VISIBLE);

            if(tabLayout != null)
            {
                tabLayout.setVisibility(View.GONE);
            }

        } else if (currentWord != null && currentWord != "") {
            bottomPanel.setVisibility(View.GONE);
        }

        if (isReplacing) {
            setWordAdapter(getResultAdapter(), ListMode.NORMAL);
        }
    }



    /**
     * The first call binds the TabLayout and installs the listener once; later calls reuse both.
     * Tabs are rebuilt only when a word is set and no dictsTask is pending. The order is All, then
     * Definition, Synonym and Related (each only when its text is non-empty), then one Online tab
     * per lookup template. The strip is visible only if it holds at least one tab.
     */
    void setupDictTabs() {

        if (tabLayout == null) {
            this.tabLayout = findViewById(R.id.tablayout_dictionaries);

            this.clickCount = 0;
            this.previof = 0;
            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tabLayoutIn) {
                    Log.v("","");
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tabLayoutIn) {
                    Log.v("","");
                }

                @Override

                 public void onTabSelected(TabLayout.Tab tab) {
                        // Tabs are matched by reference to the fields set during the last rebuild.
                        // Every action is skipped while currentWord is null, and the voice control
                        // is hidden before the chosen tab turns it back on.
                        MainActivity.this.previof = MainActivity.this.clickCount;
                        MainActivity.this.clickCount = MainActivity.this.tabLayout.getSelectedTabPosition();

                        String html;
                        if (MainActivity.this.currentWord != null) {
                            MainActivity.setVoiceVisibleOf(MainActivity.this, false);
                            if (tab == MainActivity.this.allTab) {
                                Log.d("text", "Tab_all_click");
                                MainActivity.this.mainWebView.loadUrl("javascript:showFirstAllTab(null);");
                                DictBoxApp.logEvent("tab_all", 1.0D);
                            } else if (tab == MainActivity.this.defTab) {
                                DictBoxApp.logEvent("tab_def", 1.0D);
                                html = DictionaryManager.getDbgDict().getDefinitionText(MainActivity.this.currentWord);
                                if (html != null) {
                                    MainActivity.this.mainWebView
                                            .loadUrl(String.format("javascript:showOtherTab('%s')", JsEscaper.escape(html)));
                                }
                            } else if (tab == MainActivity.this.synTab) {
                                DictBoxApp.logEvent("tab_syn", 1.0D);
                                html = DictionaryManager.getDbgDict().getSynonymText(MainActivity.this.currentWord);
                                if (html != null) {
                                    MainActivity.this.mainWebView
                                            .loadUrl(String.format("javascript:showOtherTab('%s')", JsEscaper.escape(html)));
                                }
                            } else if (tab == MainActivity.this.dictTabD) {
                                DictBoxApp.logEvent("tab_related", 1.0D);
                                html = DictionaryManager.getCamDict().getDefinitionText(MainActivity.this.currentWord);
                                if (html != null) {
                                    MainActivity.this.mainWebView
                                            .loadUrl(String.format("javascript:showOtherTab('%s')", JsEscaper.escape(html)));
                                }
                            } else if (tab == MainActivity.this.dictTabC) {
                                // The picture tab injects the panel first; loadPicForWord then
                                // runs from the script callback, so the image update follows the
                                // panel injection.
                                DictBoxApp.logEvent("tab_pic", 1.0D);

                                html = DictionaryManager.getInstance()
                                        .getBuiltinDict().getPanelHtml(MainActivity.this.currentWord);
                                MainActivity.this.mainWebView
                                        .evaluateJavascript(
                                                String.format("javascript:showPicTab('%s')",
                                                        JsEscaper.escape(html)),
                                                new ValueCallback() {
                                                    public void onScriptResult(String s) {
                                                        MainActivity.this.loadPicForWord(MainActivity.this.currentWord, true);
                                                    }

                                                    @Override
                                                    public void onReceiveValue(Object o) {
                                                        onScriptResult((String) o);
                                                    }
                                                });
                            }

                            // Online tabs are recognised by the "Online" tag set during the
                            // rebuild. The URL comes from lookupTemplateOf with the tab title and
                            // loads into dictWebView, with the voice and progress views shown.
                            if ((tab.getTag() != null) && (tab.getTag().equals("Online"))) {
                                DictBoxApp.logEvent("dt_online_dict", 1.0D);

                                setVoiceVisibleOf(MainActivity.this, true);

                                MainActivity.setProgressVisibleOf(MainActivity.this, true);
                                html = lookupTemplateOf(MainActivity.this, tab.getText().toString());

                                if (tab.getText() != null) {
                                    DictBoxApp.logEvent("dt_" + tab.getText().toString(), 1.0D);
                                }
                                MainActivity.this.adsDisabled = true;
                                MainActivity.this.dictWebView.loadUrl(html);
                            }
                            MainActivity.this.isQuickSearchEnabled = false;
                        }

                    }
                }

            );
        }
        if (currentWord!=null && DictBoxApp.getInstance().dictsTask == null) {
            // Adding the first tab to an empty TabLayout selects it, so with a word set the
            // listener fires for allTab and runs showFirstAllTab.
            tabLayout.removeAllTabs();

            setWebViewEnabled(false);
            // The previous online page view is removed from container and its progress hidden, so
            // it no longer covers the new word's content.
            if (dictWebView != null) {
                container.removeView(dictWebView);

                setProgressVisible(false);
            }

            this.allTab = tabLayout.newTab().setText(getString(R.string.tab_all));
            tabLayout.addTab(allTab);

            // Without the dictionary returned by getDbgDict, only the All tab and the online tabs
            // are created; the Related tab also requires getCamDict to be non-null.
            if (DictionaryManager.getDbgDict()!=null) {
            String defText = DictionaryManager.getDbgDict()
                    .getDefinitionText(currentWord);
            String synText = DictionaryManager.getDbgDict()
                    .getSynonymText(currentWord);
            String camText = DictionaryManager.getCamDict() != null? DictionaryManager.getCamDict()
                    .getDefinitionText(currentWord) : null;

            if (defText != null && defText.length() > 0) {
                this.defTab = this.tabLayout.newTab().setText(getString(R.string.tab_def));
                tabLayout.addTab(defTab);
            }
            if (synText != null && synText.length() > 0) {
                this.synTab = this.tabLayout.newTab().setText(getString(R.string.tab_syn));
                tabLayout.addTab(synTab);
            }
            if (DictionaryManager.getCamDict() != null)
            {
                if (camText != null && camText.length() > 0) {
                    this.dictTabD = this.tabLayout.newTab().setText(getString(R.string.tab_related));
                    tabLayout.addTab(dictTabD);
                }
            }
            }

            lookupTemplates = buildLookupList();
                if (lookupTemplates.size() > 0) {
                    for (int i=0; i<lookupTemplates.size(); i++) {
                        LinkItem link = (LinkItem) lookupTemplates.get(i);
                        TabLayout.Tab tabD = tabLayout.newTab().setText(link.title).setTag("Online");
                        tabLayout.addTab(tabD);
                    }
                }
        }

        if (this.tabLayout.getTabCount() >= 1)
            this.tabLayout.setVisibility(View.VISIBLE);
        else
            this.tabLayout.setVisibility(View.GONE);
        // Resets the strip's horizontal scroll so the first tabs are visible after a rebuild.
        this.tabLayout.scrollTo(0, 0);
    }

    ProgressDialog progressDialog;

    @Override
    public void onRefreshMeaning()
    {
        refreshWebView(mainWebView);
    }

    /**
     * A missing or unreadable key gives a new empty array; that array is not written back into the
     * settings.
     */
    public JSONArray getStoredDictArray()
    {
        try
        {
            return DictBoxApp.getSettingsJson().getJSONArray(PreferenceKeys.ONLINE_DICT_DATA_DIR);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new JSONArray();
        }
    }

    public void trackScreenView()
    {
        Tracker tracker = DictBoxApp.getInstance().getTracker(
                DictBoxApp.TrackerId.APP_TRACKER);
        // Set screen name.
        String shortClassName = getPackageName();

        // The screen name sent is the package name, not a class name.
        tracker.setScreenName(shortClassName);

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void onLayoutReady()
    {

    }

    /**
     * Builds the path under the app files directory, e.g. six "hello" gives
     * "<files>/sounds/hello".
     */
    public String getSoundFilePath(String six)
    {
        DictBoxApp.getInstance();
        return DictBoxApp.getFilesDirPath() + "/sounds/" + six;
    }

    /**
     * Trace: applyListMode(mode, false, shouldForce, true) calls updateResultsView(false, true,
     * false), so mode is not read, the adapter is never replaced and the bottom panel is only
     * hidden when a word is set.
     */
    public void switchListMode(ListMode mode, boolean shouldForce) {
        applyListMode(mode, false, shouldForce, true);
    }
    ViewGroup bottomBar;
    ViewGroup bottomPanel;
    View emptyView;
    ViewGroup extraPanel;
    ImageButton buttonPrevious;
    /**
     * true shows the extra panel and hides the empty view, showing the previous button only when
     * ads are disabled; false reverses this and always hides the button.
     */
    public void setOfflineViewVisible(boolean shouldHide) {

        if (shouldHide) {
            extraPanel.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if(!DictBoxApp.isAdsEnabled()) {
                buttonPrevious.setVisibility(View.VISIBLE);
            }
        }else
        {
            extraPanel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            buttonPrevious.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an empty adapter on first use, so callers never receive null; it is reused until
     * showDictAdapter replaces it.
     */
    public WordListAdapter getResultAdapter()
    {
        if (wordAdapter == null)
        {
            wordAdapter = new WordListAdapter(this, new WordItem2[0]);
        }
        return wordAdapter;
    }

    /**
     * Forwards to updateResultsView only when isReplacing or isHistory is set, passing its
     * arguments in the order given here; mode is not read.
     */
    public void applyListMode(ListMode mode, boolean shouldForce, boolean isReplacing, boolean isHistory) {
        if (isReplacing || isHistory) {
            updateResultsView(shouldForce, isHistory, false);
        }

    }

    /**
     * Applies the font size first, then updates the first-run state.
     */
    public void refreshAll()
    {
        applyFontSize();

        updateFirstRunState();
    }

    /**
     * Installs the adapter in wordListView; listMode is not read, so every mode looks the same
     * here.
     */
    public void setWordAdapter(WordListAdapter newAdapter, ListMode listMode) {
        wordListView.setAdapter(newAdapter);
    }
}
