/*
 * Schedules word-of-the-day alarms. Words come from the configured list minus remembered words and
 * are shuffled. For REMINDER_DAYS days, each of the per-day slots gets an alarm whose broadcast to
 * DictBoxNotificationReceiver carries the word and a slot id. refreshAlarms cancels ids 1 through
 * MAX_REMINDER_WORDS_PER_DAY times REMINDER_DAYS on a background task, then reschedules when
 * asked. scheduleWordOfDayAsync schedules without cancelling first. The enabled flag, per-day
 * count (default 3) and source list (default "History") are read from the app settings JSON.
 */
package notify.dictbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.notification.DictBoxNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;

/**
 * Manages the alarm scheduling and cancelling for the daily word of the day notifications.
 */
public class ReminderManager {

    private static ReminderManager instance = null;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static ReminderManager getInstance() {
        if(instance == null) {
            instance = new ReminderManager();
        }

        return instance;
    }


    /*CALLED ONLY WHEN WORD OF THE DAY IS SCHEDULED*/
    private void scheduleAlarm(String aWord, int aWordIndex, int aChallengeNumberPerDay /*which word in the day*/, int aDay /*+ day from now*/) {
        // Here we set up the Intent which will execute our BroadcastReceiver's onReceive();
        Intent myIntent = new Intent(DictBoxApp.getInstance().getApplicationContext(),DictBoxNotificationReceiver.class);


        // The slot id is both this notification-id extra and the PendingIntent request code below.
        // So each slot gets its own alarm, and the cancel loop can rebuild the same PendingIntent
        // from the id alone.
        myIntent.putExtra(DictBoxNotificationReceiver.notificationIdKey, aWordIndex);

        // here we tell the alarmmanager to run this at a specific time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            myIntent.putExtra("word",aWord);

            // Both branches compute the same time and differ only in PendingIntent flags; both
            // replace the word of an alarm already set under this id.
            final PendingIntent mWordIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(), aWordIndex, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Date today = new Date();

            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTime(today);

            /*CALCULATE TIME TO SET THE ALARM*/

            int startHour = AppUtils.getReminderStartHour();
            int startMin = AppUtils.getReminderStartMinute();
            int endHour = AppUtils.getReminderEndHour();
            int endMin = AppUtils.getReminderEndMinute();

            // The reminder window in minutes. For example, 9:00 to 21:30 gives 12*60+30 = 750. An
            // end at or before the start, or a window under 30 minutes, is raised to 30.
            float range = (endHour - startHour) * 60 + (endMin - startMin);
            if(range< 30){
                range = 30;
            }

            // The window is split evenly into per-day slots. With 750 minutes and 3 per day, each
            // slot is 250 minutes. Slot 2 starts 500 minutes in, giving diffHour 8 and diffMin 20,
            // so an alarm at 17:20 for a 9:00 start.
            float slotRange = 1.0f * range / getNotificationsPerDay();
            float diffMin = 1.0f * slotRange * aChallengeNumberPerDay;
            int diffHour = (int) (diffMin / 60);
            // Drops the fractional minute, so slot times are truncated to whole minutes.
            diffMin = (int) (diffMin - diffHour * 60);

            // The offset counts from startHour:startMin. Seconds keep the current time's value,
            // and a lenient Calendar rolls minutes past 59 and hours past 23 forward.
            calendarTime.set(Calendar.HOUR_OF_DAY, startHour + diffHour);
            calendarTime.set(Calendar.MINUTE, startMin + (int) diffMin);

            // Moves the time to the target day. For example, aDay 2 adds 48 hours to today's slot
            // time.
            calendarTime.add(Calendar.HOUR_OF_DAY, 24 * aDay);

            Log.d("text", "word_of_the_day_index:"+aWordIndex+"---"+calendarTime.getTime());

            AlarmManager alarmManager = (AlarmManager) DictBoxApp.getInstance().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null && mWordIntent != null) {
                try {
                    // Only future times are set. A slot whose time already passed today is skipped
                    // rather than moved to another day.
                    if (calendarTime.getTimeInMillis() > System.currentTimeMillis()) {
                        // From API 19, set may deliver the alarm inexactly. An alarm already set
                        // with an equal PendingIntent is replaced.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), mWordIntent);
                    }
                }catch (Exception e){
                    // Scheduling failures are recorded to Crashlytics and do not stop the
                    // remaining slots.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else  {
            myIntent.putExtra("word",aWord);

            // Same scheduling as the branch above, with only FLAG_UPDATE_CURRENT, since mutability
            // flags are not required before Android 12.
            final PendingIntent mWordIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(), aWordIndex, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Date today = new Date();

            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTime(today);

            /*CALCULATE TIME TO SET THE ALARM*/

            int startHour = AppUtils.getReminderStartHour();
            int startMin = AppUtils.getReminderStartMinute();
            int endHour = AppUtils.getReminderEndHour();
            int endMin = AppUtils.getReminderEndMinute();


            // Same window, slot and offset arithmetic as in the Android 12 branch.
            float range = (endHour - startHour) * 60 + (endMin - startMin);
            if(range< 30){
                range = 30;
            }

            float slotRange = 1.0f * range / getNotificationsPerDay();
            float diffMin = 1.0f * slotRange * aChallengeNumberPerDay;
            int diffHour = (int) (diffMin / 60);
            diffMin = (int) (diffMin - diffHour * 60);


            calendarTime.set(Calendar.HOUR_OF_DAY, startHour + diffHour);
            calendarTime.set(Calendar.MINUTE, startMin + (int) diffMin);

            calendarTime.add(Calendar.HOUR_OF_DAY, 24 * aDay);



            Log.d("text", "word_of_the_day_index:"+aWordIndex+"---"+calendarTime.getTime());

            AlarmManager alarmManager = (AlarmManager) DictBoxApp.getInstance().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null && mWordIntent != null) {
                try {
                    if (calendarTime.getTimeInMillis() > System.currentTimeMillis()) {

                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), mWordIntent);
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        }

    }

