/*
 * Turns the word overlay on from its settings screen, starts the overlay service by hand from the
 * start intent the app recorded, and checks the word card that a screen-off broadcast brings up,
 * first from the bundled list and then from a list picked through the flash card screen. Turning
 * the switch off must stop the service again.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.service.OverlayService;
import com.dalvifen.dictboxar.R;

import com.dalvifen.dictbox.service.LiveTranslationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The word overlay: while it is on, a word card of the chosen list comes up when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class WordOverlayTest {

    static String nextCardWord(DictBoxApp app) {
        // Screen off is broadcast, the looper idled so the receiver runs, and the card is built
        // from the intent it started; anything else started fails the assert.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), card.getComponent().getClassName());
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, card).setup().get();
        return ((TextView) overlay.findViewById(R.id.tvWord)).getText().toString();
    }

    @Test
    public void theCardShowsAWordOfTheChosenList() {
        DictBoxApp app = DictBoxApp.getInstance();
        WordOverlaySettingActivity screen = Robolectric.buildActivity(WordOverlaySettingActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.listWords);
        // Fills the list's children so the switch row and the list row can be reached with
        // getChildAt.
        shadowOf(rows).populateItems();
        ((CompoundButton) rows.getChildAt(0).findViewById(R.id.switchButton)).setChecked(true);
        // Uses the start intent the switch recorded to create and start the service by hand, since
        // the test runs no services itself.
        Intent start = LiveTranslationTest.startedService(OverlayService.class);
        Robolectric.buildService(OverlayService.class, start).create().startCommand(0, 1);

        // no list chosen yet: the bundled IELTS list
        assertTrue(Arrays.asList("Apply", "Bank", "City", "Cloud", "Fire", "Flower", "Friend", "Happy").contains(nextCardWord(app)));

        WordList mine = WordListManager.getInstance().getList("Mine");
        // A list holding one word makes the card's word predictable; it is saved so the service
        // can read it.
        mine.incrementWord("egg");
        mine.save(true);
        shadowOf(rows).performItemClick(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ListFlashCardActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the pick with the list's file name and title, as the flash card screen would
        // return them.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("word_fileNameSave", "Mine").putExtra("word_title", "Mine"));
        // The card shows the word with a capital first letter, so egg appears as Egg.
        assertEquals("Egg", nextCardWord(app));

        ((CompoundButton) rows.getChildAt(0).findViewById(R.id.switchButton)).setChecked(false);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
