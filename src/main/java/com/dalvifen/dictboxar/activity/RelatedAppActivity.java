/*
 * Lists related apps and opens the chosen one's store page. The list comes from a JSON array
 * passed in the "MOREAPP" intent extra, or from a server download run in AppListTask when that
 * extra is missing or empty. Either way, each entry's title, bundleid and icon-url fields fill an
 * AppInfo, and the list is shown through MoreAppsAdapter.
 */
package com.dalvifen.dictboxar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.adapter.MoreAppsAdapter;
import com.dalvifen.dictboxar.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedAppActivity extends BaseActivity implements OnItemClickListener {
	
	String moreAppsJson;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_item_lists);
		moreAppsJson = this.getIntent().getStringExtra("MOREAPP");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView)findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);
		// A parse error in the extra falls back to the server download.
		if (moreAppsJson != null && !moreAppsJson.equals("")){
			try {
				JSONArray apps = new JSONArray(moreAppsJson);
				
				List<AppInfo> myApps = new ArrayList<AppInfo>();
				for (int i = 0; i < apps.length(); i++) {
					JSONObject appObj = apps.getJSONObject(i);
					AppInfo app = new AppInfo();
					app.title = appObj.optString("title");
					app.bundleId = appObj.optString("bundleid");
					app.iconUrl = appObj.optString("icon-url");
					myApps.add(app);
				}
				MoreAppsAdapter iconAdapter = new MoreAppsAdapter(myApps);
				listView.setAdapter(iconAdapter);
				
			} catch (Exception e) {
				loadMoreApps();
			}
		}else{
			loadMoreApps();
		}
	}
	
	private void loadMoreApps(){
		//get current app language
		String lang = DictBoxApp.getInstance().getLanguageCode();
		String bundleId = this.getApplicationContext().getPackageName();
		// Used as the version when the package lookup fails.
		String curVersion = "1.0";
		try
		{
			PackageManager pm = this.getApplicationContext().getPackageManager();
			PackageInfo info = pm.getPackageInfo(bundleId, 0);
			curVersion = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		AppListTask task = new AppListTask();

		// Arguments are passed in the order lang, package name, version, which fetchApps reads by
		// index.
		AppUtils.executeTask(task, new String[]{lang, bundleId, curVersion});
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	onBackPressed();
	        break;
	
	    default:
	    	result = super.onOptionsItemSelected(item);
	        break;
	    }
	    
	    return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppInfo app = (AppInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing for the tapped app's bundle id.
		intent.setData(Uri.parse("market://details?id=" + app.bundleId)); 
		startActivity(intent);
	}
	
	/**
	 * Fetches the app list off the UI thread. onPreExecute shows a cancelable progress dialog,
	 * doInBackground downloads and parses into apps, and onPostExecute, back on the UI thread,
	 * dismisses the dialog and shows the list or an error.
	 */
	private class AppListTask extends AsyncTask<String, Object, Object> {
    	
    	/**
    	 * Filled during the background step and read only in showResult, after that step finishes.
    	 */
    	List<AppInfo> apps;
    	String lang, packageName, versionName;
        ProgressDialog pg;
        
        public AppListTask() {
			super();
			apps = new ArrayList<AppInfo>();
		}

        @Override
        protected String doInBackground(String... args) {
        	return fetchApps(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            pg = ProgressDialog.show(RelatedAppActivity.this, "Loading..",
                    "Please wait...");
            pg.setCancelable(true);
            super.onPreExecute();
        }

        protected String fetchApps(String... args) {
        	lang = (String)args[0];
        	packageName = (String)args[1];
        	versionName = (String)args[2];
        	String result = null;
        	// Only the language goes into the request path; the path is then passed through
        	// AppUtils.buildServerUrl before the download.
        	String moreappsUrl = String.format("/dictboxapp/more_apps.json?&lang=%s", lang);
        	result = AppUtils.buildServerUrl(moreappsUrl);
        	
        	try {
        		result = AppUtils.downloadString(result);
				// A null or empty body skips parsing; the body itself is returned, so empty text
				// gives an empty list while null gives the error alert.
				if(result != null && !result.equals("")){
					JSONArray arr = new JSONArray(result);
					
					for (int i = 0; i < arr.length(); i++) {
						JSONObject appObj = arr.getJSONObject(i);
						AppInfo app = new AppInfo();
						app.title = appObj.optString("title");
						app.bundleId = appObj.optString("bundleid");
						app.iconUrl = appObj.optString("icon-url");
						apps.add(app);
					}
				}
				
			} catch (Exception e) {
				// Any download or parse failure returns null, which showResult reports as a
				// connection error.
				result = null;
			}
        	return result;
        }

        protected void showResult(String result) {
        	// The dialog from onPreExecute is dismissed first, whatever the outcome.
        	pg.dismiss();
        	if(result != null){
        		MoreAppsAdapter iconAdapter = new MoreAppsAdapter(apps);
				listView.setAdapter(iconAdapter);
        	}else{
        		AppUtils.showAlert(RelatedAppActivity.this, null, "Can't connect to server. Please check your network connection");
        	}
            
        }
    }
}
