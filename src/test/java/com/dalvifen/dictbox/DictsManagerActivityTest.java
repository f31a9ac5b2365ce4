/*
 * Checks DictsManagerActivity the way a user acts on its list: rows are found by title, reordered
 * with synthetic touch events, switched off and deleted with their buttons and a confirm dialog.
 * After each step the test reads what DictionaryManager's searchMeanings returns, so each change
 * on the screen is checked through the lookups. The first-run install is awaited before the screen
 * is built.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Managing the installed dictionaries in DictsManagerActivity, as the main screen's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class DictsManagerActivityTest {

    /** Waits for the first run's install of the bundled dictionaries. */
    @Before
    public void firstRunInstallEnds() throws InterruptedException {
        DictBoxApp app = DictBoxApp.getInstance();
        DictDownloadTest.waitFor(() -> app.dictsTask == null);
    }

    /**
     * Names the _basic dictionaries that give a meaning for the word, in the order searchMeanings
     * returns them; the list is empty once none of them has the word.
     */
    static List<String> meaningDicts(String word) {
        List<String> ids = new ArrayList<>();
        for (Object entry : DictionaryManager.getInstance().searchMeanings(word)) {
            String id = ((DictEntry) entry).dictionary.getDictName();
            if (id.contains("_basic")) ids.add(id);
        }
        return ids;
    }

    /**
     * Scans only the list's laid-out children, matching by title prefix, and throws AssertionError
     * when no child's text starts with the title.
     */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString().startsWith(title))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the view's horizontal middle and the given y, with down time
        // and event time both set to now.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a row of the list by touch onto another row. */
    public static void drag(ListView list, View row, View onto) {
        // Coordinates are row centres in the list's own space; e.g. a row at top 100 with height
        // 50 starts at 125, a target at top 0 with height 50 gives 25, and the move passes through
        // 75.
        float from = row.getTop() + row.getHeight() / 2f, to = onto.getTop() + onto.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, from);
        touch(list, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(list, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void reorderSwitchOffAndDeleteDictionariesAndTheLookupsFollow() {
        assertEquals(List.of("en_en_basic", "en_vi_basic"), meaningDicts("apple"));
        DictsManagerActivity screen = Robolectric.buildActivity(DictsManagerActivity.class).setup().get();
        // Runs posted work so the list has its rows laid out before row looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.dragSortListView);

        // drag English-Vietnamese above English-English
        drag(list, row(list, "English Vietnamese"), row(list, "English Dictionary"));
        assertEquals(List.of("en_vi_basic", "en_en_basic"), meaningDicts("apple"));

        // switch English-Vietnamese off: its meanings go
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "English Vietnamese").findViewById(R.id.switchButton).performClick();
        assertEquals(List.of("en_en_basic"), meaningDicts("apple"));

        // delete English-English, after confirming
        File ifo = new File(DictionaryManager.getInstance().findDictByName("en_en_basic").w);
        row(list, "English Dictionary").findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted before the asserts check the manager, the file and
        // the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DictionaryManager.getInstance().findDictByName("en_en_basic"));
        assertFalse(ifo.exists());
        assertTrue(meaningDicts("apple").isEmpty());
    }
}
