/*
 * Shows the user's word lists as swipeable tabs, one WordListFragment per tab, and rebuilds the
 * whole pager whenever the sort order or the set of lists changes. Every rebuild follows the same
 * steps: fetch the list infos from WordListManager, build a new WordListPagerAdapter, attach it to
 * the ViewPager and tab strip, then restore currentPage. The sort spinner, the radio group and the
 * sort dialog each write the order into the shared settings JSON before rebuilding, so fragments
 * read it as they load. EventBus messages arrive only between onStart and onStop, and the selected
 * tab index is saved on page change and on stop.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dropbox.core.android.Auth;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.TextToSpeechHelper;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictbox.model.KeyValue;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;
import adapters.SpinnerItemAdapter;
import app.wordlist.ui.AddWordListDialog;
import app.wordlist.ui.BackupDialog;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.SafePagerAdapter;
import app.wordlist.ui.SortDialog;
import app.wordlist.ui.WordListFragment;
import notify.dictbox.DropboxSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookmarkActivity extends BaseAdActivity
        implements AddWordListDialog.AddWordListDialogListener, ViewPager.OnPageChangeListener, BookmarkDialogFragment.WordActionListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, TextToSpeech.OnInitListener, BackupDialog.BackupListener {

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    WordListPagerAdapter pagerAdapter;
    TextToSpeechHelper speechHelper;
    ProgressDialog progressDialog;
    /**
     * Each WordListFragment sets this through setCurrentFragment. updateEditMenu pushes the
     * editing flag only to the fragment that registered last.
     */
    WordListFragment currentFragment;
    /**
     * Holds the last background task, whether started here or handed over through setCurrentTask.
     * onDestroy cancels it with interruption allowed.
     */
    AsyncTask currentTask;
    RadioButton radioByName;
    RadioButton radioByDate;
    RadioButton radioByCount;
    MenuItem editMenuItem;
    /**
     * Created on the thread that builds the activity, which is the main thread. It is used only to
     * post and remove refreshRunnable.
     */
    Handler handler = new Handler();
    /**
     * Index into pagerAdapter.tabs. Indices 0 to 3 are the fixed lists built by the adapter, so
     * the user's own lists start at index 4.
     */
    int currentPage = 0;
    Spinner sortSpinner;
    SpinnerItemAdapter sortAdapter;
    /**
     * ListInfo entries from WordListManager. WordListPagerAdapter's constructor appends them after
     * the fixed tabs, so every rebuild refreshes this field before creating the adapter.
     */
    List wordLists;
    RadioGroup radioGroup;
    boolean editing = false;
    /**
     * Snapshot of DictBoxApp.isAdsEnabled() taken at the end of onCreate. hideAdContainer reloads
     * the lists only when this snapshot was false.
     */
    boolean isPremium;
    /**
     * Set when a backup is requested before Dropbox is linked. onResume consumes it exactly once,
     * after the user returns from the auth screen.
     */
    private boolean backupPending = false;
    BackupDialog backupDialog;
    /**
     * Set when edit mode is toggled from the menu. The next real page change rebuilds the pager
     * once and then clears this flag.
     */
    boolean pendingEditRefresh = false;
    /**
     * Inputs for CopyWordsTask. The task takes no parameters, so startCopyTask stores the target
     * list and the source items here before running it.
     */
    WordList pendingWordList;
    List pendingItems;


    ImageButton upgradeButton;

    /**
     * onStop removes this runnable so that no reload runs while the activity is stopped.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadWordLists();
        }
    };

    /**
     * Copies the bookmarked items into a list off the main thread. A non-cancelable progress
     * dialog stays up for the whole copy, and the pager is rebuilt afterwards.
     */
    class CopyWordsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return copyWordsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCopyFinished(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.text_copying));
            super.onPreExecute();
        }

        /**
         * Only items whose isBookmarked() is true are logged. For example, 5 pending items with 2
         * bookmarked add 2 entries. beginGroup and endGroup bracket the batch, and save(true) is
         * called once after the loop. Nothing is done when either pending field is null.
         */
        protected Void copyWordsInBackground(Void... params) {
            if (pendingWordList != null && pendingItems != null) {
                pendingWordList.beginGroup();
                for (int i = 0; i < pendingItems.size(); i++) {
                    WordItem2 wordItem = (WordItem2) pendingItems.get(i);
                    if (wordItem.isBookmarked()) {
                        pendingWordList.logWordMeaning(wordItem.getKey(), wordItem.getListName(), true);
                    }
                }

                pendingWordList.endGroup();
                pendingWordList.save(true);
            }
            return null;
        }

        /**
         * Called from onPostExecute on the main thread. populatePager moves to the last tab, where
         * the new list now sits. The bus is registered again because startCopyTask unregistered
         * it, unless the screen has stopped meanwhile: onStart registers it then.
         */
        protected void onCopyFinished(Void result) {
            super.onPostExecute(result);
            hideProgress();
            populatePager("", "");
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                registerEventBus();
            }
        }
    }

    /**
     * Joins the keys of the current tab's list, each followed by a newline. For example, "cat" and
     * "dog" give "cat\ndog\n", with the trailing newline kept. The list is looked up again through
     * WordListManager by fileName, not taken from the fragment.
     */
    public String buildShareText() {
        StringBuilder strBuilder = new StringBuilder();
        ListInfo tab = (ListInfo) pagerAdapter.tabs.get(currentPage);
        WordList list = WordListManager.getInstance().getList(tab.fileName);

        for (int i = 0; i < list.size(); i++) {
            WordItem2 wordItem2 = (WordItem2) list.words.get(i);

            strBuilder.append(wordItem2.getKey() + "\n");
        }

        return strBuilder.toString();
    }

    /**
     * Returns the value stored under "SORTBY". When that key is missing, it writes "By Date" into
     * the in-memory settings JSON without calling saveSettings and returns "By Date".
     */
    public static String getSortBy() {
        if (DictBoxApp.getSettingsJson().has("SORTBY")) {
            return DictBoxApp.getSettingsJson().optString("SORTBY");
        } else {
            try {
                DictBoxApp.getSettingsJson().put("SORTBY", "By Date");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "By Date";
        }
    }

    /**
     * Acts only while ads are enabled. It hides the ad container and the upgrade button, marks
     * adsRemoved on the app, and reloads the lists unless the creation-time snapshot said premium.
     * Any exception is swallowed, so a missing view cannot crash the activity.
     */
    @Override
    public void hideAdContainer() {
        if (DictBoxApp.getInstance().isAdsEnabled()) {
            try {
                LinearLayout adsContainerHeader = (LinearLayout) findViewById(R.id.viewAdsContainer);

                if (adsContainerHeader != null) {
                    adsContainerHeader.setVisibility(View.GONE);
                }
                if (upgradeButton != null) {
                    upgradeButton.setVisibility(View.GONE);
                }
                DictBoxApp.getInstance().adsFlagK = true;
                if (!isPremium) {
                    reloadWordLists();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Rebuilds the pager from fresh list infos and then selects the last tab. Any exception stops
     * the rebuild silently, which can leave it half done.
     */
    private void populatePager(String tab, String tabName) {
        try {
            wordLists = WordListManager.getInstance().getInfos();

            for (Object infoTab : wordLists) {
                // Debug logging only: it writes one line per list file name.
                Log.d("text", "CopyNewListTask" + ((ListInfo) infoTab).fileName);
            }

            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            // jump to the last tab, where a newly created list appears
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            currentPage = viewPager.getAdapter().getCount() - 1;
        } catch (Exception ex) {

        }


    }

    /**
     * While editing, the menu title reads "done" and the upgrade button is hidden. Otherwise the
     * title reads "edit" and the button is shown when isAdsEnabled() is false. The fragment
     * receives the flag even before the menu has been inflated.
     */
    private void updateEditMenu() {
        if (editMenuItem != null) {
            if (editing) {
                editMenuItem.setTitle(getString(R.string.action_done));
                if (upgradeButton != null) {
                    upgradeButton.setVisibility(View.GONE);
                }
            } else {
                editMenuItem.setTitle(getString(R.string.action_edit));
                if (!DictBoxApp.isAdsEnabled() && upgradeButton != null) {
                    upgradeButton.setVisibility(View.VISIBLE);
                }
            }
        }
        if (currentFragment != null) {
            currentFragment.setEditing(editing);
        }
    }

    /**
     * Replaces the spinner entries: three with "By Count" when true, two without it when false.
     * Tracing one case: if position 2 ("By Count") was selected when leaving the first tab, the
     * selection falls back to 0 ("By Date"). A position that is still in range, such as 1, is
     * kept.
     */
    private void refreshSortOptions(boolean isVocabSelected) {
        if (sortSpinner == null) {
            return;
        }

        // Read before the entries are replaced, so the same index can be restored afterwards.
        int selected = sortSpinner.getSelectedItemPosition();

        if (isVocabSelected) {
            sortAdapter.clear();
            sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
            sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
            sortAdapter.add(new KeyValue(getString(R.string.by_count), "By Count"));
            sortAdapter.notifyDataSetChanged();
            if (sortAdapter.getCount() > selected) {
                sortSpinner.setSelection(selected);
            } else {
                sortSpinner.setSelection(0);
            }
        } else {
            sortAdapter.clear();
            sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
            sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
            sortAdapter.notifyDataSetChanged();
            int count = sortAdapter.getCount();
            if (selected == 2) {
                sortSpinner.setSelection(0);
            } else if (count > selected) {
                sortSpinner.setSelection(selected);
            } else {
                sortSpinner.setSelection(0);
            }
        }
    }

    /**
     * Dismisses any dialog that is already open, so only one exists at a time. backupEnabled
     * reflects whether the Dropbox session is linked at the moment the dialog opens.
     */
    private void showBackupDialog() {
        if (backupDialog != null) {
            backupDialog.dismiss();
            backupDialog = null;
        }
        FragmentManager fm = getSupportFragmentManager();
        backupDialog = new BackupDialog();
        backupDialog.setCancelable(true);
        backupDialog.backupEnabled = DropboxSession.getInstance().isLinked();
        backupDialog.setListener(this);
        backupDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomFragmentDialog);
        backupDialog.show(fm, "BackupDialog");
    }

    /**
     * Unregisters the bus so that change notices sent during the copy do not trigger reloads
     * partway through. onCopyFinished registers it again.
     */
    private void startCopyTask(WordList wordList, List items) {
        pendingWordList = wordList;
        pendingItems = items;
        unregisterEventBus();
        currentTask = new CopyWordsTask();
        AppUtils.executeTaskParallel(currentTask, new Void[0]);
    }

    /**
     * When already linked, the backup starts right away. Otherwise it launches Dropbox OAuth and
     * sets backupPending, so onResume either starts the backup or reports failure once the user
     * comes back.
     */
    @Override
    public void onBackupRequested() {
        boolean isLoggedIn = DropboxSession.getInstance().isLinked();
        if (isLoggedIn) {
            DictBoxApp.getInstance().startBackup(DropboxSession.getInstance().getAppKey(), DropboxSession.getInstance().getAppSecret());
            Toast.makeText(this, "Backup started in background", Toast.LENGTH_SHORT).show();
        } else {
            Auth.startOAuth2Authentication(this, DropboxSession.getInstance().getAppKey());
            backupPending = true;
        }
    }

    /**
     * Opens DropboxListActivity with the RESTORE_WORDLIST extra set to true.
     */
    @Override
    public void onRestoreRequested() {
        Intent intent = new Intent(this, DropboxListActivity.class);
        intent.putExtra("RESTORE_WORDLIST", true);
        startActivity(intent);
    }

    @Override
    public void onAutoBackupChanged(boolean enabled) {
        DictBoxApp.putSetting("BACKUP_ENABLED", enabled);
        DictBoxApp.saveSettings();
        DictBoxApp.updateBackupSchedule();
    }

    /**
     * The tab list is four fixed entries followed by wordLists. ArrayList.addAll throws on null,
     * so wordLists must be loaded before this adapter is constructed.
     */
    public class WordListPagerAdapter extends SafePagerAdapter {


        public List tabs;

        public WordListPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs = new ArrayList();

            // The second argument is the fileName passed to WordListManager.getList. The third
            // argument becomes ListInfo.type.
            tabs.add(new ListInfo(getString(R.string.wordlist_history), "History", 4));
            tabs.add(new ListInfo(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
            tabs.add(new ListInfo(getString(R.string.wordlist_notes), "Notes", 6));
            tabs.add(new ListInfo(getString(R.string.wordlist_remember), "Remembered", 8));

            tabs.addAll(wordLists);

        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ListInfo) tabs.get(position)).title;
        }

        /**
         * Builds a new fragment for each position and passes the list file name and title as
         * arguments. The EDITING flag is set only for the current page, and the fragment receives
         * a direct reference to this activity.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int i) {
            WordListFragment f = new WordListFragment();
            f.bookmarkActivity = BookmarkActivity.this;
            Bundle args = new Bundle();

            args.putString("wordlist", ((ListInfo) tabs.get(i)).fileName);
            args.putString("HEADER_TITLE", ((ListInfo) tabs.get(i)).title);
            if (editing && i == currentPage) {
                args.putBoolean("EDITING", true);
            }
            f.setArguments(args);
            return f;
        }
    }

    /**
     * Hands the chosen word back to the caller with RESULT_OK and stores the scroll position in
     * the settings JSON before finishing.
     */
    public void returnResult(String key, int pos) {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.EXTRA_WORD_SELECTED, key);
        setResult(Activity.RESULT_OK, intent);
        try {
            DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.finish();
    }

    public void setCurrentTask(AsyncTask task) {
        currentTask = task;
    }

    public void setCurrentFragment(WordListFragment f) {
        currentFragment = f;
    }

    @Override
    public void renameList(String name) {

    }

    /**
     * Dismisses any previous dialog first. If the activity is finishing, no new dialog is shown.
     * The dialog is non-cancelable, so the user cannot close it during a copy.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (isFinishing()) {
            return;
        }

        progressDialog = ProgressDialog.show(this, message, getString(R.string.text_please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Dismisses only while the activity is not finishing, but always clears the reference, so
     * repeated calls do nothing.
     */
    public void hideProgress() {

        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // "By Count" is only offered on the first tab
        if (position == 0 && this.currentPage != 0) {
            refreshSortOptions(true);
        } else if (this.currentPage == 0 && position != 0) {
            refreshSortOptions(false);
        }

        if (this.currentPage != position) {
            this.currentPage = position;
            try {
                // A new tab starts at scroll position 0 instead of reusing the previous list's
                // position.
                DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SCROLL_INDEX, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // refreshPager clears editing, so swiping while editing leaves edit mode. A toggle
            // from the menu likewise causes exactly one rebuild on the next page change.
            if (editing) {
                refreshPager(true);
                pendingEditRefresh = false;
            } else if (pendingEditRefresh) {
                refreshPager(true);
                pendingEditRefresh = false;
            }
        }

        // Saved even when the position is unchanged. onCreate and reloadWordLists read this value
        // back.
        DictBoxApp.putSetting(AppConstants.EXTRA_WORDLIST_INDEX, position);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wordlist, menu);

        // Kept so updateEditMenu can retitle the item. The field stays null until the menu is
        // created.
        editMenuItem = menu.findItem(R.id.action_edit);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delivered on the main thread. The word field carries the message kind. For
     * "TRY_PLAY_OFFLINE", the phonetic and partOfSpeech fields are passed on to the speech helper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem item) {
        if (item.word.equals("TRY_PLAY_OFFLINE")) {

            if (speechHelper != null) {
                speechHelper.speak(item.phonetic, item.partOfSpeech, true);
            }
        }

        if (item.word.equals(AppConstants.NOTIF_WORD_LIST_CHANGED)) {
            // Removes the pending post before posting again, so a burst of change notices causes a
            // single reload. For example, events at 0 s and 2 s give one reload at 5 s.
            handler.removeCallbacks(this.refreshRunnable);
            handler.postDelayed(this.refreshRunnable, 3000L);
        }

        if (item.word.equals("REMOVE_ADS")) {
            hideAdContainer();
        }
    }

    /**
     * Unregisters first because EventBus rejects registering the same subscriber twice. Without
     * this, onCopyFinished running while the activity is started would throw.
     */
    public void registerEventBus() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns edit mode on without rebuilding the pager. Only the current fragment is told.
     */
    public void startEditing() {
        editing = true;
        updateEditMenu();
    }

    /**
     * Always leaves edit mode. When r is true, it also rebuilds the pager and returns to
     * currentPage. It returns early if called before onCreate has found the ViewPager.
     */
    public void refreshPager(boolean r) {
        if (viewPager == null)
            return;
        editing = false;
        updateEditMenu();

        if (r) {
            wordLists = WordListManager.getInstance().getInfos();
            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Unlike refreshPager, this restores the page from the saved EXTRA_WORDLIST_INDEX rather than
     * from the field. It falls back to tab 0 when the key is missing. Failures are logged instead
     * of thrown, because this also runs from a posted runnable.
     */
    public void reloadWordLists() {

        try {
            wordLists = WordListManager.getInstance().getInfos();
            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            try {
                this.currentPage = DictBoxApp.getSettingsJson().getInt(AppConstants.EXTRA_WORDLIST_INDEX);
            } catch (JSONException e1) {
                e1.printStackTrace();
                this.currentPage = 0;
            }
            viewPager.setCurrentItem(currentPage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Exceptions from the superclass are swallowed, so the speech helper still receives the
        // result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception exception) {
        }
        if (speechHelper != null) {
            speechHelper.handleActivityResult(requestCode, resultCode, data, this, this);
        }
    }

    /**
     * Opens AddWordListDialog in MODE_CREATE_LIST_AND_ADD_WORD with the given words. The dialog
     * reports back through this activity's AddWordListDialogListener methods, such as addWordToList.
     */
    public void showAddBookmarkDialog(List words) {
        FragmentManager fm = getSupportFragmentManager();
        AddWordListDialog dialog = new AddWordListDialog();
        dialog.setMode(AddWordListDialog.MODE_CREATE_LIST_AND_ADD_WORD);
        dialog.setListener(this);
        dialog.setWordList(words);
        dialog.setContext(this);
        dialog.setShowKeyboard(true);
        dialog.show(fm, "AddNewBookMarkDialog");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button saves its sort value and persists it immediately. Any checked id, including
        // an unknown one, still rebuilds the pager below.
        switch (checkedId) {

            case R.id.radioByName:
                try {

                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Word");
                    DictBoxApp.saveSettings();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.radioByDate:
                try {
                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Date");
                    DictBoxApp.saveSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.radioByCount:
                try {

                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Count");
                    DictBoxApp.saveSettings();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

        if (viewPager != null) {
            wordLists = WordListManager.getInstance().getInfos();
            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            viewPager.setCurrentItem(currentPage);
        }

    }

    // Menu item click dispatcher
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // The rebuild is deferred to the next page change, and only the current fragment
                // learns the new flag now.
                editing = !editing;
                pendingEditRefresh = true;

                updateEditMenu();
                return true;
            // There are two backup paths: the newer one opens BackupSyncActivity, and the older
            // one shows BackupDialog on this screen.
            case R.id.action_backup:
                startActivity(new Intent(this, BackupSyncActivity.class));
                return true;
            case R.id.action_old_backup:
                showBackupDialog();
                return true;
            case R.id.action_add: {
                FragmentManager fm = getSupportFragmentManager();
                AddWordListDialog dialog = new AddWordListDialog();
                dialog.setMode(AddWordListDialog.MODE_ADD_LIST);
                dialog.setListener(this);
                dialog.show(fm, "WordListActionDialog");
                return true;
            }
            case R.id.action_reviewWord:

                // Flashcards open only for a list with at least one word. Before starting, the
                // app's preferenceHelper is set to the loaded list. An empty list shows an alert
                // instead.
                ListInfo tab = (ListInfo) pagerAdapter.tabs.get(currentPage);
                WordList list = tab.type == 10 ? WordListManager.getInstance().getList(tab.fileName) : WordListManager.getInstance().getList(tab.fileName);
                if (list.size() > 0) {
                    Intent intent = new Intent(this, FlashCardActivity.class);
                    Bundle b = new Bundle();
                    b.putString("wordlist", tab.fileName);
                    b.putInt("wordlist_type", tab.type);
                    b.putString("HEADER_TITLE", tab.title);
                    // Only the fixed "Bookmarks" tab sets showBookMarkWordList to true.
                    if (tab.fileName.equals("Bookmarks")) {
                        b.putBoolean("showBookMarkWordList", true);
                    } else {
                        b.putBoolean("showBookMarkWordList", false);
                    }
                    intent.putExtras(b);
                    DictBoxApp.getInstance().preferenceHelper = WordListManager.getInstance().loadListNamed(tab.fileName);
                    this.startActivity(intent);
                } else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getString(R.string.text_list_empty));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();
                }
                return true;
            case R.id.action_sort: {
                FragmentManager fm = getSupportFragmentManager();
                SortDialog dialog = new SortDialog();
                dialog.setListener(this);
                dialog.show(fm, "SortDialog");
                return true;
            }
            case R.id.action_manage: {
                Intent detail = new Intent(BookmarkActivity.this, WordListOrderActivity.class);
                startActivity(detail);
                return true;
            }
            case R.id.action_setnotification: {
                FragmentManager fm = getSupportFragmentManager();
                ReminderDialogFragment dialog = new ReminderDialogFragment();
                dialog.setListener(this);
                dialog.show(fm, "NotificationDialog");

                return true;
            }
            case R.id.action_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the current tab's keys as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Send to"));
                return true;
            }
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night-yes case sets nightMode. Any other value leaves it unchanged.
        int nightModeFlags =
                newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                nightMode = true;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);
        updateNightMode();

        DictBoxApp.logEvent("bookmark_activity_create", 1.0);

        try {
            // Read before the spinner is built, because its entries depend on the tab. Tab 0 also
            // offers "By Count".
            this.currentPage = DictBoxApp.getSettingsJson().getInt(AppConstants.EXTRA_WORDLIST_INDEX);
        } catch (JSONException e1) {
            e1.printStackTrace();
            this.currentPage = 0;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            View customNav = getLayoutInflater().inflate(R.layout.toolbar_spinner, null);
            sortAdapter = new SpinnerItemAdapter();
            sortAdapter.clear();
            if (currentPage > 0) {
                sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
                sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
            } else {
                sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
                sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
                sortAdapter.add(new KeyValue(getString(R.string.by_count), "By Count"));
            }

            sortSpinner = (Spinner) customNav.findViewById(R.id.toolbar_spinner);
            sortSpinner.setAdapter(sortAdapter);
            sortSpinner.setOnItemSelectedListener(this);

            ab.setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        radioByName = (RadioButton) findViewById(R.id.radioByName);
        radioByCount = (RadioButton) findViewById(R.id.radioByCount);
        radioByDate = (RadioButton) findViewById(R.id.radioByDate);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorColor(0xff2196f3);

        tabStrip.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color));
        tabStrip.setTabBackground(R.drawable.bm_background_tab);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // This branch does not build the pager directly. It is built when the spinner reports its
        // selection to onItemSelected. Tracing one case: a stored "By Count" on tab 1 gives count
        // 2, so the selection falls back to 0.
        if (null != sortSpinner) {
            int count = sortAdapter.getCount();
            if (getSortBy().equals("By Date")) {
                if (count > 0) {
                    sortSpinner.setSelection(0);
                } else {
                    sortSpinner.setSelection(0);
                }
            }
            if (getSortBy().equals("By Word")) {
                if (count > 1) {
                    sortSpinner.setSelection(1);
                } else {
                    sortSpinner.setSelection(0);
                }
            }
            if (getSortBy().equals("By Count")) {
                if (count > 2) {
                    sortSpinner.setSelection(2);
                } else {
                    sortSpinner.setSelection(0);
                }
            }
        } else {
            // Without a spinner, nothing would trigger onItemSelected, so the pager is built here.
            wordLists = WordListManager.getInstance().getInfos();
            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            viewPager.setCurrentItem(currentPage);
        }


        backupPending = false;

        // Checks the text-to-speech data. The outcome returns through onActivityResult and onInit.
        speechHelper = new TextToSpeechHelper();
        speechHelper.checkTtsData(true, this, this);

        upgradeButton = (ImageButton) findViewById(R.id.btnUpgradeToPremium);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeToPremium();
            }
        });
        // The button is hidden when isAdsEnabled() is true. isPremium records that same value for
        // hideAdContainer.
        if (DictBoxApp.isAdsEnabled()) {
            upgradeButton.setVisibility(View.GONE);
        }
        isPremium = DictBoxApp.isAdsEnabled();


    }

    void upgradeToPremium() {
        openPremiumScreen();
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the dialog and task are cleaned up first. The running task is
        // cancelled and the speech engine is shut down.
        hideProgress();
        if (null != currentTask) {
            currentTask.cancel(true);
        }
        if (speechHelper != null) {
            speechHelper.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        if (speechHelper != null) {
            speechHelper.onInitStatus(status);
        }
    }

    @Override
    public void createList(String wordListName) {
        addWordToList(wordListName, true, new ArrayList());
        populatePager("", "");
    }

    @Override
    public void addWordToList(String listName, boolean isNew, List items) {
        // The name must pass AppUtils.isSafeText and must not match an existing list. A copy
        // starts only for a new list with at least one item; otherwise nothing happens.
        if (AppUtils.isSafeText(listName)) {
            if (WordListManager.getInstance().findList(listName) != null) {
                Toast.makeText(this, "Can't create " + listName + ". Please try another name.", Toast.LENGTH_SHORT).show();
            } else {
                if (isNew) {
                    WordList wordList = WordListManager.getInstance().getList(listName);
                    if (items.size() > 0) {
                        startCopyTask(wordList, items);
                    }
                }
            }
        } else {
            Toast.makeText(this, "Invalid name", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCopyToList(ListInfo info, String wordname) {
    }

    @Override
    public void onDialogDismissed(String wordListName) {

    }

    @Override
    public void onItemPicked(ListInfo tab) {
        // Type 5 entries carry a sort value in title, which is saved before the pager is rebuilt.
        // Any other entry stores its fileName under NOTIF_WORDLIST and does not rebuild.
        if (tab.type == 5) {
            try {
                DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, tab.title);
                DictBoxApp.saveSettings();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            wordLists = WordListManager.getInstance().getInfos();
            pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            viewPager.setCurrentItem(currentPage);
        } else {
            try {
                DictBoxApp.getSettingsJson().put(AppConstants.NOTIF_WORDLIST, tab.fileName);
                DictBoxApp.saveSettings();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public void onItemSelected(ListInfo fileName) {

    }

    @Override
    public void onNothingSelected(AdapterView arg0) {

    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
                               long id) {
        // KeyValue.value holds the fixed English key that is saved, while the displayed label
        // comes from resources. The pager is rebuilt even when the item is null.
        KeyValue item = (KeyValue) parent.getItemAtPosition(position);
        if (item != null) {
            if (item.value.equals("By Date")) {
                try {
                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Date");
                    DictBoxApp.saveSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (item.value.equals("By Word")) {
                try {

                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Word");
                    DictBoxApp.saveSettings();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (item.value.equals("By Count")) {
                try {

                    DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_SORT_BY, "By Count");
                    DictBoxApp.saveSettings();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (viewPager != null) {
                wordLists = WordListManager.getInstance().getInfos();
                pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                tabStrip.setOnPageChangeListener(this);

                viewPager.setCurrentItem(currentPage);
            }
            Log.d("text", "on selected change :" + position);
        } else {
            if (viewPager != null) {
                wordLists = WordListManager.getInstance().getInfos();
                pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                tabStrip.setOnPageChangeListener(this);

                viewPager.setCurrentItem(currentPage);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The app-level wordListsChanged flag triggers a reload from the saved tab index.
        if (DictBoxApp.getInstance().wordListsChanged == true) {
            reloadWordLists();
        }

        // After the OAuth flow, the token is saved under DROPBOX_TOKEN_V2 and the client holder is
        // initialised. This is checked on every resume.
        if (Auth.getOAuth2Token() != null && Auth.getOAuth2Token().length() > 0) {
            String accessToken = Auth.getOAuth2Token();

            try {
                DictBoxApp.getSettingsJson().put("DROPBOX_TOKEN_V2", accessToken);
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DropboxClientHolder.init(accessToken);
        }

        // A pending backup starts once if the session is now linked; otherwise it reports failure.
        // Either way the flag ends up cleared.
        if (backupPending && DropboxSession.getInstance().isLinked()) {
            backupPending = false;
            DictBoxApp.getInstance().startBackup(DropboxSession.getInstance().getAppKey(), DropboxSession.getInstance().getAppSecret());
        } else if (backupPending) {
            Toast.makeText(this, "Backup failed", Toast.LENGTH_SHORT).show();
            backupPending = false;
        } else {
            backupPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bus is registered only while the activity is visible, and onStop unregisters it.
        registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterEventBus();
        // Cancels any debounced reload that has not run yet.
        handler.removeCallbacks(this.refreshRunnable);

        try {
            // Stores the current tab in the in-memory settings JSON, without calling saveSettings.
            DictBoxApp.getSettingsJson().put(AppConstants.EXTRA_WORDLIST_INDEX, this.currentPage);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
