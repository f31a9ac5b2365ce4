/*
 * Before each test, the stub server starts and the app's startup dictionary task is allowed to
 * finish. The test then works the screen only through clicks, and waits on background work with
 * waitFor, which polls a condition while it drains the main looper. rowOf finds rows by their
 * shown text, language name or note.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Downloading an offline dictionary in DictsManagerActivity as the main screen opens it to add
 * dictionaries: languages from the server, the dictionaries of one, then the download.
 */
@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    @Before
    public void serverAndFirstRun() throws Exception {
        StubServer.start();
        // The startup task must end first, or its results could arrive while the screen is being
        // worked.
        waitFor(() -> DictBoxApp.getInstance().dictsTask == null);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds; the assert after the loop fails the test
        // if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The position of the list's row that shows the text. */
    public static int rowOf(ListView list, String text) {
        // A row matches by its string form, by a LanguageInfo's English name, or by a
        // SearchResult's note; if no row matches, an AssertionError is thrown.
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItemAtPosition(i)).equals(text)
                    || list.getItemAtPosition(i) instanceof LanguageInfo && ((LanguageInfo) list.getItemAtPosition(i)).englishName.equals(text)
                    || list.getItemAtPosition(i) instanceof SearchResult && ((SearchResult) list.getItemAtPosition(i)).note.equals(text))
                return i;
        throw new AssertionError("no row " + text);
    }

    @Test
    public void chooseALanguageThenDownloadOneOfItsDictionaries() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictsManagerActivity.class).putExtra("SHOW_AS", 2);
        DictsManagerActivity screen = Robolectric.buildActivity(DictsManagerActivity.class, intent).setup().get();
        // an English app has no language of its own to add: the languages come first
        waitFor(() -> ((ListView) screen.findViewById(R.id.listViewDicts)).getCount() == 4);
        ListView languages = screen.findViewById(R.id.listViewDicts);
        languages.performItemClick(null, rowOf(languages, "English"), 0);

        // The language list also has 4 rows, so the check for a different ListView is what tells
        // the dictionary list apart from it.
        waitFor(() -> screen.findViewById(R.id.listViewDicts) != languages
                && ((ListView) screen.findViewById(R.id.listViewDicts)).getCount() == 4);
        ListView dicts = screen.findViewById(R.id.listViewDicts);
        assertEquals("English", screen.getTitle().toString());
        // Idling lays out the rows, and getChildAt then uses the row position as a child index,
        // which holds only while every row is on screen and the list is not scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        Button download = dicts.getChildAt(rowOf(dicts, "English-Spanish")).findViewById(R.id.buttonDownload);
        assertEquals("Download", download.getText().toString());
        // Records each finished download's result in order, so the list shows both how many
        // downloads ended and whether each succeeded.
        List<Boolean> reported = new ArrayList<>();
        DictBoxApp.getInstance().addDownloadListener(new DownloadTask.DownloadListener() {
            public void onProgress(DownloadTask task, int progress) {}
            public void onFinished(DownloadTask task, boolean result) { reported.add(result); }
        });
        download.performClick();

        // Done once the dictionary is installed and the app no longer tracks a download for that
        // URL.
        waitFor(() -> DictionaryManager.getInstance().containsDict("en_es")
                && DictBoxApp.getInstance().findDictByUrl("https://api-server.example/dicts/en_es.zip") == null);
        assertEquals(Arrays.asList(true), reported);
        assertEquals("New dictionary installed", ShadowToast.getTextOfLatestToast());
        // The installed dictionary is searched: among the results for "apple", the entry from
        // en_es must hold the Spanish word.
        assertTrue(((DictEntry) DictionaryManager.getInstance().searchMeanings("apple").stream()
                .filter(e -> ((DictEntry) e).dictionary.getDictName().equals("en_es")).findFirst().get()).definition.contains("manzana"));
        // Idling again lets the row redraw with its new state before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = dicts.getChildAt(rowOf(dicts, "English-Spanish")).findViewById(R.id.buttonDownload);
        assertEquals("Installed", state.getText().toString());

        // an answer that is no archive (a page where the zip should be) is a failed download
        DictBoxApp.getInstance().startDownload("https://api-server.example/dictboxapp/more_apps.json", true);
        // The second report, false, shows that the failed download still calls every listener.
        waitFor(() -> reported.size() == 2);
        assertEquals(Arrays.asList(true, false), reported);
    }
}
