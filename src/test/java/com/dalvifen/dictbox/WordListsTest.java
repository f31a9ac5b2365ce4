/*
 * Drives the word-list screens end to end under Robolectric: BookmarkActivity tabs with sorting,
 * copying, deleting, sharing and adding; WordListOrderActivity adding, renaming, dragging and
 * deleting lists; reading lists, words and notes back after a restart; moving the older
 * Bookmarks.json lists over; and flash cards from ListFlashCardActivity through the preview,
 * FlashCardActivity, the word jump, settings and the picture search. Before each test the
 * WordListManager singleton and the app's preference helper are cleared. Helpers start activities
 * and idle the main looper, read the next started intent, fill the tagged add dialog, confirm the
 * latest alert and poll a condition for background work.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.FlashCardActivity;
import com.dalvifen.dictbox.activity.FlashCardWordListActivity;
import com.dalvifen.dictbox.activity.FlashCardWordListPreviewActivity;
import com.dalvifen.dictbox.activity.ListFlashCardActivity;
import com.dalvifen.dictbox.activity.OnlineImagesActivity;
import com.dalvifen.dictbox.activity.WordListOrderActivity;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.wordlist.ui.AddWordListDialog;
import app.wordlist.ui.CopyToWordListDialog;
import app.wordlist.ui.FlashCardSettingsFragment;
import app.wordlist.ui.NotesDialogFragment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordListsTest {

    @Before
    public void freshLists() {
        // a new app process: the lists are read from this test's files
        WordListManager.instance = null;
        // Cleared with the manager so settings stored by an earlier test are not kept in memory.
        DictBoxApp.getInstance().preferenceHelper = null;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what it posted, so views are ready to query.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so two calls return two
        // different launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void addListDialog(androidx.fragment.app.FragmentActivity activity, String name) {
        // The add-list dialog carries this tag whether it was opened to add a list or to rename
        // one.
        AddWordListDialog dialog = (AddWordListDialog) activity.getSupportFragmentManager().findFragmentByTag("AddNewBookMarkDialog");
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText(name);
        dialog.getView().findViewById(R.id.addBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 25 ms, about 5 seconds, then asserts the condition, so a timeout
        // fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private static String rowText(ListView list, int i) {
        // Asks the adapter for a new row view at position i instead of the on-screen child, so no
        // layout pass is needed.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void listsShowAsTabsSortSelectCopyDeleteAndShare() throws Exception {
        // History gets apple then zebra; getList creates the user list "Verbs", which shows after
        // the four built-in tabs.
        WordListManager.getInstance().addToHistory("apple");
        WordListManager.getInstance().addToHistory("zebra");
        WordListManager.getInstance().getList("Verbs");
        BookmarkActivity screen = start(BookmarkActivity.class, new Intent());
        ViewPager pager = screen.findViewById(R.id.viewPager);
        String tabs = "";
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            tabs += pager.getAdapter().getPageTitle(i) + ",";
        assertEquals("History,Bookmarks,Notes,Remembered,Verbs,", tabs);

        ListView words = screen.findViewById(R.id.listViewWords);
        // The history shows the newest entry first, so zebra, added last, is row 0.
        assertEquals("zebra", rowText(words, 0));
        Spinner sort = screen.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_spinner);
        // The second sort choice puts apple first.
        sort.setSelection(1);
        ShadowLooper.idleMainLooper();
        // The list view is looked up again after the sort before its rows are read.
        final ListView sorted = screen.findViewById(R.id.listViewWords);
        assertEquals("apple", rowText(sorted, 0));

        // select apple, copy it to Verbs
        sorted.getOnItemLongClickListener().onItemLongClick(sorted, null, 0, 0);
        ((View) sorted.getParent()).findViewById(R.id.tv_Copy).performClick();
        ShadowLooper.idleMainLooper();
        CopyToWordListDialog copy = (CopyToWordListDialog) screen.getSupportFragmentManager().findFragmentByTag("CopyToWordListDialog");
        ListView targets = copy.getView().findViewById(R.id.listWords);
        // The target is picked by its title "Verbs" rather than by position.
        for (int i = 0; i < targets.getAdapter().getCount(); i++)
            if (((ListInfo) targets.getAdapter().getItem(i)).title.equals("Verbs"))
                targets.performItemClick(null, i, i);
        // The copy finishes in the background, hence the polling.
        waitFor(() -> WordListManager.getInstance().getList("Verbs").containsWord("apple"));

        // apple, still selected, is deleted from the history
        ((View) sorted.getParent()).findViewById(R.id.tv_Delete).performClick();
        // Apple is still selected, so the delete confirmed here removes it from the history.
        confirm();
        waitFor(() -> !WordListManager.getInstance().historyList.containsWord("apple"));

        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The share menu starts a chooser that wraps the send intent; with apple deleted its text
        // is just "zebra" and a newline.
        Intent chooser = next(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("zebra\n", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(screen).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
        // Opened from this screen's menu, the add dialog has the tag "WordListActionDialog", not
        // the one addListDialog looks for.
        AddWordListDialog add = (AddWordListDialog) screen.getSupportFragmentManager().findFragmentByTag("WordListActionDialog");
        ((EditText) add.getView().findViewById(R.id.editText)).setText("Nouns");
        add.getView().findViewById(R.id.addBtn).performClick();
        // The new list is added as the last tab.
        assertEquals("Nouns", pager.getAdapter().getPageTitle(pager.getAdapter().getCount() - 1));
    }

    @Test
    public void listsAreAddedRenamedReorderedAndDeletedAndAnEmptyNameIsRefused() {
        WordListOrderActivity manage = start(WordListOrderActivity.class, new Intent());
        ListView lists = manage.findViewById(R.id.dragSortListView);
        // Three adds in turn; the empty third name is the one that must be refused.
        for (String name : new String[]{"Verbs", "Nouns", ""}) {
            shadowOf(manage).clickMenuItem(R.id.action_add);
            ShadowLooper.idleMainLooper();
            addListDialog(manage, name);
        }
        // the empty name left its dialog open and added nothing
        assertTrue(manage.getSupportFragmentManager().findFragmentByTag("AddNewBookMarkDialog").isAdded());
        // Only the two named lists were added, in the order they were entered.
        assertEquals(2, lists.getAdapter().getCount());
        assertEquals("Verbs", ((ListInfo) lists.getAdapter().getItem(0)).title);

        // drag Nouns above Verbs
        lists.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the list at 720 by 1000 gives its rows real heights for the
        // drag coordinates below.
        lists.layout(0, 0, 720, 1000);
        int rowHeight = lists.getChildAt(0).getHeight();
        // Press at y = rowHeight + 5, inside the second row (Nouns), and release at y = 5, inside
        // the first row, so Nouns is dropped at position 0.
        lists.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, rowHeight + 5, 0));
        lists.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 5, 0));
        // The new order is checked in the stored list infos; if there are not exactly two, the
        // comparison is made against "" so the assertion fails.
        assertEquals("Nouns", WordListManager.getInstance().loadInfos().size() == 2
                ? ((ListInfo) WordListManager.getInstance().loadInfos().get(0)).title : "");

        // rename Verbs (now second) to Words, then delete Nouns
        ((ListInfo) lists.getAdapter().getItem(1)).selected = true;
        manage.findViewById(R.id.tv_Rename).performClick();
        ShadowLooper.idleMainLooper();
        // Rename opens the same tagged dialog as adding, filled here with the new name.
        addListDialog(manage, "Words");
        assertEquals("Words", ((ListInfo) lists.getAdapter().getItem(1)).title);
        assertTrue(WordListManager.getInstance().findList("Words") != null);
        ((ListInfo) lists.getAdapter().getItem(1)).selected = false;
        ((ListInfo) lists.getAdapter().getItem(0)).selected = true;
        manage.findViewById(R.id.tv_Delete).performClick();
        confirm();
        assertEquals(1, lists.getAdapter().getCount());
        assertEquals(null, WordListManager.getInstance().findList("Nouns"));
    }

    @Test
    public void listsAndTheirWordsAreReadBackAfterARestart() {
        WordListOrderActivity manage = start(WordListOrderActivity.class, new Intent());
        shadowOf(manage).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
        addListDialog(manage, "Verbs");
        WordList verbs = WordListManager.getInstance().getList("Verbs");
        verbs.recordWord("run");
        verbs.save(true);
        WordListManager.getInstance().addToHistory("apple");
        NotesDialogFragment notes = new NotesDialogFragment();
        notes.setWord("apple");
        // The notes dialog is shown on the lists screen for "apple", which was just added to the
        // history.
        notes.show(manage.getSupportFragmentManager(), "Notes");
        ShadowLooper.idleMainLooper();
        ((EditText) notes.getView().findViewById(R.id.editTextNotes)).setText("a fruit\nred");
        notes.getView().findViewById(R.id.btnDone).performClick();

        // restart: the settings and the lists come back from the app's files
        DictBoxApp.getInstance().onCreate();
        WordListManager.instance = null;
        BookmarkActivity screen = start(BookmarkActivity.class, new Intent());
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Position 4 is the first user list, after History, Bookmarks, Notes and Remembered.
        assertEquals("Verbs", pager.getAdapter().getPageTitle(4));
        assertTrue(WordListManager.getInstance().getList("Verbs").containsWord("run"));
        assertTrue(WordListManager.getInstance().historyList.containsWord("apple"));
        // The newline typed into the notes is read back as "<br/>".
        assertEquals("a fruit<br/>red", WordListManager.getInstance().notesList.findByWord("apple").notes);
    }

    @Test
    public void aWordStarredAfterTheOldListsMovedIsKeptAtTheNextStart() throws Exception {
        File legacy = new File(WordListManager.getListsPath("Bookmarks.json")); // lists of an older version
        legacy.getParentFile().mkdirs();
        java.nio.file.Files.write(legacy.toPath(), "{\"name\":\"Bookmarks\",\"list\":[{\"word\":\"island\"}]}".getBytes());
        // This getInstance is the first start in this test, when the older lists are moved; ocean
        // is starred only after that.
        WordListManager.getInstance().bookmarkList.recordWord("ocean");
        WordListManager.getInstance().bookmarkList.save(true);
        WordListManager.instance = null; // restart
        // At the second start ocean must still be among the bookmarks alongside what came from the
        // older file.
        assertTrue(WordListManager.getInstance().bookmarkList.containsWord("ocean"));
    }

    @Test
    public void theOldListsMovedAtTheFirstStartKeepTheirCounts() throws Exception {
        // Storage permission is granted before the older file is written and read.
        shadowOf(DictBoxApp.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File legacy = new File(WordListManager.getListsPath("Bookmarks.json"));
        legacy.getParentFile().mkdirs();
        java.nio.file.Files.write(legacy.toPath(), "{\"name\":\"Bookmarks\",\"list\":[{\"word\":\"island\",\"count\":2}]}".getBytes());
        // Deleting the app's storage folder makes the next getInstance a first start, which moves
        // the older lists.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(WordListManager.getStoragePath("")));
        // The count of 2 from the older file has to survive both the move and the following start.
        assertEquals(2, WordListManager.getInstance().bookmarkList.findByWord("island").count);
        WordListManager.instance = null; // and the next start
        assertEquals(2, WordListManager.getInstance().bookmarkList.findByWord("island").count);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: the cards' saved pictures decode natively
    public void flashCardsOfAPickedListPageThroughItsWordsMarkOneRememberedAndJumpToAWord() throws Exception {
        WordList verbs = WordListManager.getInstance().getList("Verbs");
        // Each word gets a 4 by 4 JPEG saved at its image path, so each card has a picture to
        // show.
        for (String word : new String[]{"run", "eat", "go"}) {
            verbs.recordWord(word);
            new File(ImageSearchSource.getOriginPath(word)).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(ImageSearchSource.getOriginPath(word))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        verbs.save(true);

        ListFlashCardActivity lists = start(ListFlashCardActivity.class, new Intent());
        ListView rows = lists.findViewById(R.id.listWords);
        int verbsRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
            // The Verbs row reads "Verbs (3 words)"; no row may offer "Basic English" with zero
            // words.
            if (row.getText().toString().equals("Verbs (3 words)"))
                verbsRow = i;
            assertTrue(!row.getText().toString().equals("Basic English (0 words)"));
        }
        rows.performItemClick(null, verbsRow, verbsRow);
        // Tapping the Verbs row launches the preview; its intent is passed on to start that
        // screen.
        FlashCardWordListPreviewActivity preview = start(FlashCardWordListPreviewActivity.class, next(lists));
        preview.findViewById(R.id.btnReviewWord).performClick();

        FlashCardActivity cards = start(FlashCardActivity.class, next(preview));
        ViewPager pager = cards.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three cards, and the counter starts at "1/3".
        assertEquals("1/3", ((TextView) cards.findViewById(R.id.tv_pageSelected)).getText().toString());

        // the card's meaning, from the offline dictionaries, goes to its page once it has loaded
        final WebView meaning = pager.findViewById(R.id.webViewMeaning);
        // The page-finished callback is fired by hand with the card's asset page, after which the
        // meaning is sent to the page.
        shadowOf(meaning).getWebViewClient().onPageFinished(meaning, "file:///android_asset/js/meaning_flashcard.html");
        // String.valueOf guards against null before any URL has been loaded; the meaning's text
        // contains "verb".
        waitFor(() -> String.valueOf(shadowOf(meaning).getLastLoadedUrl()).contains("verb"));
        assertTrue(shadowOf(meaning).getLastLoadedUrl().startsWith("javascript:setMeaningContent("));
        // The card shows the saved 4-pixel-wide picture.
        assertEquals(4, ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.imgViewFlashCard)).getDrawable()).getBitmap().getWidth());

        // the card on screen: its word, and its tick marks it remembered
        String word = ((adapters.WordListPagerAdapter) pager.getAdapter()).getWordAt(pager.getCurrentItem());
        // Toggling the card on screen adds its word to the Remembered list.
        cards.toggleRemembered(pager.getCurrentItem(), word);
        assertTrue(WordListManager.getInstance().rememberedList.containsWord(word));

        // jump to the third word from the deck's word list
        cards.findViewById(R.id.tv_pageSelected).performClick();
        // Tapping the page counter starts the word list for a result; that intent builds the list
        // screen.
        Intent jump = shadowOf(cards).getNextStartedActivityForResult().intent;
        FlashCardWordListActivity words = start(FlashCardWordListActivity.class, jump);
        ListView wordRows = words.findViewById(R.id.listWords);
        assertEquals(3, wordRows.getAdapter().getCount());
        wordRows.performItemClick(null, 2, 2);
        // The list screen's result is handed back to the cards, and picking row 2 moves the pager
        // to the third card.
        shadowOf(cards).receiveResult(jump, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        assertEquals(2, pager.getCurrentItem());

        shadowOf(cards).clickMenuItem(R.id.action_setting);
        ShadowLooper.idleMainLooper();
        FlashCardSettingsFragment settings = (FlashCardSettingsFragment) cards.getSupportFragmentManager().findFragmentByTag("FlashCardSettingDialog");
        ((CheckBox) settings.getView().findViewById(R.id.checkBoxHideWord)).setChecked(true);
        // Ticking "hide word" is saved right away as HIDE_WORD_FLASHCARD = 1.
        assertEquals(1, DictBoxApp.getSettingsJson().optInt("HIDE_WORD_FLASHCARD"));

        // a card's picture button opens the picture search for its word
        View change = pager.findViewById(R.id.imgChangeImage);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Intent pick = shadowOf(cards).getNextStartedActivityForResult().intent;
        assertEquals(OnlineImagesActivity.class.getName(), pick.getComponent().getClassName());
        // The word is checked against all three because the page whose button was found is not
        // fixed.
        assertTrue(Arrays.asList("run", "eat", "go").contains(pick.getStringExtra("word")));
    }

    @Test
    public void aCardWithoutAPictureHidesItsLoadingSpinnerOnceItsPageHasLoaded() {
        WordList verbs = WordListManager.getInstance().getList("Verbs");
        // Only one word, and no picture is saved for it.
        verbs.recordWord("run"); // no picture saved for it
        verbs.save(true);
        ListFlashCardActivity lists = start(ListFlashCardActivity.class, new Intent());
        ListView rows = lists.findViewById(R.id.listWords);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString().startsWith("Verbs"))
                rows.performItemClick(null, i, i);
        FlashCardWordListPreviewActivity preview = start(FlashCardWordListPreviewActivity.class, next(lists));
        preview.findViewById(R.id.btnReviewWord).performClick();
        FlashCardActivity cards = start(FlashCardActivity.class, next(preview));
        WebView meaning = cards.findViewById(R.id.webViewMeaning);
        // Once the page has loaded, the loading spinner must be gone even though there is no
        // picture to wait for.
        shadowOf(meaning).getWebViewClient().onPageFinished(meaning, "file:///android_asset/js/meaning_flashcard.html");
        assertEquals(View.GONE, cards.findViewById(R.id.loadingProgressBar).getVisibility());
    }
}
