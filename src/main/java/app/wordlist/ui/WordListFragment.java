/*
 * Shows one saved word list as a sorted ListView, lets the user play each word's sound, and
 * supports a selection mode for copying or deleting words. Rows come from a shallow clone of the
 * named WordList, sorted by the "SORTBY" setting. Meanings load lazily and refresh a single
 * visible row through the StringCallback. Sound playback maps a click timestamp to a row position,
 * and the matching DictItem event on the EventBus clears that row's spinner. Copy and delete run
 * as AsyncTasks that read the current adapter's selections. When done, they rebuild the adapter
 * and restore the scroll position.
 */
package app.wordlist.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.StringCallback;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictbox.model.FrequencyComparator;
import com.dalvifen.dictbox.model.LabelComparator;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Expects to live inside a BookmarkActivity, which many paths cast getActivity() to. onCreateView
 * also casts it to BaseAdActivity. Item clicks return a word to that activity. Long clicks start
 * selection mode. Copy-target picks from the dialog arrive through the WordActionListener
 * callbacks.
 */
public class WordListFragment extends Fragment implements AdapterView.OnItemClickListener, BookmarkDialogFragment.WordActionListener, AdapterView.OnItemLongClickListener {
    ListView listView;
    TextView copyButton;
    TextView deleteButton;
    TextView selectAllButton;
    WordAdapter adapter;
    /**
     * Scroll index read back from the shared settings in reloadWords; getView keeps writing the
     * first visible position there on every bind.
     */
    int listPosition;
    /**
     * Maps a click time in milliseconds (Long) to a row position (Integer), filled by
     * recordPosition and read in onMessageEvent. It is replaced with an empty map on each
     * reloadWords. Two clicks in the same millisecond share one key, so the later position wins.
     */
    Map positionsByTime;
    public BookmarkActivity bookmarkActivity;
    /**
     * True while rows show checkboxes. It is set from the "EDITING" argument, by a long click or
     * by setEditing, and cleared after a delete finishes.
     */
    boolean editing = false;
    /**
     * When the "FLASHCARD_PREVIEW_MODE" argument is true, onCreateView attaches no item click or
     * long-click listeners, so rows can't be opened or selected.
     */
    boolean flashcardPreviewMode = false;
    /**
     * Key passed to WordListManager.getList; onCreate replaces this default with the "wordlist"
     * argument.
     */
    String wordListName = "History";
    String headerTitle = "Review words";
    /**
     * Read once in onCreateView from the host activity; when true, getView tints each speaker
     * button's background.
     */
    boolean darkMode = false;

    /**
     * Caches the child views of a word row so a recycled convertView needn't repeat findViewById;
     * it is stored as the row's tag.
     */
    private class WordViewHolder {
        TextView textView;
        TextView subTextView;
        ImageButton bookmarkButton;
        ImageButton deleteButton;
        FrameLayout speakerLayout;
        CheckBox checkBox;
        ImageView imageView;
        ImageButton speakButton;
        ProgressBar progressBar;
    }

    /**
     * Cached views for a native-ad row; the tag type lets getView tell ad rows from word rows when
     * recycling.
     */
    private class NativeAdViewHolder {
        TemplateView templateView;

        public void bindViews(View convertView) {
            templateView = convertView.findViewById(R.id.item_template);
        }
    }


