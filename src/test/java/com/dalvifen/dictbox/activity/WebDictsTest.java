/*
 * Follows the web dictionaries from the word screen through the manage screen into the server
 * catalogue and back, checking what is added, reordered, deleted and saved in settings.json, and
 * that tapping a dictionary of a user without premium opens the word's address in the browser. Two
 * more tests make the user premium with two dictionaries set directly and check that the word
 * screen shows them as pager tabs, also after a reorder. Each test starts the stub server first,
 * and the After step recounts the store so premium does not carry over. Screens are stacked by
 * hand: each next one is built from the intent the previous one recorded, which is paused and
 * stopped, then restarted to see the changes.
 */
package com.dalvifen.dictbox.activity;

import static com.dalvifen.dictbox.DictDownloadTest.waitFor;
import static com.dalvifen.dictbox.newiap.UpgradedToPremiumActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.newiap.UpgradedToPremiumActivityTest;
import com.dalvifen.dictboxar.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;

/**
 * The user's web dictionaries: OnlineActivity as the main screen opens it for a word, its
 * "manage" screen ReOrderActivity, and the server's catalogue (WebDictsLangActivity, WebDictsOfLangActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class WebDictsTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    /**
     * Takes the intent the screen last started and checks its target class before the caller
     * builds that activity; the shadow hands each start out once, so every call must follow its
     * own start.
     */
    static Intent next(ActivityController<?> screen, Class<?> expected) {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Compares titles through the adapter item's toString.
     */
    static String titleAt(ListView list, int position) {
        return list.getItemAtPosition(position).toString();
    }

    @Test
    public void addFromTheCatalogueReorderDeleteAndLookUpAWord() throws Exception {
        // Opened for apple at index 0; the user starts with no web dictionaries, so the list is
        // empty.
        Intent open = new Intent(DictBoxApp.getInstance(), OnlineActivity.class).putExtra("index", 0).putExtra("word", "apple");
        ActivityController<OnlineActivity> online = Robolectric.buildActivity(OnlineActivity.class, open).setup();
        assertEquals(0, ((ListView) online.get().findViewById(R.id.listWebDicts)).getCount());

        shadowOf(online.get()).clickMenuItem(R.id.manage_dict);
        ActivityController<ReOrderActivity> manage = Robolectric.buildActivity(ReOrderActivity.class, next(online, ReOrderActivity.class)).setup();
        online.pause().stop();
        shadowOf(manage.get()).clickMenuItem(R.id.action_add);
        ActivityController<WebDictsLangActivity> langs = Robolectric.buildActivity(WebDictsLangActivity.class, next(manage, WebDictsLangActivity.class)).setup();
        manage.pause().stop();
        ListView langList = langs.get().findViewById(R.id.listViewDicts);
        // The catalogue comes from the server, so the test waits for the four languages before
        // tapping the first.
        waitFor(() -> langList.getCount() == 4);
        langList.performItemClick(null, 0, 0); // English
        Intent english = next(langs, WebDictsOfLangActivity.class);
        // The language screen is built twice from the same intent: the first visit turns both
        // dictionaries on, the second turns the first off and on again, which must keep it chosen
        // and not add it twice, as the count of 2 below shows.
        for (int visit = 0; visit < 2; visit++) {
            ActivityController<WebDictsOfLangActivity> ofLang = Robolectric.buildActivity(WebDictsOfLangActivity.class, english).setup();
            ListView dicts = ofLang.get().findViewById(R.id.listViewDicts);
            waitFor(() -> dicts.getCount() == 2);
            // Idles after the rows arrive so their switches exist as children before they are
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            View dictBox = dicts.getChildAt(0).findViewById(R.id.switchButton);
            if (visit == 0) {
                dictBox.performClick();
                dicts.getChildAt(1).findViewById(R.id.switchButton).performClick();
            } else {
                dictBox.performClick(); // a chosen one off and on again in one visit: kept
                dictBox.performClick();
            }
            ofLang.pause().stop().destroy();
        }
        langs.pause().stop().destroy();

        // Restarting the manage screen must show the two dictionaries just added.
        manage.restart().resume();
        ListView order = manage.get().findViewById(R.id.dragSortListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, order.getCount());
        assertEquals("Wikipedia (EN)", titleAt(order, 0)); // the latest added comes first
        // Dragging the second row onto the first swaps the two, so DictBox Web Dictionary is then
        // first.
        DictsManagerActivityTest.drag(order, order.getChildAt(1), order.getChildAt(0));
        assertEquals("DictBox Web Dictionary", titleAt(order, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks the row now second, Wikipedia (EN), then deletes it once the confirmation is
        // accepted.
        order.getChildAt(1).findViewById(R.id.checkBoxSelection).performClick();
        manage.get().findViewById(R.id.tv_Delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, order.getCount());
        manage.pause().stop().destroy();

        // Read from the file rather than from memory, so this shows the remaining dictionary was
        // written to disk under ONLINE_DICT_DATA_DIR.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(DictBoxApp.getInstance().getFilesDir(), "settings.json").toPath())));
        JSONArray chosen = saved.getJSONArray(AppConstants.ONLINE_DICT_DATA_DIR);
        assertEquals(1, chosen.length());
        assertEquals("DictBox Web Dictionary", chosen.getJSONObject(0).getString("title"));

        // Back on the word screen the list holds the one kept dictionary, and a tap opens its
        // address with apple as the word.
        online.restart().resume();
        ListView webDicts = online.get().findViewById(R.id.listWebDicts);
        assertEquals(1, webDicts.getCount());
        webDicts.performItemClick(null, 0, 0);
        Intent browser = shadowOf(online.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api-server.example/webdict/en/apple", browser.getDataString());
    }

    @After
    public void backToUnpaid() throws Exception {
        // Runs after every test, including the one that never bought premium.
        store().onBillingInitialized(); // recounts what the store holds: nothing
    }

    /** The billing library starts (no store), then a test purchase as the store would report it; two web dictionaries. */
    private static void premiumWithTwoWebDicts() throws Exception {
        // Billing is let start first, so the purchase reported next is the latest word on premium
        // state.
        UpgradedToPremiumActivityTest.waitForBillingStart();
        store().onProductPurchased("onenoads", null);
        // Both addresses hold __WORD__ where the looked-up word goes, as the asserts on apple
        // show.
        DictBoxApp.putSetting(AppConstants.ONLINE_DICT_DATA_DIR, new JSONArray()
                .put(new JSONObject().put("title", "DictBox Web Dictionary").put("url", "https://api-server.example/webdict/en/__WORD__"))
                .put(new JSONObject().put("title", "Wikipedia (EN)").put("url", "https://en.wikipedia.org/wiki/__WORD__")));
    }

    @Test
    public void aPremiumUserGetsTheWebDictionariesAsTabsOfPages() throws Exception {
        premiumWithTwoWebDicts();
        assertTrue(DictBoxApp.isAdsEnabled());

        // Index 1 chooses the second dictionary, so the pager opens on that tab.
        Intent open = new Intent(DictBoxApp.getInstance(), OnlineActivity.class).putExtra("index", 1).putExtra("word", "apple");
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = online.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<item id>,
        // which is how the second tab's fragment and its web view are found.
        WebView page = online.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(1)).getView().findViewById(R.id.webViewMeaning);
        // The word goes in for __WORD__ as given, in lower case.
        assertEquals("https://en.wikipedia.org/wiki/apple", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPremiumUserSeesTheTabsInTheNewOrderAfterAReorder() throws Exception {
        premiumWithTwoWebDicts();
        // No index extra here; only the first tab is checked below.
        Intent open = new Intent(DictBoxApp.getInstance(), OnlineActivity.class).putExtra("word", "apple");
        ActivityController<OnlineActivity> online = Robolectric.buildActivity(OnlineActivity.class, open).setup();
        shadowOf(online.get()).clickMenuItem(R.id.manage_dict);
        ActivityController<ReOrderActivity> manage = Robolectric.buildActivity(ReOrderActivity.class, next(online, ReOrderActivity.class)).setup();
        online.pause().stop();
        ListView order = manage.get().findViewById(R.id.dragSortListView);
        shadowOf(Looper.getMainLooper()).idle();
        DictsManagerActivityTest.drag(order, order.getChildAt(1), order.getChildAt(0)); // Wikipedia first
        manage.pause().stop().destroy();

        // The restarted word screen must rebuild its tabs in the saved order, so tab 0 now loads
        // the Wikipedia address.
        online.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = online.get().findViewById(R.id.viewPager);
        WebView first = online.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(0)).getView().findViewById(R.id.webViewMeaning);
        assertEquals("https://en.wikipedia.org/wiki/apple", shadowOf(first).getLastLoadedUrl());
    }
}
