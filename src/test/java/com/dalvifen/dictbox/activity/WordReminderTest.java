/*
 * Drives the word-reminder feature end to end under Robolectric: turning reminders on, what the
 * alarms and their notification do, turning them off, rescheduling after a reboot, and keeping the
 * reminder count across a restart. setUp waits for the first-run dictionaries and resets the
 * bookmark and remembered lists. After that, turnOn walks the real UI from the drawer into the
 * reminder screen and sets 4 words, an 8:30 to 20:30 window and the Bookmarks list. Each test then
 * inspects Robolectric's shadow alarm and notification managers. The reminder work runs on
 * AsyncTask's serial executor, so drain must follow any action that schedules or cancels alarms.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.drawer.NavigationItem;
import app.wordlist.ui.ReminderDialogFragment2;

/** Word reminders from WordReminderActivity: alarms, their notification, and off / after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class WordReminderTest {
    /**
     * The application singleton; its state, like the word lists, carries over from one test to the
     * next.
     */
    DictBoxApp app;
    /**
     * Robolectric's view of the AlarmManager, so a test can read, fire and count the scheduled
     * alarms.
     */
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws InterruptedException {
        // The loop below polls dictsTask for at most 1000 rounds of 10 ms, about 10 seconds. Each
        // round idles the main looper so the task's completion, posted there, can run and clear
        // the field.
        app = DictBoxApp.getInstance();
        for (int i = 0; i < 1000 && app.dictsTask != null; i++) { // the first run's dictionaries
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clearing and then adding gives exactly two bookmarks in a known order. Because "apple"
        // is then remembered, "apply" is the only word that can be reminded, which is the title
        // the first test expects.
        WordListManager.getInstance().bookmarkList.words.clear(); // the lists outlive a test
        WordListManager.getInstance().bookmarkList.addIfAbsent("apple");
        WordListManager.getInstance().bookmarkList.addIfAbsent("apply");
        WordListManager.getInstance().rememberedList.words.clear();
        WordListManager.getInstance().rememberedList.addIfAbsent("apple"); // remembered: not reminded
    }

    /** The reminder tasks run one after another in the background; waits for the last. */
    static void drain() throws InterruptedException {
        // Idling first lets main-thread work queue its background tasks before the marker task
        // goes in behind them.
        shadowOf(Looper.getMainLooper()).idle(); // clicks that the main thread hands on start theirs
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Waiting is capped at 10 seconds, and the test fails if the queue has not drained by
        // then.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the onPostExecute callbacks that the finished tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk in child order that collects every TimePicker under view. turnOn treats the
     * first one found as the start time and the second as the end.
     */
    static void findPickers(View view, List<TimePicker> found) {
        if (view instanceof TimePicker) found.add((TimePicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findPickers(((ViewGroup) view).getChildAt(i), found);
    }

    /** Opens the reminders from the main screen's drawer and turns them on: 4 words a day, 8:30 to 20:30, Bookmarks. */
    WordReminderActivity turnOn() throws InterruptedException {
        // setup() takes the activity through create, start and resume so that its drawer exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the drawer container is the list the loop searches; this assumes that child
        // is a ListView.
        ListView drawer = (ListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemAtPosition(i) instanceof NavigationItem && ((NavigationItem) drawer.getItemAtPosition(i)).group == 10)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        // The drawer click only requests the start, so the test reads the intent and builds the
        // activity from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        WordReminderActivity screen = Robolectric.buildActivity(WordReminderActivity.class, opened).setup().get();
        screen.findViewById(R.id.btnPlus).performClick(); // 3 words a day -> 4
        screen.findViewById(R.id.btnChangeTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The range picker is a framework Fragment, which is why it is found through
        // getFragmentManager and not the support manager.
        AlertDialog picker = (AlertDialog) ((TimePickerDialog) screen.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        List<TimePicker> times = new ArrayList<>();
        findPickers(picker.getWindow().getDecorView(), times);
        // Hours use the 24-hour clock, so the window set here runs from 8:30 to 20:30.
        times.get(0).setHour(8);
        times.get(0).setMinute(30);
        times.get(1).setHour(20);
        times.get(1).setMinute(30);
        // The positive button confirms both times at once.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf((ListView) screen.findViewById(R.id.listWords)).performItemClick(0); // Bookmarks
        ((SwitchCompat) screen.findViewById(R.id.switchButton)).setChecked(true);
        // Turning the switch on queues the scheduling task, and drain waits until the alarms
        // exist.
        drain();
        return screen;
    }

    @Test
    public void remindersOnPostTheListsWordsInTheWindowAndTheirNotificationOpensTheWord() throws Exception {
        turnOn();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The window holds 4 alarms a day for 10 days, 40 in all. If up to 4 of today's slots have
        // already passed, 36 remain, so the count is expected to fall between 36 and 40.
        assertTrue(scheduled.size() >= 36 && scheduled.size() <= 40); // 10 days of 4, less today's past
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Converts the trigger time to minutes since midnight in the default time zone. For
            // example 8:30 is 8*60+30 = 510, and 20:30 is 1230 and is excluded, so the last valid
            // minute is 20:29.
            int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            assertTrue(minute >= 8 * 60 + 30 && minute < 20 * 60 + 30);
        }

        // Firing an alarm delivers its PendingIntent. Idling then lets the receiver post the
        // notification.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 assumes this alarm's notification is the only one active.
        Notification shown = manager.getActiveNotifications()[0].getNotification();
        assertEquals("apply", shown.extras.getString(Notification.EXTRA_TITLE));
        // The body must equal the offline dictionary's meaning text for the same word.
        assertEquals(DictionaryManager.getInstance().getMeaningText("apply"), shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one the notification's PendingIntent would launch when tapped.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("apply", tap.getStringExtra("word"));
        assertTrue(tap.getBooleanExtra("open_from_notification", false));

        // tapped: MainActivity shows the word with Done / Memorized; Memorized moves it to Remembered
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The reminder dialog is shown asynchronously, so the looper must idle before the fragment
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ReminderDialogFragment2 alert = (ReminderDialogFragment2) main.getSupportFragmentManager().findFragmentByTag("WordReminderAlertDialog");
        assertEquals("apply", ((TextView) alert.getDialog().findViewById(R.id.tvWord)).getText().toString());
        alert.getDialog().findViewById(R.id.btnRemember).performClick();
        // Memorized is expected to take effect at once, with no idling.
        assertTrue(WordListManager.getInstance().rememberedList.containsWord("apply"));
    }

    @Test
    public void remindersOffCancelTheAlarmsAndABootSetsThemAgain() throws Exception {
        WordReminderActivity screen = turnOn();
        // The count before the switch goes off is the baseline the reboot must restore.
        int count = alarms.getScheduledAlarms().size();
        ((SwitchCompat) screen.findViewById(R.id.switchButton)).setChecked(false);
        drain();
        assertEquals(0, alarms.getScheduledAlarms().size());

        ((SwitchCompat) screen.findViewById(R.id.switchButton)).setChecked(true);
        drain();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is cancelled through its own PendingIntent, which empties the shadow's list
        // the way a reboot would.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            manager.cancel(alarm.operation); // the reboot drops every alarm
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The broadcast reaches the app's boot receiver once the looper idles. drain then waits
        // for the rescheduling task it queues.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        // Rescheduling must produce as many alarms as the switch did before.
        assertEquals(count, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theWordListsReminderDialogKeepsItsWordsADayAfterARestart() {
        // The same reminder setting is also reached from the word-lists screen, through its
        // notification menu item and dialog.
        BookmarkActivity lists = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        shadowOf(lists).clickMenuItem(R.id.action_setnotification);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = lists.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
        // Button lookups go through the DialogFragment's content view.
        dialog.getView().findViewById(R.id.btnPlus).performClick(); // 3 words a day -> 4
        // Running onCreate again stands in for a restart. The value is then read back from the
        // stored settings, not from memory.
        app.onCreate(); // a restart reads the settings back from the app's files
        // optInt returns 0 when the key is absent, so a count that was not saved fails here.
        assertEquals(4, DictBoxApp.getSettingsJson().optInt("NUMBERNOTIFYWORDPERDAY"));
    }
}