    /**
     * Stores the current time as the key for this position and returns it. The value goes to
     * SoundManager.speak as an id, so a later DictItem with the same timestamp can find the row
     * whose spinner to clear.
     */
    private long recordPosition(int position)
    {
        final long now = System.currentTimeMillis();
        positionsByTime.put(now, position);
        return now;
    }
    /**
     * Binds the sorted WordItem2 array to rows. As a StringCallback it receives the key of a word
     * whose meaning has just been fetched. It then re-binds only that row.
     */
    public class WordAdapter extends BaseAdapter
            implements StringCallback {
        Context context;
        public WordItem2[] items;
        LayoutInflater inflater;

        /**
         * Captured once in the constructor, so a sort change takes effect only when a new adapter
         * is built.
         */
        String sortOrder = "";

        public WordAdapter(Context context, WordItem2[] items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
            sortOrder = getSortOrder();
        }

        /**
         * Click handler bound to each row's delete button. It asks for confirmation before acting
         * on the row's word.
         */
        private class ConfirmDeleteClickListener implements View.OnClickListener {

            final String word;

            ConfirmDeleteClickListener(String word) {
                this.word = word;
            }

            private class ConfirmDeleteDialogListener
                    implements DialogInterface.OnClickListener {
                /**
                 * Only the positive button acts. It passes the word to renameWordList, which
                 * refreshes it in the stored list and rebuilds the adapter, then recomputes copy
                 * and delete button visibility.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            renameWordList(word);
                            WordListFragment.refreshCopyVisibility(WordListFragment.this, 4);
                            break;
                    }

                }

            }

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogListener = new ConfirmDeleteDialogListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("This action can't be undone. Are you sure to delete '" + word + "'?");
                builder.setPositiveButton("Yes", dialogListener);
                builder.setNegativeButton("No", dialogListener);
                builder.show();
            }
        }

        /**
         * Scans only the visible range for the row whose key matches. It hands the existing child
         * view back to getView to rebind it in place instead of rebuilding the whole list.
         * Example: first visible 10, last 15, word at position 12 → child index 12 − 10 = 2 is
         * rebound. If the word isn't visible, nothing happens.
         */
        @Override
        public void onResult(final String word) {
            int first = listView.getFirstVisiblePosition();
            int position = first;
            for (position = first; position <= listView.getLastVisiblePosition(); position++) {
                // The visible range can include positions outside the array while the list and
                // adapter are changing, so out-of-range indexes are skipped.
                if (position >= 0 && position < items.length) {
                    if (items[position].getKey().equals(word)) {
                        //partial update only this item
                        View view = listView.getChildAt(position - first);
                        listView.getAdapter().getView(position, view, listView);
                        return;
                    }
                }
            }
        }

        /**
         * Flips the row's selection by writing the opposite of isBookmarked into setSelected. This
         * class reads selection back through isBookmarked everywhere (copy, delete, button
         * visibility). The copy and delete buttons are then re-evaluated.
         */
        public void toggleSelection(int position) {
            WordItem2 item = items[position];
            if (item.isBookmarked()) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }
            WordListFragment.refreshCopyVisibility(WordListFragment.this, 2);
        }

        @Override
        public int getCount() {
            // A null array gives an empty list instead of a crash.
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is re-sorted or
            // rebuilt.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item's timestamp, and getView only handles 1 (word row)
            // and 2 (ad row); any other value is shown as a word row.
            return items[position].getTimestamp() == 2 ? 2 : 1;
        }

        /**
         * Builds or recycles a row for its view type. A convertView whose tag is the other holder
         * type is discarded and a fresh layout inflated, since ListView may hand over a view of
         * the wrong kind.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {


            // Here view may be passed in for re-use, or we make a new one.
            int type = getItemViewType(position);
            // type 1 is a word row, type 2 a native ad row
            switch (type) {
                // Word row: binds text, subtitle, thumbnail, checkbox and speaker state from the
                // item at this position.
                case 1: {
                    WordViewHolder holder;
                    if (convertView == null) {
                        holder = new WordViewHolder();
                        convertView = inflater.inflate(R.layout.listview_item_word, parent, false);
                        holder.textView = (TextView) convertView.findViewById(R.id.textView);
                        holder.subTextView = (TextView) convertView.findViewById(R.id.textViewSub);
                        holder.bookmarkButton = (ImageButton) convertView.findViewById(R.id.listBookMark);
                        holder.deleteButton = (ImageButton) convertView.findViewById(R.id.buttonDelete);
                        holder.speakerLayout = (FrameLayout) convertView.findViewById(R.id.frameSpeaker);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSelection);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewWord);
                        holder.speakButton = (ImageButton) convertView.findViewById(R.id.buttonSpeaker);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.soundProgressBar);
                        convertView.setTag(holder);
                    } else {
                        // A recycled view tagged with a NativeAdViewHolder can't be reused as a
                        // word row, so this branch inflates a new one.
                        if (convertView.getTag() instanceof WordViewHolder) {
                            holder = (WordViewHolder) convertView.getTag();

                        } else {
                            holder = new WordViewHolder();
                            convertView = inflater.inflate(R.layout.listview_item_word, parent, false);
                            holder.textView = (TextView) convertView.findViewById(R.id.textView);
                            holder.subTextView = (TextView) convertView.findViewById(R.id.textViewSub);

                            holder.bookmarkButton = (ImageButton) convertView.findViewById(R.id.listBookMark);
                            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.buttonDelete);
                            holder.speakerLayout = (FrameLayout) convertView.findViewById(R.id.frameSpeaker);
                            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSelection);
                            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewWord);
                            holder.speakButton = (ImageButton) convertView.findViewById(R.id.buttonSpeaker);
                            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.soundProgressBar);
                            convertView.setTag(holder);
                        }
                    }

                    final WordItem2 item = items[position];
                    final String key = item.getKey();
                    // The listener is removed before setChecked so the programmatic change doesn't
                    // fire a recycled row's old listener and alter another item's selection.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    if (item.isBookmarked()) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    // User toggles write straight into the item and refresh the copy and delete
                    // buttons; the item is captured per bind, so recycling rebinds it.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setSelected(isChecked);
                            refreshCopyVisibility(WordListFragment.this, 3);
                        }
                    });
                    if (WordListFragment.this.editing) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }

                    holder.textView.setText(key);
                    // In "By Count" order a word seen more than once shows its count, e.g. "apple
                    // (3)"; a count of 1 shows the bare word.
                    if (sortOrder.equals("By Count")) {
                        if (item.getCount() > 1) {
                            holder.textView.setText(key + " (" + item.getCount() + ")");
                        }
                    }
                    holder.textView.setTypeface(holder.textView.getTypeface(), Typeface.BOLD);

                    holder.textView.setTag(key);
                    holder.subTextView.setVisibility(View.GONE);

                    // Subtitle precedence: the item's source text, with <br/> turned into line
                    // breaks; then its list name; then a cached meaning. Otherwise the subtitle is
                    // blank while a fetch is scheduled.
                    if (!item.getSource().equals("")) {
                        holder.subTextView.setVisibility(View.VISIBLE);
                        holder.subTextView.setText(item.getSource().replace("<br/>", "\n"));
                    } else if (item.getListName() != null && item.getListName().length() > 0) {
                        holder.subTextView.setVisibility(View.VISIBLE);
                        holder.subTextView.setText(item.getListName());
                    } else if (DictionaryManager.getInstance().isCached(key)) {
                        holder.subTextView.setVisibility(View.VISIBLE);
                        holder.subTextView.setText(DictionaryManager.getInstance().getCachedMeaning(key));

                    } else {
                        // The meaning fetch waits 300 ms and runs only if the row is still on
                        // screen. Fast scrolling therefore skips rows that have already gone by.
                        // The result comes back through onResult.
                        holder.subTextView.setVisibility(View.VISIBLE);
                        holder.subTextView.setText("");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                                    DictionaryManager.getInstance().fetchMeaningAsync(key, WordAdapter.this);
                                }
                            }
                        }, 300);
                    }
                    DictionaryManager.getInstance().getBuiltinDict();
                    // A thumbnail is shown only if a file exists at the path ImageSearchSource
                    // derives from the key; it is decoded on the UI thread during binding.
                    String photoPath = ImageSearchSource.getThumbPath(key);
                    File photoFile = new File(photoPath);
                    if (photoFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        holder.imageView.setImageBitmap(bitmap);
                        holder.imageView.setVisibility(View.VISIBLE);

                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }


                    holder.deleteButton.setVisibility(editing ? View.GONE : View.GONE);
                    // Wraps the background with DrawableCompat so setTint works on older platform
                    // versions as well.
                    if (darkMode) {
                        Drawable wrapDrawable = DrawableCompat.wrap(holder.speakButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.near_white));
                        holder.speakButton.setBackground(wrapDrawable);
                    }
                    // The speaker is hidden in selection mode. While the item's checked flag is
                    // set, a progress bar takes its place.
                    holder.speakButton.setVisibility(editing ? View.GONE : View.VISIBLE);
                    if (((WordItem) getItem(position)).checked) {
                        holder.speakButton.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    // The position tag is what speakClickListener reads to find the item, and it
                    // is rewritten on every bind because rows are recycled.
                    holder.speakButton.setTag(position);
                    holder.deleteButton.setOnClickListener(new WordAdapter.ConfirmDeleteClickListener(key));
                    holder.speakButton.setOnClickListener(speakClickListener);
                    // Focusable buttons inside a ListView row would stop the row itself from
                    // receiving item clicks, so both are made non-focusable.
                    holder.deleteButton.setFocusable(false);
                    holder.speakButton.setFocusable(false);
                    // Saves the current first visible position into the shared settings so
                    // reloadWords can scroll back to it.
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, listView.getFirstVisiblePosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Ad row: only ensures a holder is bound and asks the application to load native
                // ads; the TemplateView is not filled here.
                case 2: {
                    NativeAdViewHolder holder;
                    if (convertView == null) {
                        holder = new NativeAdViewHolder();
                        convertView = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        if (convertView.getTag() instanceof NativeAdViewHolder) {
                            holder = (NativeAdViewHolder) convertView.getTag();
                        } else {
                            holder = new NativeAdViewHolder();
                            convertView = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                            holder.bindViews(convertView);
                            convertView.setTag(holder);
                        }
                    }
                    DictBoxApp.getInstance().loadNativeAds();
                }
            }
            return convertView;
        }


    }


    /**
     * Shared by every row's speaker button. It marks the row as playing, shows its spinner, and
     * starts speech keyed by a recorded timestamp.
     */
    View.OnClickListener speakClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The tag may hold a position from before the list shrank, so positions at or beyond
            // the count are ignored.
            if (position >= adapter.getCount()) {
                return;
            }
            WordItem item = (WordItem) adapter.getItem(position);
            ((WordItem) adapter.getItem(position)).checked = true;
            // Redraws rows so the checked flag just set swaps this row's speaker for the progress
            // bar.
            adapter.notifyDataSetChanged();

            SoundManager.getInstance().speak(item.getKey(), false, recordPosition(position));

        }


    };

