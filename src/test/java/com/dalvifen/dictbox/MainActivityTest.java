/*
 * Drives MainActivity under Robolectric as the launcher starts it, recording each URL and script a
 * WebView is handed, so tests read the meanings HTML from the last javascript:setMeaningContent
 * call. Each test waits in the @Before for the first-run install while StubServer runs, calls
 * start to build the screen, then acts through the search box, menu items, clicks, dialogs or
 * activity results, and idles the main looper so posted work runs. PageRecorder.loaded is static
 * and is cleared before each test, and every controller a test builds is torn down after it.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictboxar.R;
import com.google.android.material.tabs.TabLayout;

import adapters.SuggestionAdapter;
import app.drawer.NavigationItem;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.VoiceLanguageDialog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The main screen as the manifest's launcher starts it; the meanings page is what the WebView is handed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PageRecorder.class)
public class MainActivityTest {

    /** Keeps every URL and script a WebView is handed (Robolectric's WebView runs no page). */
    @Implements(WebView.class)
    public static class PageRecorder extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Passing the call on keeps ShadowWebView's own record, which the tests read with
            // getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    DictBoxApp app;
    ActivityController<MainActivity> screen;
    MainActivity main;
    /**
     * Holds every controller start builds; some tests start several screens, and all of them are
     * closed after the test.
     */
    final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> s : screens)
            s.pause().stop().destroy();
        // The night mode is a static of the library, so resetting it stops a theme set in one test
        // from reaching the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // the app's default theme: a static of the library
    }

    @Before
    public void firstRunInstallEnds() throws Exception {
        StubServer.start();
        app = (DictBoxApp) RuntimeEnvironment.getApplication();
        DictDownloadTest.waitFor(() -> app.dictsTask == null);
        // Cleared after the install so a test sees only the pages its own screens load.
        PageRecorder.loaded.clear();
    }

    void start(Intent intent) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The activity the manifest marks as launcher is looked up, and the first match is used.
        android.content.pm.ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0).activityInfo;
        if (intent == null) intent = launcher;
        // A given intent is aimed at the launcher activity too, so a send or word intent starts
        // the same screen as the launcher does.
        intent.setClassName(info.packageName, info.name);
        // as on a device, a theme set at create recreates the screen once it is up
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(screen);
        // Lets the recreation that a theme set at create causes finish before the activity is read
        // from the controller.
        idle(500);
        main = screen.get();
        // the app's config comes with the start; on the first start it opens the offer of more dictionaries
        until(() -> DictBoxApp.getSettingsJson().has(AppConstants.APP_CONFIG_NAME));
        // Drops the activities started during start-up, such as the offer opened on a first start,
        // so getNextStartedActivity in a test returns only what the test itself caused.
        shadowOf(main).clearNextStartedActivities();
    }

    static void idle(int ms) {
        // Runs the main looper's tasks that fall due within the given span of the looper's clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the main thread run until the background work it waits for is done. */
    static void until(BooleanSupplier done) {
        // Up to 250 rounds, each parking the test thread 20 ms in real time so background threads
        // progress, then running 100 ms of main-looper work; the assertion after the loop fails
        // the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000L);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network for the tests that fetch sounds online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    EditText searchBox() {
        return main.findViewById(R.id.editTextInput);
    }

    ListView wordList() {
        return main.findViewById(R.id.listViewWords);
    }

    List<String> listedWords() {
        List<String> words = new ArrayList<>();
        // Counts the adapter's items, not the visible rows, and casts each one to WordItem2.
        for (int i = 0; i < wordList().getCount(); i++)
            words.add(((WordItem2) wordList().getItemAtPosition(i)).getWord());
        return words;
    }

    /** The page finishes loading, as a device's WebView reports it; returns the meanings HTML handed to it. */
    String meaningsHtml() {
        WebView page = main.findViewById(R.id.webViewMeanings);
        String pageUrl = null;
        // Tracks the last meaning page loaded that no setMeaningContent call followed; e.g. loads
        // of [meaning page, setMeaningContent] leave none, while a later reload of the page leaves
        // that page pending.
        for (String url : PageRecorder.loaded) {
            if (url.startsWith("file:///android_asset/js/meaning")) pageUrl = url;
            if (url.startsWith("javascript:setMeaningContent(")) pageUrl = null;
        }
        if (pageUrl != null)
            shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
        idle(100);
        // Searches from the end for the newest setMeaningContent script and undoes its JavaScript
        // escaping; an empty string means none was handed.
        for (int i = PageRecorder.loaded.size() - 1; i >= 0; i--)
            if (PageRecorder.loaded.get(i).startsWith("javascript:setMeaningContent("))
                return StringEscapeUtils.unescapeEcmaScript(PageRecorder.loaded.get(i));
        return "";
    }

    /** The text of the meanings page. */
    String meaningsPage() {
        // Strips tags and collapses whitespace; e.g. "<b>go</b>  <i>verb</i>" becomes "go verb".
        return meaningsHtml().replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
    }

    void lookUp(String word) {
        searchBox().setText(word);
        // The Done action on the keyboard is what starts the lookup; setting the text alone only
        // lists matches.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
    }

    @Test
    public void theAppStartsOnTheSearchBoxTheFeatureListAndTheDrawer() {
        start(null);
        assertEquals(View.VISIBLE, searchBox().getVisibility());
        // Before any search, the word list's first item is a feature entry and not a word.
        assertEquals("Word lists", ((WordItem2) wordList().getItemAtPosition(0)).getWord());

        // The drawer's list is the second child of its container.
        ListView drawer = (ListView) ((android.view.ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        // Clicks every drawer item of group 1; the assert then checks that the activity started
        // from it is BookmarkActivity.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof app.drawer.NavigationItem && ((app.drawer.NavigationItem) item).group == 1)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        }
        assertEquals(BookmarkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTypedWordListsItsMatchesThenShowsItsMeaningsAndGoesIntoHistory() {
        start(null);
        searchBox().setText("ap");
        // Matches are listed by background work, so the test waits until apple heads the list.
        until(() -> "apple".equals(((WordItem2) wordList().getItemAtPosition(0)).getWord()));
        assertEquals("apply", ((WordItem2) wordList().getItemAtPosition(1)).getWord());

        lookUp("apple");
        assertTrue(meaningsPage().contains("the round fruit of a tree"));
        for (String next : new String[]{"apply", "bank"}) { // the meanings page hid the search box
            shadowOf(main).clickMenuItem(R.id.action_search);
            assertTrue(searchBox().isShown());
            lookUp(next);
        }
        // Each word looked up is recorded in the history list.
        assertTrue(WordListManager.getInstance().historyList.containsWord("apply"));
        // Going back goes through the lookups in reverse: from bank to apply, then from apply to
        // apple.
        main.onPrevButtonClicked(null);
        assertEquals("apply", main.currentWord);
        main.onPrevButtonClicked(null);
        assertTrue(meaningsPage().contains("the round fruit of a tree"));
    }

    @Test
    public void anOnlineDictionarysTabShowsItsPageForTheWordAndAllGoesBackToTheMeanings() throws Exception {
        start(null);
        lookUp("apple");
        meaningsPage();
        TabLayout tabs = main.findViewById(R.id.tablayout_dictionaries);
        // The online tabs are the last ones, one per stored dictionary; e.g. with 5 tabs and 2
        // stored online dictionaries, index 3 is the first online tab.
        TabLayout.Tab online = tabs.getTabAt(tabs.getTabCount() - main.getStoredDictArray().length()); // the online tabs come last
        assertEquals("Online", online.getTag());
        online.select();
        WebView page = main.findViewById(R.id.webViewMeanings);
        assertEquals(View.GONE, page.getVisibility());
        // Selecting an online tab hides the meanings page and places dictWebView in the container;
        // selecting All removes it again.
        assertSame(main.findViewById(R.id.webViewContainer), main.dictWebView.getParent());
        // The expected page is the stored URL template with __WORD__ replaced by the word.
        assertEquals(main.getStoredDictArray().getJSONObject(0).getString("url").replace("__WORD__", "apple"),
                shadowOf(main.dictWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabVoiceSearch).getVisibility());

        tabs.getTabAt(0).select(); // All
        assertEquals(View.VISIBLE, page.getVisibility());
        assertNull(main.dictWebView.getParent());
        // The last script handed to the meanings page is the one that reopens its All view.
        assertEquals("javascript:showFirstAllTab(null);", PageRecorder.loaded.get(PageRecorder.loaded.size() - 1));
    }

    @Test
    @Config(qualifiers = "es")
    public void withTheFirstRunsDictionariesAWordsMeaningsHoldItsOnlineTranslation() {
        start(null);
        lookUp("window"); // only in the English-English dictionary
        // The meanings HTML holds a section for the online translator next to the offline
        // meanings.
        assertTrue(meaningsHtml().contains("id=\"online_translator-def\""));
        // Waits until the page is handed the showOnlineDict script carrying the translation the
        // server answered.
        until(() -> PageRecorder.loaded.contains("javascript:showOnlineDict('online_translator-def','ventana','online_translator','meaning-online_translator');"));
    }

    @Test
    public void aWordHandedInByAnotherAppOrCopiedIsLookedUp() {
        // A shared plain-text intent is looked up as soon as the screen starts.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "apple"));
        assertTrue(meaningsPage().contains("the round fruit of a tree"));

        // A word in the intent's word extra is looked up too.
        start(new Intent().putExtra("word", "went"));
        assertTrue(meaningsPage().contains("to move or travel"));

        // Clipboard lookup is turned on by setting its disabled flag to false.
        DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, false);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "apply"));
        screen.pause().resume();
        // The 2 s idle gives the clipboard check that resume triggers time to run.
        idle(2000);
        assertEquals("apply", main.currentWord);
    }

    @Test
    public void fromTheMeaningsAWordIsStarredNotedJumpedAndItsDictionariesReordered() {
        start(null);
        lookUp("apple");
        meaningsPage();
        main.findViewById(R.id.buttonBookmarkAddRemove).performClick();
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BookmarkDialog"));
        // The state is read first because picking the list toggles it, so the assert holds whether
        // apple started starred or not.
        boolean starred = WordListManager.getInstance().bookmarkList.containsWord("apple");
        main.onItemPicked(new com.dalvifen.dictbox.model.ListInfo("Bookmarks", "Bookmarks", 1));
        assertEquals(!starred, WordListManager.getInstance().bookmarkList.containsWord("apple"));
        main.onItemPicked(new com.dalvifen.dictbox.model.ListInfo("Notes", "", 6));
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NotesDialog"));

        main.findViewById(R.id.buttonQuickNavigate).performClick();
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("QuickNavigationDialog"));

        // Clicking a dictionary's title in the page opens the order dialog for that dictionary.
        main.webview_onDictTitleClicked(main.findViewById(R.id.webViewMeanings), "en_vi_basic");
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("QuickDictOrderDialog"));
        main.onOrderSelected(new com.dalvifen.dictbox.model.QuickNavItem("Move to First", 1, "en_vi_basic"));
        // meaningsHtml lets the reloaded page finish, so the HTML read is the reordered one.
        String html = meaningsHtml();
        // The order check compares where each dictionary's section begins in the HTML.
        assertTrue(html.indexOf("id=\"en_vi_basic\"") < html.indexOf("id=\"en_en_basic\""));
    }

    @Test
    public void theMeaningAndTheAppAreSharedAsText() {
        start(null);
        lookUp("apple");
        meaningsPage();
        main.shareMeaningAsText("en_en_basic");
        WebView page = main.findViewById(R.id.webViewMeanings);
        // The text is taken from the page by script, so the test answers the script's callback
        // itself.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("getDictMeaningAsText("));
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("apple: the round fruit of a tree");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes out as a chooser whose wrapped intent carries the text.
        assertEquals("apple: the round fruit of a tree", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.action_shareDictBox);
        chooser = shadowOf(main).getNextStartedActivity();
        // The app-share text ends with the package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    @Test
    public void fontSizeThemeAndListModeChangeThePage() throws Exception {
        start(null);
        WebView page = main.findViewById(R.id.webViewMeanings);
        DictBoxApp.putSetting(AppConstants.PREF_FONT_SIZE, 150);
        screen.pause().resume();
        // The page font size is the default scaled by the saved percentage; e.g. a default of 16
        // at 150 gives 16 × 150 / 100 = 24.
        assertEquals(DictBoxApp.getSettingsJson().optInt(AppConstants.PREF_DEFAULT_FONT_SIZE) * 150 / 100, page.getSettings().getDefaultFontSize());

        for (String word : new String[]{"key", "lamp", "sun"})
            lookUp(word);
        WordListManager.getInstance().bookmarkList.recordWord("lamp");
        shadowOf(main).clickMenuItem(R.id.action_history);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutListView).getVisibility());
        // History lists the newest lookup first.
        assertEquals(Arrays.asList("sun", "lamp", "key"), listedWords().subList(0, 3));
        shadowOf(main).clickMenuItem(R.id.action_dicts_manager); // back from it, the bookmarks are listed again
        // Returning RELOADBOOKMARK true from the dictionaries manager makes the screen list the
        // bookmarks, so only the bookmarked lamp is shown.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK,
                new Intent().putExtra("RELOADBOOKMARK", true));
        assertEquals("lamp", listedWords().get(0));
        assertFalse(listedWords().contains("sun"));
        WordListManager.getInstance().bookmarkList.removeWord("lamp");

        // screens that earlier test classes left undestroyed stay in AppCompat's list of those a theme change recreates
        ((java.util.Collection<?>) FieldUtils.readStaticField(AppCompatDelegate.class, "sActivityDelegates", true)).clear();
        AppUtils.saveThemeMode(app, 2); // as the settings' theme row keeps it before the app starts again
        start(null);
        lookUp("apple");
        // With the saved theme, the meaning page loaded is the night one.
        assertTrue(PageRecorder.loaded.contains("file:///android_asset/js/meaning_night.html"));
        // Reads the theme's background and primary text colours to check their luminance on a
        // scale of 0 to 1.
        android.content.res.TypedArray colors = main.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
        assertTrue(android.graphics.Color.luminance(colors.getColor(0, 0)) < 0.2f); // a dark screen
        assertTrue(android.graphics.Color.luminance(colors.getColor(1, 0)) > 0.8f); // with light text
        shadowOf(main).clickMenuItem(android.R.id.home); // and a dark drawer
        View drawer = ((android.view.ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        // The drawer's background is read as a ColorDrawable for its colour.
        assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) drawer.getBackground()).getColor()) < 0.2f);
    }

    @Test
    public void theAppsConfigLoadsAtStartIntoTheOnlineDictionariesAndTheDrawersMoreApps() throws Exception {
        start(null);
        JSONObject config = DictBoxApp.getAppConfig();
        // The config loaded at start and the settings hold the same synced value.
        assertEquals(config.getString(AppConstants.SYNCED_CONFIG_KEY), DictBoxApp.getSettingsJson().getString(AppConstants.SYNCED_CONFIG_KEY));
        // Stored online dictionaries keep __WORD__ in their URLs for the word to be put in.
        assertTrue(main.getStoredDictArray().getJSONObject(0).getString("url").contains("__WORD__"));

        ListView drawer = (ListView) ((android.view.ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        List<String> moreApps = new ArrayList<>();
        // Collects, in drawer order, the subtitles of the items in group 8.
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemAtPosition(i) instanceof NavigationItem && ((NavigationItem) drawer.getItemAtPosition(i)).group == 8)
                moreApps.add(((NavigationItem) drawer.getItemAtPosition(i)).subtitle);
        // The first more-apps entry in the config gives the first such subtitle.
        assertEquals(config.getJSONArray("db-more-apps").getJSONObject(0).getString("bundleid"), moreApps.get(0));
    }

    @Test
    public void aMisspeltWordGetsSpellingSuggestions() {
        start(null);
        // A word with no match in the dictionaries makes the spelling suggestions appear, so the
        // test waits for them to become visible.
        searchBox().setText("wrd");
        RecyclerView suggestions = main.findViewById(R.id.listViewWordSuggestion);
        until(() -> suggestions.getVisibility() == View.VISIBLE);
        SuggestionAdapter words = (SuggestionAdapter) suggestions.getAdapter();
        assertEquals(Arrays.asList("word", "world"), Arrays.asList(words.getItemAt(0), words.getItemAt(1)));
    }

    /** The pool reports the file loaded, as the device does, once the download has handed it on. */
    static boolean played(ShadowSoundPool pool, File sound) {
        try {
            // The pool cannot be told a path has loaded before the download has handed the file
            // on, so the IllegalArgumentException is swallowed and until keeps polling.
            pool.notifyPathLoaded(sound.getAbsolutePath(), true);
        } catch (IllegalArgumentException notLoadedYet) {
        }
        return pool.wasPathPlayed(sound.getAbsolutePath());
    }

    @Test
    public void autoPronounceAndTheSpeakerFetchCacheAndPlayAWordsSoundElseSpeakIt() throws Exception {
        OnlineSoundManager.instance = null; // the singleton of an earlier test holds that test's application
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        // A speech engine package is installed and US English made available, so speaking can fall
        // back to text-to-speech.
        shadowOf(app.getPackageManager()).installPackage(engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        onWifi();
        start(null);
        shadowOf(main).clickMenuItem(R.id.action_AutoPronounce); // on
        lookUp("apple");
        // Sounds are kept in a folder for the language code, under a file named after the word.
        File sound = new File(OnlineSoundManager.getSoundPath(AppUtils.getLanguageCode()), "apple");
        ShadowSoundPool pool = shadowOf(OnlineSoundManager.getInstance().soundPool);
        until(() -> played(pool, sound));
        // The first lookup downloaded and saved the server's audio, which the test checks by its
        // RIFF header.
        assertTrue(new String(Files.readAllBytes(sound.toPath()), "ISO-8859-1").startsWith("RIFF"));

        // Overwriting the file lets the next assert show that the speaker replays the kept file
        // and does not fetch it again.
        Files.write(sound.toPath(), "cached".getBytes());
        pool.clearPlayed();
        main.findViewById(R.id.buttonSound).performClick(); // plays what the first lookup kept
        until(() -> played(pool, sound));
        assertEquals("cached", new String(Files.readAllBytes(sound.toPath())));

        lookUp("apply"); // the server has no sound for it
        // With no sound on the server, the word goes to text-to-speech.
        until(() -> "apply".equals(shadowOf(OnlineSoundManager.getInstance().tts).getLastSpokenText()));
    }

    @Test
    public void aWordOfUnknownLanguageIsPronouncedInTheLanguageChosen() {
        onWifi();
        start(null);
        lookUp("answer"); // in no offline dictionary
        main.findViewById(R.id.buttonSound).performClick();
        idle(100);
        // A word found in no offline dictionary makes the sound button ask for its language.
        PronunciationDialog dialog = (PronunciationDialog) main.getSupportFragmentManager().findFragmentByTag("PronunciationDialog");
        ((ListView) dialog.getView().findViewById(R.id.listWords)).performItemClick(null, 0, 0); // English
        File sound = new File(main.getSoundFilePath("en"), "answer");
        // The English choice fetches the sound into the English folder and plays it through the
        // screen's own pool.
        until(() -> played(shadowOf(main.soundPool), sound));
    }

    @Test
    @Config(qualifiers = "vi")
    public void voiceSearchAsksInTheChosenLanguageAndLooksUpWhatWasHeard() {
        start(null);
        // A long press opens the list of voice languages, and a short press starts recognition in
        // the chosen one.
        main.findViewById(R.id.fabVoiceSearch).performLongClick();
        idle(100);
        VoiceLanguageDialog dialog = (VoiceLanguageDialog) main.getSupportFragmentManager().findFragmentByTag("VoiceLangDialog");
        ListView languages = dialog.getView().findViewById(R.id.listWords);
        languages.performItemClick(null, 1, 1); // the app's language after English
        idle(100);
        main.findViewById(R.id.fabVoiceSearch).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("vi", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The first recognised phrase is looked up as if it had been typed.
        shadowOf(main).receiveResult(asked, MainActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("apple"))));
        assertTrue(meaningsPage().contains("the round fruit of a tree"));

        // From here, starting an activity that no installed app handles fails, as on such a
        // device.
        shadowOf(app).checkActivities(true); // a device with no speech recognizer
        // The menu item still reports that it was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_googleVoice));
    }

    @Test
    public void aNewAccentRestartsTheSpeechEngineAndShutsTheOldOneDown() {
        start(null);
        android.speech.tts.TextToSpeech old = main.tts;
        // The flag makes the next resume build a new engine.
        app.ttsInitPending = true; // set by the accent setting
        screen.pause().resume();
        assertNotEquals(old, main.tts);
        // The old engine is shut down, not only replaced.
        assertTrue(shadowOf(old).isShutdown());
    }

    @Test
    public void aFreeUserSeesTheBannerAfterConsentAndAFullAdAfterCountedLookups() {
        start(null);
        android.view.ViewGroup container = main.findViewById(R.id.viewAdsContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner the app keeps for this screen is the container's first child.
        assertSame(app.getBannerAd(main), container.getChildAt(0));

        // The time of the last full ad is kept before any lookup to compare against.
        Date none = app.getLastFullAdTime();
        for (String word : new String[]{"apple", "apply", "bank"})
            lookUp(word);
        // Three lookups leave the last full-ad time as the same object.
        assertSame(none, app.getLastFullAdTime());
        // The fourth lookup brings a full ad, so the time changes.
        lookUp("bird");
        assertNotEquals(none, app.getLastFullAdTime());
    }
}
