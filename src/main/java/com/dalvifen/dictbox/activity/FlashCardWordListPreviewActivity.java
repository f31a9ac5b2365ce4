/*
 * Previews a word list through a WordListFragment in preview mode, with a button that opens
 * FlashCardActivity for the same list. Intent extras replace the defaults, which name the
 * "History" list. The button forwards the name, title, type and a bookmark flag. Before starting
 * the next screen, it loads the list named by fileNameSave into the app's preferenceHelper field.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;

import app.wordlist.ui.WordListFragment;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;

public class FlashCardWordListPreviewActivity extends BaseAdActivity {
    boolean showBookmarkList = false;
    /**
     * These defaults hold only when the intent carries no extras. When extras exist, each field
     * takes its extra's value, even if that extra is missing.
     */
    String wordListName = "History";
    String headerTitle = "History";
    String fileNameSave = "History";
    int wordListType = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_wordlist_preview);

        if (getIntent().getExtras() != null) {
            showBookmarkList = getIntent().getExtras().getBoolean("showBookMarkWordList");
            wordListName = getIntent().getExtras().getString("wordlist");
            headerTitle = getIntent().getExtras().getString("HEADER_TITLE");
            wordListType = getIntent().getExtras().getInt("wordlist_type", 4);
            fileNameSave = getIntent().getExtras().getString("word_fileNameSave");


            String t = getIntent().getExtras().getString("HEADER_TITLE");
            // The action-bar title changes only when a header title was passed; otherwise the
            // default title stays.
            if (t != null) {
                getSupportActionBar().setTitle(t);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton btnReviewWord = (AppCompatButton) findViewById(R.id.btnReviewWord);
        btnReviewWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlashCardWordListPreviewActivity.this, FlashCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("wordlist", wordListName);
                bundle.putString("HEADER_TITLE", headerTitle);
                bundle.putInt("wordlist_type", wordListType);
                // The flag is derived from fileNameSave, not from the showBookMarkWordList extra.
                // For example, fileNameSave "Bookmarks" sends true, and "History" sends false.
                if (fileNameSave.equals("Bookmarks")) {
                    bundle.putBoolean("showBookMarkWordList", true);
                } else {
                    bundle.putBoolean("showBookMarkWordList", false);
                }

                intent.putExtras(bundle);

                // The list is assigned before startActivity, so it is already in place when the
                // flashcard screen is created.
                DictBoxApp.getInstance().preferenceHelper = WordListManager.getInstance().loadListNamed(fileNameSave);

                startActivity(intent);
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WordListFragment wordListFragment = new WordListFragment();
        wordListFragment.bookmarkActivity = null;

        Bundle args = new Bundle();
        args.putString("wordlist", wordListName);
        args.putString("HEADER_TITLE", headerTitle);
        // The fragment receives only the name, the title and the preview flag. The list type and
        // fileNameSave are not passed to it.
        args.putBoolean("FLASHCARD_PREVIEW_MODE", true);
        wordListFragment.setArguments(args);

        // replace swaps out whatever fragment currently occupies fragment_content for this new
        // one.
        fragmentTransaction.replace(R.id.fragment_content, wordListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar Up arrow behaves like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