    /**
     * Schedules REMINDER_DAYS days of alarms from the chosen list, one per slot.
     */
    private void scheduleWordOfDay() {

        // Does nothing unless notifications are enabled in settings.
        if(!isNotificationEnabled()){
            return;
        }

        int number_notification_per_day = getNotificationsPerDay();

        WordList aList = WordListManager.getInstance().getList(getSourceListName());
        WordList remembers = WordListManager.getInstance().rememberedList;

        // Copies the source list's words so the filtering and shuffling below work on their own
        // list.
        ArrayList<WordItem> sourceDataList = (ArrayList<WordItem>) aList.getWordsCopy();
        ArrayList<WordItem> allWordIds = new ArrayList();
        // Keeps only words whose key is not in the remembered list.
        for (WordItem wi : sourceDataList) {
            if (remembers.containsWord(wi.getKey()) == false) {
                allWordIds.add(wi);
            }
        }

        int wordIndex = 0;
        try{
            // Shuffle failures are ignored, and the words then keep their list order.
            Collections.shuffle(allWordIds);
        }catch (Exception e){

        }


        // With no eligible words, no alarms are scheduled at all.
        int wordCount = allWordIds.size();
        if(wordCount > 0)
        {

            // loop for the number of days
            for(int day_number = 0; day_number < AppConstants.REMINDER_DAYS; day_number++) {

                // schedule daily reminders in this loop
                for(int challenge_number = 0; challenge_number < number_notification_per_day; challenge_number++) {

                    // Wraps around when there are fewer words than slots. For example, with 4
                    // words and 3 per day, day 1 starts with the fourth word and then reuses the
                    // first two.
                    if(wordIndex >= wordCount) {
                        wordIndex = 0; // reset index here so that it can cycle again
                    }

                    String wordItem = allWordIds.get(wordIndex).getKey();
                    if(wordItem != null) {
                        // An empty key gives that slot no alarm, and the next slot starts again
                        // from the first word.
                        if (wordItem.equals("")) {
                            wordIndex = 0;
                        }
                        else {
                            // Slot ids start at 1 and run across days. For example, day 1, 3 per
                            // day, challenge 2 gives 1*3+2+1 = 6. They must stay within the range
                            // the cancel loop covers.
                            int wordOrder = day_number * number_notification_per_day + challenge_number + 1;

                            // schedule the alarm here
                            scheduleAlarm(wordItem, wordOrder, challenge_number, day_number);

                            wordIndex++;
                            Log.d("TXT", "word of the day:" + wordOrder);
                        }
                    }
                }
            }

        }
    }

