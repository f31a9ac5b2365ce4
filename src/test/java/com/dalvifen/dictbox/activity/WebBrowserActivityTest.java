/*
 * Runs the in-app browser with RecordingWebView as the WebView shadow, so the test can read what
 * the page and the lookup panel loaded and call their clients by hand. After the first-run
 * dictionaries are in, it opens a seeded site, then an address typed in the search box and a link
 * followed from it, checking that each finished page is appended to the site history and that the
 * history file holds it after stop. It then passes a selected word through the text selection menu
 * and checks the quick lookup panel loads the meaning page and is handed the word's definition.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.SiteStore;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The in-app browser: open a site, keep it in the history, look a selected word up in the quick panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebBrowserActivityTest {

    /** The text selection's action mode, holding the menu the screen adds "DB Translate" to. */
    static class Selection extends ActionMode {
        /**
         * A real menu the screen can add items to; performIdentifierAction below runs the item the
         * screen added.
         */
        final Menu menu = new MenuBuilder(DictBoxApp.getInstance());
        /**
         * Every other member is a no-op or returns null; the test reads only the menu.
         */
        public void setTitle(CharSequence title) {}
        public void setTitle(int resId) {}
        public void setSubtitle(CharSequence subtitle) {}
        public void setSubtitle(int resId) {}
        public void setCustomView(View view) {}
        public void invalidate() {}
        public void finish() {}
        public Menu getMenu() { return menu; }
        public CharSequence getTitle() { return null; }
        public CharSequence getSubtitle() { return null; }
        public View getCustomView() { return null; }
        public MenuInflater getMenuInflater() { return null; }
    }

    @Test
    public void opensASiteKeepsItAndLooksUpTheSelection() throws Exception {
        CountDownLatch installed = new CountDownLatch(1); // the first run's dictionaries
        // The serial executor runs tasks in order, so this count-down happens only after
        // everything queued before it, the first-run install included.
        AsyncTask.SERIAL_EXECUTOR.execute(installed::countDown);
        // Fails the test if that queue has not drained within 20 seconds.
        assertTrue(installed.await(20, TimeUnit.SECONDS));
        ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class).setup();
        WebBrowserActivity browser = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView sites = browser.findViewById(R.id.listWords);
        assertEquals(2, sites.getAdapter().getCount()); // seeded from pre_sites
        // Tapping a seeded site asks for confirmation before it opens.
        sites.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = browser.findViewById(R.id.webViewMeaning);
        // Only the scheme is checked, so this holds whichever seeded site comes first.
        assertTrue(((RecordingWebView) extract(page)).getLastLoadedUrl().startsWith("https://"));

        browser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) browser.findViewById(R.id.searchView)).setQuery("en.wikipedia.org/wiki/Apple", true);
        shadowOf(Looper.getMainLooper()).idle();
        page = browser.findViewById(R.id.webViewMeaning);
        RecordingWebView pageView = extract(page);
        assertEquals("http://en.wikipedia.org/wiki/Apple", pageView.getLastLoadedUrl());
        // The shadow loads nothing, so onPageFinished is called by hand; that call is what appends
        // the page to the history, here at index 2.
        pageView.getWebViewClient().onPageFinished(page, pageView.getLastLoadedUrl());
        assertEquals("http://en.wikipedia.org/wiki/Apple", SiteStore.getInstance().history.items.get(2).url());
        // Loaded straight on the web view, as a followed link would be, to show pages that were
        // not typed in are recorded too, at the next index.
        page.loadUrl("http://en.wikipedia.org/wiki/Pear"); // a link followed on the page
        pageView.getWebViewClient().onPageFinished(page, "http://en.wikipedia.org/wiki/Pear");
        assertEquals("http://en.wikipedia.org/wiki/Pear", SiteStore.getInstance().history.items.get(3).url());

        Selection selection = new Selection();
        // Starting the action mode lets the screen add its translate item to the selection's menu,
        // invoked next by id 0.
        browser.onActionModeStarted(selection);
        selection.getMenu().performIdentifierAction(0, 0); // "DB Translate"
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the selection script by hand with a JSON string value; the word arrives quoted
        // and with a trailing comma, yet the panel still gets apple's meaning.
        pageView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"apple,\"");
        WebView panel = browser.findViewById(R.id.webViewQuickLookup);
        RecordingWebView panelView = extract(panel);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.layoutQuickLookupView).getVisibility());
        assertEquals("file:///android_asset/js/meaning.html", panelView.getLastLoadedUrl());
        // Finishing the meaning page by hand is what leads the screen to push the content in
        // through a setMeaningContent script address.
        panelView.getWebViewClient().onPageFinished(panel, panelView.getLastLoadedUrl());
        // Searched among every recorded address, not only the last.
        String shown = panelView.loaded.stream().filter(u -> u.startsWith("javascript:setMeaningContent(")).findFirst().get();
        assertTrue(shown, shown.contains("the round fruit of a tree"));

        // Read from disk after stop, so this shows the history was written to History.json, not
        // only held in memory.
        controller.pause().stop();
        String saved = new String(java.nio.file.Files.readAllBytes(new File(SiteStore.getFilePath("History.json")).toPath()));
        assertTrue(saved.contains("http://en.wikipedia.org/wiki/Apple"));
    }
}
