/*
 * Backs a flashcard list view with the words of one word list. load picks the list, copies its
 * words into items and sorts the copy by the stored sort setting. getCount, getItem and getView
 * then read that copy, and applyOrder can rearrange it afterwards. getView shows each word with
 * its thumbnail from disk, highlights the row at focusedPosition and marks words found in the
 * remembered list. items starts null, so load must run before getItem, getView or applyOrder.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.FrequencyComparator;
import com.dalvifen.dictbox.model.LabelComparator;
import com.dalvifen.dictboxar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class FlashcardAdapter extends BaseAdapter {
    WordList wordList;
    ArrayList items;
    private String query;
    /**
     * Index of the row that getView paints with the focused background colour; all other rows get
     * the normal background.
     */
    public int focusedPosition = 0;

    Context appContext = null;
    LayoutInflater inflater;

    public FlashcardAdapter()
    {
        super();

        appContext = DictBoxApp.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());

    }

    // Swaps each item with the one at the given target position; ignored unless the order matches the item count
    public void applyOrder(int[] aOrder){
        if (aOrder==null || aOrder.length != items.size()) return;

        // Swaps run in sequence, so later swaps see earlier ones: with N=2 and order {1,0}, i=0
        // swaps items 0 and 1, then i=1 swaps them back, leaving the original order.
        int N = items.size();
        for (int i=0;i<N;i++){
            int objItemPos = i;
            int position = aOrder[i];
            if (position < N && objItemPos != position){
                WordItem dtmp = (WordItem)items.get(objItemPos);
                items.set(objItemPos, (WordItem)items.get(position));
                items.set(position, dtmp);
            }
        }
    }
    public String getSortOrder(){
        if (DictBoxApp.getSettingsJson().has("SORTBY")) {
            return DictBoxApp.getSettingsJson().optString("SORTBY");
        }
        else {
            try {
                // Writes the default into the settings JSON so that later calls find the key and
                // skip this branch.
                DictBoxApp.getSettingsJson().put("SORTBY", "By Date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "By Date";
        }
    }

    public String getTitle(){
        if (wordList != null) return wordList.name;
        return "Word List";
    }

    public void load(String list, int id) {
        query = list;

        wordList = null;
        // Ids 10 and 7 always look the list up by name; other ids prefer the app's
        // preferenceHelper list when it is set.
        if (id == 10 || id==7){
            wordList = WordListManager.getInstance().getList(query);
        }
        else
        {
            if (DictBoxApp.getInstance().preferenceHelper != null) {
               wordList =  DictBoxApp.getInstance().preferenceHelper;
            }
            else {
                wordList = WordListManager.getInstance().getList(query);
            }
        }

        // A shallow ArrayList copy, so sorting here and swapping in applyOrder reorder only this
        // adapter's list, not wordList.words.
        items = (ArrayList) ((ArrayList) wordList.words).clone();

        // sort here
        Comparator comparator = null;
        // Alphabetical is the fallback, used for "By Date" and for any value other than "By Count"
        // or "By Word".
        comparator = new AlphabetComparator();
        if (getSortOrder().equals("By Count")) {
            comparator = new FrequencyComparator();
        }
        else if (getSortOrder().equals("By Word")) {
            comparator = new LabelComparator();
        }

        Collections.sort(items, comparator);
        // done sorting
    }

    @Override
    public int getCount() {
        int cnt = 0;
        if (items == null) cnt = 0;
        else cnt = items.size();
        return  cnt;
    }

    @Override
    public Object getItem(int i) {
        // Returns the word's key string rather than the WordItem itself.
        return ((WordItem)items.get(i)).getKey();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever items is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.listview_item_flashcard, viewGroup, false);
        }
        // The background is set on every call because a recycled view may still carry another
        // row's colour.
        if (i == focusedPosition) {
            view.setBackgroundColor(appContext.getResources().getColor(R.color.grid_state_focused));
        } else {
            view.setBackgroundColor(appContext.getResources().getColor(R.color.daynight_background));
        }

        TextView word = (TextView) view.findViewById(R.id.tv_word);
        ImageView imgView = (ImageView)view.findViewById(R.id.imgView);
        String label = ((WordItem)items.get(i)).getKey();
        word.setText(label);

        DictionaryManager.getInstance().getBuiltinDict();
        String imgPath = ImageSearchSource.getThumbPath(label);
        File imgFile = new File(imgPath);
        // A thumbnail is decoded only when its file exists; otherwise the row shows the no_image
        // placeholder.
        if (imgFile.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(bm);
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.no_image));
        }

        ImageView imgViewCheckList = (ImageView)view.findViewById(R.id.imgViewCheckList);
        // The check mark is set both ways so that a recycled row never keeps the previous word's
        // state.
        if (WordListManager.getInstance().rememberedList.containsWord(label)){
            imgViewCheckList.setVisibility(View.VISIBLE);
        }
        else{
            imgViewCheckList.setVisibility(View.GONE);
        }

        return view;
    }
}
