/*
 * Main dictionary screen. onCreate sets up the toolbar, the navigation drawer, the search field,
 * the word lists, the bottom tools and two WebViews: one for meanings and one for quick lookup. It
 * then loads the word list and starts background tasks and optional floating services. A typed
 * word reaches setCurrentWord and showWord through the editor action or the Enter key handler. A
 * tap on the word list goes through onItemClick, which either looks up the word or opens a feature
 * chosen by the item's index. The meanings page calls back into the activity through the "Android"
 * JavaScript interface (onMeaningLoaded, onMeaningHidden, onDictSpeakerClicked). Shared fields
 * such as currentWord, currentMeanings, isDirty and keyboardShowing carry state between these
 * handlers.
 */
package com.dalvifen.dictbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.WebBrowserActivity;
import com.dalvifen.dictbox.service.OverlayService;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.json.JSONException;
import org.json.JSONObject;

import bootstrap.init.AppInitializer;

import protection.guard.ProcessGuard;

/**
 * Implements many listener interfaces so the activity itself receives clicks, key events, list
 * taps, TTS initialisation and dialog results; the dialogs it opens are given this as their
 * listener.
 */
public class MainActivity extends BaseAdActivity implements Runnable, View.OnClickListener, ViewListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, QuickNavigationDialog.NavigationListener, BookmarkDialogFragment.WordActionListener, NotesDialogFragment.NotesSaveListener, ReminderDialogFragment.ReminderToggleListener, PronunciationDialog.PronunciationListener, ReminderDialogFragment2.ReminderActionListener, VoiceLanguageDialog.VoiceLanguageListener, QuickDictOrderDialog.OrderListener {

    /**
     * Chooses what the word list shows; onCreate uses NORMAL for both showList and loadWordList.
     */
    public enum ListMode {
        NORMAL,
        HISTORY,
        BOOKMARKS
    }

