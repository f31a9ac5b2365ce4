/*
 * Shows the online dictionaries offered for one language and lets the user switch each on or off,
 * storing the choices in the app's settings JSON. onCreate starts a background fetch of the
 * language's dictionary list and loads the previously saved entries into allDicts. Each row's
 * switch reflects whether a matching saved entry is valid, and toggling it merges the row into
 * allDicts. onStop writes every valid entry of allDicts back into settings and flags the online
 * dictionaries as changed.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LinkItem;
import com.dalvifen.dictboxar.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDictsOfLangActivity extends BaseAdActivity {

    DictsAdapter adapter;
    ListView listView;
    LinkItem[] dicts;
    String langCode;
    /**
     * Holds saved and newly toggled entries, including switched-off ones, so a toggle flips an
     * existing entry instead of adding a duplicate; new entries go to the front.
     */
    List allDicts;
    String TAG = "WebDictsOfLangActivity";
    LoadDictsTask loadTask;
    /**
     * Linear scan that compares URLs after ECMAScript-escaping both sides; returns -1 when no
     * entry matches.
     */
    private int indexOfDict(String dictUrl) {
        for (int i = 0; i < allDicts.size(); i++) {
            if (StringEscapeUtils.escapeEcmaScript(((LinkItem)allDicts.get(i)).url).equals(StringEscapeUtils.escapeEcmaScript(dictUrl))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A missing key or any error while reading settings yields an empty array, so a first run
     * starts with no saved dictionaries.
     */
    private JSONArray loadSavedDicts() {
        JSONArray data;
        try {
            JSONObject settings= DictBoxApp.getSettingsJson();
            data = settings.getJSONArray(AppConstants.ONLINE_DICT_DATA_DIR);
        } catch (Exception ex) {
            ex.printStackTrace();
            data = new JSONArray();
        }
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent().getExtras() != null)
            langCode = this.getIntent().getExtras().getString("mLangCode");
        DictBoxApp.logEvent("web_dicts_dicts_of_lang_activity_create", 1.0);
        setContentView(R.layout.fragment_dicts_of_lang);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewDicts);

        // Without a "mLangCode" extra no fetch starts and the list stays empty. allDicts is filled
        // after the task starts, but the result is handled on the UI thread only after onCreate
        // returns, so rows always see the saved entries.
        if (langCode != null)
            AppUtils.executeTaskParallel(loadTask = new LoadDictsTask(), new String[]{langCode});
        allDicts = new ArrayList<LinkItem>();
        JSONArray data = loadSavedDicts();
        for (int i=0; i<data.length(); i++) {
            // opt returns the element without throwing; each element is wrapped in a LinkItem
            // built from its JSON.
            JSONObject item = (JSONObject) data.opt(i);
            allDicts.add(new LinkItem(item));
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    public void showDicts(LinkItem[] arrData, boolean isOfflineMode) {
        // Keeps the shown array and replaces the adapter on every call.
        this.dicts = arrData;
        adapter = new DictsAdapter(WebDictsOfLangActivity.this,
                R.layout.listview_item_online_dicts, arrData);
        listView.setAdapter(adapter);

    }

    public void saveDicts() {
        JSONArray data = new JSONArray();
        for (int i=0; i<allDicts.size(); i++) {
            LinkItem item = (LinkItem) allDicts.get(i);
            // Only enabled entries are written, so switched-off dictionaries leave the saved list
            // on the next save.
            if (item.valid)
                data.put(item.json);
        }
        try {
            JSONObject settings= DictBoxApp.getSettingsJson();
            settings.put(AppConstants.ONLINE_DICT_DATA_DIR, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The changed flag is set on every save, whether or not any switch was toggled.
        DictBoxApp.getInstance().onlineDictsChanged = true;

    }

    public void mergeDict(LinkItem dict) {
        // An existing entry only takes the new valid state and keeps its own JSON; an unknown URL
        // is inserted at index 0.
        int index = indexOfDict(dict.url);
        if (index >= 0){
            LinkItem itemDict = (LinkItem)allDicts.get(index);
            itemDict.valid = dict.valid;
        }
        else {
            allDicts.add(0, dict);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on each stop writes the toggles into settings whenever the activity leaves the
        // screen.
        saveDicts();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null)
            AppUtils.cancelTask(loadTask, loadTask.progressDialog);
        super.onDestroy();
    }

    private class LoadDictsTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        protected String fetchDicts(String... params) {
            String dictsUrl = DictBoxApp.getOnlineDictsUrl(params[0]);
            String objCache = null;
            try {
                objCache = AppUtils.fetchQuietly(dictsUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return objCache;
        }

        protected void parseDicts(String objCache) {
            super.onPostExecute(objCache);
            // Dismissed first so the dialog closes on success and failure alike.
            progressDialog.dismiss();
            try {
                JSONArray jsonArr = new JSONArray(objCache);
                LinkItem[] arrData = new LinkItem[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    LinkItem dict = new LinkItem();
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    // getString throws on a missing title or url and sends the whole response to
                    // the error branch. The full object is kept in json, so saving stores every
                    // field the server sent.
                    dict.title = jobj.getString("title");
                    dict.url = jobj.getString("url");
                    dict.json = jobj;
                    arrData[i] = dict;
                }
                showDicts(arrData, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                showDicts(new LinkItem[0], false);
                if (!isFinishing()) {
                    AppUtils
                            .showAlertDialog(
                                    WebDictsOfLangActivity.this,
                                    null,
                                    "Can't connect to server. Please check your network connection");
                }
            }
        }

        protected String doInBackground(String... params) {
            return fetchDicts(params);
        }

        protected void onPostExecute(String objCache) {
            parseDicts(objCache);
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WebDictsOfLangActivity.this,
                    "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
    }

    private class DictsAdapter extends ArrayAdapter<LinkItem> {
        int itemLayout;
        LinkItem[] dicts;
        Context context;

        public DictsAdapter(Context context, int textViewResourceId,
                            LinkItem[] objects) {
            super(context, textViewResourceId, objects);
            this.dicts = objects;
            this.itemLayout = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                view = vi.inflate(itemLayout, parent, false);
            }
            final LinkItem item = (LinkItem) dicts[position];

            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(item.title);
            textView.setTag(item);

            SwitchCompat swc = (SwitchCompat) view.findViewById(R.id.switchButton);
            // The old listener is removed before setChecked because a recycled row's listener
            // still refers to its previous item, and changing the state would otherwise merge that
            // item.
            swc.setOnCheckedChangeListener(null);

            //find dict status
            int index = findDictIndex(WebDictsOfLangActivity.this, item.url);
            // The row state comes only from allDicts: a matching valid entry checks the switch,
            // while no match or an invalid one leaves it off, and item.valid is synced to the
            // switch.
            if (index >= 0) {
                LinkItem dictItem = (LinkItem)allDicts.get(index);
                if (dictItem.valid) {
                    swc.setChecked(true);
                    item.valid = true;
                } else {
                    swc.setChecked(false);
                    item.valid = false;
                }
            } else {
                swc.setChecked(false);
                item.valid = false;
            }
            swc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling updates the row item and merges it; for example, switching on a URL
                    // for the first time inserts it at the front of allDicts, and onStop saves it
                    // later.
                    item.valid = isChecked;
                    mergeDict(item);
                }
            });

            return view;
        }
    }

    /**
     * Static helper that forwards to the given activity's indexOfDict.
     */
    static int findDictIndex(WebDictsOfLangActivity parent, String itemUrl) {
        return parent.indexOfDict(itemUrl);
    }
}
