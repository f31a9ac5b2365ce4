/*
 * Checks the related-apps screen twice: opened from the main screen's drawer once the app config
 * has arrived, and started bare so its list has to come from the stub server; both show three
 * rows. Its static helpers find the drawer's menu, locate an entry by title and tap it, returning
 * the started intent, and other tests reuse them to open screens the way the main screen does.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.drawer.NavigationItem;
import stubs.server.StubServer;

/** More apps from the main screen's drawer: the list from the app config, else from the server; a row opens its store or target link. */
@RunWith(RobolectricTestRunner.class)
public class RelatedAppActivityTest {

    /** The drawer's menu of the main screen, once it holds the entry of that title. */
    static ListView drawerMenu(MainActivity main, String title) throws Exception {
        // The menu is the first ListView child of the drawer container; another ListView placed
        // before it would be taken instead.
        ViewGroup drawer = main.findViewById(R.id.navigation_drawer_container);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (drawer.getChildAt(i) instanceof ListView) {
                ListView menu = (ListView) drawer.getChildAt(i);
                // Waits until the entry appears, since the menu's items can arrive after the
                // activity is set up.
                DropboxBackupTest.waitFor(() -> position(menu, title) >= 0);
                return menu;
            }
        }
        throw new AssertionError("no drawer menu");
    }

    static int position(ListView menu, String title) {
        // A null adapter counts as no match, so the caller's wait keeps polling.
        for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++)
            if (title.equals(((NavigationItem) menu.getAdapter().getItem(i)).title)) return i;
        // -1 means not found; openFromDrawer relies on drawerMenu having already waited for a
        // match.
        return -1;
    }

    /** Taps the drawer entry and answers the screen that it starts. */
    static Intent openFromDrawer(MainActivity main, String title) throws Exception {
        ListView menu = drawerMenu(main, title);
        int i = position(menu, title);
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        // The intent is only recorded, not run; callers build the target activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent open(RelatedAppActivity screen, int row) {
        ListView list = screen.findViewById(R.id.listWords);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheAppsAndOpensTheirLinks() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerMenu(main, "Photo Translator"); // the app config, with its more apps, has come
        RelatedAppActivity given = Robolectric.buildActivity(RelatedAppActivity.class, openFromDrawer(main, "More apps")).setup().get();
        ListView list = given.findViewById(R.id.listWords);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Photo Translator", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_Title)).getText().toString());
        // Row 1 carries a store link and row 2 a web link, and each ends up as the started
        // intent's data.
        assertEquals("market://details?id=xbean.image.picture.translate.ocr", open(given, 1).getDataString());
        assertEquals("https://api-server.example/apps/voice.html", open(given, 2).getDataString());

        // Started with no intent, so the list must be fetched from the server; the wait below
        // holds until an adapter has been set.
        RelatedAppActivity fetched = Robolectric.buildActivity(RelatedAppActivity.class).setup().get();
        ListView fetchedList = fetched.findViewById(R.id.listWords);
        DropboxBackupTest.waitFor(() -> fetchedList.getAdapter() != null);
        assertEquals(3, fetchedList.getAdapter().getCount());
    }
}