    ViewGroup webViewContainer;
    MenuItem wordbookMenuItem;
    ListView wordList;
    MenuItem playSoundMenuItem;
    RecyclerView wordListHorizontal;
    MenuItem ocrMenuItem;
    MenuItem bookmarkMenuItem;
    /**
     * Screen width in density-independent pixels, computed in onCreate as pixel width divided by
     * density; it is later converted back to pixels to size bottomPanel.
     */
    float screenWidthDp;
    ImageButton cameraButton;
    float screenHeightDp;
    ImageButton voiceSearchButton;
    Date createdAt;
    ImageView clearIcon;
    /**
     * Text of the js/meaning_template.html asset, read once in onCreate.
     */
    String pageCSS;
    /**
     * Word being looked up; it starts as an empty string and is set by setCurrentWord and by taps
     * on word items. onDictSpeakerClicked uses it unless the call comes from webView2.
     */
    String currentWord;
    /**
     * When non-null, pressing Done runs a lookup even with an empty field, and onCreateOptionsMenu
     * shows the wordbook item while isDirty is set.
     */
    List currentMeanings;
    View emptyView;
    ViewGroup bottomBar;
    com.google.android.material.bottomsheet.a_2 bottomSheet;
    ImageButton soundButton;
    ImageButton quickSpeakerButton;
    private ConsentManager consentManager;
    SoundPool soundPool;
    ImageButton bookmarkButton;
    /**
     * Recomputed on every global layout pass from the height the root view loses to the soft
     * keyboard.
     */
    boolean keyboardShowing;
    TextView titleTextView;
    TabLayout.h_2 tab1;
    private GestureDetectorCompat gestureDetector;
    Menu optionsMenu;
    ViewGroup bottomPanel;
    ViewGroup extraPanel;
    EditText textSearch;
    /**
     * Trimmed search text, recorded after every tap on the word list.
     */
    String lastQuery;
    View emptyView2;
    ProgressBar progressBar;
    ProgressBar progressBarSound;
    ImageButton upgradeButton;
    TextToSpeech textToSpeech;
    Toolbar toolbar;
    CheckBox checkBox;
    EditText editText;
    WebView webView;
    ViewGroup inputViewGroup;
    WebView webView2;
    private GoogleNavigationDrawer navigationDrawer;
    private ActionBarDrawerToggle drawerToggle;
    public boolean isActive = true;
    /**
     * Read and then always cleared by onCreateOptionsMenu; while true, the star icon is refreshed
     * when the menu is built.
     */
    boolean isDirty = false;
    private int actionCount = 0;
    String pendingTitle = "";
    /**
     * Ensures showOptionContent() is sent through loadUrl only for the first page loaded after
     * this activity is created.
     */
    boolean optionContentShown = false;
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    // Passes touches on the meanings web view to the double-tap detector
    private View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            MainActivity.getGestureDetector(MainActivity.this).onTouchEvent(motionEvent);
            // Returning false lets the WebView still scroll and follow links after the detector
            // has seen the event.
            return false;
        }
    };

    /**
     * On a double tap, stores lastDoubleTapTime and then calls doubleTapOnWebView with a null view
     * and an empty string; returning true consumes the gesture.
     */
    class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            MainActivity.this.lastDoubleTapTime = new Date();
            MainActivity.this.doubleTapOnWebView(null, "");
            return true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // ProcessGuard and AppInitializer run before anything else, and setTheme runs before
        // super.onCreate and setContentView so the toolbar theme applies to the inflated layout.
        ProcessGuard.process(this);
        AppInitializer.init(this);
        setTheme(R.style.AppThemeToolBar);
        super.onCreate(bundle);
        // Dictionaries are requested before the layout is inflated.
        DictBoxApp.getInstance().loadDictionaries();
        setContentView(R.layout.activity_main_new);
        setupWindow();
        this.createdAt = new Date();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the getSupportActionBar calls below.
        setSupportActionBar(this.toolbar);
        GoogleNavigationDrawer googleNavigationDrawer = (GoogleNavigationDrawer) findViewById(R.id.navigation_drawer_container);
        this.navigationDrawer = googleNavigationDrawer;
        googleNavigationDrawer.setOnNavigationSectionSelected(this.drawerListener);
        this.consentManager = ConsentManager.getInstance(getApplicationContext());
        buildDrawerMenu(false, new ArrayList());
        // Both drawer accessibility strings are app_name; registering the toggle as the drawer
        // listener lets the drawer state drive the home icon.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.navigationDrawer, R.string.app_name, R.string.app_name);
        this.drawerToggle = actionBarDrawerToggle;
        this.navigationDrawer.setDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            // A custom title view replaces the default title, and tapping it reloads the word
            // list. LayoutParams(-1, -2) means match parent width and wrap content height.
            View inflate = getLayoutInflater().inflate(R.layout.actionbar_title, (ViewGroup) null);
            TextView textView = (TextView) inflate.findViewById(R.id.actionbarTitle);
            this.titleTextView = textView;
            textView.setText("");
            this.titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.reloadWordList(MainActivity.this);
                }
            });
            supportActionBar.setCustomView(inflate, new ActionBar.LayoutParams(-1, -2));
        }
        this.cameraButton = (ImageButton) findViewById(R.id.fabCamera);
        this.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera button calls checkUpdates.
                MainActivity.checkUpdates(MainActivity.this);
            }
        });
        this.voiceSearchButton = (ImageButton) findViewById(R.id.fabVoiceSearch);
        this.voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses the saved voice search language, defaulting to "en"; any exception is
                    // only printed. A long press opens the voice language dialog instead.
                    MainActivity.showSoundErrorOf(MainActivity.this, DictBoxApp.getSettingsJson().optString(PreferenceKeys.VOICE_SEARCH_LANGUAGE, "en"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        this.voiceSearchButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MainActivity.this.showVoiceLanguageDialog();
                return true;
            }
        });
        this.inputViewGroup = (ViewGroup) findViewById(R.id.editTextInputViewGroup);
        this.editText = (EditText) findViewById(R.id.editTextInput);
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                // The action bar is hidden while the search field has focus and shown again when
                // focus leaves.
                if (z) {
                    MainActivity.setActionBarHiddenOf(MainActivity.this, true);
                } else {
                    MainActivity.setActionBarHiddenOf(MainActivity.this, false);
                }
            }
        });
        this.editText.setOnKeyListener(this);
        // Raw input type 1 is plain text; IME action 6 is Done, which gets the localised "done"
        // label.
        this.editText.setRawInputType(1);
        this.editText.setImeActionLabel(getResources().getString(R.string.action_done), 6);
        this.editText.setImeOptions(6);
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView2, int i2, KeyEvent keyEvent) {
                // A null key event means an IME action. For Done the trimmed text is looked up,
                // for example "  cat " becomes "cat". Next (5) and Go (2) are consumed without
                // action, and any other action returns false. With a real key event, only action
                // id 0 is consumed.
                if (keyEvent == null) {
                    if (i2 == 6) {
                        String trim = MainActivity.this.editText.getText().toString().trim();
                        // An empty field does nothing unless meanings are already shown.
                        if (trim.length() > 0 || MainActivity.this.currentMeanings != null) {
                            // For this exact literal, the ads container is hidden and adsFlagK is
                            // set; returning false skips the lookup.
                            if (trim.equals("qpmzad")) {
                                LinearLayout linearLayout = (LinearLayout) MainActivity.this.findViewById(R.id.viewAdsContainer);
                                if (linearLayout != null) {
                                    linearLayout.setVisibility(8);
                                }
                                DictBoxApp.getInstance().adsFlagK = true;
                                return false;
                            }
                            MainActivity mainActivity = MainActivity.this;
                            mainActivity.setCurrentWord(trim);
                            MainActivity mainActivity2 = MainActivity.this;
                            // The last argument is the inverse of LOOKUP_OPTION; with the default
                            // true, it passes false.
                            mainActivity2.showWord(true, false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.LOOKUP_OPTION, true));
                        }
                    } else if (i2 != 5 && i2 != 2) {
                        return false;
                    }
                } else if (i2 != 0) {
                    return false;
                } else {
                    keyEvent.getAction();
                }
                return true;
            }
        });
        this.clearIcon = (ImageView) findViewById(R.id.btnClear);
        this.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.editText.setText("");
                // Clearing the field also returns focus to the search box.
                MainActivity.focusSearchOf(MainActivity.this);
            }
        });
        // Visibility 8 is GONE, so the clear icon starts hidden.
        this.clearIcon.setVisibility(8);
        this.bottomPanel = (ViewGroup) findViewById(R.id.layoutListView);
        this.wordList = (ListView) findViewById(R.id.listViewWords);
        this.wordListHorizontal = (RecyclerView) findViewById(R.id.listViewWordSuggestion);
        // Orientation 0 makes the suggestion row horizontal and not reversed; the row starts
        // hidden and reappears only through other calls.
        this.wordListHorizontal.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.wordListHorizontal.setVisibility(8);
        this.emptyView = findViewById(R.id.layoutBottomArea);
        this.soundButton = (ImageButton) findViewById(R.id.buttonSound);
        this.soundButton.setEnabled(true);
        this.quickSpeakerButton = (ImageButton) findViewById(R.id.buttonQuickSpeaker);
        this.progressBar = (ProgressBar) findViewById(R.id.soundProgressBar);
        this.progressBarSound = (ProgressBar) findViewById(R.id.soundProgressBarQuickSpeaker);
        this.bookmarkButton = (ImageButton) findViewById(R.id.buttonBookmarkAddRemove);
        this.bookmarkButton.setOnClickListener(this);
        this.bottomBar = (ViewGroup) findViewById(R.id.barBottomTools);
        this.emptyView2 = findViewById(R.id.loadingIndicator);
        this.checkBox = (CheckBox) findViewById(R.id.checkbox_filter);
        this.checkBox.setChecked(false);
        // The filter label is the app language name plus " only", replaced with a Vietnamese label
        // under a Vietnamese locale; the checkbox starts unchecked and hidden.
        this.checkBox.setText(Utils.languageName(DictBoxApp.getInstance().getLanguageCode()) + " only");
        if (Locale.getDefault().getLanguage().equals("vi")) {
            this.checkBox.setText("Chỉ hiện Tiếng Việt");
        }
        this.checkBox.setVisibility(8);
        ImageButton quickNavigateButton = (ImageButton) findViewById(R.id.buttonQuickNavigate);
        this.extraPanel = (ViewGroup) findViewById(R.id.layoutQuickLookupView);
        this.upgradeButton = (ImageButton) findViewById(R.id.btnUpgradeToPremium);
        this.upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.redrawUi();
            }
        });
        // The upgrade button starts hidden; its click calls redrawUi.
        this.upgradeButton.setVisibility(8);
        this.currentWord = "";
        try {
            // A failure in screen tracking is printed and does not stop creation.
            trackScreenView();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float f2 = getResources().getDisplayMetrics().density;
        // For example, 1080 px wide at density 3.0 gives 360 dp.
        this.screenHeightDp = displayMetrics.heightPixels / f2;
        this.screenWidthDp = displayMetrics.widthPixels / f2;
        showList(getResultAdapter(), ListMode.NORMAL);
        setupListView();
        try {
            // Registered for connectivity changes and unregistered in onDestroy; a registration
            // failure is only printed.
            registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // While the dictionary task is still running, onHide is called and this activity becomes
        // the task's listener. Otherwise the login reminder and the consent form are shown at
        // once.
        if (DictBoxApp.getInstance().dictsTask != null) {
            onHide();
            DictBoxApp.getInstance().dictsTask.listener = this;
        } else {
            showLoginReminder();
            showConsentForm();
        }
        // Unit 1 is dip, so this turns the dp width back into pixels (360 dp at density 3.0 gives
        // 1080 px), making bottomPanel as wide as the screen.
        final int applyDimension = (int) TypedValue.applyDimension(1, this.screenWidthDp, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = this.bottomPanel.getLayoutParams();
        layoutParams.width = applyDimension;
        this.bottomPanel.setLayoutParams(layoutParams);
        // One stream at a time, stream type 3 (music), quality 0.
        this.soundPool = new SoundPool(1, 3, 0);
        this.pageCSS = Utils.readAsset("js/meaning_template.html");
        this.webViewContainer = (ViewGroup) findViewById(R.id.webViewContainer);
        this.webView = (WebView) findViewById(R.id.webViewMeanings);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.setWebViewClient(new DictWebViewClient());
        this.gestureDetector = new GestureDetectorCompat(this, new DoubleTapListener());
        this.webView.setOnTouchListener(this.gestureTouchListener);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's JavaScript interface methods to the meanings page script under
        // the name "Android".
        this.webView.addJavascriptInterface(this, "Android");
        this.webView.loadUrl(getMeaningPageUrl());
        // The quick lookup view gets the same clients, file access and JavaScript, but no
        // "Android" interface and no double-tap listener.
        this.webView2 = (WebView) findViewById(R.id.webViewQuickLookup);
        this.webView2.setWebChromeClient(new WebChromeClient());
        this.webView2.getSettings().setAllowFileAccess(true);
        this.webView2.setWebViewClient(new DictWebViewClient());
        this.webView2.getSettings().setJavaScriptEnabled(true);
        // Runs only while DEFAULT_FONT_SIZE is absent. It stores a font scale of 120 and the
        // WebView's own default font size, so the write happens once per settings store.
        if (!DictBoxApp.getSettingsJson().has(PreferenceKeys.DEFAULT_FONT_SIZE)) {
            try {
                DictBoxApp.getSettingsJson().put(PreferenceKeys.FONT_SCALE, 120);
                DictBoxApp.getSettingsJson().put(PreferenceKeys.DEFAULT_FONT_SIZE, this.webView.getSettings().getDefaultFontSize());
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        // TTS readiness arrives later through onInit.
        initTts(true);
        this.textSearch = (EditText) findViewById(R.id.editTextQuickLookup);
        this.textSearch.setOnKeyListener(this);
        this.wordList.setOnItemClickListener(this);
        this.wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;

            @Override
            public void onScroll(AbsListView absListView, int i2, int i3, int i4) {
                // Suggestions are hidden when the first visible row index increases, which means
                // scrolling down; the tracked index starts at 0.
                if (this.lastFirstVisible < i2) {
                    MainActivity.this.wordListHorizontal.setVisibility(8);
                }
                this.lastFirstVisible = i2;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i2) {
            }
        });
        loadWordList(ListMode.NORMAL, true);
        final View rootView = findViewById(R.id.viewRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Pixels the content view lost to the keyboard. For example, a 2000 px root with a
                // 1200 px view gives 800 px, about 267 dp at density 3, which is above 130, so the
                // keyboard counts as showing.
                int height = rootView.getRootView().getHeight() - rootView.getHeight();
                MainActivity mainActivity = MainActivity.this;
                boolean wasShowing = mainActivity.keyboardShowing;
                float heightDp = mainActivity.pxToDp(height);
                mainActivity.keyboardShowing = false;
                // A large height difference means the soft keyboard is visible
                if (heightDp > 130.0f) {
                    mainActivity.keyboardShowing = true;
                }
                Log.v("", "showing: " + MainActivity.this.keyboardShowing + " oldstate: " + wasShowing);
                // Acts only on the change from showing to hidden. It redraws the meanings view
                // after 500 ms, once the layout has settled.
                if (wasShowing != MainActivity.this.keyboardShowing && !MainActivity.this.keyboardShowing) {
                    EditText editText = MainActivity.this.editText;
                    if (editText != null) {
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WebView webView = MainActivity.this.webView;
                                if (webView != null) {
                                    webView.invalidate();
                                }
                            }
                        }, 500L);
                    }
                }
            }
        });
        showSearchBox();
        stopPlayback();
        // Incoming intent handling runs after the search box and playback state are set up.
        handleIncomingIntent(1);
        Utils.executeTask(new AppConfigTask(), new Void[0]);
        // Counts each creation of this activity.
        DictBoxApp.getInstance().unusedCounter++;
        // Each service start is preceded by enableFloatingMode; both services may start if both
        // checks pass.
        if (shouldShowOfflinePrompt()) {
            enableFloatingMode();
            startService(new Intent(getApplicationContext(), ServiceFloating.class));
        }
        if (isNotificationEnabled()) {
            enableFloatingMode();
            startService(new Intent(this, OverlayService.class));
        }
        showAppRatingIfNeeded();
        setupDictTabs();
        setupSearchBox();
        try {
            // Startup helper failures are ignored.
            StartupHelper.getInstance().start();
        } catch (Exception unused) {
        }
        applyThemeSetting();
        observeSoundQueue();
        // Ties the storage helper's lifecycle observer to this activity's lifecycle.
        getLifecycle().addObserver(DictBoxApp.getInstance().getStorageHelper().getLifecycleObserver());
        // The Handler is built on the main thread here, so resetLanguagePairOf runs on it 20
        // seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.resetLanguagePairOf(MainActivity.this);
            }
        }, 20000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so later code can reach its items; playback starts hidden and the
        // wordbook item visible.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.activity_main, menu);
        this.playSoundMenuItem = this.optionsMenu.findItem(R.id.action_playSound);
        this.playSoundMenuItem.setVisible(false);
        this.wordbookMenuItem = this.optionsMenu.findItem(R.id.action_wordbook);
        this.wordbookMenuItem.setVisible(true);
        this.bookmarkMenuItem = this.optionsMenu.findItem(R.id.action_bookmark);
        this.ocrMenuItem = this.optionsMenu.findItem(R.id.action_ocr);
        checkSpeechRecognizer();
        // When isDirty is set, the star icon is refreshed for the rebuilt menu; the flag is always
        // cleared afterwards.
        if (this.isDirty) {
            if (this.currentMeanings != null) {
                this.wordbookMenuItem.setVisible(true);
            }
            updateStarIcon();
        }
        this.isDirty = false;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Matches the receiver registered in onCreate.
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
    }

    /**
     * Called from a dictionary speaker on a meanings page with the dictionary name. Does nothing
     * when no dictionary has that name. If the word's language is unknown, PronunciationDialog
     * asks the user. Otherwise the dictionary name goes in a JSON object under PRONUNCIATION_DICT
     * to handleDictDownload with the dictionary code.
     */
    public void onDictSpeakerClicked(WebView webView, String str) {
        DictBoxApp.logContentSelected("home_buttons", "id_button_dict_speaker", "");
        String currentWord = this.currentWord;
        if (webView == this.webView2) {
            // Calls from the quick lookup view speak the quick lookup field's untrimmed text
            // instead of currentWord.
            currentWord = this.textSearch.getText().toString();
        }
        StarDict dict = DictionaryManager.getInstance().findDictByName(str);
        if (dict != null) {
            if (DictionaryManager.getInstance().getLanguageOf(currentWord) == null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                PronunciationDialog pronunciationDialog = new PronunciationDialog();
                pronunciationDialog.word = currentWord;
                pronunciationDialog.setListener(this);
                pronunciationDialog.show(supportFragmentManager, "PronunciationDialog");
                return;
            }
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put(PreferenceKeys.PRONUNCIATION_DICT, str);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            handleDictDownload(currentWord, dict.dictCode, true, false, 3, jSONObject);
        }
    }

    @Override
    public void onInit(int i2) {
        try {
            // Status 0 is success, which selects US English. Status -1 is error, which drops the
            // engine; any exception drops it too, so callers must check textToSpeech for null.
            if (i2 == 0) {
                if (this.textToSpeech != null) {
                    this.textToSpeech.setLanguage(Locale.US);
                }
            } else if (i2 == -1) {
                this.textToSpeech = null;
            }
        } catch (Exception unused) {
            this.textToSpeech = null;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i2, long j2) {
        // Taps on other lists skip the item handling but still hide suggestions and record
        // lastQuery.
        if (adapterView == this.wordList) {
            ListItem listItem = (ListItem) adapterView.getItemAtPosition(i2);
            // Kinds 1 and 4 are words. The first showWord argument is true only when the list is
            // showing the result adapter.
            if (listItem.getTimestamp() == 1 || listItem.getTimestamp() == 4) {
                this.currentWord = listItem.getKey();
                showWord(adapterView.getAdapter() == getResultAdapter(), false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.LOOKUP_OPTION, true));
            }
            // Kind 3 is a feature entry chosen by its index; unlisted indices only hide the
            // keyboard.
            if (listItem.getTimestamp() == 3) {
                switch (listItem.getIndex()) {
                    case 1:
                        // Opens bookmarks with request code 2.
                        startActivityForResult(new Intent(this, BookmarkActivity.class), 2);
                        DictBoxApp.logEvent("home_word_list", 1.0d);
                        break;
                    case 4:
                        // From API 23 the floating window needs overlay permission. Without it, a
                        // dialog offers the settings page, and only the positive button (-1) opens
                        // it, with request code 106.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!Settings.canDrawOverlays(this)) {
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i3) {
                                        if (i3 != -1) {
                                            return;
                                        }
                                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + MainActivity.this.getPackageName()));
                                        MainActivity.this.startActivityForResult(intent, 106);
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(getString(R.string.text_ask_quick_search_permission)).setTitle("").setPositiveButton(getString(R.string.text_go_to_settings), onClickListener).setCancelable(true).show();
                            } else {
                                startFloatingService();
                            }
                        } else {
                            startFloatingService();
                        }
                        DictBoxApp.logEvent("home_popup_window", 1.0d);
                        break;
                    case 9:
                        DictBoxApp.logEvent("home_flashcard", 1.0d);
                        openFlashCards();
                        break;
                    case 10:
                        DictBoxApp.logEvent("home_word_reminder", 1.0d);
                        // A failure opening the word reminder is reported to Crashlytics instead
                        // of crashing.
                        try {
                            openWordReminder();
                            break;
                        } catch (Exception e2) {
                            FirebaseCrashlytics.getInstance().recordException(e2);
                            break;
                        }
                    case 17:
                        DictBoxApp.logEvent("home_camera_lookup", 1.0d);
                        // The camera lookup entry calls refreshContent.
                        refreshContent();
                        break;
                    case 22:
                        DictBoxApp.logEvent("home_voice_translator", 1.0d);
                        launchVoiceTranslator();
                        break;
                    case 24:
                        startActivity(new Intent(this, WebBrowserActivity.class));
                        break;
                }
                // The keyboard is hidden after any feature entry, including unknown indices.
                hideKeyboard();
            }
        }
        this.wordListHorizontal.setVisibility(8);
        EditText editText = this.editText;
        if (editText != null) {
            this.lastQuery = editText.getText().toString().trim();
        }
    }

    @Override
    public boolean onKey(View view, int i2, KeyEvent keyEvent) {
        // Action 0 is key down and key code 66 is Enter; every other key returns false so default
        // handling continues.
        if (keyEvent.getAction() == 0 && i2 == 66) {
            if (view == this.editText) {
                if (keyEvent.getAction() == 0 && i2 == 66) {
                    Log.d("text", "onKeyDown_search");
                    // Unlike the Done action, this path uses the untrimmed text and makes no empty
                    // check.
                    String obj = this.editText.getText().toString();
                    if (obj.equals("qpmzad")) {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.viewAdsContainer);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(8);
                        }
                        DictBoxApp.getInstance().adsFlagK = true;
                        return false;
                    }
                    setCurrentWord(obj);
                    showWord(true, false, true, !DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.LOOKUP_OPTION, true));
                    return true;
                }
            } else if (view == this.textSearch) {
                // Enter in the quick lookup field searches with the inverse of LOOKUP_OPTION and
                // then hides the keyboard.
                searchTypedWord(!DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.LOOKUP_OPTION, true));
                hideKeyboard();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int i2, KeyEvent keyEvent) {
        // Adds no handling; all keys go to the base class.
        return super.onKeyDown(i2, keyEvent);
    }

    public void onMeaningHidden(WebView webView, String str) {
        // Adds the given name to the collection returned by getHiddenDicts on every call.
        getHiddenDicts().add(str);
    }

    /**
     * Called for each loaded meanings page. The font size is applied every time, and
     * showOptionContent is sent by loadUrl only once. webView2 gets it again on every load through
     * evaluateJavascript, with the result ignored. Every page is then scrolled to the top;
     * String.format with no arguments leaves the script unchanged.
     */
    public void onMeaningLoaded(WebView webView, String str) {
        applyFontSize();
        if (!this.optionContentShown) {
            webView.loadUrl(String.format("javascript:showOptionContent();", new Object[0]));
            this.optionContentShown = true;
        }
        if (webView == this.webView2) {
            this.webView2.evaluateJavascript("showOptionContent();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        webView.loadUrl(String.format("javascript:scrollToTopPage();", new Object[0]));
    }
}
