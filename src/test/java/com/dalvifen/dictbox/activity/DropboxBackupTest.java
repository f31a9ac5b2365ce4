/*
 * Exercises Dropbox backup and restore of the word lists, and text-list import, against
 * StubServer. Its Dropbox files sit under target/stubs/dropbox, so a test can create, inspect or
 * delete them directly. Setup clears those files, the cached Dropbox client and AuthActivity's
 * result before each test, so linking does not carry over. Backups start from the word-list
 * screen's BackupDialog or from the app's start-up check. Restores and imports go through
 * DropboxListActivity, where openAndPick selects the first listed file and confirms. Completion is
 * seen through toasts because the work runs off the main thread.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dropbox.core.android.AuthActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.wordlist.ui.BackupDialog;
import notify.dictbox.DropboxSession;
import stubs.server.StubServer;

/** Dropbox backup of all lists from the word-list screen's BackupDialog, and its restore; a text list imported from Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FileUtils.deleteDirectory(new File("target/stubs/dropbox")); // the stand-in server's Dropbox files
        DropboxClientHolder.reset();
        AuthActivity.result = null;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s, idling the main looper each round so
     * posted callbacks run. On timeout it returns quietly and leaves the next assertion to fail.
     * The final idle also runs work posted just as the condition turned true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a list screen of cloud files, picks the first file and confirms. */
    static void openAndPick(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView files = activity.findViewById(com.dalvifen.dictboxar.R.id.listWords);
        // The adapter is filled asynchronously from the server, so clicking before it has rows
        // would find nothing.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() > 0);
        // Position 0 is the first listed file; the confirmation dialog that follows is accepted
        // with its positive button.
        files.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void backupThenRestoreBringsBackRemovedWords() throws Exception {
        WordList travel = WordListManager.getInstance().getList("Travel");
        // Saved to disk so the backup includes the word that is later removed and restored.
        travel.addIfAbsent("harbour");
        travel.save(true); // as the word-list screen saves its lists
        // linking: the list screen starts the Dropbox sign-in and keeps the token it hands back
        Robolectric.buildActivity(DropboxListActivity.class).setup();
        // Setup alone must leave the session linked, since the backup dialog writes to Dropbox
        // only through it.
        assertTrue(DropboxSession.getInstance().isLinked());

        BookmarkActivity words = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        shadowOf(words).clickMenuItem(com.dalvifen.dictboxar.R.id.action_old_backup);
        shadowOf(Looper.getMainLooper()).idle();
        // Idled first because showing a DialogFragment is committed asynchronously; it is then
        // found by its tag.
        BackupDialog dialog = (BackupDialog) words.getSupportFragmentManager().findFragmentByTag("BackupDialog");
        // auto backup on: with its days passed since the last (none yet) a backup is written, and it stays on
        ((CompoundButton) dialog.getView().findViewById(com.dalvifen.dictboxar.R.id.switchButton)).setChecked(true);
        File auto = new File("target/stubs/dropbox/autobackup");
        waitFor(() -> "Backup succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file in the autobackup folder shows that switching on wrote a single backup.
        assertEquals(1, auto.list().length);
        // Cleared so the next wait sees a new toast, not the one already shown.
        ShadowToast.reset();
        shadowOf(words).clickMenuItem(com.dalvifen.dictboxar.R.id.action_old_backup);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (BackupDialog) words.getSupportFragmentManager().findFragmentByTag("BackupDialog");
        // Each menu click shows a new dialog; the switch still being checked shows the setting was
        // kept.
        assertTrue(((CompoundButton) dialog.getView().findViewById(com.dalvifen.dictboxar.R.id.switchButton)).isChecked());
        dialog.getView().findViewById(com.dalvifen.dictboxar.R.id.btnBackupNow).performClick();
        waitFor(() -> "Backup succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the word after the backup gives the restore something to bring back.
        travel.removeWord("harbour");
        assertFalse(travel.containsWord("harbour"));

        shadowOf(words).clickMenuItem(com.dalvifen.dictboxar.R.id.action_old_backup);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (BackupDialog) words.getSupportFragmentManager().findFragmentByTag("BackupDialog");
        dialog.getView().findViewById(com.dalvifen.dictboxar.R.id.btnRestore).performClick();
        // The restore button starts the Dropbox list screen; its captured intent, with whatever
        // extras the dialog set, is used to build that screen.
        Intent restore = shadowOf(words).getNextStartedActivity();
        openAndPick(DropboxListActivity.class, restore);
        waitFor(() -> WordListManager.getInstance().getList("Travel").containsWord("harbour"));
        assertTrue(WordListManager.getInstance().getList("Travel").containsWord("harbour"));
    }

    @Test
    public void aBackupGoneBeforeItIsRestoredIsReportedAsFailed() throws Exception {
        // A file holding "{}" is enough to appear in the restore list.
        File backup = new File("target/stubs/dropbox/autobackup/backup.json");
        FileUtils.writeStringToFile(backup, "{}", "UTF-8");
        // RESTORE_WORDLIST opens the list screen in restore mode instead of import.
        Intent restore = new Intent(RuntimeEnvironment.getApplication(), DropboxListActivity.class).putExtra("RESTORE_WORDLIST", true);
        ListView files = Robolectric.buildActivity(DropboxListActivity.class, restore).setup().get().findViewById(com.dalvifen.dictboxar.R.id.listWords);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        // Deleted after the listing loaded but before the pick, so fetching the chosen file fails
        // and the screen must say so.
        backup.delete(); // removed from another device meanwhile
        files.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Restore Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Restore Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextListWrittenWithWindowsLineEndsImportsItsPlainWords() throws Exception {
        // One word per line, with a tab before optional notes. The CRLF ends must not stay in the
        // words or the notes: "bay" must match exactly and anchor's notes must be "of a ship".
        FileUtils.writeStringToFile(new File("target/stubs/dropbox/exports/Harbour.txt"), "anchor\tof a ship\r\nbay\r\n", "UTF-8");
        // With a null intent the screen opens in its default mode, where the picked text file is
        // imported as a list named after the file.
        openAndPick(DropboxListActivity.class, null);
        waitFor(() -> "Imported as Harbour".equals(ShadowToast.getTextOfLatestToast()));
        WordList imported = WordListManager.getInstance().findList("Harbour");
        assertTrue(imported.containsWord("bay"));
        assertEquals("of a ship", imported.findByWord("anchor").notes);
    }

    @Test
    public void autoBackupRunsAtStartOnceItsDaysHavePassed() throws Exception {
        Robolectric.buildActivity(DropboxListActivity.class).setup(); // Dropbox linked
        // 6 days × 86,400,000 ms per day puts the last backup further back than the 5-day
        // schedule, so one is due.
        long sixDaysBack = System.currentTimeMillis() - 6 * 86400000L;
        DictBoxApp.putSetting("NUMBER_DAY_BACKUP_SCHEDULE", 5);
        DictBoxApp.putSetting("LAST_AUTO_BACKUP", sixDaysBack);
        DictBoxApp.saveSettings();
        DictBoxApp.getInstance().onCreate(); // auto backup off: a start writes none
        shadowOf(Looper.getMainLooper()).idle();
        // The stored time is unchanged, which shows that no backup ran while auto backup was off.
        assertEquals(sixDaysBack, DictBoxApp.getSettingsJson().optLong("LAST_AUTO_BACKUP"));
        File auto = new File("target/stubs/dropbox/autobackup");
        assertFalse(auto.exists());

        DictBoxApp.putSetting("BACKUP_ENABLED", true);
        DictBoxApp.saveSettings();
        DictBoxApp.getInstance().onCreate(); // auto backup on, its 5 days passed: the start writes one
        waitFor(() -> "Backup succeeded".equals(ShadowToast.getTextOfLatestToast())); // the task has ended
        // One file in the folder shows that the start wrote exactly one backup.
        assertEquals(1, auto.list().length);
    }
}
