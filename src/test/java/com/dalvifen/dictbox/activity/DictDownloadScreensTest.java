/*
 * Checks the two dictionary download screens against StubServer. The pack screen installs every
 * dictionary of the English pack, and the HD screen installs one dictionary of the language passed
 * in its intent. Each test first waits for the app's startup dictionary task to end, so its work
 * does not mix with the downloads here. rowOf and waitFor are shared with DictDownloadTest.
 */
package com.dalvifen.dictbox.activity;

import static com.dalvifen.dictbox.DictDownloadTest.rowOf;
import static com.dalvifen.dictbox.DictDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** The dictionary pack screen and the HD dictionaries screen, each downloading from its list. */
@RunWith(RobolectricTestRunner.class)
public class DictDownloadScreensTest {

    @Before
    public void serverAndFirstRun() throws Exception {
        StubServer.start();
        // dictsTask goes back to null once that startup task ends; waitFor polls until it does.
        waitFor(() -> DictBoxApp.getInstance().dictsTask == null);
    }

    /**
     * Idles first so the list has laid out its rows. getChildAt indexes visible children only, so
     * the row must be on screen.
     */
    static Button buttonOf(ListView list, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(rowOf(list, title)).findViewById(R.id.buttonDownload);
    }

    @Test
    public void aPackInstallsAllItsDictionariesAndAFailedOneShowsItsError() throws InterruptedException {
        DownloadDictsPackActivity screen = Robolectric.buildActivity(DownloadDictsPackActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewDicts);
        waitFor(() -> list.getCount() == 1);
        String title = "English pack: definitions and Spanish, French, Vietnamese";
        String url = screen.packs[0].word;

        // Points the pack's URL at a pack the server lacks so the download fails. The field is
        // changed in place, which is why it is restored before the real download.
        screen.packs[0].word = url.replace("en_pack", "no_such_pack");
        buttonOf(list, title).performClick();
        waitFor(() -> "Downloading failed. Check your internet connection."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // While the failure dialog shows, Back is consumed (onKeyDown returns true) and the screen
        // stays open.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        screen.packs[0].word = url;
        buttonOf(list, title).performClick();
        // A successful install finishes the screen; each of the pack's four ids must then be
        // installed.
        waitFor(screen::isFinishing);
        for (String id : new String[]{"en_words", "en_es", "en_fr", "en_vi"})
            assertTrue(id, DictionaryManager.getInstance().containsDict(id));
    }

    @Test
    public void theHdScreenDownloadsAnHdDictionaryOfItsLanguage() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadHDDictsActivity.class).putExtra("HDLANG", "en");
        DownloadHDDictsActivity screen = Robolectric.buildActivity(DownloadHDDictsActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listViewDicts);
        // The list has one row because only HD dictionaries of the requested language are listed.
        waitFor(() -> list.getCount() == 1); // the HD ones only
        String title = "English Dictionary (DictBox words)";
        buttonOf(list, title).performClick();
        waitFor(() -> DictionaryManager.getInstance().containsDict("en_words"));
        // The button label changes only once the list refreshes, so it is polled apart from the
        // install itself.
        waitFor(() -> buttonOf(list, title).getText().toString().equals("Installed"));
        assertEquals("the round fruit of a tree of the rose family",
                DictionaryManager.getInstance().findDictByName("en_words").d("apple").trim());
    }
}
