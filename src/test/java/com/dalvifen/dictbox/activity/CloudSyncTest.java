/*
 * Drives the signed-in cloud sync path end to end under Robolectric. The navigation drawer opens
 * the account screen, and a Google sign-in result is fed back into it. The backup screen keeps
 * auto backup behind a premium purchase. Once premium, starring words in the bookmark list writes
 * entries into the Firebase database under the account's key, and an entry written straight into
 * the database is pulled back into the list. The tests share singletons (WordListManager,
 * FirebaseManager, the store), so the @After hook resets the purchase. settle() follows each
 * action because sync work runs off the main thread and in delayed batches.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dalvifen.dictbox.newiap.UpgradedToPremiumActivityTest.store;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.FirebaseManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.drawer.NavigationItem;

/** Sign-in (AccountActivity), sync of word lists with the cloud database (premium), sign-out. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /** Lets background tasks finish and the sync's 3 s batches run. */
    private static void settle() throws InterruptedException {
        // Eight rounds, each sleeping 100 ms of real time for background threads and then moving
        // the main looper's clock 4 s ahead. Any task posted with a delay of up to 3 s therefore
        // runs within a round: about 0.8 s real and 32 s simulated in all.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
    }

    /**
     * Reads a value once. The listener stores into a one-element array because an anonymous class
     * can only capture effectively final locals. Returns null when the path holds nothing or the
     * read is cancelled.
     */
    private static Object valueAt(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling delivers the queued callback before returning; without it value[0] could still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static void buyPremium() throws Exception {
        // Reports a purchase of "onenoads" with null details; the test relies on this to let the
        // auto backup switch turn on.
        store().onProductPurchased("onenoads", null);
    }

    @After
    public void backToUnpaid() throws Exception {
        // Runs after every test, so premium bought in one test does not leak into the next through
        // the shared store.
        store().onBillingInitialized(); // recounts what the store holds: nothing
    }

    @Test
    public void signInSyncsBothWaysBehindPremiumThenSignsOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's list is the second child of its container. The loop clicks items by group
        // rather than by a fixed position, so reordering the drawer does not break it.
        ListView drawer = (ListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i) instanceof NavigationItem && ((NavigationItem) drawer.getItemAtPosition(i)).group == 25)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i); // Account
        }
        // Robolectric records started activities instead of launching them, so the test builds
        // AccountActivity itself from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), open.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
        account.findViewById(R.id.btnLogin).performClick();
        Intent signIn = shadowOf(account).getNextStartedActivityForResult().intent;
        // The hub is built from the intent the account screen asked for, and its result code and
        // intent are handed back through receiveResult, as onActivityResult would receive them.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(account).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        settle();
        assertEquals("reader@example.com", ((TextView) account.findViewById(R.id.user_email)).getText().toString());

        BackupSyncActivity backup = Robolectric.buildActivity(BackupSyncActivity.class).setup().get();
        SwitchCompat autoBackup = backup.findViewById(R.id.switchAutoBackup);
        autoBackup.performClick();
        // For a free user the click is refused: the switch stays unchecked and an alert asks to
        // install the paid version.
        assertFalse("a free user may not turn on auto backup", autoBackup.isChecked());
        assertEquals(backup.getString(R.string.backup_sync_ask_install_pro_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        buyPremium();
        autoBackup.performClick();
        assertTrue(autoBackup.isChecked());
        settle();
        // Recording into the list is what triggers the upload; the following settle lets the
        // delayed batch reach the database.
        WordListManager.getInstance().bookmarkList.recordWord("ocean"); // as the main screen's star does
        settle();
        // The account key is the email with its dot percent-encoded as %2E, since Firebase keys
        // may not contain '.'. Each entry is keyed as list name, two underscores, then the word.
        String words = "words/reader@example%2Ecom/";
        assertNotNull("a word starred here reaches the database", valueAt(words + "Starred__ocean"));
        // Recording the same word again must not remove the remote entry.
        WordListManager.getInstance().bookmarkList.recordWord("ocean"); // starred again
        settle();
        assertNotNull("a word starred again stays in the database", valueAt(words + "Starred__ocean"));
        WordListManager.getInstance().bookmarkList.recordWord("and/or");
        settle();
        // The slash in and/or is encoded as %2F, so the word stays one key instead of becoming a
        // nested path.
        assertNotNull("a slash stays inside the word's key", valueAt(words + "Starred__and%2For"));

        // A raw Map with the same fields the sync reads: word, list and timestamp.
        Map remote = new HashMap();
        remote.put("word", "island");
        remote.put("list", "Starred");
        remote.put("timestamp", 1700000000L);
        // Written directly into the database as another device would; the sync's listener must add
        // it to the local Starred list.
        FirebaseDatabase.getInstance().getReference().child(words + "Starred__island").setValue(remote);
        settle();
        assertTrue("a word added on another device reaches the list", WordListManager.getInstance().bookmarkList.containsWord("island"));

        // Logout here must sign out of Firebase and bring the login button back.
        backup.findViewById(R.id.btnLogout).performClick();
        settle();
        assertFalse(FirebaseManager.getInstance().isSignedIn());
        assertEquals(android.view.View.VISIBLE, backup.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void logoutShowsAgainOnReturnFromTheOfferedBackupScreen() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = screen.get();
        account.findViewById(R.id.btnLogin).performClick();
        Intent signIn = shadowOf(account).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(account).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        settle();
        // After sign-in the account screen offers auto backup in a dialog; accepting it opens the
        // backup screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // auto backup offered: yes
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().resume(); // back from the backup screen it opens
        // After onResume the logout button must be visible again, so the user can still sign out
        // from this screen.
        assertEquals(android.view.View.VISIBLE, account.findViewById(R.id.btnLogout).getVisibility());
        account.findViewById(R.id.btnLogout).performClick();
        settle();
        assertFalse(FirebaseManager.getInstance().isSignedIn());
    }
}
