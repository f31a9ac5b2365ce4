/*
 * Fills the inherited view pager with word-list tabs: a history list and, unless hideFavourite is
 * set, a bookmark list, each shown by a WordListFragment2 built from the list's file name and
 * title. refreshPager and resetPager both swap in a fresh PagerAdapter, reattach the tab strip and
 * restore currentPage. updateEditState keeps the edit menu title and the current fragment in step
 * with the editing flag.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.wordlist.ui.WordListFragment2;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class BMSpeakAndTranslateActivity extends BookmarkTranslatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void refreshPager() {
        if (this.viewPager != null) {
            PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
            this.pagerAdapter = pagerAdapter;
            this.viewPager.setAdapter(pagerAdapter);
            this.tabStrip.setViewPager(this.viewPager);
            this.tabStrip.setOnPageChangeListener(this);
            this.viewPager.setCurrentItem(this.currentPage);
        }
    }

    /**
     * Pushes the editing flag to the current fragment only; other pages learn it through the
     * EDITING argument when getItem builds them.
     */
    @Override
    public void updateEditState() {
        MenuItem menuItem = this.editMenuItem;
        if (menuItem != null) {
            if (this.editing) {
                menuItem.setTitle(getString(R.string.action_done));
            } else {
                menuItem.setTitle(getString(R.string.action_edit));
            }
        }
        Fragment fragment = this.currentFragment;
        if (fragment != null) {
            ((WordListFragment2) fragment).setEditing(this.editing);
        }
    }

    /**
     * Leaves edit mode before anything else, so rebuilt pages start out not editing; with
     * resetData false only the edit state changes and the existing adapter is kept.
     */
    @Override
    public void resetPager(boolean resetData) {
        if (this.viewPager != null) {
            this.editing = false;
            updateEditState();
            if (resetData) {
                PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
                this.pagerAdapter = pagerAdapter;
                this.viewPager.setAdapter(pagerAdapter);
                this.tabStrip.setViewPager(this.viewPager);
                this.tabStrip.setOnPageChangeListener(this);
                this.viewPager.setCurrentItem(this.currentPage);
            }
        }
    }

    /**
     * Holds one or two ListInfo entries, history first and then bookmark, so getCount returns 1
     * when hideFavourite is set and 2 otherwise.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public List tabs = new ArrayList();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.tabs.add(new ListInfo(BMSpeakAndTranslateActivity.this.getString(R.string.wordlist_history), "dbsHistory", 1));
            if (!BMSpeakAndTranslateActivity.this.hideFavourite) {
                this.tabs.add(new ListInfo(BMSpeakAndTranslateActivity.this.getString(R.string.wordlist_bookmark), "dbsBookmark", 1));
            }
        }

        @Override
        public int getCount() {
            return this.tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            WordListFragment2 fragment = new WordListFragment2();
            fragment.activity = BMSpeakAndTranslateActivity.this;
            // When favourites are hidden only the history tab exists, and it is made read-only.
            if (BMSpeakAndTranslateActivity.this.hideFavourite) {
                fragment.setReadOnly(true);
            }
            Bundle arguments = new Bundle();
            arguments.putString("wordlist", ((ListInfo) this.tabs.get(position)).fileName);
            arguments.putString("HEADER_TITLE", ((ListInfo) this.tabs.get(position)).title);
            // Only the page at currentPage is created in edit mode; for example, editing on page 1
            // gives the bookmark fragment EDITING=true and the history fragment none.
            if (BMSpeakAndTranslateActivity.this.editing && position == BMSpeakAndTranslateActivity.this.currentPage) {
                arguments.putBoolean("EDITING", true);
            }
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ListInfo) this.tabs.get(position)).title;
        }
    }
}
