/*
 * Pages through one word list as FlashCardFragment pages. loadWords picks the list, copies its
 * words and sorts the copy by the SORTBY setting. getItem builds a fragment for a position from
 * that copy, and reorder can rearrange it when the adapter was built as sortable. getCount returns
 * 0 before loadWords, but getItem, getWordAt and reorder need words loaded first.
 */
package adapters;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.wordlist.ui.FlashCardFragment;
import app.wordlist.ui.SafePagerAdapter;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.FrequencyComparator;
import com.dalvifen.dictbox.model.LabelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class WordListPagerAdapter extends SafePagerAdapter{

    /**
     * A sorted copy of the chosen list's words; it stays null until loadWords runs.
     */
    ArrayList words;
    WordList wordList;
	LayoutInflater inflater;
    public boolean highlightFirst = false;
    boolean sortable = false;
    /**
     * Handed to the next fragment created, then cleared.
     */
    public boolean pendingScroll = false;
    private String languageCode;

    public WordListPagerAdapter(FragmentManager manager, boolean sortable ) {
        super(manager);
        this.inflater = LayoutInflater.from(DictBoxApp
                .getInstance().getApplicationContext());
        this.sortable = sortable;
    }
    @Override
    public int getCount() {
        if (words == null)
            return 0;
        else
            return words.size();
    }


    @Override
    public Fragment getItem( int i) {
        FlashCardFragment fragment = new FlashCardFragment();
        // Only the first fragment created after pendingScroll was set gets true.
        fragment.initialized = pendingScroll;
        pendingScroll = false;

        fragment.position = i;
        fragment.word = ((WordItem)words.get(i)).getKey();

        // A null key becomes an empty string, so the fragment always gets a word.
        if (fragment.word == null)
            fragment.word = "";

        return fragment;
    }

    public void reorder( int[] fromArray) {
        // Works only when sortable is set and the array length matches the word count. Each entry
        // is read from a copy of the original order, so placed items are not moved again.
        // Negative indices are not guarded.
        if (fromArray != null && sortable && fromArray.length == words.size()){
            int count = words.size();
            ArrayList original = (ArrayList) words.clone();
            // For words [A,B,C] and fromArray {2,0,1}, position 0 takes C, 1 takes A and 2 takes
            // B, giving [C,A,B].
            for (int i = 0; i < count; i++) {
                int fromIndex = fromArray[i];
                // An index equal to i, or at or past the count, leaves the current item in place.
                if (fromIndex < count && fromIndex != i) {
                    WordItem wiItem = (WordItem)original.get(fromIndex);
                    words.set(i, wiItem);
                }

            }
        }
    }

    /**
     * Reads SORTBY from the shared settings JSON. When the key is absent, it stores "By Date"
     * there as the default and returns it.
     */
    public String getSortOrder() {
        String strSortOrder;
        if (DictBoxApp.getSettingsJson().has("SORTBY")) {
            strSortOrder = DictBoxApp.getSettingsJson().optString("SORTBY");
        } else{
            strSortOrder ="By Date";
            try {
                DictBoxApp.getSettingsJson().put("SORTBY", strSortOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strSortOrder;
    }

    /**
     * Only the upper bound is checked, so a position at or past the end gives an empty string.
     */
    public String getWordAt(int position) {
        if (words.size() > position) {
            return ((WordItem) words.get(position)).getKey();
        } else {
            return "";
        }
    }

    public ArrayList getWords() {
        return words;
    }

    /**
     * listType 10 always takes the list for languageCode; any other type uses preferenceHelper
     * when it is set.
     */
    public void loadWords(String languageCode, int listType) {
        this.languageCode = languageCode;
        wordList = null;

        if (listType == 10) {
            wordList = WordListManager.getInstance()
                    .getList(languageCode);

        } else {
            if (DictBoxApp.getInstance().preferenceHelper != null) {
                wordList = DictBoxApp.getInstance().preferenceHelper;
            } else {
                wordList = WordListManager.getInstance()
                        .getList(this.languageCode);
            }
        }

        // Copying the list keeps sorting and reorder from changing the source list's order, though
        // the WordItem objects are shared.
        words = (ArrayList) ((ArrayList) wordList.words).clone();

        Comparator comparator = null;

        // The alphabetical comparator is the default, so "By Date" and any unrecognised setting
        // both sort by AlphabetComparator.
        AlphabetComparator abCompare = new AlphabetComparator();

        comparator = abCompare;

        if (getSortOrder().equals("By Count")) {
            comparator = new FrequencyComparator();
        }

        if (getSortOrder().equals("By Word")) {
            comparator = new LabelComparator();
        }

        Collections.sort(words, comparator);
    }
}
