/*
 * Lets the user download a dictionary pack for the app's language, and closes once one has been
 * installed. onCreate calls loadPackList, which runs PackFetchTask: the task shows a progress
 * dialog, fetches and parses the pack list off the UI thread, then either offers a retry dialog or
 * passes the packs to showPacks. showPacks fills the list and registers the activity as a
 * DictBoxApp download listener, so onProgress and onFinished update the rows until onDestroy
 * unregisters it. The hasDictionaries flag, set by a finished download, changes the row buttons
 * and releases the back key.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DownloadTask;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.SearchResult;
import com.dalvifen.dictboxar.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDictsPackActivity extends BaseAdActivity  implements DownloadTask.DownloadListener{

    ListView listView;
    PackAdapter packAdapter;
    /**
     * The packs shown in the rows: each entry's note is its title and its word is the download
     * URL, which onProgress matches against a running download.
     */
    SearchResult[] packs;
    /**
     * False until a download reports success; while it is false, the back key is swallowed.
     */
    boolean hasDictionaries;
    /**
     * Set in onDestroy so that a fetch finishing later touches no UI.
     */
    boolean destroyed;
    private class PackFetchTask extends AsyncTask
    {
        String lang;
        ProgressDialog progressDialog;
        SearchResult[] packs;

        /**
         * Runs on the background thread. It returns success with packs filled, fail when the
         * response has no packs value, and null on any exception, such as a network error, bad
         * JSON or an item without title or url. One bad item fails the whole list.
         */
        protected String fetchPacks(String... strings)
        {
            lang = strings[0];
            String url = String.format("/dictboxapp/dict_packs.json?&lang=%s", lang);
            url = AppUtils.buildUrl(url);
            try
            {
                String result = AppUtils.fetchQuietly(url);
                JSONObject jsonObj = new JSONObject(result);
                // optString gives the packs value as text, so the JSONArray below parses both a
                // nested array and an array encoded as a string.
                String jsonPacks = jsonObj.optString("packs");
                Log.d("text","get Package :" + result);
                if (jsonPacks == null || jsonPacks.equals(""))
                    return "fail";

                JSONArray array = new JSONArray(jsonPacks);
                packs = new SearchResult[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    SearchResult r = new SearchResult();
                    JSONObject item = array.getJSONObject(i);
                    r.note = item.getString("title");
                    r.word = item.getString("url");
                    packs[i] = r;

                }
                return "success";
            }
            catch (Exception ex)
            {
            }
            return null;
        }
        protected void onPacksFetched(String result)
        {
            // A screen destroyed meanwhile has lost its dialog's window and left the download
            // listeners: nothing is shown and it is not registered again.
            if (destroyed) return;
            progressDialog.dismiss();
            // Both null and fail count as failure; no dialog is shown while the activity is
            // finishing.
            if (result == null || result.equals("success") == false)
            {
                if (isFinishing()) return;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDictsPackActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle("Error");

            // Setting Dialog Message
            alertDialog.setMessage("Can't connect to server. It requires internet connection to download dictionaries.");
            alertDialog.setCancelable(true);

            // Try Again starts a new PackFetchTask through reloadPacks, since an AsyncTask
            // instance cannot be executed twice.
            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    reloadPacks(DownloadDictsPackActivity.this);
                }
            });



            // Overrides the earlier setCancelable(true), so back cannot dismiss the dialog and Try
            // Again is the way out.
            alertDialog.setCancelable(false);
            // Showing Alert Dialog
            alertDialog.create().show();


            return;

            }

            // Passes the array this task parsed; the activity's own packs field is set in
            // showPacks.
            showPacks(packs,true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchPacks((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPacksFetched((String)o);
        }

        @Override
        protected void onPreExecute() {
            // Cancelling only hides the dialog: the fetch keeps running and onPacksFetched still
            // calls dismiss.
            progressDialog = ProgressDialog.show(DownloadDictsPackActivity.this,"Loading...","Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
    }

    static void reloadPacks(DownloadDictsPackActivity pactivity) {
        pactivity.loadPackList();
    }

    private void loadPackList()
    {
        DictBoxApp app = DictBoxApp.getInstance();
        String lang =  app.getLanguageCode();

        // The language code is the task's only parameter and is read as strings[0] in fetchPacks.
        AppUtils.executeTaskParallel(new PackFetchTask(), (Object[]) new String[]{lang});


    }

    /**
     * Replaces the adapter and only then registers for download events, so onProgress has a packs
     * array to search.
     */
    public void showPacks(SearchResult[] packs, boolean includeInstalledDicts)
    {
        this.packs = packs;

        final PackAdapter adapter = new PackAdapter(this, R.layout.listview_item_dict_download, packs);
        this.packAdapter = adapter;
        listView.setAdapter(adapter);
        DictBoxApp.getInstance().addDownloadListener(this);
    }
    public void startDownload(SearchResult item) {

        String url = item.word;
        DictBoxApp.getInstance().startDownload(url,false);



    }
    /**
     * Finds the pack whose URL equals the download's URL by linear search and refreshes only that
     * row; progress for a URL not in the list is ignored.
     */
    @Override
    public void onProgress(DownloadTask download, int percent) {

        SearchResult toUpdate = null;
        for (SearchResult item: this.packs)
        {
            if (item.word.equals(download.url))
            {
                toUpdate = item;
                break;
            }
        }
        if (toUpdate != null)
            AppUtils.refreshListItem(this.listView,toUpdate);


    }

    /**
     * On success, this clears the dictionary settings, rescans the extra dictionaries directory
     * and closes the screen; on failure, it only shows an error dialog.
     */
    @Override
    public void onFinished(DownloadTask download, boolean finished) {
        hasDictionaries = finished;
        this.packAdapter.notifyDataSetChanged();

        if (finished)
        {
            DictionaryManager.getInstance().clearDictSettings();
            final String sdcard = DictionaryManager.getExtraDictsPath(true);
            DictionaryManager.getInstance().scanDir(sdcard, true);

            this.finish();

        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDictsPackActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle("Error");

            // Setting Dialog Message
            alertDialog.setMessage("Downloading failed. Check your internet connection.");
            alertDialog.setCancelable(true);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.create().show();

        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fragment_dicts_of_lang);
        listView = (ListView) findViewById(R.id.listViewDicts);
        hasDictionaries = false;

        loadPackList();

    }

    @Override
    protected void onDestroy() {
        // Set before the listener is removed, so a pack fetch that completes afterwards returns
        // early in onPacksFetched.
        destroyed = true;
        DictBoxApp.getInstance().removeDownloadListener(this);
        super.onDestroy();

    }
    /**
     * Back is swallowed with a toast until a download finishes successfully; the Up button calls
     * onBackPressed directly and so is not held back here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (hasDictionaries == false))
        {
            Toast t = Toast.makeText(this,"No dictionaries available. Download the package first.",Toast.LENGTH_LONG);
            t.show();

            return true;
        }




        return super.onKeyDown(keyCode, event);
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
            return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Row adapter over the same array passed to showPacks; it keeps its own reference so the click
     * handler can index it by position.
     */
    public class PackAdapter extends ArrayAdapter
    {
        int layoutRes;
        Context context;
        SearchResult[] packs;

        public PackAdapter(Context context, int layoutRes,SearchResult[]  packs) {
            super(context, layoutRes, packs);
            this.packs = packs;
            this.layoutRes = layoutRes;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        protected LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every call resets the label and the enabled state before it
            // applies the download state.
            if (convertView == null)
                convertView = inflater.inflate(layoutRes, parent, false);

            SearchResult item = packs[position];
            String title = item.note;

            TextView tv = (TextView) convertView.findViewById(R.id.textView);
            tv.setText(title);
            tv.setTag(item);

            DownloadTask download = DictBoxApp.getInstance().findDictByUrl(item.word);

            Button btn = (Button) convertView.findViewById(R.id.buttonDownload);
            btn.setText(getString(R.string.text_download));
            btn.setEnabled(true);
            // A download known for this URL disables the button. While state is below 1 the label
            // is the percent, for example lastProgress 42 shows 42%; from state 1 on it is the
            // installing label.
            if (download != null)
            {
                if(download.state < 1)
            	btn.setText(download.lastProgress + "%");
                else
                    btn.setText(getString(R.string.text_installing));
                btn.setEnabled(false);

            }
            else
            {
                // With no download entry, every row reads installed and stays disabled once any
                // pack has finished successfully.
                if (hasDictionaries)
                {
                    btn.setText(getString(R.string.text_instaled));
                    btn.setEnabled(false);
                }
            }


            // The position is kept in the tag so the click handler can look up the pack shown by
            // this row.
            btn.setTag(Integer.valueOf(position));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btn = (Button) v;
                    // An installed label is only swapped for the redownload label; nothing is
                    // started on that click.
                    if (btn.getText().equals(getString(R.string.text_instaled)))
                    {

                        btn.setText(getString(R.string.text_redownload));

                        return;
                    }
                    // Disabled before the download starts so it can't be tapped again; the
                    // starting label stays until the next getView redraws the row from the
                    // download state.
                    v.setEnabled(false);
                    Integer idx = (Integer)v.getTag();
                    SearchResult dict = packs[idx.intValue()];
                    Log.v("","di: " + dict.word);
                    startDownload(dict);
                    btn.setText(getString(R.string.text_starting));


                }
            });


            return  convertView;
        }
    }

}
