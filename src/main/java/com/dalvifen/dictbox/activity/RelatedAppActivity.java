/*
 * Shows a list of related apps, built from a JSON array passed in the launching intent under
 * "MOREAPP" or, when that is absent, empty or unparsable, from a JSON array fetched from the
 * server in a background task. Both paths map each array element to an AppInfo using the same four
 * keys and hand the list to a RelatedAppAdapter on the ListView. Tapping a row opens the app's
 * target URL, or a market details link built from its bundle id. The running fetch task is kept in
 * a field so onDestroy can cancel it together with its progress dialog.
 */
package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.AppInfo;
import com.dalvifen.dictboxar.R;

import adapters.RelatedAppAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedAppActivity extends BaseAdActivity implements
        AdapterView.OnItemClickListener {
    String moreAppsJson;
    ListView listView;
    RelatedAppActivity.LoadMoreAppsTask loadTask;

    /**
     * Gathers the language code, own package name and version name, then starts the fetch task
     * with them in that order; fetchApps reads them back by index 0, 1 and 2. If the package
     * lookup fails, the version stays "1.0".
     */
    private void loadMoreApps() {
        String lang = DictBoxApp.getInstance().getLanguageCode();
        String packageName = getApplicationContext().getPackageName();
        String version = "1.0";
        try {
            version = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loadTask = new LoadMoreAppsTask();
        loadTask.execute(lang, packageName, version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        moreAppsJson = getIntent().getStringExtra("MOREAPP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        // An empty extra is treated like a missing one, and any exception while parsing, such as
        // malformed JSON or a non-object element, also falls back to fetching from the server.
        if (moreAppsJson != null && (!moreAppsJson.equals(""))) {
            try {
                JSONArray apps = new JSONArray(moreAppsJson);
                List<AppInfo> appList = new ArrayList<AppInfo>();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    AppInfo appInfo = new AppInfo();
                    // optString with a "" default turns a missing key into an empty string rather
                    // than an exception, so one incomplete entry does not reject the whole list.
                    appInfo.title = app.optString("title", "");
                    appInfo.bundleId = app.optString("bundleid", "");
                    appInfo.iconUrl = app.optString("icon-url", "");
                    appInfo.targetUrl = app.optString("targeturl", "");
                    appList.add(appInfo);
                }

                RelatedAppAdapter adapter = new RelatedAppAdapter(appList);
                listView.setAdapter(adapter);
            } catch (Exception ex) {
                loadMoreApps();
            }
        } else {
            //no more app data, we refetch it from server
            loadMoreApps();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task field is set only when loadMoreApps has run, so when the list came from the
        // intent there is nothing to cancel.
        if (loadTask != null)
            AppUtils.cancelTask(loadTask, loadTask.progressDialog);
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        AppInfo app = (AppInfo) parent.getItemAtPosition(position);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (app.targetUrl != null && app.targetUrl.length() > 0) {
                intent.setData(Uri.parse(app.targetUrl));
            } else {
                intent.setData(Uri.parse("market://details?id=" + app.bundleId));
            }

            startActivity(intent);
        } catch (Exception ex) {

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

    /**
     * The fetch runs in doInBackground and the result is handled on the UI thread; the returned
     * raw JSON string only signals success, while the parsed entries are collected in the apps
     * field.
     */
    private class LoadMoreAppsTask extends
            AsyncTask<String, Void, String> {
        String lang;
        List<AppInfo> apps = new ArrayList<AppInfo>();
        ProgressDialog progressDialog;
        String packageName;
        String versionName;

        protected String fetchApps(String... params) {
            lang = params[0];
            packageName = params[1];
            versionName = params[2];
            String apiUrl = AppUtils.buildUrl(String.format("/dictboxapp/more_apps.json?&lang=%s", lang));

            String objCache = null;
            try {
                objCache = AppUtils.fetchQuietly(apiUrl);
                // A null or empty response and any parse exception both return null, which
                // showApps turns into the network error alert.
                if (objCache == null || objCache.equals("")) {
                    return null;
                }

                JSONArray apps = new JSONArray(objCache);
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = (JSONObject) (apps.getJSONObject(i));
                    AppInfo appInfo = new AppInfo();
                    appInfo.title = app.optString("title", "");
                    appInfo.bundleId = app.optString("bundleid", "");
                    appInfo.iconUrl = app.optString("icon-url", "");
                    appInfo.targetUrl = app.optString("targeturl", "");
                    this.apps.add(appInfo);
                }
            } catch (Exception e) {
                return null;
            }

            return objCache;
        }

        protected void showApps(String objCache) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (objCache != null) {
                // The isFinishing checks stop the list from being updated or an alert from being
                // shown once the activity has started closing.
                if (!isFinishing()) {
                    RelatedAppAdapter adapter = new RelatedAppAdapter(apps);
                    listView.setAdapter(adapter);
                }
            } else {
                if (!isFinishing()) {
                    AppUtils
                            .showAlertDialog(
                                    RelatedAppActivity.this,
                                    null,
                                    "Can't connect to server. Please check your network connection");
                }
            }
        }

        protected String doInBackground(String... params) {
            return fetchApps(params);
        }

        protected void onPostExecute(String objCache) {
            showApps(objCache);
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(RelatedAppActivity.this,
                    "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

    }
}
