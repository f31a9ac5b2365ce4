/*
 * Checks OnlineTranslation lookups against StubServer: the first "Hello friend" is answered online
 * by the web translator, and after DictDownloadManager downloads "vi" the same lookup is answered
 * by the on-device models. Every lookup goes through lookUp, which clears the shared results list,
 * registers a listener that only collects results, and polls until at least one has arrived.
 * DictDownloadManager is a singleton that outlives each test's application, so the @After step
 * removes the "vi" download; otherwise a later test could start with the pair already on the
 * device.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvifen.dictbox.activity.TranslatorActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The main screen's translation entry (OnlineTranslation, looked up as MainActivity does): online
 * through the web translator, and on the device once the pair's models are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTranslationTest {
    /**
     * Filled by the listener in lookUp and cleared before each lookup, so results.get(0) is always
     * the first answer to the latest lookup.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be running before any lookup or model download, since both go to it.
        StubServer.start();
    }

    @After
    public void forgetTheModel() {
        // Without this, a test run after the download test would get the lowercase on-device
        // answer instead of "Xin chào bạn".
        DictDownloadManager.getInstance().removeDownloaded("vi"); // the manager outlives this test's app
    }

    private void lookUp(String word) throws InterruptedException {
        // Builds a new en→vi translator for each call; the translator-reuse case goes through the
        // two-argument overload instead.
        lookUp(new OnlineTranslation(RuntimeEnvironment.getApplication(), "en", "vi", true), word);
    }

    private void lookUp(OnlineTranslation translator, String word) throws InterruptedException {
        results.clear();
        // Only onResultFound records anything; onSearchDone is ignored, so the wait ends at the
        // first result and not at the end of the search.
        translator.lookup(word, new AbstractDictionary.DictionaryListener() {
            @Override
            public void onResultFound(AbstractDictionary dict, String word, Object result, boolean onlyMeaning) {
                results.add(result);
            }

            @Override
            public void onSearchDone(AbstractDictionary dict, String word) {
            }
        });
        // The lookup answers asynchronously, so the test polls for a first result.
        TranslatorActivityTest.await(() -> !results.isEmpty());
    }

    @Test
    public void translatesOnlineThenOnTheDeviceOnceThePairIsDownloaded() throws Exception {
        lookUp("Hello friend");
        assertEquals("Xin chào bạn", results.get(0)); // the web translator keeps the capital

        DictDownloadManager.getInstance().startDownload("vi");
        // The on-device lookup below only applies once the manager reports the en/vi pair as
        // downloaded, not just once the download has started.
        TranslatorActivityTest.await(() -> DictDownloadManager.getInstance().isPairDownloaded("en", "vi"));
        lookUp("Hello friend");
        assertEquals("xin chào bạn", results.get(0)); // the on-device models translate word by word
        assertTrue(DictDownloadManager.getInstance().isDownloaded("vi"));
    }

    @Test
    public void aTranslatorKeptByItsScreenAnswersTheSameTextAgain() throws Exception {
        // One translator kept for both lookups; results is cleared between them, so the assertion
        // checks the answer to the repeated text.
        OnlineTranslation translator = new OnlineTranslation(RuntimeEnvironment.getApplication(), "en", "vi", true);
        lookUp(translator, "Hello friend");
        lookUp(translator, "Hello friend");
        assertEquals("Xin chào bạn", results.get(0));
    }
}
