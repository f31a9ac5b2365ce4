/*
 * Shows reminder settings inside a list dialog. It has a switch that turns notifications on or
 * off, a minus/plus stepper for how many words to remind per day, and a list of word lists to draw
 * those words from. Both settings are read from and written into the shared settings JSON from
 * DictBoxApp. The list holds Bookmarks, History, the lists from getWordListInfo and the bundled
 * lists under pre_lists/, each labelled with its word count. A tap on a row or on its details
 * button is forwarded to the listener inherited from BookmarkDialogFragment.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import adapters.NotificationListAdapter;
import notify.dictbox.ReminderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDialogFragment extends BookmarkDialogFragment implements NotificationListAdapter.NotificationClickListener {
    /**
     * Holds the stepper value. It starts at 1 but is replaced by getWordsPerDay when the view is
     * built. The buttons keep it between 1 and AppConstants.MAX_REMINDER_WORDS_PER_DAY.
     */
    int wordsPerDay = 1;

    public interface ReminderToggleListener {
        void onNotificationToggled(boolean isEnabled);
    }

    /**
     * Notified from saveNotificationEnabled on every switch change, when one is set.
     */
    ReminderToggleListener toggleListener;

    String tag = "NotificationDialog";
    TextView valueText;
    ImageButton minusButton;
    ImageButton plusButton;

    /**
     * Builds a row label. For example, label Bookmarks with count 12 gives Bookmarks (12 words).
     */
    private String formatListLabel(String label, int count) {
        return String.format("%s (%d words)", label, count);
    }

    @Override
    public void onDetailsClicked(int position) {
        if (super.listener != null) {
            // position indexes the same items list that backs the adapter, so the clicked row and
            // the ListInfo passed on match.
            Object item = items.get(position);
            super.listener.onItemSelected((ListInfo) item);
        }
    }

    /**
     * Turns each JSON entry from getWordListInfo into a ListInfo of type 7. Its title gains the
     * word count of the list named by its fileName.
     */
    @Override
    public List loadWordLists() {
        List result = new ArrayList();

        JSONArray pairs = getWordListInfo();
        for (int i = 0; i < pairs.length(); i++) {
            JSONObject obj = (JSONObject) pairs.opt(i);
            ListInfo listInfo = new ListInfo(obj);
            listInfo.type = 7;
            // The size is read straight from the list getList returns, so every entry must name a
            // list that getList can supply.
            WordList l = WordListManager.getInstance().getList(listInfo.fileName);
            listInfo.title = formatListLabel(listInfo.title, l.size());
            result.add(listInfo);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setTitle(getString(R.string.word_reminder));

        View view = inflater.inflate(R.layout.notification_dialog, container, false);

        SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.switchButton);
        // The switch starts from the stored flag. Each change is saved and then passed to
        // toggleListener.
        boolean isEnabled = isNotificationEnabled();
        switchButton.setChecked(isEnabled);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationEnabled(isChecked);
            }
        });

        valueText = (TextView) view.findViewById(R.id.tv_NotifyWordValue);
        plusButton = (ImageButton) view.findViewById(R.id.btnPlus);
        minusButton = (ImageButton) view.findViewById(R.id.btnMinus);
        wordsPerDay = getWordsPerDay();
        valueText.setText(""+wordsPerDay);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is 1, so at 1 the minus button does nothing. Each step is stored
                // at once and shown in valueText.
                if(wordsPerDay>1) {
                    wordsPerDay--;
                    saveWordsPerDay(wordsPerDay);
                    valueText.setText("" + wordsPerDay);
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is AppConstants.MAX_REMINDER_WORDS_PER_DAY, so at that value the
                // plus button does nothing.
                if(wordsPerDay<AppConstants.MAX_REMINDER_WORDS_PER_DAY) {
                    wordsPerDay++;
                    saveWordsPerDay(wordsPerDay);
                    valueText.setText("" + wordsPerDay);
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        // Row order is fixed: Bookmarks, History, the lists from loadWordLists, then the bundled
        // asset lists. Positions in onItemClick and onDetailsClicked index this order.
        items = new ArrayList();

        int bookmarkCount = WordListManager.getInstance().getList("Bookmarks").size();
        items.add(new ListInfo(formatListLabel(getString(R.string.wordlist_bookmark), bookmarkCount),
                "Bookmarks",
                7
        ));
        int historyCount = WordListManager.getInstance().getList("History").size();
        items.add(new ListInfo(formatListLabel(getString(R.string.wordlist_history), historyCount),
                "History", 7));
        items.addAll(loadWordLists());

        List<String> assetLists = WordListManager.getInstance().listAssetLists();
        for (String name : assetLists) {
            // Asset names are passed through stripJsonExtension and prefixed with pre_lists/. That
            // key is used both to load the list and as the row's fileName, while the label is the
            // list's own name with the count passed separately.
            name = WordListManager.getInstance().stripJsonExtension(name);
            WordList l = WordListManager.getInstance().getList("pre_lists/" + name);
            int count = l.size();
            items.add(new ListInfo(l.name, "pre_lists/" + name, 7, count));
        }

        // The adapter ticks the list that the settings name (NOTIF_WORDLIST).
        NotificationListAdapter listAdapter = new NotificationListAdapter(items);
        listView.setAdapter(listAdapter);
        listAdapter.setListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DictBoxApp.logContentSelected("reminderlist", ((ListInfo) items.get(position)).fileName, "");

        // Without a listener the click is only logged. With one, the adapter re-reads its selected
        // name after onItemPicked and redraws, so the selection mark follows the pick.
        if (listener != null) {
            listener.onItemPicked((ListInfo) items.get(position));

            NotificationListAdapter listAdapter = (NotificationListAdapter) listView.getAdapter();
            if(listAdapter!=null) {
                listAdapter.refreshSelectedListName();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    ListView listView;

    /**
     * Falls back to 3 when the setting is missing or not an int, since getInt throws JSONException
     * in those cases.
     */
    public int getWordsPerDay() {
        try {
            return DictBoxApp.getSettingsJson().getInt("NUMBERNOTIFYWORDPERDAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * Returns false when the flag is missing or not a boolean.
     */
    public boolean isNotificationEnabled() {
        try {
            return DictBoxApp.getSettingsJson().getBoolean("NOTIFICATION_ENABLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Puts the count into the shared settings JSON. A JSONException is printed and ignored.
     */
    public void saveWordsPerDay(int numberOfWord) {
        try {
            DictBoxApp.getSettingsJson().put("NUMBERNOTIFYWORDPERDAY", numberOfWord);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag and calls saveSettings, then notifies toggleListener (else reschedules or
     * cancels the alarms) even if the put threw.
     */
    public void saveNotificationEnabled(boolean isEnabled) {
        try {
            DictBoxApp.getSettingsJson().put("NOTIFICATION_ENABLED", isEnabled);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (toggleListener != null)
            toggleListener.onNotificationToggled(isEnabled);
        else // the word-list and settings screens set none: the alarms follow the switch here
            ReminderManager.getInstance().refreshAlarms(isEnabled);
    }
}
