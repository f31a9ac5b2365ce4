/*
 * Runs an in-app web browser that starts on a list of visited sites and lets the user look up
 * words they select on a page. The activity places a HistoryFragment in fragment_content, and
 * picking or typing a site opens a BrowserFragment for that URL. When text is selected, the extra
 * "DB Translate" action item leads to a DictItem carrying TRANSLATE_NOW, and the BrowserFragment's
 * onMessageEvent receives it. The fragment reads the selection, puts it in the quick lookup box
 * and loads meaning.html into a second WebView. When that page finishes loading, the meanings are
 * searched and injected as HTML. The activity also owns the text-to-speech helper, seeds the
 * history list and saves SiteStore on stop.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.dalvifen.dictbox.AbstractDictionary;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictEntry;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.OnlineTranslation;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.TextToSpeechHelper;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.Bookmark;
import com.dalvifen.dictbox.model.DateComparator;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictbox.model.ResourceInfo;
import com.dalvifen.dictbox.model.SiteList;
import com.dalvifen.dictbox.model.SiteStore;
import com.dalvifen.dictboxar.R;

import adapters.WebsiteAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebBrowserActivity extends BaseAdActivity implements TextToSpeech.OnInitListener {
    /**
     * Created in onCreate and used by onActivityResult, onInit, onDestroy and TRY_PLAY_OFFLINE
     * events, so each use checks it for null.
     */
    TextToSpeechHelper speechHelper;

    /**
     * Lists the "History" SiteList from SiteStore, newest ordering decided by DateComparator, with
     * an edit mode that shows delete buttons and a search box that opens any typed address.
     */
    public static class HistoryFragment extends Fragment implements WebsiteAdapter.DeleteListener {
        ListView listView;
        MenuItem editMenuItem;
        SearchView searchView;
        /**
         * When true, each rebuilt adapter shows delete controls and the search view is hidden;
         * toggled only by the edit menu item.
         */
        boolean editMode = false;

        @Override
        public void onDelete(String title, String url) {
            SiteList rootSiteList = SiteStore.getInstance().findSite("History");
            rootSiteList.removeItem(title, url);

            // The list is cloned before sorting so the store's own item order is left untouched;
            // items must be an ArrayList or the cast fails.
            ArrayList infoList = (ArrayList) ((ArrayList) rootSiteList.items).clone();
            Collections.sort(infoList, new DateComparator());
            WebsiteAdapter adapter = new WebsiteAdapter(getContext(), (ResourceInfo[]) infoList.toArray(new ResourceInfo[]{}));
            // A fresh adapter loses its flags, so edit mode and the delete listener are reapplied
            // each time the list is rebuilt.
            adapter.showDelete = this.editMode;
            adapter.setDeleteListener(this);
            listView.setAdapter(adapter);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for
            // this fragment.
            setHasOptionsMenu(true);

        }

        /**
         * Rebuilds the list from the store each time, the same way onDelete does, so entries added
         * by BrowserFragment appear when this fragment resumes.
         */
        public void reloadHistory() {
            SiteList rootSiteList = SiteStore.getInstance().findSite("History");
            ArrayList infoList = (ArrayList) ((ArrayList) rootSiteList.items).clone();
            Collections.sort(infoList, new DateComparator());

            WebsiteAdapter adapter = new WebsiteAdapter(getContext(), (ResourceInfo[]) infoList.toArray(new ResourceInfo[]{}));
            adapter.showDelete = this.editMode;
            adapter.setDeleteListener(this);
            listView.setAdapter(adapter);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.fragment_history_site, menu);
            // Kept so the item's title can switch between Edit and Done when the mode changes.
            this.editMenuItem = menu.findItem(R.id.action_edit);
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Every history entry passes through this prompt; only the positive button opens the page,
         * and "Not yet" just closes the dialog.
         */
        void confirmAdultSite(final String url) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            openUrlFragment(url);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message = "This site may contain the contents which may not suitable for teen or teenager. Make sure you are over 17+ age!";
            builder.setMessage(message).setPositiveButton("Sure", dialogClickListener)
                    .setNegativeButton("Not yet", dialogClickListener).show();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_edit:
                    // Example: the first tap sets editMode true, titles the item Done and hides
                    // search; the second tap reverses all three.
                    this.editMode = !this.editMode;
                    if (this.editMenuItem != null) {
                        if (this.editMode) {
                            this.editMenuItem.setTitle(getString(R.string.action_done));

                            if (this.searchView != null) {
                                this.searchView.setVisibility(View.GONE);
                            }
                        } else {
                            this.editMenuItem.setTitle(getString(R.string.action_edit));
                            if (this.searchView != null) {
                                this.searchView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Reloading is what makes the delete buttons appear or disappear, since
                    // showDelete is read from editMode when the adapter is built.
                    this.reloadHistory();
                    return true;

                default:
                    break;
            }
            // Other items, such as the activity's home button, fall through to the activity.
            return false;
        }

        /**
         * The "url" argument is required: BrowserFragment.onCreate reads it into homeUrl and loads
         * it as the first page.
         */
        void openUrlFragment(String url) {
            BrowserFragment categoryFragment = new BrowserFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            categoryFragment.setArguments(args);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_content, categoryFragment);
            transaction.addToBackStack(null);

            transaction.commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_web_favourite, container, false);
            listView = (ListView) view.findViewById(R.id.listWords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Adapter items are assumed to be Bookmark instances; their url goes through
                    // the age prompt before opening.
                    Bookmark item = (Bookmark) listView.getAdapter().getItem(position);
                    confirmAdultSite(item.url());
                }
            });
            searchView = (SearchView) view.findViewById(R.id.searchView);
            // Stops the search box from taking focus, and the keyboard, when the list first shows.
            searchView.setFocusable(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (query != null && query.length() > 0) {
                        if (query.startsWith("http://") || query.startsWith("https://")) {

                        } else {
                            query = "http://" + query;
                        }
                        openUrlFragment(query);
                    }
                    // Returning true marks the submit as handled so the SearchView does nothing
                    // further with it.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            reloadHistory();
        }
    }

    /**
     * Shows one web page in webViewMeaning plus a hidden quick lookup panel whose
     * webViewQuickLookup holds meaning.html. The panel is filled with dictionary meanings for text
     * selected in the page.
     */
    public static class BrowserFragment extends Fragment {
        WebView webViewMeaning;
        WebView webViewQuickLookup;
        LayoutInflater inflater;
        RelativeLayout progressView;
        String meaningTemplate;
        EditText quickLookupEdit;
        ViewGroup middleBar;
        /**
         * Nothing in this fragment reads or writes this flag.
         */
        boolean pendingLoad = false;
        /**
         * Set on each quick lookup page load by searchMeanings and then extended by
         * loadDictionaries, which may insert an online translation at index 0 before it is
         * rendered.
         */
        List meaningList;

        /**
         * One class serves both WebViews; each callback checks which view fired it, by identity
         * against the two fields.
         */
        private class QuickLookupWebViewClient extends WebViewClient {

            /**
             * Records the page title against the URL of the page currently shown;
             * untitled pages and a destroyed view are skipped.
             */
            private void saveHistoryEntry() {
                if (webViewMeaning == null) {
                    return;
                }
                if (webViewMeaning.getTitle() == null || webViewMeaning.getTitle().length() == 0) {
                    return;
                }
                SiteStore.getInstance().history.addItem(webViewMeaning.getTitle(),
                        webViewMeaning.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == webViewMeaning) {

                    // onPageFinished can fire more than once for the same URL; comparing with
                    // lastPageUrl means history and the snackbar happen once per new URL, so
                    // reloading the same page adds nothing.
                    if (lastPageUrl.equals(url) == false) {
                        saveHistoryEntry();
                        lastPageUrl = url;

                        if ((WebBrowserActivity) getActivity() != null) {
                            ((WebBrowserActivity) getActivity()).showSelectTextSnackbar();
                        }
                    }
                    // The spinner shown in shouldOverrideUrlLoading is hidden whenever the main
                    // page finishes, including repeated finishes of the same URL.
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                } else if (view == webViewQuickLookup) {
                    // The quick lookup page is meaning.html, loaded by showQuickLookup; content
                    // can only be injected once it has finished loading, which is why the search
                    // runs here.
                    if (quickLookupEdit.getText() != null) {
                        String word = quickLookupEdit.getText().toString();
                        meaningList = DictionaryManager.getInstance().searchMeanings(word);

                        try {
                            // A failure while choosing an online translation is only printed, and
                            // the offline meanings found above are still rendered.
                            loadDictionaries(word);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        loadMeaningHtml(meaningList, webViewQuickLookup, word, false);
                    }
                    if (middleBar != null) {
                        // Forces the bar between the two views to redraw after the lookup panel
                        // changes.
                        middleBar.invalidate();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // dbevent://method&arg from the quick lookup page calls the public method of this fragment taking (WebView, String)
                if (url.contains("dbevent://")) {
                    if (view != webViewQuickLookup) {
                        return true;
                    }
                    url = url.replace("dbevent://", "");
                    String[] split = url.split("&");
                    String command = split[0];
                    String object = null;
                    if (split.length > 1) {
                        object = split[1];
                    }
                    try {
                        BrowserFragment.class.getMethod(command, WebView.class, String.class)
                                .invoke(BrowserFragment.this, view, object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any ordinary navigation shows the spinner until onPageFinished hides it for the
                // main view.
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * Turns each DictEntry into one copy of meaningTemplate and joins them in list order.
         * User-editable dictionaries also start a lookup whose online result is pushed into the
         * quick lookup page later by showMeaningInWebView. meaningTemplate must already be read in
         * onCreateView.
         */
        public String buildMeaningHtml(List list, final String keyword, WebView webView) {

            String finalHtml = "";
            for (DictEntry entry : (List<DictEntry>) list) {

                Document doc = Jsoup.parse(entry.getMeaningHtml());
                // drop images unless the dictionary shows them; point shown images at its resources
                org.jsoup.select.Elements imgs = doc.select("img");
                for (Element img : imgs) {
                    // With images off, only img elements whose class begins with "db" are kept;
                    // all others are removed and skip the source rewrite.
                    if (entry.dictionary.F == false) {
                        if (img.attr("class") != null && img.attr("class").indexOf("db") == 0) {

                        } else {
                            img.remove();
                            continue;
                        }
                    }
                    // With images on, a relative source is moved under the dictionary's cache
                    // folder; for example src "a.png" becomes the path from
                    // FilenameUtils.getFullPath(w), the folder of its .ifo, followed by "res/a.png".
                    if (entry.dictionary.F) {
                        String imageSrc = img.attr("src");
                        if (imageSrc != null) {
                            img.attr("src",
                                    FilenameUtils.getFullPath(entry.dictionary.w) + "res/" + imageSrc);
                        }
                    }
                }

                if (entry.dictionary.getDictName().equals("shabdkosh")) {
                    // strip bold text, links and line breaks
                    for (Element e : doc.select("b")) {
                        e.remove();
                    }
                    for (Element e : doc.select("a")) {
                        e.remove();
                    }
                    for (Element e : doc.select("br")) {
                        e.remove();
                    }
                }
                String dictHtml = doc.body().html();

                if (entry.dictionary.getDictName().equals("shabdkosh")) {
                    // Applied to the serialized HTML after the tag removal above, so any " by "
                    // left between the removed elements is also dropped.
                    dictHtml = dictHtml.replace(" by ", "");
                }

                String tempHtml = meaningTemplate.replace("__DICT_ID__",
                        entry.dictionary.getDictName());
                // Entries from user-editable dictionaries start with their block hidden through
                // __DISPLAY__.
                if (entry.dictionary.isUserEditable()) {
                    tempHtml = tempHtml.replace("__DISPLAY__", "display:none;");
                } else {
                    tempHtml = tempHtml.replace("__DISPLAY__", "display:block;");
                }
                tempHtml = tempHtml.replace("__DICT_NAME__", entry.dictionary.getDisplayName());
                tempHtml = tempHtml.replace("__DICT_WORD__", StringEscapeUtils.escapeHtml4(entry.word));
                // The meaning is substituted last, so placeholder-looking text inside a
                // dictionary's HTML is never itself replaced.
                tempHtml = tempHtml.replace("__DICT_MEANING__", dictHtml);
                finalHtml = finalHtml + tempHtml;

                if (entry.dictionary.isUserEditable()) {
                    AbstractDictionary dict = (AbstractDictionary) entry.dictionary;
                    // Runs for every user-editable entry; only onResultFound does anything.
                    dict.lookup(keyword, new AbstractDictionary.DictionaryListener() {

                        @Override
                        public void onSearchDone(final AbstractDictionary dict, final String word) {

                        }

                        @Override
                        public void onResultFound(final AbstractDictionary dict, final String word, final Object result, final boolean onlyMeaning) {
                            // Results from the built-in, extra and English dictionaries, and
                            // results with no dictionary, are ignored here; only OnlineTranslation
                            // results reach the quick lookup page.
                            boolean isDefaultDict = ((dict == DictionaryManager.getInstance().builtinDict)
                                    || (dict == DictionaryManager.getInstance().extraDict)
                                    || ((dict != null) && (dict == DictionaryManager.getInstance().englishDict)));
                            if (isDefaultDict) {

                            } else if (dict == null) {

                            } else {
                                if (dict instanceof OnlineTranslation) {
                                    showMeaningInWebView(dict, keyword, onlyMeaning, result, dict.getDictName());
                                }
                            }

                        }
                    });
                }
            }
            return finalHtml;
        }

        /**
         * Renders a word's meanings into a WebView that has already loaded meaning.html. It also
         * adds the keyword to the word history and refreshes the bookmark star. A null list
         * returns before any of this.
         */
        public void loadMeaningHtml(List list, WebView webView, String keyword, boolean enableFlash
        ) {
            if (list == null) {
                return;
            }

            if (keyword != null && keyword.length() > 0) {
                WordListManager.getInstance().addToHistory(keyword);
            }

            updateBookmarkIcon();

            String finalHtml = buildMeaningHtml(list, keyword, webView);

            // Always empty, so the second argument to setMeaningContent is the text "[]".
            JSONArray flashcardHistory = new JSONArray();

            // The HTML is escaped for ECMAScript so it survives as a single-quoted JavaScript
            // string literal.
            String url = String.format("javascript:setMeaningContent('%s','%s');",
                    StringEscapeUtils.escapeEcmaScript(finalHtml), flashcardHistory.toString());
            // These three calls run functions that the loaded meaning page must define: content
            // first, then tap mode, then a scroll back to the top.
            webView.loadUrl(url);
            webView.loadUrl(String.format("javascript:switchToTapMode(null);"));
            webView.loadUrl(String.format("javascript:scrollToTopPage();"));
        }

        ImageButton hideQuickLookupButton;
        ViewGroup quickLookupLayout;
        ImageButton bookmarkButton;

        /**
         * GONE rather than INVISIBLE, so a hidden panel takes no layout space.
         */
        private void setQuickLookupVisible(boolean visible) {
            if (visible) {
                this.quickLookupLayout.setVisibility(View.VISIBLE);
            } else {
                this.quickLookupLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shows a filled star when the quick lookup word is in bookmarkList and an empty one
         * otherwise; with an empty word the icon is left as it was.
         */
        private void updateBookmarkIcon() {
            String word = this.quickLookupEdit.getText().toString();
            if (word.length() <= 0) {
                return;
            }
            if (word.length() > 0) {

                boolean bookmarkExists = false;
                bookmarkExists = WordListManager.getInstance().bookmarkList.containsWord(word);
                if (bookmarkExists) {
                    this.bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
                } else {
                    this.bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
                }
            }
        }

        // adds an online translation entry when no offline dictionary covers a non-English pair
        private void loadDictionaries(String keyword) {
            // Despite its name, foundOnline becomes true when any entry comes from a dictionary
            // that is not user-editable and not English to English; only when there is none is an
            // online translation entry considered.
            if (this.meaningList == null) {
                return;
            }
            if (keyword == null) {
                return;
            }
            boolean foundOnline = false;
            for (DictEntry entry : (List<DictEntry>) this.meaningList) {
                if ((entry.dictionary.isUserEditable() == false)
                        && !(entry.dictionary.D.equals("en") && entry.dictionary.C.equals("en"))) {
                    foundOnline = true;
                }
            }

            if (foundOnline == false) {
                String appLang = DictBoxApp.getInstance().getLanguageCode();
                String sourceLang = "en";
                String targetLang = appLang;
                // With no app language, or English, the word's language is guessed. An English
                // word translates to the first offline source language, or English if there is
                // none. A non-English word is guessed among the target languages plus English and
                // translated into English.
                if (appLang == null || appLang.equals("en")) {
                    String guessLang = DictionaryManager.getInstance().findBestDict(keyword,
                            Arrays.asList(sourceLang));

                    if (guessLang != null && guessLang.equals("en")) {
                        List<String> sources = DictionaryManager.getInstance().getSourceLanguages(true);
                        if (sources != null && sources.size() > 0) {
                            targetLang = sources.get(0);
                        } else {
                            targetLang = "en";
                        }
                        sourceLang = "en";
                    } else {
                        List<String> targets = DictionaryManager.getInstance().getTargetLanguages(true);
                        // This adds "en" to the list that getTargetLanguages returned, so English
                        // is always among the guesses in this branch.
                        targets.add("en");
                        guessLang = DictionaryManager.getInstance().findBestDict(keyword, targets);

                        if (guessLang != null) {
                            targetLang = "en";
                            sourceLang = guessLang;
                        } else {
                            targetLang = "en";
                            sourceLang = "en";
                        }
                    }
                } else {
                    // Example: app language "vi" and the guess "en" give English to vi; any other
                    // guess, including the fallback to "vi" when nothing matches, gives vi to
                    // English.
                    String guessLang = DictionaryManager.getInstance().findBestDict(keyword,
                            Arrays.asList(sourceLang, appLang));
                    if (guessLang == null) {
                        guessLang = appLang;
                    }
                    if (!guessLang.equals("en")) {
                        targetLang = "en";
                        sourceLang = appLang;
                    } else {
                        targetLang = appLang;
                        sourceLang = "en";
                    }
                }
                // Only a pair where one side is not English gets an entry; "en" to "en" adds
                // nothing. The entry goes to index 0 so it renders first.
                if ((targetLang != null && sourceLang.equals("en") == false) || (!targetLang.equals("en"))) {
                    DictEntry entry = new DictEntry();
                    entry.word = keyword;
                    entry.dictionary = new OnlineTranslation(getContext(), sourceLang, targetLang, true);
                    entry.definition = ((OnlineTranslation) entry.dictionary).f(keyword);
                    this.meaningList.add(0, entry);
                }
            }
        }

        /**
         * Shows an online translation result in the quick lookup page. onlyMeaning calls
         * showOnlineDict with the formatted text; otherwise hideDictMeaning is called. A null
         * result changes nothing.
         */
        private void showMeaningInWebView(final AbstractDictionary dict, final String word,
                                          final boolean onlyMeaning, final Object result, final String dictName) {

            OnlineTranslation trans = (OnlineTranslation) dict;
            String content = null;
            if (result != null) {
                content = (String) result;
            }
            if (content != null) {
                // Wraps the result with the gray source word above it and marks the translation's
                // language in the lang attribute.
                content = String
                        .format("<span style='color:gray'>%s</span><br/><span lang='%s'>%s<input class='b-sspk'/></span>",
                                StringEscapeUtils.escapeHtml4(word), trans.targetLang,
                                StringEscapeUtils.escapeHtml4(content));

                if (onlyMeaning) {
                    String escapedContent = StringEscapeUtils.escapeEcmaScript(content);
                    // Element ids are derived from the dictionary name, the same value
                    // buildMeaningHtml substitutes for __DICT_ID__ in the template.
                    String url = String.format(
                            "javascript:showOnlineDict('%s','%s','%s','meaning-%s');", dictName + "-def",
                            escapedContent, dictName, dictName);
                    webViewQuickLookup.loadUrl(url);
                } else {
                    String url = String.format("javascript:hideDictMeaning('%s');", dictName);
                    webViewQuickLookup.loadUrl(url);
                }
            }
        }

        /**
         * Calls WebView.onPause on webViewMeaning through reflection; every reflection failure is
         * caught and printed, so onDestroy always goes on.
         */
        private void pauseWebView() {
            if (webViewMeaning != null) {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                            .invoke(webViewMeaning, (Object[]) null);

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

        /**
         * The default is replaced in onCreate by the required "url" argument; if that argument has
         * no "url" key, homeUrl becomes null.
         */
        String homeUrl = "https://vnexpress.net";
        /**
         * Starts empty so the first finished page always counts as a new URL.
         */
        String lastPageUrl = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments must be non-null, so this fragment has to be created with arguments, as
            // openUrlFragment does.
            homeUrl = getArguments().getString("url");

        }

        public String getMeaningUrl() {
            return "file:///android_asset/js/meaning.html";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.inflater = inflater;
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_web_browser, container, false);
            progressView = (RelativeLayout) rootView.findViewById(R.id.progressView);
            webViewMeaning = (WebView) rootView
                    .findViewById(R.id.webViewMeaning);
            webViewMeaning.setWebChromeClient(new WebChromeClient());
            webViewMeaning.getSettings().setAllowFileAccess(true);

            // Each WebView gets its own client instance of the same class; behaviour depends on
            // which field the finishing view matches.
            webViewMeaning.setWebViewClient(new QuickLookupWebViewClient());
            // JavaScript is needed because the quick lookup page is driven entirely through
            // javascript: URLs and evaluateJavascript.
            webViewMeaning.getSettings().setJavaScriptEnabled(true);
            webViewMeaning.loadUrl(homeUrl);

            this.quickLookupLayout = (ViewGroup) rootView.findViewById(R.id.layoutQuickLookupView);
            // Hidden until a selection is looked up; showQuickLookup makes it visible again.
            this.quickLookupLayout.setVisibility(View.GONE);

            this.hideQuickLookupButton = (ImageButton) rootView.findViewById(R.id.buttonHideQuickLookupView);
            this.hideQuickLookupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setQuickLookupVisible(false);
                }
            });

            webViewQuickLookup = (WebView) rootView
                    .findViewById(R.id.webViewQuickLookup);
            webViewQuickLookup.setWebChromeClient(new WebChromeClient());
            webViewQuickLookup.getSettings().setAllowFileAccess(true);
            webViewQuickLookup.setWebViewClient(new QuickLookupWebViewClient());
            webViewQuickLookup.getSettings().setJavaScriptEnabled(true);
            ImageButton speakerButton = (ImageButton) rootView.findViewById(R.id.buttonQuickSpeaker);
            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null location is passed through to SoundManager as is.
                    speakWord(null);
                }
            });
            this.quickLookupEdit = (EditText) rootView.findViewById(R.id.editTextQuickLookup);
            // The box is not editable by the user; its text comes only from the selected page text
            // in speakSelection.
            this.quickLookupEdit.setEnabled(false);
            String template = "js/meaning_template.html";
            // Read once per view creation and reused for every entry that buildMeaningHtml
            // renders.
            meaningTemplate = AppUtils.readAsset(template);
            this.middleBar = (ViewGroup) rootView.findViewById(R.id.layoutMiddleBar);
            this.bookmarkButton = (ImageButton) rootView.findViewById(R.id.buttonBookmarkAddRemove);
            this.bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleBookmark();
                }
            });

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            pauseWebView();
            // Clearing the field makes saveHistoryEntry, canGoBack and goBack do nothing after
            // destruction.
            webViewMeaning = null;

        }

        /**
         * Adds the quick lookup word to bookmarkList or removes it, marks the list changed and
         * refreshes the star; an empty word does nothing.
         */
        private void toggleBookmark() {
            String word = this.quickLookupEdit.getText().toString();
            if (word.length() <= 0) {
                return;
            }

            if (WordListManager.getInstance().bookmarkList.containsWord(word)) {
                WordListManager.getInstance().bookmarkList.removeWord(word);
                WordListManager.getInstance().bookmarkList.dirty = true;
                updateBookmarkIcon();
            } else {
                WordListManager.getInstance().bookmarkList.addIfAbsent(word);
                WordListManager.getInstance().bookmarkList.dirty = true;
                updateBookmarkIcon();
            }
        }

        /**
         * Trims the quick lookup text and plays it through SoundManager; an empty box plays
         * nothing.
         */
        public void speakWord(String location) {
            String word = "";
            if (this.quickLookupEdit != null) {
                word = this.quickLookupEdit.getText().toString().trim();
            }
            if (word.length() > 0) {
                SoundManager.getInstance().playSound(word, location, true, false, 0L);
            }
        }

        /**
         * Only shows the panel and loads meaning.html; the search and rendering happen later in
         * onPageFinished for the quick lookup view.
         */
        public void showQuickLookup(boolean reuse) {
            if (this.quickLookupEdit.getText() != null) {
                setQuickLookupVisible(true);
                webViewQuickLookup.loadUrl(getMeaningUrl());
            }

        }

        /**
         * Used by the activity's onBackPressed to walk the web history before leaving the
         * fragment.
         */
        public boolean canGoBack() {

            if (webViewMeaning != null) {

                return webViewMeaning.canGoBack();
            }
            return false;
        }

        public void goBack() {

            if (webViewMeaning != null) {
                webViewMeaning.goBack();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Undoes the register call made in onStart, so each pair spans one visible period of the
            // fragment.
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onStart() {
            super.onStart();
            EventBus.getDefault().register(this);
        }

        // Handles posted events on the main thread.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(DictItem event) {
            // Only a DictItem whose word is TRANSLATE_NOW triggers the selection lookup; other
            // words are ignored.
            if (event == null) {
                return;
            }
            if (event.word.equals("TRANSLATE_NOW")) {
                speakSelection();
            }
        }

        private void speakSelection() {
            // evaluateJavascript delivers the result JSON-encoded, so a selection of hello,
            // arrives as "\"hello,\"". The quotes and comma are then removed by strip below,
            // leaving hello.
            webViewMeaning.evaluateJavascript("(function(){return window.getSelection().toString()})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String selection = value;
                            if (selection != null && StringUtils.strip(selection, ".,?'\";:!|/()[]{}-_").trim().length() > 0) {
                                String original = StringUtils.strip(selection, ".,?'\";:!|/()[]{}-_");
                                quickLookupEdit.setText(original.trim());

                                // The setting defaults to true, so showLookup is false unless auto
                                // pronounce has been turned on.
                                boolean showLookup = !DictBoxApp.getSettingsJson()
                                        .optBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, true);
                                showQuickLookup(showLookup);
                            }
                            // Closes the text selection toolbar once the selection has been read,
                            // whether or not it was empty.
                            if (getActivity() != null) {
                                ((WebBrowserActivity) getActivity()).finishActionMode();
                            }
                        }
                    });
        }
    }

    /**
     * Called from onStart and paired with unregisterEventBus in onStop.
     */
    public void registerEventBus() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        this.actionMode = mode;

        menu.add(0, 0, 0, "DB Translate")
                .setEnabled(true)
                .setVisible(true)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item != null && item.getTitle() != null
                                        && item.getTitle().equals("DB Translate")) {

                                    // Starts the chain that ends in
                                    // BrowserFragment.speakSelection; false is returned, so the
                                    // click is not marked as handled here.
                                    WebBrowserActivity.triggerTranslate(WebBrowserActivity.this);
                                }
                                return false;
                            }
                        }
                )
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onActionModeStarted(mode);
    }

    private void sendTranslateNow() {
        // The BrowserFragment's onMessageEvent acts on this DictItem when its word is
        // TRANSLATE_NOW.
        EventBus.getDefault().post(new DictItem("TRANSLATE_NOW"));
    }

    /**
     * Holds the most recent action mode only; it is not cleared after finishing.
     */
    ActionMode actionMode;

    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    /**
     * Despite its parameter name, this receives the activity and only forwards to
     * sendTranslateNow.
     */
    static void triggerTranslate(WebBrowserActivity fragment) {
        fragment.sendTranslateNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception from the superclass is swallowed so the speech helper still receives the
        // result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
        if (this.speechHelper != null) {

            // Forwarded so the helper can act on the result of the speech data check started in
            // onCreate.
            speechHelper.handleActivityResult(requestCode, resultCode, data, this, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_web_browser);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        speechHelper = new TextToSpeechHelper();
        // The activity is passed both as context and as the init listener, so onInit receives the
        // engine status.
        speechHelper.checkTtsData(true, this, this);

        // Must run before the HistoryFragment loads so a first launch already has entries to show.
        loadEnglishSites();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // A HistoryFragment is handed to the transaction for fragment_content, the same container
            // openUrlFragment later fills with BrowserFragments.
            transaction.add(R.id.fragment_content, new HistoryFragment());
            transaction.commit();
        }
    }

    /**
     * Seeds the history list from the preset site list whose name stripExtension derives from
     * english_sites.json. Each bookmark's description becomes the title. This runs only when
     * history is empty, so deleting every entry brings the presets back on the next onCreate.
     */
    private void loadEnglishSites() {
        SiteList historyList = SiteStore.getInstance().history;
        String fname = "english_sites.json";
        String siteName = SiteStore.getInstance().stripExtension(fname);

        SiteList topSiteList = SiteStore.getInstance().findSite("pre_sites/" + siteName);
        if (historyList.size() == 0) {
            for (int i = 0; i < topSiteList.items.size(); i++) {
                Bookmark product = topSiteList.items.get(i);
                historyList.addItem(product.getDescription(), product.url());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Saving failures are ignored so the remaining stop steps always run.
            SiteStore.getInstance().save();
        } catch (Exception e) {}
        unregisterEventBus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow acts as back, so it first steps back through the browsed pages.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // A BrowserFragment that can go back consumes the press by going back one page; a history
        // list or an empty container falls through to normal back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment == null) {
            super.onBackPressed();
        } else {
            if (fragment instanceof BrowserFragment) {
                BrowserFragment browser = (BrowserFragment) fragment;
                if (browser.canGoBack()) {
                    browser.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shown after each new page finishes loading, to prompt a selection; it needs a
     * CoordinatorLayout with id coordinatorLayout in activity_web_browser.
     */
    public void showSelectTextSnackbar() {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "Select a text to translate", 0);
        snackbar.show();
    }


    /**
     * {@link TextToSpeech.OnInitListener#onInit(int)} callback.
     */
    @Override
    public void onInit(int status) {
        if (this.speechHelper != null) {
            speechHelper.onInitStatus(status);
        }
    }


    @Override
    protected void onDestroy() {
        // The helper is shut down before super.onDestroy; onStop has already run and saved
        // SiteStore.
        if (this.speechHelper != null) {
            speechHelper.shutdown();
        }
        super.onDestroy();

    }

    // Handles posted events on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem event) {
        // Only TRY_PLAY_OFFLINE events are spoken, using the event's phonetic and partOfSpeech
        // fields; other words are ignored.
        if (event.word.equals("TRY_PLAY_OFFLINE")) {
            if (this.speechHelper != null) {
                speechHelper.speak(event.phonetic, event.partOfSpeech, true);
            }
        }
    }

}
