/*
 * Shows the online dictionaries stored as a JSON array in the settings, for looking up one word.
 * When ads are disabled they form a plain list; tapping an entry opens the browser with the word
 * filled into that dictionary's URL. When ads are enabled they become tabs of OnlineDictFragment
 * pages. selectedIndex is shared by both modes: it comes from the launching intent, follows taps
 * or page changes, and is written to the settings in onStop. Adapters are rebuilt in onResume from
 * the current array, so reordering done in ReOrderActivity shows up on return.
 */
package com.dalvifen.dictbox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.LinkItem;
import com.dalvifen.dictboxar.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.wordlist.ui.OnlineDictFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OnlineActivity extends BaseAdActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {


    /**
     * Set once in onCreate from the ads setting. onResume uses it to know which views exist, since
     * only one mode's views are ever bound.
     */
    boolean usePager;

    String faviconUrl(final String url) {
        String fav = "";
        try {
            URL aURL = new URL(url);
            fav = aURL.getProtocol() + "://" + aURL.getHost() + "/favicon.ico";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return fav;
    }


    private class DictListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List dictItems;

        /**
         * Reads the dictionary list once, at construction, so later changes in the settings need a
         * new adapter.
         */
        public DictListAdapter(Context context) {
            this.dictItems = loadDictList();
            this.inflater = LayoutInflater.from(context);

        }

        public int getCount() {
            if (this.dictItems == null) {
                return 0;
            }
            return this.dictItems.size();
        }

        public Object getItem(int position) {
            return this.dictItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.listview_item_online_dicts_view, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_Title)).setText(((LinkItem) this.dictItems.get(position)).title);
            // Final so that the failure callback below can reach this row's image view.
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageLoader.getInstance().displayImage(faviconUrl(((LinkItem) this.dictItems.get(position)).url), (ImageView) imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On any load failure the row falls back to a generic web-site icon.
                    imageView.setImageResource(R.drawable.ic_action_web_site_light);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return convertView;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps selectedIndex on the visible tab, so onStop saves it.
        selectedIndex = position;
        Log.d("text", "on Page Selected");
    }

    public class DictPagerAdapter extends FragmentPagerAdapter {

        List dictItems;

        public DictPagerAdapter(FragmentManager fm) {
            super(fm);
            this.dictItems = loadDictList();
        }

        @Override
        public int getCount() {
            return this.dictItems.size();
        }

        @Override
        public long getItemId(int position) {
            return ((LinkItem) this.dictItems.get(position)).url.hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((LinkItem) this.dictItems.get(position)).title;
        }

        /**
         * Each page gets the raw URL and the word as separate arguments. Unlike list mode, no
         * "__WORD__" substitution happens here.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = new OnlineDictFragment();
            Bundle args = new Bundle();
            args.putString("url", ((LinkItem) this.dictItems.get(position)).url);
            args.putString("word", word);

            f.setArguments(args);
            return f;
        }

    }

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt gives 0 when "index" is absent. A missing "word" is null, which the title below
        // prints as "null".
        if (getIntent().getExtras() != null) {
            selectedIndex = getIntent().getExtras().getInt("index");
            word = getIntent().getExtras().getString("word");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Ads enabled selects the tabbed pager layout; otherwise the simple list is used.
        usePager = DictBoxApp.isAdsEnabled();
        if (!usePager) {
            setContentView(R.layout.activity_new_onlinedicts);

            this.dictListView = (ListView) findViewById(R.id.listWebDicts);

            // Posted so the selection is applied after the list has its adapter, which onResume
            // sets later in the same start-up.
            dictListView.post(new Runnable() {
                @Override
                public void run() {
                    dictListView.setSelection(selectedIndex);
                }
            });

            this.dictListView.setOnItemClickListener(this);

        } else {
            setContentView(R.layout.activity_onlinedicts);
            this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            this.tabStrip.setIndicatorColor(-13388314);
            this.tabStrip.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color));

            this.viewPager = (ViewPager) findViewById(R.id.viewPager);
            this.tabStrip.setOnPageChangeListener(this);


            DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
            // An empty array leaves the pager without an adapter. The index is applied only while
            // it is in range, so a stale saved index leaves the first page showing.
            if (adapter.getCount() > 0) {
                this.viewPager.setAdapter(adapter);
                this.tabStrip.setViewPager(this.viewPager);
            }
            if (adapter.getCount() > selectedIndex) {
                viewPager.setCurrentItem(selectedIndex, true);
            }
        }
        setTitle(word + " - " + getString(R.string.activity_onlineDict));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_online_dicts, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each array element is cast to JSONObject and wrapped in a LinkItem; the array order is the
     * display order.
     */
    List loadDictList() {
        List dictItems = new ArrayList();
        JSONArray jArray = getDictArray();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = (JSONObject) jArray.opt(i);
            dictItems.add(new LinkItem(object));
        }
        return dictItems;
    }

    int selectedIndex = 0;
    String word = "";
    ListView dictListView;


    public void onItemClick(AdapterView parent, View view, int position, long id) {
        LinkItem linkItem = (LinkItem) parent.getItemAtPosition(position);
        // The tapped index is stored in the in-memory settings here and only written to storage in
        // onStop.
        selectedIndex = position;
        try {
            DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_ONLINE_DICT_INDEX, selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // Every "__WORD__" in the URL is replaced by the word; for example, "...?q=__WORD__"
            // with "cat" becomes "...?q=cat". A failure to start the browser, such as no app
            // handling the URL, is caught and only logged.
            browserIntent.setData(Uri.parse(linkItem.url.replace("__WORD__", Uri.encode(word))));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.manage_dict:
                startActivity(new Intent(this, ReOrderActivity.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Any failure reading the array, including a missing key, yields an empty array, so both modes
     * simply show nothing.
     */
    public JSONArray getDictArray() {
        try {
            return DictBoxApp.getSettingsJson().getJSONArray(AppConstants.ONLINE_DICT_DATA_DIR);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    protected void onResume() {
        super.onResume();
        if (!usePager) {
            // A new adapter on every resume rereads the array from the settings.
            DictListAdapter adapter = new DictListAdapter(getApplicationContext());

            this.dictListView.setAdapter(adapter);


        } else {
            DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
            if (adapter.getCount() > 0) {
                this.viewPager.setAdapter(adapter);
                this.tabStrip.setViewPager(this.viewPager);
            }
            if (adapter.getCount() > selectedIndex) {
                viewPager.setCurrentItem(selectedIndex, true);
            }
            // The page change listener is registered again after setViewPager has been called.
            this.tabStrip.setOnPageChangeListener(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The index goes into the settings JSON on every stop, but is written to storage only when
        // onlineDictsChanged is set. A save failure is logged and otherwise ignored.
        try {
            DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_ONLINE_DICT_INDEX, selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DictBoxApp.getInstance().onlineDictsChanged) {
            try {
                DictBoxApp.saveSettings();
            } catch (Exception ignored) {
                Log.e("", "err");
            }
        }

    }
}
