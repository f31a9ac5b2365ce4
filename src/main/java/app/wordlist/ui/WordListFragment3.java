/*
 * Lists the words of one saved word list, sorted alphabetically, and lets the user select some to
 * copy into another list or delete. A long press turns on the editing flag, which getView reads to
 * show row checkboxes and delete buttons, and selection state lives on the shared WordItem2
 * objects. Every change that alters the list saves it through WordListManager and then builds a
 * new WordItemAdapter from a freshly sorted copy, keeping the first visible row. The scroll
 * position is written to the app settings JSON as rows are drawn and read back when the list
 * loads. onCreate must run first, as it supplies wordListName from the arguments.
 */
package app.wordlist.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.BookmarkTranslatorActivity;
import com.dalvifen.dictbox.model.AlphabetComparator;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class WordListFragment3 extends Fragment implements OnItemClickListener, BookmarkDialogFragment.WordActionListener, OnItemLongClickListener {

    /**
     * Replaced by the HEADER_TITLE argument when one is given.
     */
    String headerTitle = "Review words";

    ListView listView;
    WordItemAdapter adapter;

    TextView copyButton;
    TextView deleteButton;
    TextView selectAllButton;


    String wordListName = "History";
    /**
     * Read back from settings in loadWordList and applied later by a posted runnable, hence a
     * field rather than a local.
     */
    int scrollPosition;
    /**
     * Drives checkbox and delete-button visibility in getView and which buttons updateToolbar
     * shows; it can start true through the EDITING argument.
     */
    boolean editing = false;
    public BookmarkTranslatorActivity bookmarkActivity;
    /**
     * When true, refreshSelectionButtons keeps the copy button hidden even when a selection
     * exists.
     */
    boolean reviewMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wordListName comes only from the "wordlist" argument, so getArguments() must be non-null
        // here.
        wordListName = this.getArguments().getString("wordlist");
        if(getArguments().getString("HEADER_TITLE") != null){
            headerTitle = getArguments().getString("HEADER_TITLE");
        }

        editing = this.getArguments().getBoolean("EDITING",false);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_wordlist, container, false);


        listView = (ListView) rootView.findViewById(R.id.listViewWords);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        copyButton = (TextView) rootView.findViewById(R.id.tv_Copy);
        // All three action buttons start hidden; updateToolbar and refreshSelectionButtons reveal
        // them later.
        copyButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                CopyToWordListDialog2 copyDialog = new CopyToWordListDialog2();
                // The current list is passed as excluded, and this fragment receives the chosen
                // target list in onItemPicked.
                copyDialog.excludedList = wordListName;
                copyDialog.setListener(WordListFragment3.this);
                copyDialog.show(fm, "CopyToWordListTranslatorDialog");

            }
        });

        deleteButton = (TextView) rootView.findViewById(R.id.tv_Delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Yes button deletes; No closes the dialog without changes.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            removeSelectedWords();

                        }

                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.msg_confirm_delete_word))
                        .setPositiveButton(getString(R.string.yes), listener)
                        .setNegativeButton(getString(R.string.no), listener).show();

            }
        });

        selectAllButton = (TextView) rootView.findViewById(R.id.tv_SelectAll);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks every row, redraws so the checkboxes reflect it, hides Select All, then
                // lets refreshSelectionButtons decide copy and delete visibility.
                selectAll();
                adapter.notifyDataSetChanged();
                selectAllButton.setVisibility(View.GONE);
                refreshSelectionButtons();
            }
        });


        // Loads without clearing selection; updateToolbar(false) then sets the buttons for the
        // initial editing state without touching selections.
        loadWordList(false);


        updateToolbar(false);


        return rootView;
    }


    /**
     * Keeps the sorted WordItem2 array itself, and getItem indexes that array, so positions match
     * listView rows.
     */
    class WordItemAdapter extends ArrayAdapter {
        WordItem2[] items;
        int layoutRes;
        Context context;

        public WordItemAdapter(Context context, int textViewResourceId, WordItem2[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            layoutRes = textViewResourceId;
            this.context = context;
        }

        @Override
        public WordItem2 getItem(int index) {
            return items[index];
        }

        /**
         * Items whose isBookmarked() is true become unselected and all others selected, then
         * copy/delete visibility is recomputed; the rows are not redrawn here.
         */
        public void toggleSelection(int position) {

            WordItem2 item = items[position];
            if (item.isBookmarked()) {

                item.setSelected(false);

            } else {
                item.setSelected(true);
            }


            refreshSelectionButtons();

        }

        /**
         * Per-row delete action bound to one item, asking for confirmation before acting.
         */
        class DeleteClickListener implements View.OnClickListener {
            private final WordItem2 item;
            private final String word;

            DeleteClickListener(WordItem2 item, String word) {
                this.item = item;
                this.word = word;
            }

            @Override
            public void onClick(View view) {
                DeleteConfirmListener listener = new DeleteConfirmListener();
                new AlertDialog.Builder(getActivity())
                        .setMessage("This action can't be undone. Are you sure to delete '" + word + "'?")
                        .setPositiveButton("Yes", listener)
                        .setNegativeButton("No", listener)
                        .show();
            }

            class DeleteConfirmListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // addWordToList removes this one item by key, definition and type, saves
                        // the list and rebuilds the adapter.
                        WordListFragment3.this.addWordToList(item.getKey(), item.getDefinition(),item.getType());
                        refreshSelectionButtons();
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutRes, parent, false);
            }
            final WordItem2 item = items[position];

            final String word = item.getKey();

            CheckBox tv = (CheckBox) convertView.findViewById(R.id.checkBoxSelection);
            // The listener is attached before setChecked, so on a recycled row the setChecked
            // below calls it for this item whenever the box changes state, passing the value taken
            // from isBookmarked().
            tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);

                    refreshSelectionButtons();
                }

            });
            if (item.isBookmarked()) {
                tv.setChecked(true);
            } else {
                tv.setChecked(false);
            }

            // Checkboxes are shown only while editing.
            if (editing)
                tv.setVisibility(View.VISIBLE);
            else tv.setVisibility(View.GONE);



            TextView tvWord = (TextView) convertView.findViewById(R.id.textView);
            tvWord.setText(word);
            tvWord.setTag(word);

            TextView tvTarget = (TextView) convertView.findViewById(R.id.textViewSub);
            tvTarget.setVisibility(View.GONE);
            // A second line appears only for a non-empty target, with each "<br/>" turned into a
            // line break.
            if (!item.getTarget().equals("")) {
                tvTarget.setVisibility(View.VISIBLE);
                tvTarget.setText(item.getTarget().replace("<br/>","\n"));
            }

            ImageButton deleteButton = (ImageButton) convertView
                    .findViewById(R.id.buttonDelete);
            deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);

            ImageView bookmarkButton = (ImageView) convertView.findViewById(R.id.buttonBookMark);
            bookmarkButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(new DeleteClickListener(item, word));
            // Keeping the inner buttons unfocusable lets the row itself still receive item clicks
            // and long clicks.
            deleteButton.setFocusable(false);
            bookmarkButton.setFocusable(false);


            //save scroll position
            try {
                // Writes the first visible row into the settings JSON on every row draw, which
                // loadWordList later reads to restore the scroll; a JSON error is only logged.
                DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, listView.getFirstVisiblePosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    /**
     * While editing only Select All is revealed; otherwise all action buttons are hidden, and
     * showHide also clears every item's selection.
     */
    private void updateToolbar(boolean showHide) {

        if (editing) {


            this.selectAllButton.setVisibility(View.VISIBLE);

        } else {

            hideActionButtons();

            if (showHide) {

                clearSelection();

            }
        }
    }

    /**
     * Removes every item with isBookmarked() true, matched by key, definition and type, saves the
     * list once after the loop, then leaves edit mode.
     */
    private void removeSelectedWords() {

        WordList wordList = WordListManager.getInstance().getList(wordListName);
        for (int i = 0; i < adapter.getCount(); i++) {
            WordItem2 item = adapter.getItem(i);
            if (item.isBookmarked())
                wordList.removeWordWithLangs(item.getKey(),item.getDefinition(),item.getType());
        }

        WordListManager.getInstance().saveListNamed(wordListName, wordList);

        // Cloning gives a new ArrayList holding the same items, so sorting it leaves
        // wordList.words in its own order.
        ArrayList<WordItem2> words = (ArrayList<WordItem2>) ((ArrayList) wordList.words).clone();
        Collections.sort(words, new AlphabetComparator());

        int currentPosition = listView.getFirstVisiblePosition();
        // editing is cleared before the new adapter is set, so the redrawn rows hide their
        // checkboxes and delete buttons.
        editing = false;
        adapter = new WordItemAdapter(getActivity(), R.layout.listview_item_history_translator, words.toArray(new WordItem2[]{}));
        listView.setAdapter(adapter);
        listView.setSelection(currentPosition);
        hideActionButtons();
        BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
        // The activity is told resetPager(false) after a delete, while a copy calls it with true.
        activity.resetPager(false);

    }

    private void hideActionButtons() {
        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);

    }

    private void selectAll() {


        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                WordItem2 item = adapter.getItem(i);
                item.setSelected(true);
            }
        }

    }


    /**
     * Shows copy and delete if at least one item reports isBookmarked(), stopping at the first;
     * with no adapter or no such item both are hidden, and reviewMode then forces copy hidden.
     */
    private void refreshSelectionButtons() {

        if (adapter != null) {
            boolean hasSelection = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                WordItem2 item = adapter.getItem(i);
                if (item.isBookmarked()) {
                    hasSelection = true;
                    break;
                }
            }
            if (hasSelection) {
                copyButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }else {
                copyButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }else {
            copyButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        if(reviewMode){
            copyButton.setVisibility(View.GONE);
        }

    }
    private void clearSelection() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                WordItem2 item = adapter.getItem(i);
                item.setSelected(false);
            }

        }
    }


    /**
     * Builds the adapter from a sorted copy of the named list; clearSelection runs on the new
     * adapter's items before it is attached.
     */
    private void loadWordList(boolean clearSelection) {

        WordList wordList = WordListManager.getInstance().getList(wordListName);

        ArrayList<WordItem2> words = (ArrayList<WordItem2>) ((ArrayList) wordList.words).clone();

        Collections.sort(words, new AlphabetComparator());

        adapter = new WordItemAdapter(getActivity(), R.layout.listview_item_history_translator, words.toArray(new WordItem2[]{}));

        if (clearSelection) {
            clearSelection();

        }

        listView.setAdapter(adapter);

        JSONObject objs = DictBoxApp.getSettingsJson();
        scrollPosition = objs.optInt(AppConstants.EXTRA_SCROLL_INDEX, 0);
        // Posting with no delay defers the scroll until after the current UI work, so it applies
        // once the new adapter is set; a saved index of 12 puts row 12 at the top.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(scrollPosition, 0);
            }
        },0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {

        // Hands the tapped word's key, source, definition, type and the current first visible row
        // back to the activity.
        WordItem2 item = (WordItem2) parent.getItemAtPosition(position);
        BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();

        activity.returnWordResult(item.getKey(), item.getSource(), item.getDefinition(),
                item.getType() ,listView.getFirstVisiblePosition());

    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
                                   long id) {


        // Turns on edit mode, redraws rows with checkboxes, tells the activity, then toggles the
        // pressed row; returning true keeps a normal click from also firing.
        editing = true;
        updateToolbar(true);
        adapter.notifyDataSetChanged();
        ((BookmarkTranslatorActivity) getActivity()).enterEditMode();

        this.adapter.toggleSelection(position);
        return true;
    }

    /**
     * Turning editing off also clears all selections through updateToolbar(true).
     */
    public void setEditing(boolean editingSelection) {
        editing = editingSelection;
        updateToolbar(true);
        adapter.notifyDataSetChanged();
    }

    public void setReviewMode(boolean b) {
        reviewMode = b;
    }

    /**
     * Removes the word matching key, source and target, saves the list, and rebuilds the adapter
     * while keeping the first visible row.
     */
    public void addWordToList(String key,String source,String target) {


        WordList wordList = WordListManager.getInstance().getList(wordListName);
        wordList.removeWordWithLangs(key,source,target);

        WordListManager.getInstance().saveListNamed(wordListName, wordList);

        ArrayList<WordItem2> words = (ArrayList<WordItem2>) ((ArrayList) wordList.words).clone();
        Collections.sort(words, new AlphabetComparator());

        int currentPosition = listView.getFirstVisiblePosition();
        adapter = new WordItemAdapter(getActivity(), R.layout.listview_item_history_translator, words.toArray(new WordItem2[]{}));
        listView.setAdapter(adapter);
        listView.setSelection(currentPosition);

    }


    @Override
    public void onItemPicked(ListInfo listinfo) {

        // Types 1 and 4 take the same path: load the target list, append the selected words, save
        // it; other types go straight to the toast and pager reset.
        switch (listinfo.type) {
            case 1:
                WordList wordList = WordListManager.getInstance().getList(listinfo.fileName);
                copySelectedWords(wordList);
                WordListManager.getInstance().saveListNamed(listinfo.fileName, wordList);
                break;
            case 4:
                WordList wordList2 = WordListManager.getInstance().getList(listinfo.fileName);
                copySelectedWords(wordList2);
                WordListManager.getInstance().saveListNamed(listinfo.fileName, wordList2);
                break;
        }

        Toast.makeText(getActivity(), "Just copied words to " + listinfo.title, Toast.LENGTH_SHORT).show();
        BookmarkTranslatorActivity activity = (BookmarkTranslatorActivity) getActivity();
        activity.resetPager(true);


    }

    /**
     * Adds each item with isBookmarked() true unless the target already holds the same key,
     * definition and type, so repeating a copy does not duplicate entries.
     */
    private void copySelectedWords(WordList wordList) {
        for (int i = 0; i < adapter.getCount(); i++) {
            WordItem2 item = adapter.getItem(i);
            if (item.isBookmarked()) {
                if(!wordList.hasWordInLangs(item.getKey(),item.getDefinition(),item.getType())) {
                    wordList.addOrUpdateWord(item.getKey(),item.getListName(),item.getSource(), item.getDefinition(),item.getType(),false,false);
                }
            }
        }

    }

    /**
     * Part of BookmarkDialogFragment.WordActionListener; this event causes no action here.
     */
    @Override
    public void onCopyToList(ListInfo listinfo, String word) {

    }

    /**
     * Also an interface callback with no action in this fragment.
     */
    @Override
    public void onDialogDismissed(String fileName) {

    }

    @Override
    public void onItemSelected(ListInfo info) {

    }

    /**
     * When this page becomes visible, registers the fragment with bookmarkActivity as the current
     * one, if that field has been set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (bookmarkActivity != null) {
                bookmarkActivity.setCurrentFragment(this);
            }

        }
    }
}