    /**
     * Rebuilds the adapter from the stored list and restores the saved scroll position. When
     * maybeShowAd is true, all selections are cleared first. Spinner flags and the timestamp map
     * are reset on every call.
     */
    private void reloadWords(boolean maybeShowAd) {


        ArrayList<WordItem2> items;
        Log.d("text", "WordListFragment:" + wordListName);
        // ArrayList.clone is shallow: sorting reorders only this copy, but the WordItem2 objects
        // are shared with the stored list, so selection and checked flags persist in it.
        items = (ArrayList<WordItem2>) ((ArrayList) WordListManager.getInstance().getList(wordListName).words).clone();
        // Sort choice: "By Count" uses FrequencyComparator, "By Word" uses LabelComparator, and
        // any other value, including the default "By Date", uses AlphabetComparator.
        Comparator comparator = new AlphabetComparator();
        if (getSortOrder().equals("By Count")) {
            comparator = new FrequencyComparator();
        }
        if (getSortOrder().equals("By Word")) {
            comparator = new LabelComparator();
        }
        Collections.sort(items, comparator);
        maybeShowAd(items);


        adapter = new WordAdapter(getActivity(), items.toArray(new WordItem2[0]));
        // uncheckAll runs on the new adapter here. Because the items are shared, this clears
        // selections left over from earlier in the stored list.
        if (maybeShowAd) {
            uncheckAll();
        }

        clearItemSelection();
        // New map for a new adapter; events for timestamps recorded before this point will no
        // longer match and are ignored.
        positionsByTime = new HashMap();
        listView.setAdapter(adapter);

        // A missing or non-integer scroll index throws JSONException and falls back to the top.
        try {
            listPosition = DictBoxApp.getSettingsJson().getInt(AppConstants.EXTRA_SCROLL_INDEX);
        } catch (JSONException e) {
            e.printStackTrace();
            listPosition = 0;
        }
        int position = listPosition;

        // The pixel offset comes from the current first child before the new adapter lays out. It
        // is 0 when the list has no children yet, as on first creation.
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Scrolling is deferred 300 ms so the ListView has laid out the new adapter's rows before
        // setSelectionFromTop is applied.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, top);

            }
        }, 300);


    }

    /**
     * Resets the checked flag, the "sound playing" marker, on every row. This clears leftover
     * spinners after a reload.
     */
    private void clearItemSelection() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem item = (WordItem) adapter.getItem(i);
                    item.checked = false;
                }
            }
        }
    }

    /**
     * Deselects every word row through setSelected(false); callers refresh the views themselves.
     */
    private void uncheckAll() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem2 item = (WordItem2) adapter.getItem(i);
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * Selects every word row; the select-all button calls notifyDataSetChanged afterwards so
     * checkboxes redraw.
     */
    private void checkAll() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem2 item = (WordItem2) adapter.getItem(i);
                    item.setSelected(true);
                }
            }
        }
    }

    /**
     * Hides all three selection-mode buttons; used when leaving selection mode and after a delete.
     */
    private void hideSelectionButtons() {
        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * Shows copy and delete as soon as any row is selected and stops scanning there; with no
     * adapter or no selection both are hidden. The from argument only tags the log line.
     */
    private void updateCopyVisibility(int from) {
        Log.d("text", "showCopyTextView" + from);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem2 item = (WordItem2) adapter.getItem(i);
                    if (item.isBookmarked()) {
                        copyButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Selection mode shows only select-all; copy and delete wait for an actual selection. Leaving
     * it hides every button and, when initializing is true, also clears selections.
     */
    private void updateSelectionMode(boolean initializing) {
        if (editing) {
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            hideSelectionButtons();
            if (initializing) {
                uncheckAll();
            }
        }
    }

    /**
     * Returns early when isAdsEnabled reports true; otherwise it asks the application to load
     * native ads.
     */
    private void maybeShowAd(ArrayList<WordItem2> items) {
        if (DictBoxApp.isAdsEnabled()) {
            return;
        }
        DictBoxApp.getInstance().loadNativeAds();
    }

    /**
     * Static forwarders give the inner tasks and listeners access to private members through a
     * fragment reference.
     */
    static void refreshList(WordListFragment frag, ArrayList<WordItem2> arrayList) {
        frag.maybeShowAd(arrayList);
    }

    static void deleteSelectedWords(WordListFragment frag) {
        frag.startDeleteTask();
    }


    static long recordPositionFor(WordListFragment wordListFragment, int position) {
        return wordListFragment.recordPosition(position);
    }

    static void hideButtonsAfterDelete(WordListFragment frag) {
        frag.hideSelectionButtons();
    }

    static void selectAllFromButton(WordListFragment frag) {
        frag.checkAll();
    }

    static void refreshCopyVisibility(WordListFragment frag, int from) {
        frag.updateCopyVisibility(from);
    }

    /**
     * Unregisters the activity from its event bus and records the task as current before starting
     * it on a parallel executor. onPostExecute registers the bus again.
     */
    private void startCopyTask(WordList wl) {
        if (getActivity() != null) {
            ((BookmarkActivity) getActivity()).unregisterEventBus();
            CopyWordsTask task = new CopyWordsTask();

            ((BookmarkActivity) getActivity()).setCurrentTask(task);
            AppUtils.executeTaskParallel(task, new WordList[]{wl});
        }
    }

    /**
     * Same sequence as startCopyTask; the task takes no input and reads selections from the
     * adapter.
     */
    private void startDeleteTask()
    {
        if (getActivity() != null) {
            ((BookmarkActivity) getActivity()).unregisterEventBus();
            DeleteWordsTask task = new DeleteWordsTask();
            ((BookmarkActivity) getActivity()).setCurrentTask(task);

            AppUtils.executeTaskParallel(task, new String[0]);
        }
    }

    /**
     * Collects selected rows, in adapter order, for the add-bookmark dialog; it needs a non-null
     * adapter.
     */
    private List getSelectedItems() {
        List list = new ArrayList();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WordItem) {
                WordItem2 item = (WordItem2) adapter.getItem(i);
                if (item.isBookmarked()) {
                    list.add(item);
                }
            }
        }


        return list;
    }

    /**
     * The three callbacks above onItemPicked have empty bodies.
     */
    @Override
    public void onCopyToList(ListInfo listInfo, String text){

    }
    @Override
    public void onDialogDismissed(String word){

    }
    @Override
    public void onItemSelected(ListInfo listInfo){

    }

    /**
     * Maps the picked list type to a copy target: 1 bookmarks, 2 a named list looked up by
     * fileName, 4 history, 8 remembered. Type 9 hands the selected items to the activity's
     * add-bookmark dialog. Any other type is ignored.
     */
    @Override
    public void onItemPicked(ListInfo listInfo) {
        switch (listInfo.type) {
            case 1:
                startCopyTask(WordListManager.getInstance().bookmarkList);
                break;
            case 2:
                startCopyTask(WordListManager.getInstance().getList(listInfo.fileName));
                break;
            case 4:
                startCopyTask(WordListManager.getInstance().historyList);
                break;
            case 8:
                startCopyTask(WordListManager.getInstance().rememberedList);
                break;
            case 9: {
                ((BookmarkActivity)getActivity()).showAddBookmarkDialog(getSelectedItems());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Copies selected words into a target list off the UI thread, then saves that list and reports
     * the target's name in a toast.
     */
    class CopyWordsTask extends AsyncTask<WordList, String, Void> {
        WordList targetList;
        Activity activity;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                ((BookmarkActivity) getActivity()).showProgress(getString(R.string.text_copying));

            }
            super.onPreExecute();
        }

        /**
         * Only the first list argument is used. Words already in the target are skipped, so
         * copying twice adds nothing new. Writes go between beginGroup and endGroup and are
         * followed by one save.
         */
        @Override
        protected Void doInBackground(WordList... wordLists) {

            targetList = wordLists[0];
            targetList.beginGroup();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem2 item = (WordItem2) adapter.getItem(i);
                    if (item.isBookmarked()) {
                        if (!targetList.containsWord(item.getKey())) {
                            targetList.logWordMeaning(item.getKey(), item.getListName(), true);
                        }
                    }
                }

            }
            targetList.endGroup();
            targetList.save(true);

            return null;
        }

        /**
         * The event bus is registered again only if the activity is at least STARTED. Otherwise
         * the activity is expected to register it on its own start.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            if (getActivity() != null) {
                ((BookmarkActivity) getActivity()).hideProgress();

                Toast.makeText(getActivity(), "Copied words to " + targetList.name, Toast.LENGTH_SHORT).show();
            }

            activity = null;

            if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((BookmarkActivity) getActivity()).registerEventBus();

            }
        }
    }

    /**
     * Removes selected words from this fragment's list, then rebuilds the sorted adapter near the
     * previous scroll position.
     */
    class DeleteWordsTask extends AsyncTask<String, String, String> {
        WordList wordList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (getActivity() != null) {
                ((BookmarkActivity) getActivity()).showProgress(getString(R.string.text_deleting));
            }
        }

        /**
         * Looks the list up by wordListName and removes every occurrence of each selected key in
         * one grouped edit, followed by a save.
         */
        @Override
        protected String doInBackground(String... params) {
            wordList = WordListManager.getInstance().getList(wordListName);
            wordList.beginGroup();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordItem) {
                    WordItem2 item = (WordItem2) adapter.getItem(i);
                    if (item.isBookmarked()) {
                        wordList.removeWordAll(item.getKey(), true);
                    }
                }
            }
            wordList.endGroup();
            wordList.save(true);

            return null;
        }

        /**
         * Runs on the UI thread. It re-sorts the updated list with the same comparator rules as
         * reloadWords, ends selection mode and rebuilds the adapter at the old first visible
         * position. It also asks the activity to refresh its pager.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() != null) {
                ((BookmarkActivity) getActivity()).hideProgress();
            }
            ArrayList<WordItem2> items;
            items = (ArrayList<WordItem2>) ((ArrayList) wordList.words).clone();
            Comparator comparator = new AlphabetComparator();
            if (getSortOrder().equals("By Count")) {
                comparator = new FrequencyComparator();
            }
            if (getSortOrder().equals("By Word")) {
                comparator = new LabelComparator();
            }
            Collections.sort(items, comparator);
            // The position is read before the adapter is replaced, since a new adapter resets the
            // list's scroll.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            editing = false;

            if (getActivity() != null) {
                try {
                    // Any exception from rebuilding the list is caught and printed, so the bus can
                    // still be registered again below.
                    refreshList(WordListFragment.this, items);

                    adapter = new WordAdapter(getActivity(), items.toArray(new WordItem2[0]));

                    listView.setAdapter(adapter);

                    listView.setSelection(firstVisiblePosition);
                    hideButtonsAfterDelete(WordListFragment.this);

                    ((BookmarkActivity) getActivity()).refreshPager(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    ((BookmarkActivity) getActivity()).registerEventBus();
            }

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads arguments "wordlist", "HEADER_TITLE", "EDITING" and "FLASHCARD_PREVIEW_MODE";
     * getArguments must be non-null or this throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        wordListName = getArguments().getString("wordlist");
        if (getArguments().getString("HEADER_TITLE") != null) {
            headerTitle = getArguments().getString("HEADER_TITLE");
        }
        editing = getArguments().getBoolean("EDITING", false);
        flashcardPreviewMode = getArguments().getBoolean("FLASHCARD_PREVIEW_MODE", false);
    }


    /**
     * Inflates the layout, wires the three selection buttons and loads the words. The night-mode
     * check must come before reloadWords so the first bind tints the speaker buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_wordlist, container, false);
        listView = (ListView) rootView.findViewById(R.id.listViewWords);
        if (!flashcardPreviewMode) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
        copyButton = (TextView) rootView.findViewById(R.id.tv_Copy);
        copyButton.setVisibility(View.GONE);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the copy-target dialog with the current list excluded. The choice returns
                // through onItemPicked because this fragment is the listener.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                CopyToWordListDialog copyDialog = new CopyToWordListDialog();
                copyDialog.excludedList = wordListName;
                copyDialog.setListener(WordListFragment.this);
                copyDialog.show(fm, "CopyToWordListDialog");

            }
        });

        deleteButton = (TextView) rootView.findViewById(R.id.tv_Delete);
        deleteButton.setVisibility(View.GONE);
        // After confirmation, deleteSelectedWords starts DeleteWordsTask on the current selection.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteSelectedWords(WordListFragment.this);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.msg_confirm_delete_word)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
            }
        });

        selectAllButton = (TextView) rootView.findViewById(R.id.tv_SelectAll);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects every row, redraws the checkboxes and hides select-all. It then shows
                // copy and delete, since rows are now selected if the list isn't empty.
                selectAllFromButton(WordListFragment.this);
                adapter.notifyDataSetChanged();
                selectAllButton.setVisibility(View.GONE);
                refreshCopyVisibility(WordListFragment.this, 1);
            }
        });

        if (getActivity() != null)
            darkMode = ((BaseAdActivity) getActivity()).isNightMode();
        // true clears any selections still held by the shared items; updateSelectionMode(false)
        // then sets button visibility without clearing them again.
        reloadWords(true);
        updateSelectionMode(false);
        return rootView;
    }

    /**
     * Sends the tapped word and the current scroll index back to the activity; any cast or null
     * failure is only printed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            WordItem2 item = (WordItem2) parent.getItemAtPosition(position);
            BookmarkActivity activity= (BookmarkActivity) getActivity();
            activity.returnResult(item.getKey(), listView.getFirstVisiblePosition());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press enters selection mode, tells the activity, and toggles the pressed row.
     * Returning true consumes the event so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        editing = true;
        updateSelectionMode(true);
        adapter.notifyDataSetChanged();
        ((BookmarkActivity) getActivity()).startEditing();
        adapter.toggleSelection(position);
        return true;
    }

    /**
     * Delivered on the main thread. A timestamp not in the current map is ignored, e.g. one from
     * before the last reload. A match clears that row's playing flag so its speaker icon returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem event) {
        if (positionsByTime == null || !positionsByTime.containsKey(event.timestamp)) {
            return;
        }
        int position =  (int)positionsByTime.get(event.timestamp);
        // The position may point past a smaller adapter built since the click, so it is
        // bounds-checked.
        if (adapter != null && position < adapter.getCount() && adapter.getItem(position) instanceof WordItem) {
            ((WordItem) adapter.getItem(position)).checked = false;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The fragment receives DictItem events only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Becoming visible makes this the activity's current fragment, but only when bookmarkActivity
     * has been set from outside.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && bookmarkActivity != null) {
            bookmarkActivity.setCurrentFragment(this);
        }
    }

    /**
     * Calls refreshWord on the stored list with the given word, saves it, and rebuilds the sorted
     * adapter at the same first visible position. Unlike reloadWords, it keeps the existing
     * timestamp map and selections.
     */
    public void renameWordList(String to) {

        WordList wordList = WordListManager.getInstance().getList(wordListName);
        wordList.refreshWord(to);
        WordListManager.getInstance().saveListNamed(wordListName, wordList);
        ArrayList<WordItem2> items = (ArrayList<WordItem2>) ((ArrayList) wordList.words).clone();
        Comparator comparator = new AlphabetComparator();
        if (getSortOrder().equals("By Count")) {
            comparator = new FrequencyComparator();
        }
        if (getSortOrder().equals("By Word")) {
            comparator = new LabelComparator();
        }
        Collections.sort(items, comparator);
        int savedPosition = listView.getFirstVisiblePosition();


        maybeShowAd(items);

        adapter = new WordAdapter(getActivity(), items.toArray(new WordItem2[0]));

        listView.setAdapter(adapter);

        listView.setSelection(savedPosition);


    }


    /**
     * Called from outside to switch selection mode. Leaving the mode clears every selection;
     * entering it only shows select-all. Needs an adapter, so call it after onCreateView.
     */
    public void setEditing(boolean selected) {
        editing = selected;
        updateSelectionMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the stored "SORTBY" value. When none exists, "By Date" is written to the settings so
     * later reads find it. The default is still returned if that write throws.
     */
    public String getSortOrder() {
        if (DictBoxApp.getSettingsJson().has("SORTBY")) {
            return DictBoxApp.getSettingsJson().optString("SORTBY");
        } else {
            try {
                DictBoxApp.getSettingsJson().put("SORTBY", "By Date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "By Date";
    }


}
