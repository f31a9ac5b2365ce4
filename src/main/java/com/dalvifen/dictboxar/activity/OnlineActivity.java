/*
 * Shows the configured online dictionaries for the current word, either as a plain list that opens
 * the chosen dictionary in a browser or as swipeable tabs that each hold a WordWebFragment. The
 * word and starting index arrive as intent extras. DictBoxApp.useOnlineDictTabs picks the mode
 * once in onCreate, and only that mode's views are looked up, so onResume must branch on the same
 * flag. Both adapters rebuild their dictionary list from the ONLINE_DICTS settings array when
 * created, and onResume creates new ones each time. selectedIndex follows taps and page changes
 * and is written to settings under ONLINE_DICT_INDEX.
 */
package com.dalvifen.dictboxar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.b.a.b.d_2;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictInfo;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.fragment.WordWebFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	ListView listView;
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	/**
	 * Empty unless an intent extra supplies it; used in the title, the browser URL and each tab's
	 * arguments.
	 */
	String word = "";
	/**
	 * Position of the current dictionary in settings order; stays 0 when no extras are given.
	 */
	int selectedIndex = 0;
	boolean useTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			selectedIndex = getIntent().getExtras().getInt("index");
			word = getIntent().getExtras().getString("word");
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		useTabs = DictBoxApp.useOnlineDictTabs();
		if (!useTabs) {
			setContentView(R.layout.activity_new_onlinedicts);
			listView = (ListView) findViewById(R.id.listWebDicts);
			// The list has no adapter until onResume sets one; posting defers setSelection until
			// after that.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(selectedIndex);
				}
			});
			listView.setOnItemClickListener(this);
		} else {
			setContentView(R.layout.activity_onlinedicts);

			tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabStrip.setIndicatorColor(0xFF33B5E6);

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			tabStrip.setOnPageChangeListener(this);

			DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
			// An empty dictionary array leaves the pager without an adapter, so no tabs are shown.
			if (adapter.getCount() > 0) {
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager);
			}
			// Guards against an index past the end: with 3 dictionaries and selectedIndex 5 the
			// pager stays on its first page.
			if (adapter.getCount() > selectedIndex) {
				viewPager.setCurrentItem(selectedIndex, true);
			}
		}

		setTitle(word + " - " + getString(R.string.activity_onlineDict));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Stores the index from the last tap or page change. The settings file is then written
			// only if DictBoxApp.settingsDirty is set, and a save error is just logged.
			DictBoxApp.getSettings().put(PrefKeys.ONLINE_DICT_INDEX, selectedIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DictBoxApp.getInstance().settingsDirty) {
			try {
				DictBoxApp.saveSettings();
			} catch (Exception e) {
				Log.e("", "err");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_online_dicts, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Adapters are rebuilt on every resume, so changes to the ONLINE_DICTS setting made while
		// this screen was hidden, for example from the screen opened by manage_dict, are shown on
		// return.
		if (!useTabs) {
			DictListAdapter adapter = new DictListAdapter(getApplicationContext());
			listView.setAdapter(adapter);
		} else {
			DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
			if (adapter.getCount() > 0) {
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager);
			}
			if (adapter.getCount() > selectedIndex) {
				viewPager.setCurrentItem(selectedIndex, true);
			}
			tabStrip.setOnPageChangeListener(this);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DictInfo info = (DictInfo) parent.getItemAtPosition(position);
		// The row position serves as the dictionary index because list rows follow the settings
		// array order.
		selectedIndex = position;
		try {
			DictBoxApp.getSettings().put(PrefKeys.ONLINE_DICT_INDEX, selectedIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Every "__WORD__" in the dictionary URL is replaced with the current word before it is
		// handed to the browser; the word is URL-encoded first.
		i.setData(Uri.parse(info.url.replace("__WORD__", Uri.encode(word))));
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {

		case R.id.manage_dict:
			Intent i = new Intent(this, ReOrderActivity.class);
			startActivity(i);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * Any failure reading the ONLINE_DICTS array, including a missing key, yields an empty array,
	 * so both adapters then have no rows.
	 */
	public JSONArray getDictsJson() {
		JSONArray list;
		try {
			list = DictBoxApp.getSettings().getJSONArray(PrefKeys.ONLINE_DICTS);
		} catch (Exception e) {
			e.printStackTrace();
			list = new JSONArray();
		}
		return list;
	}

	private List<DictInfo> loadDicts() {
		List<DictInfo> dicts = new ArrayList<DictInfo>();

		JSONArray list = getDictsJson();
		// Dictionaries keep the order of the JSON array, which becomes the order of both the list
		// rows and the tabs.
		for (int n = 0; n < list.length(); n++) {
			JSONObject jd = (JSONObject) list.opt(n);
			DictInfo info = new DictInfo(jd);
			dicts.add(info);
		}
		return dicts;
	}

	private class DictListAdapter extends BaseAdapter {
		/**
		 * Filled from settings when the adapter is constructed, not when rows are drawn.
		 */
		List<DictInfo> dicts = loadDicts();
		LayoutInflater inflater;

		public DictListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dicts == null ? 0 : dicts.size();
		}

		@Override
		public Object getItem(int i) {
			return dicts.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		private String getFaviconUrl(String originalUrl) {
			String faviconUrl = "";
			try {
				URL mUrl = new URL(originalUrl);
				faviconUrl = mUrl.getProtocol() + "://" + mUrl.getHost() + "/favicon.ico";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return faviconUrl;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_online_dicts_view, parent, false);

			}
			((TextView) convertView.findViewById(R.id.tv_Title)).setText(dicts.get(index).title);

			final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// Falls back to a generic web icon when the favicon cannot be loaded
			d_2.a().a(getFaviconUrl(dicts.get(index).url), imageView, new com.b.a.b.f.a_2() {

				@Override
				public void a(String arg0, View arg1, com.b.a.b.a.b arg2) {
					imageView.setImageResource(R.drawable.ic_action_web_site_light);
				}

				@Override
				public void a(String arg0, View arg1) {

				}

				@Override
				public void a(String arg0, View arg1, Bitmap arg2) {

				}

				@Override
				public void b(String arg0, View arg1) {

				}
			});

			return convertView;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Only a completed selection updates the index; the scroll callbacks around it do nothing.
		selectedIndex = arg0;
		Log.d("text", "on Page Selected");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	public class DictPagerAdapter extends u {
		List<DictInfo> dicts = loadDicts();

		public DictPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return dicts.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return dicts.get(position).title;
		}

		/**
		 * Builds a new WordWebFragment for the position. It passes the dictionary URL as stored,
		 * without the __WORD__ replacement done in onItemClick, together with the current word.
		 */
		@Override
		public Fragment a(int position) {
			Fragment fragment = new WordWebFragment();
			Bundle args = new Bundle();
			args.putString("url", dicts.get(position).url);
			args.putString("word", word);
			fragment.setArguments(args);
			return fragment;
		}
	}
}
