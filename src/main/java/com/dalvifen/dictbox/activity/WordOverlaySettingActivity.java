/*
 * Shows the word overlay settings screen: a preference list with an on/off toggle and a row for
 * choosing the overlay word list. Toggling writes the enabled flag into the shared DictBoxApp
 * settings JSON, saves it and starts or stops OverlayService to match. Tapping the row with
 * priority 2 opens ListFlashCardActivity for a result with request code 1. onActivityResult saves
 * the returned file name and title and pushes the title back into the adapter. The two static
 * getters read the same settings keys that onActivityResult writes.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.model.Suggestion;
import com.dalvifen.dictbox.service.OverlayService;
import com.dalvifen.dictboxar.R;

import adapters.PreferenceAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class WordOverlaySettingActivity extends BaseAdActivity implements AdapterView.OnItemClickListener, PreferenceAdapter.OnToggleListener {
    ListView wordListView;
    PreferenceAdapter adapter;

    /**
     * Falls back to the bundled list path when no overlay file name has been saved yet, so callers
     * always get a usable path.
     */
    public static String getDefaultWordListPath() {
        JSONObject settingsJson = DictBoxApp.getSettingsJson();
        return settingsJson.optString(AppConstants.PREF_DEFAULT_WORDLIST_OVERLAY_FILENAME, "pre_lists/list_1228_ielts");
    }

    /**
     * The fallback title comes from a string resource, so the default name follows the app's
     * current language until a list is chosen.
     */
    public static String getDefaultWordListName( ) {
        String nameDefault = DictBoxApp.getInstance().getString(R.string.wordlist_pre_ielts);
        JSONObject settingsJson = DictBoxApp.getSettingsJson();
        return settingsJson.optString(AppConstants.PREF_DEFAULT_WORDLIST_OVERLAY_TITLE, nameDefault);
    }

    /**
     * Must run after wordListView has been found in onCreate, because it attaches both the adapter
     * and this activity as click and toggle listener.
     */
    public void setupWordListAdapter() {

        adapter = new PreferenceAdapter(this);
        adapter.setListener(this);

        wordListView.setAdapter(adapter);
        wordListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Only the row whose Suggestion has priority 2 reacts to a tap; every other row does
        // nothing here.
        Suggestion word = (Suggestion)adapter.getItem(i);
        if (word.priority == 2) {
            Intent data = new Intent(this, ListFlashCardActivity.class);
            Bundle extras = new Bundle();
            // The extra tells ListFlashCardActivity to return a chosen list rather than just show
            // lists; request code 1 is what onActivityResult checks for.
            extras.putBoolean("select_a_word_list", true);
            data.putExtras(extras);
            startActivityForResult(data, 1);
        }

    }

    void startOverlayService() {
        startService(new Intent(getApplicationContext(), OverlayService.class));
    }

    void stopOverlayService() {
        stopService(new Intent(getApplicationContext(),OverlayService.class));
    }

    @Override
    public void onToggled(boolean on) {
        try {
            // The flag is saved before the service changes, and a JSONException is only logged, so
            // the service is still started or stopped even if saving failed.
            DictBoxApp.getSettingsJson().put(AppConstants.PREF_WORD_OVERLAY_ENABLED, on);
            DictBoxApp.saveSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (on)
            startOverlayService();

        if (!on)
            stopOverlayService();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null)
            return;

        // Only results for request code 1 that carry a file name are accepted; a missing title is
        // stored as an empty string.
        if (requestCode == 1 && data.getExtras().containsKey("word_fileNameSave")) {
            String fileNameSave = data.getExtras().getString("word_fileNameSave");
            String fileTitle  = data.getExtras().getString("word_title", "");
            try {
                DictBoxApp.getSettingsJson().put(AppConstants.PREF_DEFAULT_WORDLIST_OVERLAY_TITLE, fileTitle);
                DictBoxApp.getSettingsJson().put(AppConstants.PREF_DEFAULT_WORDLIST_OVERLAY_FILENAME, fileNameSave);
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter can be null only if a result arrives before setupWordListAdapter has
            // run.
            if (adapter != null) {
                adapter.updateSubtitle(2, fileTitle);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts the service when the flag is stored and true; a missing or false flag leaves any
        // running service untouched rather than stopping it.
        if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_WORD_OVERLAY_ENABLED)) {
            if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_WORD_OVERLAY_ENABLED, false))
                startOverlayService();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wordListView = (ListView)findViewById(R.id.listWords);
        setupWordListAdapter();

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


    @Override
    protected void onResume() {
        super.onResume();

    }



}
