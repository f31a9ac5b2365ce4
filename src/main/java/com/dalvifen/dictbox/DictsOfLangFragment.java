/*
 * Lists the downloadable dictionaries for the language selected in the host DictsManagerActivity
 * and lets the user download, watch progress for, or uninstall each one. onCreateView reads the
 * language code and starts LoadDictsTask. The task shows progressDialog, fetches a JSON list off
 * the main thread, parses it and calls showDicts. showDicts installs DictDownloadAdapter and
 * registers the fragment as a DictBoxApp download listener, so onProgress and onFinished can
 * redraw rows until onDestroy removes it. The fragment is on EventBus from onStart to onDetach,
 * and DictItem events named DOWNLOAD_DICT start downloads through onDownloadRequested. Each
 * SearchResult holds the download URL in word, the title in note and the dictionary ids in items.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvifen.dictbox.model.DictItem;

import rjsv.circularview.CircleView;

public class DictsOfLangFragment extends Fragment implements DownloadTask.DownloadListener {
    /**
     * Null until showDicts runs; onDownloadRequested does nothing while it is null.
     */
    DictDownloadAdapter adapter;
    ListView listView;
    /**
     * An empty code means no language is selected, and onCreateView then leaves this screen
     * instead of loading.
     */
    String langCode = "";
    boolean hdOnly;
    ProgressDialog progressDialog;
    /**
     * Set in showDicts just before the fragment registers for download callbacks, so onProgress
     * never sees it null.
     */
    SearchResult[] dicts;
    LoadDictsTask loadTask;
    public DictsListener listener;
    /**
     * Makes sure onEmptyLanguage fires at most once per fragment instance; later empty-language
     * views pop the back stack or finish the activity.
     */
    boolean callbackFired = false;

    /**
     * Receives the first empty-language case seen by onCreateView.
     */
    public interface DictsListener {
        void onEmptyLanguage();
    }

    /**
     * The title is the English name of langCode, the default locale left untouched; if anything
     * throws, the title is left unchanged.
     */
    private void applyLocaleTitle() {
        try {
            // For example "de" gives "German" whatever the device language is.
            String langName = new Locale(langCode).getDisplayName(Locale.US);
            getActivity().setTitle(langName);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        Log.v("", "url: " + task.url);
        Log.v("", "progress: " + progress);
        // Matches the finished-download URL against each row's word and refreshes only the first
        // matching row, not the whole list.
        for (SearchResult i : dicts) {
            if (i.word.equals(task.url)) {
                AppUtils.refreshListItem(listView, i);
                break;
            }
        }
    }

    @Override
    public void onFinished(DownloadTask task, boolean success) {
        // A full redraw lets getView recompute every row, for example switching a finished row to
        // its installed or installing state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reached from onMessageEvent; it ignores requests while the activity is gone or finishing, or
     * before the list is loaded.
     */
    public void onDownloadRequested(SearchResult di) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (adapter != null) {
                // Logs the first dictionary id, or "unknown" when the row has no ids.
                DictBoxApp.logContentSelected("downloaddict", di.items.size() > 0 ? di.items.get(0) : "unknown", "");
                startDownload(di);
                DictBoxApp.getInstance().dictDownloadsStarted++;
                adapter.notifyDataSetChanged();
                DictBoxApp.logEvent("download_dict", 1.0);
            }
        }
    }

    /**
     * Each call replaces both the array and the adapter; while detached it does nothing, so no
     * listener is registered.
     */
    public void showDicts(SearchResult[] dicts, boolean success) {
        if (getActivity() != null) {
            this.dicts = dicts;
            adapter = new DictDownloadAdapter(getActivity(), R.layout.listview_item_dict_download, dicts);
            listView.setAdapter(adapter);

            // Paired with removeDownloadListener in onDestroy.
            DictBoxApp.getInstance().addDownloadListener(this);
        }
    }

    /**
     * The row state lives in the button's text: "download" starts a download, "installed" becomes
     * "uninstall" on the first tap, and "uninstall" asks for confirmation before deleting.
     */
    public class DictDownloadAdapter extends ArrayAdapter {
        SearchResult[] dicts;
        int layoutRes;
        Context context;

        public DictDownloadAdapter(Context context, int layoutRes, SearchResult[] dicts) {
            super(context, layoutRes, dicts);
            this.dicts = dicts;
            this.layoutRes = layoutRes;
            this.context = context;
        }

        /**
         * Recycled views keep the last item's look, so the row is first reset to the plain
         * download state and then overridden by an active task or an installed dictionary.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The cast holds because showDicts builds the adapter with getActivity().
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(layoutRes, parent, false);
            }
            SearchResult item = dicts[position];
            String text = item.note;
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(text);
            textView.setTag(item);

            // Returns null when this URL has no download task in progress.
            DownloadTask t = DictBoxApp.getInstance().findDictByUrl(item.word);

            CircleView circleView = (CircleView) convertView.findViewById(R.id.circle_view);

            final ImageView imgView = (ImageView) convertView.findViewById(R.id.imgDownload);
            final Button button = (Button) convertView.findViewById(R.id.buttonDownload);
            button.setText(getString(R.string.text_download));
            {
                imgView.setImageResource(R.drawable.ic_action_download_dict);
                circleView.setProgressValue(0);
                circleView.setVisibility(View.GONE);
                button.setEnabled(true);
                imgView.setEnabled(true);
            }

            if (t != null) {

                // A state below 1 is shown as downloading, for example lastProgress 42 shows "42%"
                // with the circle at 42; any other state shows "installing" with a full circle.
                if (t.state < 1) {
                    button.setText(t.lastProgress + "%");
                    circleView.setProgressValue(t.lastProgress);
                    circleView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_action_download_stop);
                } else {
                    button.setText(getString(R.string.text_installing));
                    circleView.setProgressValue(100);
                    circleView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_action_download_stop);
                }
                // Both controls stay disabled while a task exists, so a second download of the
                // same row can't start.
                button.setEnabled(false);
                imgView.setEnabled(false);

            } else {
                // One installed id is enough to mark the whole row as installed.
                for (String name : item.items) {
                    if (DictionaryManager.getInstance().containsDict(name)) {
                        button.setText(getString(R.string.text_instaled));
                        imgView.setImageResource(R.drawable.ic_action_download_done);

                        break;
                    }
                }
            }

            // The position tag lets the click handler find the item in dicts; the action is chosen
            // by comparing the button's current text.
            button.setTag(Integer.valueOf(position));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap on an installed row only changes the label and icon; deletion
                    // needs a second tap and the dialog's Yes.
                    if (button.getText().equals(getString(R.string.text_instaled))) {
                        button.setText(getString(R.string.text_uninstall));
                        imgView.setImageResource(R.drawable.ic_action_trash);
                    } else if (button.getText().equals(getString(R.string.text_uninstall))) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked

                                        for (String dictName : item.items) {
                                            // Yes deletes every id of the row; the redraw then
                                            // gets its label from DictionaryManager again.
                                            DictionaryManager.getInstance().deleteDict(dictName);
                                        }
                                        button.setText(getString(R.string.text_download));
                                        adapter.notifyDataSetChanged();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        button.setText(getString(R.string.text_instaled));
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so the dialog closes only through Yes or No.
                        builder.setMessage(getString(R.string.msg_confirm_delete_items) + item.note + "'?").setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false).show();

                    } else {
                        // Any other label, such as download, starts a download; disabling the
                        // button blocks repeat taps until a redraw.
                        String dictName = "unknown";
                        if (item.items.size() > 0) {
                            dictName = item.items.get(0);
                        }

                        DictBoxApp.logContentSelected("downloaddict", dictName, "");
                        view.setEnabled(false);
                        // Unboxes the position stored by setTag above.
                        int i = (int) view.getTag();
                        SearchResult di = dicts[i];
                        Log.v("", "di: " + di.word);
                        DictsOfLangFragment.this.startDownload(di);
                        button.setText(getString(R.string.text_starting));
                        DictBoxApp.getInstance().showFullAd(true);
                    }
                }
            });

            imgView.setTag(Integer.valueOf(position));
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewArg) {
                    // Same three-way choice as the button, keyed on the button's text; starting a
                    // download here also counts it, logs an event and shows the stop icon and
                    // circle at once.
                    final ImageView image = (ImageView) viewArg;
                    if (button.getText().equals(getString(R.string.text_instaled))) {
                        button.setText(getString(R.string.text_uninstall));
                        image.setImageResource(R.drawable.ic_action_trash);
                    } else if (button.getText().equals(getString(R.string.text_uninstall))) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked

                                        for (String dictName : item.items) {
                                            DictionaryManager.getInstance().deleteDict(dictName);
                                        }
                                        button.setText(getString(R.string.text_download));
                                        adapter.notifyDataSetChanged();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        button.setText(getString(R.string.text_instaled));
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // This confirmation text is a fixed English string rather than a resource.
                        builder.setMessage("Are you sure to uninstall '" + item.note + "'?").setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false).show();
                    } else {
                        if (getActivity() != null) {
                            DictsManagerActivity activity = (DictsManagerActivity) getActivity();
                            String dictName = "unknown";
                            if (item.items.size() > 0) {
                                dictName = item.items.get(0);
                            }

                            // The image is disabled at once so repeat taps can't start the
                            // download twice.
                            viewArg.setEnabled(false);
                            int i = (int) viewArg.getTag();
                            SearchResult di = dicts[i];
                            Log.v("", "di: " + di.word);
                            DictsOfLangFragment.this.startDownload(di);
                            DictBoxApp.getInstance().dictDownloadsStarted++;
                            button.setText(getString(R.string.text_starting));
                            image.setImageResource(R.drawable.ic_action_download_stop);
                            circleView.setVisibility(View.VISIBLE);
                            DictBoxApp.logEvent("download_dict", 1.0);
                            DictBoxApp.getInstance().showFullAdInternal(true, true, null, null);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops download callbacks from reaching a destroyed fragment.
        DictBoxApp.getInstance().removeDownloadListener(this);
        Log.d("text", "fragment destroy");
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so parseDictList won't touch a destroyed
            // fragment.
            loadTask.cancel(true);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Dismissing prevents the dialog window from outliving the fragment.
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    public void startDownload(SearchResult di) {
        // Only the download URL is passed; DictBoxApp tracks the task and reports back through the
        // listener.
        DictBoxApp.getInstance().startDownload(di.word, true);
    }

    public void setDictsListener(DictsListener dictsListener) {
        this.listener = dictsListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // onActivityCreated runs after onCreateView, so the restored langCode below replaces the
        // activity's value after the load task has started with it.
        Log.v("", "DictsOfLangs" + langCode);
        if (savedInstanceState != null) {
            langCode = savedInstanceState.getString("mLangCode");
            hdOnly = savedInstanceState.getBoolean("hdonly");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The keys must match those read in onActivityCreated.
        outState.putString("mLangCode", langCode);
        outState.putBoolean("hdonly", hdOnly);
        Log.v("", "onSaveInstanceState" + langCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DictBoxApp.logEvent("dicts_of_lang_fragment_create", 1.0);

        int topMenuId = R.menu.dicts_of_lang_menu;
        // The host must be a DictsManagerActivity; any other activity throws ClassCastException
        // here.
        DictsManagerActivity activityMain = (DictsManagerActivity) getActivity();
        // Sets this screen's menu resource and asks the activity to rebuild its options menu.
        activityMain.menuRes = topMenuId;
        activityMain.supportInvalidateOptionsMenu();
        langCode = activityMain.getSelectedLangCode();
        if (langCode == null) {
            langCode = "";
        }

        applyLocaleTitle();

        View v = inflater.inflate(R.layout.fragment_dicts_of_lang, container, false);

        listView = (ListView) v.findViewById(R.id.listViewDicts);
        if (langCode.equals("")) {
            if (listener != null && !callbackFired) {
                listener.onEmptyLanguage();
                callbackFired = true;
            } else {
                // Without a listener, or after the first callback, it goes back one fragment, or
                // closes the activity when the back stack is empty.
                FragmentManager frm2 = getFragmentManager();
                int count = frm2.getBackStackEntryCount();
                if (count > 0) {
                    frm2.popBackStack();
                } else {
                    activityMain.finish();
                }
            }

        } else {
            // Kept in loadTask so onDestroy can cancel it.
            loadTask = new LoadDictsTask();
            loadTask.execute(new String[]{langCode});
        }

        return v;
    }

    /**
     * doInBackground runs fetchDictsJson on a worker thread, and onPostExecute runs parseDictList
     * on the main thread with its result.
     */
    public class LoadDictsTask extends AsyncTask {

        /**
         * Builds the list URL from the language code and hdOnly; it returns null if the fetch
         * throws.
         */
        protected String fetchDictsJson(String... args) {
            String json = null;
            String dictsOfLang = DictBoxApp.getOfflineDictsUrl(args[0], hdOnly);
            Log.d("text", "offline dicts: " + dictsOfLang);
            try {
                json = AppUtils.fetchQuietly(dictsOfLang);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * It expects a JSON array of objects with id, title, download-url and an optional dict-ids
         * array. For example {"id":"a","title":"T","download-url":"u"} gives items ["a"], note "T"
         * and word "u". A null or unparsable result shows an empty list and a connection failure
         * alert.
         */
        protected void parseDictList(String json) {
            super.onPostExecute(json);
            // Closes the dialog opened in onPreExecute, whether or not parsing succeeds.
            progressDialog.dismiss();

            if (json != null) {
                try {
                    JSONArray dictArr = new JSONArray(json);
                    SearchResult[] dicts = new SearchResult[dictArr.length()];
                    for (int i = 0; i < dictArr.length(); i++) {
                        SearchResult searchResult = new SearchResult();

                        JSONObject dictObj = dictArr.getJSONObject(i);
                        searchResult.items = new ArrayList<String>();
                        searchResult.items.add(dictObj.getString("id"));
                        searchResult.note = dictObj.getString("title");
                        searchResult.word = dictObj.getString("download-url");
                        // When present, dict-ids replaces the single-id list, so every listed
                        // dictionary counts as installed or gets deleted.
                        if (dictObj.has("dict-ids")) {
                            searchResult.items = AppUtils.toStringList(dictObj.getJSONArray("dict-ids"));
                        }
                        dicts[i] = searchResult;
                    }

                    showDicts(dicts, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showDicts(new SearchResult[0], false);
                    if (getActivity() != null) {
                        AppUtils.showAlertDialog(getActivity(), null, getString(R.string.msg_connect_fail));
                    }
                }
            } else {
                showDicts(new SearchResult[0], false);
                if (getActivity() != null) {


                    AppUtils.showAlertDialog(getActivity(), null, getString(R.string.msg_connect_fail));
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchDictsJson((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object json) {
            parseDictList((String) json);
        }

        @Override
        protected void onPreExecute() {
            // Cancelable, so the user can hide it while the fetch goes on; parseDictList dismisses
            // it.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.text_loading), getString(R.string.text_please_wait));
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if an object registers twice, so it unregisters first to make repeated
        // onStart calls harmless.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread; only DictItems whose word is "DOWNLOAD_DICT" and whose tag is
     * non-null start a download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem item) {
        if (item.word.equals("DOWNLOAD_DICT")) {
            SearchResult searchResult = item.tag;
            if (searchResult != null) {
                onDownloadRequested(searchResult);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