    public void refreshAlarms(boolean aEnabled) {
        // Cancelling and optional rescheduling run on a background thread through AsyncTask.
        new CancelAlarmsTask().execute(new Boolean[]{aEnabled});
    }

    public int getNotificationsPerDay() {
        // Falls back to 3 when the setting is missing or not a number.
        return DictBoxApp.getSettingsJson().optInt("NUMBERNOTIFYWORDPERDAY", 3);
    }

    public String getSourceListName(){
        if (DictBoxApp.getSettingsJson().has(AppConstants.NOTIF_WORDLIST) == false) {
            try {
                // A missing list name is stored as "History" in the settings object, so later
                // calls take the else branch.
                DictBoxApp.getSettingsJson().put(AppConstants.NOTIF_WORDLIST, "History");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "History";
        } else {
            return DictBoxApp.getSettingsJson().optString(AppConstants.NOTIF_WORDLIST);
        }

    }

    public boolean isNotificationEnabled(){
        try {
            // getBoolean throws when the key is missing or not a boolean, and the method then
            // returns false.
            return DictBoxApp.getSettingsJson().getBoolean("NOTIFICATION_ENABLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }






    /**
     * Cancels the scheduled word alarms and reschedules them when requested.
     */
    private class CancelAlarmsTask extends AsyncTask {
        /**
         * Whether cancelAlarms reschedules after cancelling. It is set from the first argument on
         * each run.
         */
        Boolean reschedule;

        protected String cancelAlarms(Boolean... arg) {


            reschedule = arg[0];

            final AlarmManager aManager  = (AlarmManager) DictBoxApp.getInstance().getSystemService(Context.ALARM_SERVICE);

            // Covers every scheduled id only while notifications per day do not exceed
            // MAX_REMINDER_WORDS_PER_DAY.
            for (int wordIndex = 1; wordIndex <= (AppConstants.MAX_REMINDER_WORDS_PER_DAY * AppConstants.REMINDER_DAYS); wordIndex++) {

                // PendingIntent matching ignores extras. So a bare intent for the same receiver,
                // with the same request code, refers to the alarm set in scheduleAlarm.
                final Intent myIntent = new Intent(DictBoxApp.getInstance().getApplicationContext(), DictBoxNotificationReceiver.class);

                PendingIntent canceledIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // If no matching PendingIntent exists, this creates one, which is then
                    // cancelled right away.
                    canceledIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(), wordIndex, myIntent, PendingIntent.FLAG_IMMUTABLE);
                } else  {
                    canceledIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(), wordIndex, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Cancels both the PendingIntent itself and any alarm registered with it.
                canceledIntent.cancel();
                aManager.cancel(canceledIntent);

            }

            // Rescheduling runs on the same background thread after every cancel, so new alarms
            // are never removed by this loop.
            if (reschedule) {
                scheduleWordOfDay();
            }


            return null;
        }

        protected void finishPostExecute(String result) {
            // Only forwards to AsyncTask's own onPostExecute. No work is done on the main thread
            // after cancelling.
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives a Boolean array in refreshAlarms, so this cast holds for that
            // caller.
            return cancelAlarms((Boolean[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishPostExecute((String) result);
        }

    }




    public void scheduleWordOfDayAsync() {
        // Existing alarms are not cancelled here. Slots rescheduled under an existing id replace
        // that alarm, but ids beyond the new range keep firing.
        new ScheduleTask().execute(new Void[0]);
    }




    /*RUN THIS ASYNC*/
    private class  ScheduleTask extends AsyncTask {
        String result = "";

        protected String runSchedule(Void... arg) {
            // Runs the full scheduling on the background thread. The null return is passed to
            // onPostExecute.
            scheduleWordOfDay();
            return null;
        }

        protected void finishPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runSchedule((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishPostExecute((String) result);
        }

    }
}
