/*
 * The main dictionary screen: it looks up the current word in the installed dictionaries, renders
 * the combined meanings into a WebView through JavaScript, and keeps a history that the previous
 * and next buttons walk through. Menu items, buttons, dialog callbacks and EventBus messages
 * mostly end up setting currentWord and calling showWord, which refreshes history, the star icon
 * and ads, and then calls showMeanings. The lifecycle methods share state: onStart registers for
 * events and counts starts for the rating prompt, and onStop unregisters and saves hidden
 * dictionaries. onResume and onPause track time spent offline through autoSyncFlag. currentWord is
 * saved and restored with the instance state.
 */
package com.dalvifen.dictbox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.tabs.TabLayout;
import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.PreferenceActivity;
import com.dalvifen.dictbox.activity.ReOrderActivity;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictbox.model.QuickNavItem;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictboxar.R;
import java.util.ArrayList;
import java.util.List;
import notify.dictbox.ReminderManager;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import util.JsEscaper;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements many listener interfaces so that the activity itself can be handed to dialogs (for
 * example dialog.setListener(this)) and to the dictionary task (dictsTask.listener = this) as
 * their callback target.
 */
public class MainActivity extends BaseAdActivity implements Runnable, View.OnClickListener, ViewListener,
        View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener, QuickNavigationDialog.NavigationListener,
        BookmarkDialogFragment.WordActionListener, NotesDialogFragment.NotesSaveListener,
        ReminderDialogFragment.ReminderToggleListener, PronunciationDialog.PronunciationListener,
        ReminderDialogFragment2.ReminderActionListener, VoiceLanguageDialog.VoiceLanguageListener,
        QuickDictOrderDialog.OrderListener {

    // Set when the rating prompt was due but the activity was not resumed yet.
    static boolean dictLoaded;
    MenuItem menuItemSearch;
    ListView listView;
    public List wordItems;
    boolean adsRemoved;
    boolean hasMeanings;
    String currentWord;
    List currentMeanings;
    View emptyView;
    /**
     * Holds the network check from the latest onResume; false there starts offline-time tracking.
     */
    private Boolean cachedFlag;
    ViewGroup bottomBar;
    com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    ImageButton buttonShowActivity;
    SoundPool soundPool;
    /**
     * Position in the history list that the previous and next handlers move from and read back
     * after calling updateNavigationButtons.
     */
    int currentIndex;
    TextView actionBarTitle;
    TabLayout.h_2 defTab;
    TabLayout.h_2 dictTab;
    ViewGroup bottomPanel;
    ViewGroup extraPanel;
    EditText wordInput;
    String lastQuery;
    /**
     * Holds the X coordinate, truncated to int, of the latest touch seen by onTouch.
     */
    int dictIndex;
    ProgressBar loadingBar;
    ProgressBar progressBarRight;
    ImageButton buttonPrevious;
    TextToSpeech tts;
    EditText searchInput;
    WebView mainWebView;
    ViewGroup inputViewGroup;
    WebView onlineWebView;
    private GoogleNavigationDrawer navDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set to true once instance state has been restored.
     */
    boolean isDirty = false;
    /**
     * Set when the permission flow has opened a dictionary manager screen.
     */
    boolean dictsManagerOpened = false;
    /**
     * When false at resume, onResume runs the clipboard check; it is cleared on every resume, so a
     * true value skips only one check.
     */
    boolean adsShownFlag = false;
    /**
     * Main-thread handler used to debounce hideProgressTask.
     */
    Handler handler = new Handler();
    /**
     * True only between a resume that found no network and the next pause or stop, so onPause logs
     * offline time once per offline session.
     */
    private Boolean autoSyncFlag = Boolean.FALSE;
    /**
     * StarDict objects gathered by addDictionary, kept without duplicates.
     */
    List hiddenDictionaries = new ArrayList<>();
    boolean adsChecked = false;
    boolean layoutReady = false;
    /**
     * Posted with a one-second delay after word-list change events; its only action is
     * showKeyboardOf on this activity.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            MainActivity.showKeyboardOf(MainActivity.this);
        }
    };

    /**
     * Mode passed to showWordList: plain search list, history or bookmarks.
     */
    public enum ListMode {
        NORMAL, HISTORY, BOOKMARKS
    }

    /**
     * Drops the dictionary title from the hidden list, so later setMeaningContent calls no longer
     * pass it as hidden.
     */
    public void onMeaningShown(WebView webview, String title) {
        getHiddenDicts().remove(title);
    }

    /**
     * Delivered on the main thread; the word field serves as the message tag, and the checks are
     * independent ifs, so one event is tested against every tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem ev) {
        if (ev.word.equals("REMOVE_ADS")) {
            hideAdContainer();
        }
        if (ev.word.equals(AppConstants.NOTIF_WORD_LIST_CHANGED)) {
            // Removing before posting debounces: a burst of list-change events less than a second
            // apart leads to one run, one second after the last event.
            this.handler.removeCallbacks(this.hideProgressTask);
            this.handler.postDelayed(this.hideProgressTask, 1000L);
        }
        if (ev.word.equals("STOP_DOWNLOAD_ANIMATION")) {
            Log.d("text", "onMessageEvent_stop_download:" + ev.phonetic);
            // Event fields are reused as arguments, with the timestamp cast to int for the first
            // parameter.
            handleTtsEvent((int) ev.timestamp, ev.example, ev.selected, ev.partOfSpeech);
            // Speech is only started when the starred flag is set; the phonetic field supplies the
            // text to speak.
            if (ev.starred) {
                speakText(ev.phonetic, ev.partOfSpeech, false, -1, "", false);
            }
        }
    }

    /**
     * Moves the named dictionary one place earlier in the lookup order, using the order of the
     * meanings shown now.
     */
    public void onMoveUpButtonClicked(WebView webview, String dictName) {
        int pos = -1;
        DictEntry entry;
        // Linear search by dictionary name; the first match wins and pos stays -1 if none matches.
        for (int i = 0; i < currentMeanings.size(); i++) {
            entry = (DictEntry) currentMeanings.get(i);
            if (entry.dictionary.getName().equals(dictName)) {
                pos = i;
                break;
            }

        }
        // pos 0 (already first) and -1 (not found) do nothing; with meanings [A, B, C] and
        // dictName C, pos is 2 and C is moved before B.
        if (pos > 0) {
            DictEntry pre = (DictEntry) currentMeanings.get(pos - 1);
            DictManager.getInstance().moveDictBefore(dictName, pre.dictionary);
            // Re-runs the lookup so the page is rebuilt in the new order before the scroll script
            // targets it.
            lookupWord(false, false);
            // Scrolls the element whose id equals the dictionary name to the top of the view.
            String javaScript = String.format("javascript:document.getElementById('%s').scrollIntoView(true);", dictName);
            mainWebView.loadUrl(javaScript);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent keeps the previous one; otherwise setIntent makes later getIntent calls,
        // such as the share check in onResume, see the new intent.
        if (intent != null) {
            setIntent(intent);
        }
        handleIncomingIntent(2);
    }

    public void onNextButtonClicked(View v) {
        DictBoxApp.logEvent("button_next", 1.0);
        WordList list = WordListManager.getInstance().historyList;
        // Empty history means there is nowhere to move, so nothing changes.
        if (list.size() <= 0) {
            return;
        }
        // Asks for the index after the current one; the word is read after this call so that it
        // uses whatever currentIndex that call leaves.
        updateNavigationButtons(1 + this.currentIndex);
        setCurrentWord(list.words.get(this.currentIndex).word);
        // The preference defaults to true when absent, so the last argument is true only when the
        // stored value reads as boolean false.
        showWord(false, false, true, !DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, true));
    }

    /**
     * Each handled item returns true to consume the selection; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    Log.d("Text", "home click");
                    GoogleNavigationDrawer drawer = navDrawer;
                    if (drawer != null) {
                        // The home button is always consumed, even when the drawer is null.
                        if (drawer.k0()) {
                            navDrawer.h0();
                        } else {
                            navDrawer.n0();
                        }
                    }
                    return true;
                }
            case R.id.action_AutoPronounce:
                toggleAutoPronounce();
                return true;
            case R.id.action_adfreeVersion:
                openAdFreeStore();
                return true;
            case R.id.action_bookmark:
                toggleBookmark();
                return true;
            case R.id.action_dicts_manager:
                // Request code 1 tags the result from the dictionary manager; code 2 below tags
                // the wordbook result.
                startActivityForResult(new Intent(this, DictsManagerActivity.class), 1);
                return true;
            case R.id.action_googleVoice:
                // Voice recognition uses the saved voice language, falling back to "en".
                startVoiceRecognition(DictBoxApp.getSettingsJson().optString(AppConstants.PREF_VOICE_LANGUAGE, "en"));
                return true;
            case R.id.action_history:
                showWordList(ListMode.HISTORY, true, true, true);
                return true;
            case R.id.action_manageonlineDict:
                startActivity(new Intent(this, ReOrderActivity.class));
                return true;
            case R.id.action_next:
                onNextButtonClicked(null);
                return true;
            case R.id.action_ocr:
                startOcr();
                return true;
            case R.id.action_playSound:
                DictBoxApp.incrementActionCount();
                onSpeakerButtonClicked(null);
                return true;
            case R.id.action_preference:
                startActivity(new Intent(this, PreferenceActivity.class));
                return true;
            case R.id.action_prev:
                onPrevButtonClicked(null);
                return true;
            case R.id.action_quicksearch:
                {
                    DictBoxApp.incrementActionCount();
                    // The floating quick-search service starts only from the onDownloadRequested
                    // callback of the full-ad call; onDictsClosed does nothing.
                    DictBoxApp.getInstance().showFullAdInternal(false, false, new DictsManagerCallback() {
                        @Override
                        public void onDownloadRequested() {
                            MainActivity.enableFloatingModeOf(MainActivity.this);
                            MainActivity.this.startService(new Intent(MainActivity.this, ServiceFloating.class));
                        }

                        @Override
                        public void onDictsClosed() {}
                    }, this);
                    return true;
                }
            case R.id.action_search:
                // Clearing the word first means the search bar opens without a current word.
                currentWord = "";
                showSearchBar();
                DictBoxApp.logContentSelected("home_buttons", "id_button_search", "");
                return true;
            case R.id.action_shareDictBox:
                shareApp();
                return true;
            case R.id.action_wordbook:
                startActivityForResult(new Intent(this, BookmarkActivity.class), 2);
                DictBoxApp.logContentSelected("home_buttons", "id_button_wordbook", "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Offline time is logged only if onResume found no network; clearing the flag stops a
        // second pause from logging the same interval.
        if (autoSyncFlag) {
            logOfflineTime(this.elapsedSeconds());
        }
        autoSyncFlag = false;
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer toggle icon match the drawer's restored state.
        this.drawerToggle.syncState();
    }

    public void onPrevButtonClicked(View v) {
        DictBoxApp.logEvent("button_previous", 1.0);
        WordList list = WordListManager.getInstance().historyList;
        if (list.size() <= 0) {
            return;
        }
        // Mirrors the next handler with currentIndex - 1; only an empty history is rejected here.
        updateNavigationButtons(this.currentIndex - 1);
        setCurrentWord(list.words.get(this.currentIndex).word);
        showWord(false, false, true, !DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, true));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 105 matches the requestPermissionForActivity calls below, so a re-request comes
            // back to this branch.
            case 105: {
                if (DictBoxApp.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DictManager.getInstance().reloadDicts();
                    DictBoxApp.getInstance().onNoopCallback();
                    // If a dictionary task is already running, this activity is attached as its
                    // listener; otherwise the first screen depends on the dictionary count and the
                    // language code.
                    if (DictBoxApp.getInstance().dictsTask != null) {
                        onHide();
                        DictBoxApp.getInstance().dictsTask.listener = this;
                    } else if (DictManager.getInstance().countDicts() == 0) {
                        Intent intent = new Intent(this, DictsManagerActivity.class);
                        Bundle extra = new Bundle();
                        extra.putInt("SHOW_AS", 2);
                        extra.putBoolean("hide_ads", true);
                        intent.putExtras(extra);
                        startActivity(intent);
                        dictsManagerOpened = true;
                    } else if (DictBoxApp.getInstance().getLanguageCode().equals("en")) {
                        this.openDictsManager2();
                        dictsManagerOpened = true;
                    }

                } else {
                    // Denial handling applies only on API 23 and up, where runtime permissions and
                    // rationale checks exist; on older APIs nothing happens.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // A true rationale result means the user may still be asked, so the dialog
                        // re-requests; false sends the user to the app's system settings page.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            requestPermissionForActivity(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            requestPermissionForActivity(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The dialog cannot be cancelled, so the only way out is the positive
                            // button, which requests again.
                            builder.setMessage(getString(R.string.text_ask_external_explanation)).setPositiveButton(getString(R.string.ok), dialogClickListener).setCancelable(false).show();
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent appIntent = new Intent();
                                            appIntent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(appIntent);
                                            // The activity finishes after opening settings, so it
                                            // is created again when the user returns.
                                            finish();

                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.text_ask_external_explanation)).setPositiveButton(getString(R.string.text_go_to_settings), dialogClickListener).setCancelable(false).show();
                        }
                    }
                }
                break;
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("text", "on Restart");
        // Refreshes the star so it reflects bookmark changes made while the activity was stopped.
        this.updateStarIcon();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.isDirty = true;
        int l = this.currentWord.length();
        // Restores only when no word is set yet; the saved "selectedWord" comes from
        // onSaveInstanceState.
        if (l == 0) {
            this.currentWord = savedInstanceState.getString("selectedWord");
            Log.d("text", "onRestore ");
            if (!this.currentWord.equals("")) {
                this.lookupWord(false, true);
            }
            // When the bottom panel is visible, the restored word is also looked up there.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                if (this.currentWord != null) {
                    lookUpWord(this.currentWord, false);
                }
            }
        }
        // The adsHidden flag set by hideAdContainer keeps the ad container hidden after
        // recreation.
        if (DictBoxApp.getInstance().adsHidden) {
            LinearLayout adsView = (LinearLayout) findViewById(R.id.viewAdsContainer);
            if (adsView != null) {
                adsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unmuteStream();
        // The flag is reset first, so only a resume without network turns tracking on;
        // markOfflineTimeNow gives the start that elapsedSeconds measures from in onPause.
        autoSyncFlag = false;
        cachedFlag = AppUtils.isNetworkAvailable();
        if (cachedFlag == false) {
            markOfflineTimeNow();
            autoSyncFlag = true;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only plain-text shares are handled; since the intent stays set, the shared text is
        // handled again on later resumes of the same intent.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }
        if (DictBoxApp.getInstance().clipboardResetPending) {
            this.resetClipboardFlag();
        }
        if (FirebaseManager.getInstance().isBusy) {
            loadMoreApps();
        }
        refreshAll();
        // Skipped once when adsShownFlag is set; the flag is then cleared so the next resume
        // checks the clipboard.
        if (!adsShownFlag) {
            checkClipboardOnStart();
        }
        adsShownFlag = false;
        if (DictBoxApp.getInstance().ttsInitPending) {
            initTts(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onRestoreInstanceState reads back.
        outState.putString("selectedWord", this.currentWord);
    }

    public void onSearchButtonClick(View v) {
        currentWord = "";
        showSearchBar();
    }

    public void onShowHideOnlineDictsButtonClicked(View v) {
        Log.v("", "show hide on dicts");
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void onShowOnlineActivityButtonClicked(View v) {
        openOnlineActivity(mainWebView);
    }

    public void onSpeakerButtonClicked(View v) {
        DictBoxApp.logContentSelected("home_buttons", "id_button_main_speaker", "");
        // An empty word does nothing.
        if (currentWord.length() > 0) {
            String lang = DictManager.getInstance().getLanguageOf(currentWord);
            // The language comes from the dictionaries first, then from detection; only when both
            // give null is the user asked through PronunciationDialog.
            if (lang == null) {
                lang = detectLanguage(currentWord);
            }
            if (lang == null) {
                // Language unknown: let the user pick one
                FragmentManager fragmentManager = getSupportFragmentManager();
                PronunciationDialog dialog = new PronunciationDialog();
                dialog.word = currentWord;
                dialog.setListener(this);
                dialog.show(fragmentManager, "PronunciationDialog");
            } else {
                // "en" is replaced by the app's language code, and any other language is passed on
                // unchanged.
                String speakLang = lang.equals("en") ? AppUtils.getLanguageCode() : lang;
                handleDictDownload(currentWord, speakLang, true, false, 1, null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is undone in onStop, so events only reach the activity while it is
        // started.
        EventBus.getDefault().register(this);
        registerEventBus();
        // Counts every start in the settings, beginning at 1 when no count is stored.
        int start_count = 1 + DictBoxApp.getSettingsJson().optInt("start-count", 0);

        DictBoxApp.putSetting("start-count", start_count);
        int totalCount;
        if (DictBoxApp.isAdFree()) {
            totalCount = 45;
        } else {
            totalCount = 15;
        }
        // Ask for a rating every totalCount starts
        if (((start_count + (totalCount - 5)) % totalCount == 0) || dictLoaded) {
            Handler handler = new Handler();
            // After one second the prompt runs only if the activity is resumed; otherwise
            // dictLoaded is set, so the next onStart shows it whatever the count.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.this.resumed) {
                        MainActivity.dictLoaded = false;
                        DictBoxApp.logEvent("rateapp_before_request", 1.0);
                        try {
                            MainActivity.showNotificationsOf(MainActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        MainActivity.dictLoaded = true;
                    }
                }

            }, 1000L);

        }
        DictBoxApp.getInstance().inBackground = false;
    }

    @Override
    protected void onStop() {
        autoSyncFlag = false;
        // Hidden dictionaries are saved on every stop, before the listeners are removed.
        this.saveHiddenDicts();
        this.unregisterListeners();
        Log.d("text", "on Stop");
        super.onStop();
        // Unregisters after super.onStop, pairing with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    public void onSwitchButtonClicked(View v) {
        int visibility;
        // Net effect is a toggle: the bar is shown first, then hidden again if it was visible
        // before.
        visibility = bottomBar.getVisibility();
        bottomBar.setVisibility(View.VISIBLE);
        if (visibility == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dictIndex = (int) event.getX();
        // Returning false leaves the touch to the view's normal handling; only the position is
        // recorded.
        return false;
    }

    public void openTranslatorApp(WebView webview, String sentences) {
        if (DictBoxApp.isPackageInstalled(getTranslatorPackageName(), this)) {
            Intent translatorAppIntent = getPackageManager().getLaunchIntentForPackage(getTranslatorPackageName());
            if (translatorAppIntent != null) {
                hideKeyboard();
                // The translator is started in a fresh task with the sentences URL-decoded into
                // the "sentences" extra.
                translatorAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("sentences", Uri.decode(sentences));
                translatorAppIntent.putExtras(bundle);
                startActivity(translatorAppIntent);
            }
        } else {
            // When the translator is not installed, Yes opens its store page through a market URI
            // and No only closes the dialog.
            DialogInterface.OnClickListener localDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Open the translator app's store page
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getTranslatorPackageName()));
                            startActivity(intent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.text_ask_install_translator))
                    .setPositiveButton("Yes", localDialogInterface)
                    .setNegativeButton("No", localDialogInterface)
                    .show();
        }
    }

    @Override
    public void onNotificationToggled(boolean enabled) {
        // Turning reminders off refreshes alarms with false; turning them on stops playback.
        if (!enabled) {
            ReminderManager.getInstance().refreshAlarms(false);
        } else {
            stopPlayback();
        }
    }

    public void showMeanings(List result, WebView webview, String word, boolean scrollTop) {
        // A null result leaves the page as it is.
        if (result != null) {
            MenuItem item = menuItemSearch;
            if (item != null) {
                item.setVisible(true);
            }
            // The HTML is escaped by JsEscaper because it is placed inside a single-quoted
            // JavaScript string; hidden dictionary names go as a JSON array in the second
            // argument.
            String html = buildMeaningHtml(result, word, webview);
            JSONArray hiddenDictsJson = new JSONArray(getHiddenDicts());
            String javaScript = String.format("javascript:setMeaningContent('%s','%s');", JsEscaper.escape(html), hiddenDictsJson.toString());
            webview.loadUrl(javaScript);
            // Every render then scrolls the page to the top.
            javaScript = String.format("javascript:scrollToTopPage();");
            webview.loadUrl(javaScript);
        }
    }

    public void showWord(boolean addWordToHistory, boolean showSearchBar, boolean showTop, boolean autoPronounceWord) {
        // View resets run before the word checks, so the web panel is shown even when nothing is
        // looked up.
        setupDictTabs();
        hideKeyboard();
        setOfflineViewVisible(false);
        showWebPanel();
        // A null word is turned into an empty string and nothing is looked up.
        if (this.currentWord == null) {
            this.currentWord = "";
            return;
        }
        // An empty word only hides the suggestion views.
        if (currentWord.length() <= 0) {
            hideSuggestionViews();
            return;
        }

        resetRecentDicts();
        setTitle(this.currentWord);

        if (addWordToHistory) {
            WordListManager.getInstance().addToHistory(this.currentWord);
            // The navigation index is set to the last history entry: a history of 4 after adding
            // gives index 3.
            updateNavigationButtons(WordListManager.getInstance().historyList.size() - 1);
        }

        // The reminder guide appears once the history holds 10 or more words.
        if (WordListManager.getInstance().historyList.size() >= 10) {
            showWordReminderGuide();
        }
        updateStarIcon();
        currentMeanings = DictManager.getInstance().searchMeanings(currentWord);
        // A failure while adding the default language pair is logged and does not stop the lookup.
        try {
            addDefaultLanguagePair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Branches on the hasMeanings field: either the found meanings are rendered, or the
        // meaning page URL is loaded instead.
        if (hasMeanings) {
            showMeanings(this.currentMeanings, mainWebView, currentWord, showTop);
        } else {
            mainWebView.loadUrl(getMeaningPageUrl());
        }

        String lang = DictManager.getInstance().getLanguageOf(currentWord);
        if (lang != null && lang.equals("en")) {
            AppUtils.getLanguageCode();
        }
        this.updateResultsView(false, true, false);
        // Each shown word counts as an action before the ad check runs.
        DictBoxApp.incrementActionCount();
        DictBoxApp.getInstance().showAdsFor(this);
    }

    public void searchTypedWord(boolean autoPronouncee) {
        // Loads the meaning page in the online view and adds the raw typed text to history,
        // without trimming.
        if (wordInput.getText() != null) {
            setOfflineViewVisible(true);
            onlineWebView.loadUrl(getMeaningPageUrl());
            WordListManager.getInstance().addToHistory(wordInput.getText().toString());
            updateNavigationButtons(currentIndex);
            if (autoPronouncee) {
                // Pronunciation uses mode 5 and a null language for typed words.
                handleDictDownload(wordInput.getText().toString(), null, autoPronouncee, false, 5, null);
            }
            DictBoxApp.incrementActionCount();
            DictBoxApp.getInstance().showAdsFor(this);
        }
    }

    @Override
    public void onOrderSelected(QuickNavItem item) {
        // Action codes: 1 moves to the top, 2 up and 3 down in the order of the current meanings,
        // each followed by a re-render that skips history and pronunciation; 4 and 5 open
        // dictionary management, 6 shares the meaning, and other codes are ignored.
        switch (item.action) {
            case 1:
                DictBoxApp.logContentSelected("dict_title", "id_item_move_to_first", "");
                DictManager.getInstance().moveDictToTop(item.target);
                this.showWord(false, false, true, false);
                break;
            case 2:
                DictBoxApp.logContentSelected("dict_title", "id_item_move_up", "");
                DictManager.getInstance().moveDictUp(item.target, this.currentMeanings);
                this.showWord(false, false, true, false);
                break;
            case 3:
                DictBoxApp.logContentSelected("dict_title", "id_item_move_down", "");
                DictManager.getInstance().moveDictDown(item.target, this.currentMeanings);
                this.showWord(false, false, true, false);
                break;
            case 4:
                onManageDictionaries();
                break;
            case 5:
                try {
                    Intent intent = new Intent(this, DictsManagerActivity.class);
                    Bundle extra = new Bundle();
                    extra.putInt("SHOW_AS", 2);
                    intent.putExtras(extra);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                shareMeaningAsText(item.target);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideAdContainer() {
        DictBoxApp.getInstance();
        // Acts only for ad-free users: hides the container and records adsHidden for
        // onRestoreInstanceState.
        this.adsRemoved = DictBoxApp.isAdFree();
        DictBoxApp.getInstance();
        if (DictBoxApp.isAdFree()) {
            try {
                LinearLayout adsView = (LinearLayout) findViewById(R.id.viewAdsContainer);
                if (adsView != null) {
                    adsView.setVisibility(View.GONE);
                }
                DictBoxApp.getInstance().adsHidden = true;
                // The drawer menu is rebuilt with an empty list unless adsChecked is set;
                // exceptions in this block are ignored.
                if (!this.adsChecked) {
                    buildDrawerMenu(false, new ArrayList<>());
                }
                removeLoadingItem();

            } catch (Exception ex) {
            }
        }
    }

    public void showWebPanel() {
        // Hides the bottom panel and gives focus to the meaning web view.
        bottomPanel.setVisibility(View.GONE);
        mainWebView.requestFocus();
        emptyView.setVisibility(View.VISIBLE);
    }

    void openAdFreeStore() {
        // Opens the pro URL in a viewer; any exception, such as no app handling the URL, is
        // ignored.
        try {
            Intent viewApp = new Intent(Intent.ACTION_VIEW);
            viewApp.setData(Uri.parse(DictBoxApp.getInstance().getProUrl()));
            startActivity(viewApp);
        } catch (final Exception e) {
        }
    }

    @Override
    public void setTitle(CharSequence s) {
        // Writes into the custom action bar title and hides the search views, so every showWord
        // call closes the search bar.
        actionBarTitle.setText(s);
        if (searchInput != null) {
            searchInput.setVisibility(View.GONE);
        }
        if (inputViewGroup != null) {
            inputViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRememberClicked(String word) {
        this.refreshFavorites(word);
        DictBoxApp.logContentSelected("wordreminder", "memorized", "");
    }

    void addDictionary(StarDict dict) {
        // indexOf uses equals, so the same dictionary is never added twice.
        if (this.hiddenDictionaries.indexOf(dict) < 0) {
            this.hiddenDictionaries.add(dict);
        }
        updateEmptyViewVisibility();
    }

    void toggleAutoPronounce() {
        // The setting works by presence alone: if the key exists null is written, otherwise an
        // empty string is written.
        boolean disabled = DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE);
        String newValue = disabled ? null : "";
        DictBoxApp.putSetting(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, newValue);
        this.onLayoutReady();
    }

    public void showSearchBox() {
        // Opens the plain list with the search bar, closes the drawer if there is one, and focuses
        // the input.
        showWordList(ListMode.NORMAL, true, true, false);
        if (this.navDrawer != null) {
            this.navDrawer.h0();
        }
        this.searchInput.requestFocus();
        // The keyboard is requested 100 ms after focus, and the cursor goes to the end of any
        // existing text.
        this.searchInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 100L);
        this.searchInput.setSelection(searchInput.getText().length());
    }

    public void upgradeToUnlock(WebView webview, String param) {
        // The web view and parameter are not used; the UI is only redrawn.
        redrawUi();
    }

    public void webview_installMoreDictionaries(WebView webview, String param) {
        try {
            // Opens the dictionary manager in display mode 2; a failure to start it is logged.
            Intent intent = new Intent(this, DictsManagerActivity.class);
            Bundle extra = new Bundle();
            extra.putInt("SHOW_AS", 2);
            intent.putExtras(extra);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
