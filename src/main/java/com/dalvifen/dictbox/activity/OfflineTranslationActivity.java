package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.dalvifen.dictbox.BaseAdActivity;

import app.wordlist.ui.DictDownloadFragment;

/**
 * The on-device translation models, opened from the main screen's menu and the settings: the
 * languages of DictDownloadFragment, each downloaded or deleted there.
 */
public class OfflineTranslationActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DictDownloadFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
