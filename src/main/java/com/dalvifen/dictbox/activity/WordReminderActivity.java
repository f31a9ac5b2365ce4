/*
 * Shows the word reminder settings: an on/off switch, a words-per-day stepper, a start and end
 * time window, and a list of word lists to draw reminders from. Values are kept in the shared
 * DictBoxApp settings JSON, and changes to the switch, the words per day, the time window and the
 * chosen list call into ReminderManager to reschedule. onCreate wires the views in a fixed order:
 * tvStartEndTime must be found before applyTimeRange shows the stored window, and reminderItems
 * must be filled before the adapter gets it. The same reminderItems list backs both row clicks and
 * detail clicks, so positions from either handler index into it directly.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adapters.NotificationListAdapter;
import notify.dictbox.ReminderManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordReminderActivity extends BaseAdActivity implements AdapterView.OnItemClickListener, NotificationListAdapter.NotificationClickListener, TimePickerDialog.OnTimeSetListener {

    ListView wordListView;
    TextView tvStartEndTime;

    TextView tv_NotifyWordValue;
    AppCompatImageButton btnPlus;
    AppCompatImageButton btnMinus;

    /**
     * Rows in display order: Bookmarks, History, the user's lists from settings, then the bundled
     * lists under pre_lists/.
     */
    protected List reminderItems;

    /**
     * Overwritten in onCreate with the stored value; the stepper buttons change this field and the
     * settings JSON together.
     */
    int numberPerDay = 1;

    /**
     * Appends the count to the title, e.g. "Bookmarks" with 12 becomes "Bookmarks (12 words)".
     */
    private String formatListTitle(String rawTitle, int wordCount) {
        return String.format("%s (%d words)", rawTitle, Integer.valueOf(wordCount));
    }

    /**
     * Reschedules only when ReminderManager reports notifications as enabled.
     */
    private void scheduleRemindersIfEnabled() {
        if (ReminderManager.getInstance().isNotificationEnabled()) {
            ReminderManager.getInstance().scheduleWordOfDayAsync();
        }
    }

    private void openTimePicker() {
        // Seeds the picker with the start and end hour and minute currently stored in AppUtils.
        TimePickerDialog timePicker = TimePickerDialog.newInstance(
                this,
                AppUtils.getReminderStartHour(),
                AppUtils.getReminderStartMinute(),
                false,
                AppUtils.getReminderEndHour(),
                AppUtils.getReminderEndMinute());
        timePicker.setTabIndicators("START", "END");
        timePicker.setStyle(0, R.style.DBAppCompatTimePickerDialogTheme);
        timePicker.show(getFragmentManager(), "TimePickerDialog");
    }

    /**
     * Checks, shows and stores a time window; refreshSchedules is false when onCreate only
     * displays the stored window and true when the user picked a new one.
     */
    private void applyTimeRange(int startHour, int startMinute, int endHour, int endMinute,
            boolean refreshSchedules) {
        // Pads single digits, so 9:05 to 17:30 reads "Start - 09h05 || End - 17h30".
        String startHourText = startHour < 10
                ? "0" + startHour
                : "" + startHour;
        String startMinuteText = startMinute < 10
                ? "0" + startMinute
                : "" + startMinute;
        String endHourText = endHour < 10
                ? "0" + endHour
                : "" + endHour;
        String endMinuteText = endMinute < 10
                ? "0" + endMinute
                : "" + endMinute;

        String summary = "Start - " + startHourText + "h" + startMinuteText
                + " || End - " + endHourText + "h" + endMinuteText;

        // On either rejection the method returns before anything is shown or stored, so the
        // previous window stays in effect.
        if (!isEndAfterStart(startHour, startMinute, endHour, endMinute)) {
            Toast.makeText(
                    this,
                    "Your time selected is not valid. End Time must greater than Start Time",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Both checks must pass, e.g. 9:45 to 10:10 passes isEndAfterStart but gives 60 + 10 - 45
        // = 25 minutes and is rejected.
        int dayMinutes = (endHour - startHour) * 60 + endMinute - startMinute;
        if (dayMinutes < 30) {
            Toast.makeText(
                    this,
                    "End Time must greater than Start Time at least 30 minutes",
                    Toast.LENGTH_LONG).show();
            return;
        }

        tvStartEndTime.setText(summary);
        AppUtils.setReminderStartHour(startHour);
        AppUtils.setReminderStartMinute(startMinute);
        AppUtils.setReminderEndHour(endHour);
        AppUtils.setReminderEndMinute(endMinute);

        try {
            DictBoxApp.saveSettings();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (refreshSchedules) {
            ReminderManager.getInstance().refreshAlarms(true);
        }
    }

    /**
     * getInt throws when the key is missing, so an unset value comes back as 3.
     */
    public int getNumberPerDay() {
        int num = 3;
        try {
            num = DictBoxApp.getSettingsJson().getInt("NUMBERNOTIFYWORDPERDAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Any failure, including a missing key, yields an empty array, so buildReminderItems then adds
     * no rows.
     */
    public JSONArray getWordListInfo() {
        JSONArray words;
        try {
            return DictBoxApp.getSettingsJson().getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
            words  = new JSONArray();
        }

        return words;
    }

    /**
     * Each stored entry becomes a ListInfo forced to type 7, with its title suffixed by the word
     * count that WordListManager reports for its file name.
     */
    public List buildReminderItems() {
        List vocabLists = new ArrayList();
        JSONArray vocabInfos = getWordListInfo();
        for (int i = 0; i < vocabInfos.length(); i++) {
            JSONObject info =(JSONObject) vocabInfos.opt(i);
            ListInfo listInfo = new ListInfo(info);
            listInfo.type = 7;
            int wordCount = WordListManager.getInstance().getList(listInfo.fileName).size();
            listInfo.title = formatListTitle(listInfo.title, wordCount);
            vocabLists.add(listInfo);
        }
        return vocabLists;
    }


    /**
     * A missing key is treated as disabled.
     */
    public boolean isNotificationEnabled() {
        boolean active = false;
        try {
            active = DictBoxApp.getSettingsJson().getBoolean("NOTIFICATION_ENABLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return active;
    }

    public void setNumberPerDay(int number) {

        try {
            DictBoxApp.getSettingsJson().put("NUMBERNOTIFYWORDPERDAY", number);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReminderManager.getInstance().refreshAlarms(true);

    }

    /**
     * Saves the flag, then updates the schedule; a JSONException is only logged and the schedule
     * is updated anyway.
     */
    public void setNotificationEnabled(boolean active) {
        try {
            DictBoxApp.getSettingsJson().put("NOTIFICATION_ENABLED", active);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        applyNotificationState(active);
    }

    /**
     * Forwards the picked start and end values and asks for alarms to be refreshed once the window
     * is accepted.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
        applyTimeRange(hourOfDay, minute, hourOfDayEnd, minuteEnd, true);
    }

    /**
     * A scroll position of -1 is passed along with the list file name and its type.
     */
    public void openWordList(ListInfo word) {
        Intent intent = new Intent(WordReminderActivity.this, FlashCardWordListActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("SCROLLTOPOSITION", -1);
        extras.putString("wordlist", word.fileName);
        extras.putInt("wordlist_type", word.type);

        intent.putExtras(extras);

        startActivity(intent);

    }

    @Override
    public void onDetailsClicked(int position) {

        // position indexes reminderItems, the same list handed to the adapter, so rows and items
        // line up.
        ListInfo word = (ListInfo)reminderItems.get(position);
        openWordList(word);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_reminder);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat switchButton = (SwitchCompat) findViewById(R.id.switchButton);
        switchButton.setChecked(isNotificationEnabled());
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });

        // These views must be found before the stepper listeners below run, since both handlers
        // update tv_NotifyWordValue.
        tv_NotifyWordValue = (TextView) findViewById(R.id.tv_NotifyWordValue);
        btnPlus = (AppCompatImageButton) findViewById(R.id.btnPlus);
        btnMinus = (AppCompatImageButton) findViewById(R.id.btnMinus);

        //getting the number per day from data model
        numberPerDay = getNumberPerDay();
        tv_NotifyWordValue.setText("" + numberPerDay);

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at 1 or more; the pre-decrement stores the already lowered
                // value.
                if (numberPerDay > 1) {
                    setNumberPerDay(--numberPerDay);
                    tv_NotifyWordValue.setText("" + numberPerDay);
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the count at AppConstants.MAX_REMINDER_WORDS_PER_DAY, as far as ReminderManager's
                // cancelling reaches (ids up to MAX_REMINDER_WORDS_PER_DAY * REMINDER_DAYS days).
                if (numberPerDay < AppConstants.MAX_REMINDER_WORDS_PER_DAY) {
                    numberPerDay++;
                    setNumberPerDay(numberPerDay);
                    tv_NotifyWordValue.setText("" + numberPerDay);
                }
            }
        });

        AppCompatButton btnChangeTime = (AppCompatButton) findViewById(R.id.btnChangeTime);

        btnChangeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker();
            }
        });
        // Looked up here because applyTimeRange at the end of onCreate writes the summary into it.
        tvStartEndTime = (TextView) findViewById(R.id.tvStartEndTime);

        wordListView = (ListView) findViewById(R.id.listWords);
        wordListView.setOnItemClickListener(this);

        reminderItems = new ArrayList();
        int bookmarkCount = WordListManager.getInstance().getList("Bookmarks").size();
        reminderItems.add(new ListInfo(formatListTitle(getString(R.string.wordlist_bookmark), bookmarkCount), "Bookmarks", 7));
        int historyCount = WordListManager.getInstance().getList("History").size();
        reminderItems.add(new ListInfo(formatListTitle(getString(R.string.wordlist_history), historyCount), "History", 7));	// history
        reminderItems.addAll(buildReminderItems());
        List assetFiles = WordListManager.getInstance().listAssetLists();
        // Asset names lose their JSON extension and gain the pre_lists/ prefix, the same form used
        // as the fallback overlay path; these rows also get the word count as a fourth argument.
        for (Iterator it =assetFiles.iterator(); it.hasNext();) {
            String fileName = (String) it.next();
            fileName = WordListManager.getInstance().stripJsonExtension(fileName);
            WordList wordList = WordListManager.getInstance().getList("pre_lists/"+ fileName);
            int wordCount = wordList.size();
            reminderItems.add(new ListInfo(formatListTitle(wordList.name, wordCount), "pre_lists/" + fileName, 7, wordCount));
        }
        NotificationListAdapter adapter = new NotificationListAdapter(reminderItems);
        wordListView.setAdapter(adapter);
        adapter.setListener(this);

        // Displays the stored window without touching alarms; if the stored values fail the
        // checks, a toast is shown and the summary text stays empty.
        applyTimeRange(
                AppUtils.getReminderStartHour(),
                AppUtils.getReminderStartMinute(),
                AppUtils.getReminderEndHour(),
                AppUtils.getReminderEndMinute(),
                false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Saves the tapped list as the reminder source, refreshes alarms, then redraws the rows so
        // the adapter shows the new selection.
        ListInfo wordList = (ListInfo) reminderItems.get(i);
        DictBoxApp.logContentSelected("reminderlist", wordList.fileName, "");
        try {
            DictBoxApp.getSettingsJson().put(AppConstants.NOTIF_WORDLIST, wordList.fileName);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReminderManager.getInstance().refreshAlarms(true);
        NotificationListAdapter adapter = (NotificationListAdapter) wordListView.getAdapter();
        if (adapter != null) {
            adapter.refreshSelectedListName();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turning off calls refreshAlarms(false); turning on goes through scheduleRemindersIfEnabled.
     */
    public void applyNotificationState(boolean notify) {
        if (!notify) {
            ReminderManager.getInstance().refreshAlarms(false);
        } else {
            scheduleRemindersIfEnabled();
        }
    }

    /**
     * Equal times count as valid here, e.g. 10:30 to 10:30 returns true, and the 30-minute check
     * in applyTimeRange then rejects it with 0 minutes.
     */
    boolean isEndAfterStart(int startHour, int startMinute, int endHour, int endMinute) {
        if (endHour > startHour) {
            return true;
        }
        return endHour == startHour && endMinute >= startMinute;
    }
}
