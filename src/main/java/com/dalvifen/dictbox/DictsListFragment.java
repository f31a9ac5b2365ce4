/*
 * Shows the languages that have offline dictionaries. On the first view creation it starts
 * LoadLanguagesTask, which fetches a JSON list in the background under a progress dialog and
 * parses it into LanguageInfo rows for the ListView. Tapping a row passes its id to the
 * OnDictSelectedListener and pops the back stack. The host activity must be a DictsManagerActivity
 * that implements OnDictSelectedListener, because both casts are unchecked.
 */
package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import adapters.RowArrayAdapter;

import com.dalvifen.dictboxar.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictsListFragment extends Fragment {

    public interface OnDictSelectedListener {
        void onDictSelected(final String id);

    }


    private ListView listView;
    private RowArrayAdapter adapter;
    private OnDictSelectedListener listener;

    /**
     * Does nothing once the fragment is detached, so a late result is dropped; each call replaces
     * the adapter.
     */
    public void showLanguages(LanguageInfo[] languages) {
        if(getActivity() == null)
            return;
        adapter = new RowArrayAdapter(getActivity(),
                R.layout.listview_item_simplerow, languages);
        listView.setAdapter(adapter);


    }

    public void setListener(OnDictSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.activity_dict_langs));
        // A host that does not implement the interface makes this cast throw ClassCastException.
        setListener((OnDictSelectedListener) getActivity());
        View view = inflater.inflate(R.layout.fragment_dicts, container, false);
        listView = (ListView) view.findViewById(R.id.listViewDicts);
        ((DictsManagerActivity) getActivity()).menuRes=R.menu.empty_menu;
        ((DictsManagerActivity) getActivity()).supportInvalidateOptionsMenu();

        // The task runs once per fragment instance; a later onCreateView keeps the existing task
        // and does not fetch again.
        if (loadTask == null) {
            loadTask = new LoadLanguagesTask();
            loadTask.execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view,
                                    int position, long id) {

                final LanguageInfo itm = (LanguageInfo) parent
                        .getItemAtPosition(position);
                Log.v("", "itm: " + itm.id);
                // The fragment pops itself off the back stack only when a listener is set.
                if(listener!= null) {
                    listener.onDictSelected(itm.id);
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask!=null) {
            // cancel(true) interrupts the fetch thread, and AsyncTask then skips onPostExecute.
            loadTask.cancel(true);
        }
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    ProgressDialog progressDialog;
    LoadLanguagesTask loadTask;
    public class LoadLanguagesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.text_loading), getString(R.string.text_please_wait));
            // Back closes the dialog but does not cancel the task.
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = DictBoxApp.getLangsWithOfflineDictsUrl();
            try {
                // Any exception here is printed and becomes a null result for onPostExecute.
                String response = AppUtils.fetchQuietly(url);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            try {
                // Expects an array of objects with "id", "english-name" and "native-name". For
                // example, [{"id":"de","english-name":"German","native-name":"Deutsch"}] gives one
                // row; getString throws on a missing key.
                JSONArray data = new JSONArray(response);
                LanguageInfo[] languages = new LanguageInfo[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject language = (JSONObject) data.get(i);
                    LanguageInfo languageItem = new LanguageInfo();
                    languageItem.id = language.getString("id");
                    languageItem.englishName = language.getString("english-name");
                    languageItem.nativeName = language.getString("native-name");
                    languages[i] = languageItem;
                }
                showLanguages(languages);

            } catch (Exception e) {
                // On any parse failure the list is cleared and a connection-failure alert is
                // shown.
                e.printStackTrace();
                showLanguages(new LanguageInfo[]{});
                AppUtils.showAlertDialog(getActivity(), null, getString(R.string.msg_connect_fail));
            }
        }

    }
}
