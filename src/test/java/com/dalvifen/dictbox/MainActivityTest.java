package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictboxar.R;

import org.apache.commons.lang3.StringEscapeUtils;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
            super.loadUrl(url);
        }
    }

    DictBoxApp app;
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void firstRunInstallEnds() throws InterruptedException {
        app = (DictBoxApp) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 1000 && app.dictsTask != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        PageRecorder.loaded.clear();
    }

    void start(Intent intent) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        android.content.pm.ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0).activityInfo;
        if (intent == null) intent = launcher;
        intent.setClassName(info.packageName, info.name);
        // the looper runs between the steps as on a device: a theme set at create recreates the screen first
        screen = Robolectric.buildActivity(MainActivity.class, intent).create();
        idle(0);
        screen.start().postCreate(null).resume().visible();
        main = screen.get();
        idle(500);
    }

    static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    EditText searchBox() {
        return main.findViewById(R.id.editTextInput);
    }

    ListView wordList() {
        return main.findViewById(R.id.listViewWords);
    }

    /** The page finishes loading, as a device's WebView reports it; returns the meanings HTML handed to it. */
    String meaningsHtml() {
        WebView page = main.findViewById(R.id.webViewMeanings);
        String pageUrl = null;
        for (String url : PageRecorder.loaded) {
            if (url.startsWith("file:///android_asset/js/meaning")) pageUrl = url;
            if (url.startsWith("javascript:setMeaningContent(")) pageUrl = null;
        }
        if (pageUrl != null)
            shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
        idle(100);
        for (int i = PageRecorder.loaded.size() - 1; i >= 0; i--)
            if (PageRecorder.loaded.get(i).startsWith("javascript:setMeaningContent("))
                return StringEscapeUtils.unescapeEcmaScript(PageRecorder.loaded.get(i));
        return "";
    }

    /** The text of the meanings page. */
    String meaningsPage() {
        return meaningsHtml().replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
    }

    void lookUp(String word) {
        searchBox().setText(word);
        searchBox().onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
    }

    @Test
    public void theAppStartsOnTheSearchBoxTheFeatureListAndTheDrawer() {
        start(null);
        assertEquals(View.VISIBLE, searchBox().getVisibility());
        assertEquals("Word lists", ((WordItem2) wordList().getItemAtPosition(0)).getWord());

        ListView drawer = (ListView) ((android.view.ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof app.drawer.NavigationItem && ((app.drawer.NavigationItem) item).group == 1)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        }
        assertEquals(BookmarkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTypedWordListsItsMatchesThenShowsItsMeaningsAndGoesIntoHistory() throws InterruptedException {
        start(null);
        searchBox().setText("ap");
        for (int i = 0; i < 100 && !"apple".equals(((WordItem2) wordList().getItemAtPosition(0)).getWord()); i++) {
            Thread.sleep(20);
            idle(400);
        }
        assertEquals("apple", ((WordItem2) wordList().getItemAtPosition(0)).getWord());
        assertEquals("apply", ((WordItem2) wordList().getItemAtPosition(1)).getWord());

        lookUp("apple");
        assertTrue(meaningsPage().contains("the round fruit of a tree"));
        lookUp("apply");
        assertTrue(WordListManager.getInstance().historyList.containsWord("apple"));
        main.onPrevButtonClicked(null);
        assertEquals("apple", main.currentWord);
        assertTrue(meaningsPage().contains("the round fruit of a tree"));
    }

    @Test
    public void aWordHandedInByAnotherAppOrCopiedIsLookedUp() {
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "apple"));
        assertTrue(meaningsPage().contains("the round fruit of a tree"));

        start(new Intent().putExtra("word", "went"));
        assertTrue(meaningsPage().contains("to move or travel"));

        DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, false);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "apply"));
        screen.pause().resume();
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
        boolean starred = WordListManager.getInstance().bookmarkList.containsWord("apple");
        main.onItemPicked(new com.dalvifen.dictbox.model.ListInfo("Bookmarks", "Bookmarks", 1));
        assertEquals(!starred, WordListManager.getInstance().bookmarkList.containsWord("apple"));
        main.onItemPicked(new com.dalvifen.dictbox.model.ListInfo("Notes", "", 6));
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NotesDialog"));

        main.findViewById(R.id.buttonQuickNavigate).performClick();
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("QuickNavigationDialog"));

        main.webview_onDictTitleClicked(main.findViewById(R.id.webViewMeanings), "en_vi_basic");
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("QuickDictOrderDialog"));
        main.onOrderSelected(new com.dalvifen.dictbox.model.QuickNavItem("Move to First", 1, "en_vi_basic"));
        String html = meaningsHtml();
        assertTrue(html.indexOf("id=\"en_vi_basic\"") < html.indexOf("id=\"en_en_basic\""));
    }

    @Test
    public void theMeaningAndTheAppAreSharedAsText() {
        start(null);
        lookUp("apple");
        meaningsPage();
        main.shareMeaningAsText("en_en_basic");
        WebView page = main.findViewById(R.id.webViewMeanings);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("getDictMeaningAsText("));
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("apple: the round fruit of a tree");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("apple: the round fruit of a tree", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.action_shareDictBox);
        chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    @Test
    public void fontSizeAndListModeChangeThePage() {
        start(null);
        WebView page = main.findViewById(R.id.webViewMeanings);
        DictBoxApp.putSetting(AppConstants.PREF_FONT_SIZE, 150);
        screen.pause().resume();
        assertEquals(DictBoxApp.getSettingsJson().optInt(AppConstants.PREF_DEFAULT_FONT_SIZE) * 150 / 100, page.getSettings().getDefaultFontSize());

        shadowOf(main).clickMenuItem(R.id.action_history);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutListView).getVisibility());
    }
}
