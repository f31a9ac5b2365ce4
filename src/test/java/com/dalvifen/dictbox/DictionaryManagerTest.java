/*
 * Checks DictionaryManager after the first-run install of the bundled dictionaries: the order they
 * are listed in and how that order is saved and read back on the next start, meanings looked up
 * across the offline dictionaries, and an online lookup answered through a listener while
 * StubServer runs. Each test first waits for the install task to end, then works on the manager's
 * shared instance.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offline dictionaries through DictionaryManager as the app's start creates it. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest {
    DictBoxApp app;
    DictionaryManager dicts;

    @Before
    public void firstRunInstallEnds() throws InterruptedException {
        app = (DictBoxApp) RuntimeEnvironment.getApplication();
        // The app's start runs the install as dictsTask, and the field is null once it is done, so
        // the manager is read only after that.
        DictDownloadTest.waitFor(() -> app.dictsTask == null);
        dicts = DictionaryManager.getInstance();
    }

    /**
     * Takes a raw list of DictEntry or BaseDictionary items (any other type fails the cast) and
     * keeps, in list order, the names containing _basic; e.g. an en_en_basic entry followed by an
     * online dictionary gives just [en_en_basic].
     */
    static List<String> offlineIds(List items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            BaseDictionary dict = item instanceof DictEntry ? ((DictEntry) item).dictionary : (BaseDictionary) item;
            if (dict.getDictName().contains("_basic")) ids.add(dict.getDictName());
        }
        return ids;
    }

    @Test
    public void firstRunInstallsTheBundledDictionariesListedInTheirSavedOrder() {
        assertNull(app.dictsTask);
        // no saved order yet: in an English app, English to English comes first
        assertEquals(Arrays.asList("en_en_basic", "en_vi_basic"), offlineIds(dicts.getDicts()));

        // The moved order, saved by saveSettings, is what the next onCreate must read back as the
        // first dictionary.
        dicts.moveDictToTop("en_vi_basic");
        dicts.clearDictSettings(); // clears font sizes, not the order
        DictBoxApp.saveSettings();
        app.onCreate(); // the next start installs nothing and reads the order back
        assertNull(app.dictsTask);
        assertEquals("en_vi_basic", ((BaseDictionary) DictionaryManager.getInstance().getDicts().get(0)).getDictName());
    }

    @Test
    public void aWordGivesItsMeaningFromEachDictionary() {
        List<DictEntry> meanings = dicts.searchMeanings("apple");
        assertEquals(Arrays.asList("en_en_basic", "en_vi_basic"), offlineIds(meanings));
        assertTrue(meanings.get(0).getMeaningHtml().contains("the round fruit of a tree"));
        assertTrue(meanings.get(1).getMeaningHtml().contains("quả táo"));

        // another form of a headword gives the headword's meaning
        DictEntry went = (DictEntry) dicts.searchMeanings("went").get(0);
        assertTrue(went.getMeaningHtml().contains("<b>go</b> <i>verb</i> to move or travel"));
    }

    @Test
    public void anOnlineSourceFillsItsMeaningFromTheWeb() throws Exception {
        StubServer.start();
        // An anonymous listener can write only to an effectively final holder: slot 0 gets the
        // result, and slot 1 gets the more flag, which stays null until a result arrives.
        final Object[] answer = new Object[2];
        dicts.englishDict.lookup("apple", new AbstractDictionary.DictionaryListener() {
            public void onResultFound(AbstractDictionary dict, String query, Object result, boolean more) {
                answer[0] = result;
                answer[1] = more;
            }

            public void onSearchDone(AbstractDictionary dict, String query) {
            }
        });
        // Polls up to 500 times, sleeping 10 ms and running the main looper's posted work each
        // time, so the wait lasts about 5 s at most before the assertion runs.
        for (int i = 0; i < 500 && answer[1] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The result's text is the failure message, so a wrong answer shows what came back.
        assertTrue(String.valueOf(answer[0]), String.valueOf(answer[0]).contains("round, edible fruit"));
    }
}
