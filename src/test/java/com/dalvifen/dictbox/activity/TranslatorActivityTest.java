/*
 * Exercises the translator against the stub server, started before each test: a sentence passed in
 * the sentences extra is translated, kept in the history list and bookmarked, blank input asks
 * nothing, and picking the sentence on the bookmark screen returns it through the activity result
 * to be translated again. The other tests check that a pending speech reset shuts the old speech
 * engine down on resume, and that delete-all on the bookmark screen clears only the list shown.
 * await is the shared wait for background work, pumping the main looper between polls.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The translator: a sentence handed in is translated by the web services, kept, bookmarked, and picked again. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * At most 500 rounds of idling and a 20 ms sleep, so roughly ten seconds of sleeping plus idle
     * time; the final assert fails the test if the condition never held.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void translatesKeepsBookmarksAndTakesBackAPickedSentence() throws Exception {
        Intent handedIn = new Intent(RuntimeEnvironment.getApplication(), TranslatorActivity.class)
                .putExtra("sentences", "Hello my friend & you");
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, handedIn).setup().get();
        TextView result = translator.findViewById(R.id.txtTranslatedGoogle);
        // The translation comes back in the background, so the text stays empty until the answer
        // is posted to the main looper.
        await(() -> result.getText().length() > 0);
        // The ampersand is checked on both sides to show it survives the request and the answer.
        assertEquals("Hola mi amigo & tú", result.getText().toString());
        WordList history = WordListManager.getInstance().getList("dbsHistory");
        assertTrue(history.hasWordInLangs("Hello my friend & you", "en", "es"));
        // History size after the first translation, compared below to show blank input adds
        // nothing.
        int kept = history.size();

        ShadowActivity shadow = shadowOf(translator);
        shadow.clickMenuItem(R.id.action_bookmark);
        assertTrue(WordListManager.getInstance().getList("dbsBookmark").hasWordInLangs("Hello my friend & you", "en", "es"));

        EditText input = translator.findViewById(R.id.editTextTranslation);
        // A single space counts as nothing to translate, so the done action must leave the result
        // and history as they were.
        input.setText(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hola mi amigo & tú", result.getText().toString()); // nothing to translate: nothing asked
        assertEquals(kept, history.size());

        shadow.clickMenuItem(R.id.action_wordbook);
        ShadowActivity.IntentForResult wordbook = shadow.getNextStartedActivityForResult();
        // The request code the translator uses for this screen; receiveResult below routes the
        // answer back by the same intent.
        assertEquals(1000, wordbook.requestCode);
        Activity picker = Robolectric.buildActivity(BookmarkTranslatorActivity.class, wordbook.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.listViewWords);
        // Looks for the sentence among the laid-out children, relying on it being one of them.
        int row = 0;
        while (!((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString().equals("Hello my friend & you"))
            row++;
        list.performItemClick(list.getChildAt(row), row, 0);
        // The click sets the result and finishes the picker, and that result intent is what is fed
        // back below.
        assertTrue(picker.isFinishing());

        // Delivers the picker's result to the translator by hand, since the test does not link the
        // two activities.
        shadow.receiveResult(wordbook.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Hello my friend & you", input.getText().toString());
        await(() -> result.getText().length() > 0);
        assertEquals("Hola mi amigo & tú", result.getText().toString());
    }

    @Test
    public void aNewAccentRestartsTheSpeechEngineAndShutsTheOldOneDown() {
        android.content.pm.PackageInfo engine = new android.content.pm.PackageInfo();
        engine.packageName = "com.google.android.tts";
        // The engine package is installed before setup, since the textToSpeech read below is
        // created then.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        org.robolectric.android.controller.ActivityController<TranslatorActivity> screen = Robolectric.buildActivity(TranslatorActivity.class).setup();
        // Held so the assert checks the instance made at setup, not whatever replaces it.
        android.speech.tts.TextToSpeech old = screen.get().textToSpeech;
        com.dalvifen.dictbox.DictBoxApp.getInstance().ttsInitPending = true; // set by the accent setting
        // Pausing and resuming with the flag set is what must shut the old engine down.
        screen.pause().resume();
        assertTrue(shadowOf(old).isShutdown());
    }

    @Test
    public void deleteAllClearsOnlyTheListShown() {
        WordList history = WordListManager.getInstance().getList("dbsHistory");
        WordList bookmarks = WordListManager.getInstance().getList("dbsBookmark");
        // One entry in each list lets the asserts tell which list was emptied.
        history.addOrUpdateWord("hello", "hola", "", "en", "es", false, false);
        bookmarks.addOrUpdateWord("world", "mundo", "", "en", "es", false, false);
        BookmarkTranslatorActivity picker = Robolectric.buildActivity(BookmarkTranslatorActivity.class).setup().get();
        // Switches the screen to the bookmark list through the action bar's radio button, since
        // delete-all acts on the list shown.
        picker.getSupportActionBar().getCustomView().findViewById(R.id.radioBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btnDeleteAll).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the deletion triggered by the confirm has run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bookmarks.size());
        assertTrue(history.hasWordInLangs("hello", "en", "es"));
    }
}
