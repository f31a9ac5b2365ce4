/*
 * Exports the user list "Trip" from WordListOrderActivity to Dropbox or Google Drive through
 * StubServer, removes it, imports it back through DropboxListActivity or DriveListActivity, and
 * checks its words and notes. setUp empties the Dropbox folder under target/stubs, resets the
 * Dropbox client holder and the sign-in result, and builds Trip with "anchor" (with notes) and
 * "bay". export selects Trip's row, taps Export, picks a cloud by its position in the chooser (0
 * Dropbox, 1 Google Drive) and confirms the alert that follows.
 */
package com.dalvifen.dictbox.activity;

import static com.dalvifen.dictbox.activity.DropboxBackupTest.openAndPick;
import static com.dalvifen.dictbox.activity.DropboxBackupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictboxar.R;
import com.dropbox.core.android.AuthActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import notify.dictbox.DropboxSession;
import stubs.server.StubServer;

/** Word lists exported as text (WordListOrderActivity) to Dropbox or Google Drive, imported back as new lists. */
@RunWith(RobolectricTestRunner.class)
public class CloudExportTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Files exported by an earlier test are removed, so the export below must leave exactly
        // one file.
        FileUtils.deleteDirectory(new File("target/stubs/dropbox"));
        DropboxClientHolder.reset();
        // Clearing the client and the sign-in result makes each Dropbox export go through sign-in
        // again.
        AuthActivity.result = null;
        WordList trip = WordListManager.getInstance().getList("Trip");
        trip.addWordWithNotes("anchor", "of a ship");
        trip.addIfAbsent("bay");
        // The list info is added so Trip appears as a row on the lists screen.
        WordListManager.getInstance().addListInfo("Trip");
    }

    /** Selects the user list "Trip" on the lists screen, taps Export and picks the cloud at position. */
    private static ActivityController<WordListOrderActivity> export(int cloud) {
        ActivityController<WordListOrderActivity> controller = Robolectric.buildActivity(WordListOrderActivity.class).setup();
        WordListOrderActivity lists = controller.get();
        ListView userLists = lists.findViewById(R.id.dragSortListView);
        // Rows are built from the adapter and matched by the text of tv_word; only Trip's checkbox
        // is clicked.
        for (int i = 0; i < userLists.getAdapter().getCount(); i++) {
            View row = userLists.getAdapter().getView(i, null, userLists);
            if ("Trip".equals(((android.widget.TextView) row.findViewById(R.id.tv_word)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.checkBoxSelection)).performClick();
                break;
            }
        }
        lists.findViewById(R.id.tv_Export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cloud chooser is the dialog fragment tagged "ListPopup".
        DialogFragment chooser = (DialogFragment) lists.getSupportFragmentManager().findFragmentByTag("ListPopup");
        ((ListView) chooser.getDialog().findViewById(R.id.listWords)).performItemClick(null, cloud, cloud);
        // Confirms the alert that follows the choice of cloud, then runs what it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void exportToDropboxImportBackThenUnlink() throws Exception {
        ActivityController<WordListOrderActivity> lists = export(0);
        // Pausing and resuming stands for coming back from the sign-in screen, after which the
        // export continues.
        lists.pause().resume(); // back from the Dropbox sign-in
        waitFor(() -> "Exported to Dropbox".equals(ShadowToast.getTextOfLatestToast()));
        // The stubbed Dropbox keeps each exported file under exports; there must be exactly one.
        File[] exported = new File("target/stubs/dropbox/exports").listFiles();
        assertEquals(1, exported.length);
        // Trip is removed so the import has to create the list anew.
        WordListManager.getInstance().removeListNamed("Trip");

        openAndPick(DropboxListActivity.class, null);
        // The imported list is named after the exported file without ".txt".
        String name = exported[0].getName().replace(".txt", "");
        waitFor(() -> WordListManager.getInstance().findList(name) != null);
        WordList imported = WordListManager.getInstance().findList(name);
        assertTrue(imported.containsWord("anchor") && imported.containsWord("bay"));
        // The import keeps the notes as well as the words.
        assertEquals("of a ship", imported.findByWord("anchor").notes);

        // Unlink is tapped on the same lists screen, and the session is then polled until it is no
        // longer linked.
        shadowOf(lists.get()).clickMenuItem(R.id.action_unlink_dropbox);
        waitFor(() -> !DropboxSession.getInstance().isLinked());
        assertFalse(DropboxSession.getInstance().isLinked());
    }

    @Test
    public void exportToDriveThenImportBack() throws Exception {
        // The Drive export needs no pause and resume, so the controller is not kept.
        export(1);
        waitFor(() -> "Exported to Google Drive".equals(ShadowToast.getTextOfLatestToast()));
        WordListManager.getInstance().removeListNamed("Trip");

        openAndPick(DriveListActivity.class, null);
        // The list name is read from the toast "Imported as …", and the check expects it to begin
        // with "Trip - ".
        waitFor(() -> WordListManager.getInstance().getInfos().size() > 0 && ShadowToast.getTextOfLatestToast().startsWith("Imported as Trip - "));
        String name = ShadowToast.getTextOfLatestToast().substring("Imported as ".length());
        WordList imported = WordListManager.getInstance().findList(name);
        assertTrue(imported.containsWord("anchor") && imported.containsWord("bay"));
    }
}
