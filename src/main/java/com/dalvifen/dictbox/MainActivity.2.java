/*
 * Main screen of a dictionary app that takes a word from its launch intent, the shared-text action
 * or its own inputs, and either looks it up in place or hands it to a floating overlay service
 * when overlays are allowed. Meanings are shown in WebViews, and every plain word in them is made
 * tappable by rewriting the HTML with Jsoup and injecting a tap script. The currentWord field
 * carries the active word from intent handling into lookups, URL templates and the online screen.
 * Ads start only after the consent manager allows requests, and only once per activity. Settings
 * are read from and written to the app-wide JSON settings.
 */
package com.dalvifen.dictbox;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalvifen.dictbox.activity.OnlineActivity;
import com.dalvifen.dictbox.camera.OcrCaptureActivity;
import com.dalvifen.dictbox.service.ServiceFloating;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import notify.dictbox.ReminderManager;
import textutil.JsEscaper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class MainActivity extends BaseAdActivity implements
        Runnable, View.OnClickListener, ViewListener,
        View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener,
        TextToSpeech.OnInitListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
        QuickNavigationDialog.NavigationListener,
        BookmarkDialogFragment.WordActionListener,
        NotesDialogFragment.NotesSaveListener,
        ReminderDialogFragment.ReminderToggleListener,
        PronunciationDialog.PronunciationListener,
        ReminderDialogFragment2.ReminderActionListener,
        VoiceLanguageDialog.VoiceLanguageListener,
        QuickDictOrderDialog.OrderListener {

    /**
     * Entries are WordItem3 objects; findStatusIndex reads this list inside a synchronized block
     * on the list itself, so other writers should lock on the same object.
     */
    public List dictionaries;
    ImageButton buttonSpeak;
    ImageButton buttonClear;
    ImageView clearIcon;
    BottomSheetDialog bottomSheet;
    /**
     * Touch events from gestureTouchListener are forwarded here; it must be assigned before that
     * listener is attached to any view.
     */
    private androidx.core.view.e_2 gestureDetector;
    ListView wordListView;
    WordListAdapter wordAdapter;
    ViewGroup inputViewGroup;
    EditText wordInput;
    TabLayout tabLayout;
    List lookupTemplates;
    ImageButton actionButton;

    TextView actionBarTitle;

    private DownloadSoundViewModel soundViewModel;
    String currentWord;

    /**
     * Holds a list position for the row being worked on; updateItemSubtitle turns such positions
     * into child indexes by subtracting the first visible position.
     */
    int currentIndex;
    private Boolean cachedFlag;


    /**
     * Seconds since the epoch of the last offline mark; it stays null until markOfflineTimeNow
     * first runs.
     */
    private Long lastActionTime = null;

    boolean dictionaryReady;
    WebView onlineWebView, dictWebView, mainWebView;
    boolean dictsManagerOpened = false;
    boolean adsShownFlag = false;
    private ConsentManager consentManager;
    ReviewManager reviewManager;
    /**
     * A non-empty list makes emptyView2 visible through updateEmptyViewVisibility; the view is
     * GONE when the list is empty.
     */
    List hiddenDictionaries = new ArrayList();
    EditText searchInput;
    View emptyView2;
    boolean isPaused = false;
    boolean adsChecked = false;
    /**
     * Guards MobileAds.initialize so that repeated initAds calls on this activity start the SDK
     * only once.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    int clickCount = 0;
    /**
     * The tab that reselectPendingTab selects again; it must be a valid tab index or the reselect
     * does nothing.
     */
    int previousTabIndex = 0;
    /**
     * Static, so the value is shared by every MainActivity instance in the process and survives
     * activity recreation.
     */
    static boolean dictLoaded;
    boolean isQuickSearchEnabled = false;
    /**
     * Despite its name, this task only refreshes the star icon; it is a Runnable so it can be
     * posted to a view or handler.
     */
    private Runnable hideProgressTask = new Runnable() {
        public void run() {
            updateStarIcon();
        }
    };
    private View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            MainActivity.this.gestureDetector.a(motionEvent);
            // Returning false leaves the event unconsumed, so the view's own scrolling and click
            // handling still run after the gesture detector sees it.
            return false;
        }
    };

    /**
     * Builds a web-translator address whose fragment is source/target/word. Example: with both
     * settings empty and app language "de", the word "house" gives the fragment auto/de/house.
     */
    private String buildTranslateUrl(String str) {
        String gTSource;
        String gTTarget;
        try {
            gTTarget = DictBoxApp.getSettingsJson().optString("GTTarget");
            gTSource = DictBoxApp.getSettingsJson().optString("GTSource");
        } catch (Exception e) {
            e.printStackTrace();
            gTTarget = "";
            gTSource = "";
        }
        // An empty target means the app's interface language is used as the translation target.
        if (gTTarget.equals("")) {
            gTTarget = DictBoxApp.getInstance().getLanguageCode();
        }
        if (gTSource.equals("")) {
            // An empty source lets the translator detect the language itself.
            gTSource = "auto";
        }
        return String.format("https://translate.google.com/#%s/%s/%s", new Object[]{gTSource, gTTarget, str});
    }

    private void markOfflineTimeNow() {
        // Integer division truncates to whole seconds, e.g. 5,999 ms becomes 5.
        this.lastActionTime = Long.valueOf(System.currentTimeMillis() / 1000);
    }

    private void updateItemSubtitle(int i, WordItem3 wordItem3) {
        try {
            // getChildAt takes an index among the visible rows, not an adapter position: position
            // 12 with first visible position 10 gives child 2. Rows that are scrolled off screen
            // yield null and are left unchanged.
            View childAt = this.wordListView.getChildAt(i - this.wordListView.getFirstVisiblePosition());
            if (childAt != null) {
                TextView textView = (TextView) childAt.findViewById(com.dalvifen.dictboxar.R.id.textViewSub);
                if (textView != null) {
                    textView.setText(wordItem3.hint);
                    // 0 is View.VISIBLE, so the subtitle is shown even if the row had hidden it.
                    textView.setVisibility(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL of the first template whose title matches exactly, with every __WORD__
     * placeholder replaced by currentWord; returns an empty string when nothing matches or no
     * templates are loaded. Example: a template whose URL ends in q=__WORD__, with currentWord
     * "cat", ends in q=cat.
     */
    private String lookupTemplate(String str) {
        if (this.lookupTemplates == null) {
            return "";
        }
        for (LinkItem linkItem : (List<LinkItem>) this.lookupTemplates) {
            if (linkItem.title.equals(str)) {
                return linkItem.url.replace("__WORD__", this.currentWord);
            }
        }
        return "";
    }

    private void stopPlayback() {
        // Only reschedules the word-of-the-day reminder, and only when reminders are enabled; no
        // playback state is touched here.
        if (ReminderManager.getInstance().isNotificationEnabled()) {
            ReminderManager.getInstance().scheduleWordOfDayAsync();
        }
    }

    private void logOfflineTime(long j) {
        Bundle bundle = new Bundle();
        bundle.putLong("value", j);
        DictBoxApp.getAnalytics().a("New_Offline_Time", bundle);
        // Resetting the mark after logging makes the next measured span start from this moment
        // rather than from the previous mark.
        markOfflineTimeNow();
    }

    private void updateEmptyViewVisibility() {
        if (this.hiddenDictionaries.size() > 0) {
            this.emptyView2.setVisibility(0);
        } else {
            this.emptyView2.setVisibility(8);
        }
    }


    /**
     * Returns the index of the first entry whose weight is 4, or -1 when there is none or the list
     * is null or empty. The list is locked while it is scanned so that its size cannot change
     * mid-loop.
     */
    private int findStatusIndex() {
        int i = 0;
        if (this.dictionaries != null && this.dictionaries.size() > 0) {
            List list = this.dictionaries;
            synchronized (list) {
                while (i < this.dictionaries.size()) {
                    if (((WordItem3) this.dictionaries.get(i)).weight == 4) {
                        return i;
                    }
                    i++;
                }
            }
        }
        return -1;
    }

    /**
     * Handles the launch intent in a fixed priority: an explicit "word" extra is looked up in the
     * app; otherwise text from the process-text action is sent to the floating overlay. The
     * notification dialog and the reminder list are then handled independently of which branch
     * ran.
     */
    private void handleIncomingIntent(int i) {
        if (getIntent().getExtras() != null) {
            this.currentWord = getIntent().getExtras().getString("word");
            boolean z = getIntent().getExtras().getBoolean("open_from_notification", false);
            if (this.currentWord == null) {
                // A missing extra is normalised to an empty string so the equals check below
                // cannot throw.
                this.currentWord = "";
            }
            if (!this.currentWord.equals("")) {
                this.adsShownFlag = true;
                lookupWord(false, true);
            } else {
                try {
                    CharSequence charSequenceExtra = getIntent().getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                    if (charSequenceExtra != null) {
                        // Trimming drops surrounding whitespace from the selected text before it
                        // is used as the lookup word.
                        this.currentWord = charSequenceExtra.toString().trim();
                        this.adsShownFlag = true;
                        // This path may finish the activity, since startFloatingWord closes it
                        // after starting the service.
                        startFloatingWord();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when currentWord is empty, so the reminder dialog can open with an empty
            // word.
            if (z) {
                this.adsShownFlag = true;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                ReminderDialogFragment2 reminderDialogFragment2 = new ReminderDialogFragment2();
                reminderDialogFragment2.setListener(this);
                reminderDialogFragment2.setWord(this.currentWord);
                // The dialog is highlighted only when the word is already in the reminder list.
                if (WordListManager.getInstance().reminderList.containsWord(this.currentWord)) {
                    reminderDialogFragment2.setHighlight(true);
                }
                reminderDialogFragment2.show(supportFragmentManager, "WordReminderAlertDialog");
            }
            if (getIntent().getExtras().getInt("show_notification_list", 0) > 0) {
                openWordReminder();
            }
        }
    }

    /**
     * Writes each default only when its key is absent, so a value the user has already changed is
     * never overwritten; both "disabled" flags default to true.
     */
    private void ensureDefaultPrefs() {
        if (!DictBoxApp.getSettingsJson().has(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE)) {
            DictBoxApp.putSetting(PreferenceKeys.PREF_DISABLED_AUTO_PRONOUNCE, Boolean.TRUE);
        }
        if (!DictBoxApp.getSettingsJson().has(PreferenceKeys.PREF_DISABLED_QUICK_TRANSLATE_NOTIF)) {
            DictBoxApp.putSetting(PreferenceKeys.PREF_DISABLED_QUICK_TRANSLATE_NOTIF, Boolean.TRUE);
        }
    }

    /**
     * On API 23 and later the overlay permission is checked at run time: without it the word is
     * looked up inside the app instead; with it the word is passed to ServiceFloating and this
     * activity finishes. Below API 23 the overlay path is always taken.
     */
    private void startFloatingWord() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                lookupWord(true, true);
            } else {
                enableFloatingMode();
                Intent intent2 = new Intent(getApplicationContext(), ServiceFloating.class);
                Bundle intentExtras = new Bundle();
                intentExtras.putBoolean(PreferenceKeys.PREF_SHOW_SERVICE_FLOATING, true);
                intentExtras.putString("word", this.currentWord);
                intent2.putExtras(intentExtras);
                startService(intent2);
                // Finishing here leaves only the floating service on screen; nothing after this
                // call should rely on the activity staying alive.
                finish();
            }
        } else {
            enableFloatingMode();
            Intent intent3 = new Intent(getApplicationContext(), ServiceFloating.class);
            Bundle intentExtras2 = new Bundle();
            intentExtras2.putBoolean(PreferenceKeys.PREF_SHOW_SERVICE_FLOATING, true);
            intentExtras2.putString("word", this.currentWord);
            intent3.putExtras(intentExtras2);
            startService(intent3);
            finish();
        }
    }

    private boolean canDrawOverlays() {
        // Below API 23 the overlay permission is granted at install time, so the result is always
        // true there.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
    }

    private void enableFloatingMode() {
        // The app-wide flag is set before the banner refresh so that updateAdBanner sees floating
        // mode as active.
        DictBoxApp.getInstance().floatingModeActive = true;
        updateAdBanner();
    }

    private void hideSuggestionViews() {
        if (this.searchInput != null) {
            this.searchInput.setVisibility(8);
        }
        if (this.inputViewGroup != null) {
            this.inputViewGroup.setVisibility(8);
        }
    }

    /**
     * Shows the clear icon for non-empty text and hides it for null or empty text, but only after
     * the speak and clear buttons exist, so early calls during setup are ignored.
     */
    private void updateClearIcon(String str) {
        if (str == null || str.length() <= 0) {
            if (!(this.buttonClear == null || this.buttonSpeak == null)) {
                this.clearIcon.setVisibility(8);
            }
        } else if (!(this.buttonClear == null || this.buttonSpeak == null)) {
            this.clearIcon.setVisibility(0);
        }
    }

    private boolean shouldShowOfflinePrompt() {
        // True only when live translation is switched on and the app may draw overlays.
        return DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_LIVE_TRANSLATION_ENABLED, false) && canDrawOverlays();
    }

    private void setActionBarHidden(boolean z) {
        if (z) {
            // getSupportActionBar must return a bar here; this activity relies on its theme
            // providing one.
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    private void initAds(int i) {
        // The app-wide flag is set on every call, even when the SDK was already started by an
        // earlier call.
        DictBoxApp.getInstance().adsInitialized = true;
        if (!this.adsInitStarted.getAndSet(true)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // After the SDK finishes initialising, app-level ad setup runs first and the
                    // banner is refreshed afterwards.
                    DictBoxApp.getInstance().initAds();
                    updateAdBanner();
                }
            });
        }
    }

    private boolean isNotificationEnabled() {
        // Reads the word-overlay preference; a missing key counts as disabled.
        return DictBoxApp.getSettingsJson().optBoolean(PreferenceKeys.PREF_WORD_OVERLAY_ENABLED, false);
    }

    private void loadTapScript() {
        // Builds a javascript: URL that creates a script element holding the asset's code and
        // appends it to the page head. The asset text is escaped because it sits inside a
        // single-quoted JavaScript string, where an unescaped quote or line break would end the
        // literal.
        String str = "javascript:(function() {var script = document.createElement('script');script.setAttribute('type', 'text/javascript');" + String.format("script.appendChild(document.createTextNode('%s'));", new Object[]{JsEscaper.escape(AppUtils.readAsset("js/tapJS.js"))}) + "document.getElementsByTagName('head').item(0).appendChild(script);})()";
        // Nothing is injected before the dictionary WebView exists.
        if (this.dictWebView != null) {
            this.dictWebView.loadUrl(str);
        }
    }

    private void showCameraOptions() {
        View inflate = getLayoutInflater().inflate(com.dalvifen.dictboxar.R.layout.camera_option_sheet, null);
        this.bottomSheet = new BottomSheetDialog(this);
        this.bottomSheet.setContentView(inflate);
        ((Button) inflate.findViewById(com.dalvifen.dictboxar.R.id.btnWordScan)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DictBoxApp.logEvent("camera_lookup", 1.0d);
                DictBoxApp.incrementActionCount();
                Intent intent = new Intent(MainActivity.this, OcrCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                // The OCR result comes back through the activity result with request code 9003, so
                // the receiving code must check that same number.
                MainActivity.this.startActivityForResult(intent, 9003);
                MainActivity.this.bottomSheet.dismiss();
            }
        });
        ((Button) inflate.findViewById(com.dalvifen.dictboxar.R.id.btnPhotoTranslator)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DictBoxApp.logEvent("camera_photo_translator", 1.0d);
                MainActivity.this.launchPhotoTranslator();
                MainActivity.this.bottomSheet.dismiss();
            }
        });
        ((Button) inflate.findViewById(com.dalvifen.dictboxar.R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.bottomSheet.dismiss();
            }
        });
        this.bottomSheet.show();
    }

    private void resetLanguagePair() {
        // For any language other than English, a download of the English-to-that-language pair is
        // started; English users get nothing.
        if (!DictBoxApp.getInstance().getLanguageCode().equals("en")) {
            DictDownloadManager.getInstance().startPairDownload("en", DictBoxApp.getInstance().getLanguageCode());
        }
    }

    private boolean isPackageInstalled(String str) {
        PackageManager packageManager = getPackageManager();
        try {
            // Flag 1 is GET_ACTIVITIES; only the package lookup matters here, and an unknown
            // package raises NameNotFoundException, which becomes false.
            packageManager.getPackageInfo(str, 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    private void openDictsManager2() {
        try {
            // All four checks must pass: the prompt was never recorded, the app language is
            // English, the manager was not opened by this instance, and no dictionary task is
            // running. Any exception simply skips the prompt.
            if (!DictBoxApp.getSettingsJson().has(PreferenceKeys.PREF_ASKED_INSTALL_MORE_DICTS) && DictBoxApp.getInstance().getLanguageCode().equals("en") && !this.dictsManagerOpened && DictBoxApp.getInstance().dictsTask == null) {
                Intent intent = new Intent(this, DictsManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("SHOW_AS", 2);
                bundle.putBoolean("hide_ads", true);
                intent.putExtras(bundle);
                startActivity(intent);
                this.dictsManagerOpened = true;
                // Only the key's presence is tested later, so an empty string is enough to mark
                // the prompt as shown and keep it from opening again.
                DictBoxApp.putSetting(PreferenceKeys.PREF_ASKED_INSTALL_MORE_DICTS, "");
            }
        } catch (Exception unused) {
        }
    }

    private void handleBillingResult(b3.e_2 formError) {
        if (formError != null) {
            // Logs the form error's two values as "a: b" and then continues; an error does not
            // stop ads or privacy handling.
            Log.w("text", String.format("%s: %s", new Object[]{Integer.valueOf(formError.a()), formError.b()}));
        }
        // Ads start only once consent allows ad requests; without consent initAds is never reached
        // from here.
        if (this.consentManager.canRequestAds()) {
            initAds(1);
        }
        if (this.consentManager.isPrivacyOptionsRequired()) {
            // When privacy options are required, the drawer menu is rebuilt with an empty list.
            buildDrawerMenu(false, new ArrayList());
        }
    }

    private void setProgressVisible(boolean z) {
        if (z) {
            // Shares emptyView2 with updateEmptyViewVisibility, so whichever of the two runs last
            // sets the view's state.
            this.emptyView2.setVisibility(0);
        } else {
            this.emptyView2.setVisibility(8);
        }
    }

    private static void onReviewFlowDone(Task task) {
        DictBoxApp.logEvent("rateapp_requested_succeeded", 1.0d);
    }

    private void requestReviewFlow(Task task) {
        // Nothing is launched, and nothing is logged as started, unless r() returns true; the
        // ReviewInfo is taken from o().
        if (task.r()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.o();
            if (this.reviewManager != null) {
                DictBoxApp.logEvent("rateapp_request_started", 1.0d);
                // The listener given to c() logs the success event through onReviewFlowDone when
                // the launched flow's task reports back.
                this.reviewManager.launchReviewFlow(this, reviewInfo).c(task2 -> onReviewFlowDone(task2));
            }
        }
    }

    private void focusSearchInput() {
        this.searchInput.requestFocus();
        // The keyboard is requested 100 ms after focus rather than at once, giving the field time
        // to take focus before showSoftInput is called.
        this.searchInput.postDelayed(new Runnable() {
            public void run() {
                ((InputMethodManager) MainActivity.this.getSystemService("input_method")).showSoftInput(MainActivity.this.searchInput, 0);
            }
        }, 100);
    }

    private void observeSoundQueue() {
        // The view model is created from this activity, and the observer below is registered with
        // this activity as its lifecycle owner.
        this.soundViewModel = (DownloadSoundViewModel) androidx.lifecycle.z_2.b(this).a(DownloadSoundViewModel.class);
        this.soundViewModel.getWorkOutput().i(this, new Observer() {
            public void onChanged(Object obj) {
                handleSoundInfos((List) obj);
            }

            public void handleSoundInfos(List list) {
                // Only the first entry of each update is used; any further entries are ignored.
                if (list != null && !list.isEmpty()) {
                    l0.r_2 r2Var = (l0.r_2) list.get(0);
                    // The sound is handled only when b().a() is true and a() is non-null; a()
                    // holds the key-value data read below.
                    if (r2Var.b().a() && r2Var.a() != null) {
                        String k = r2Var.a().k("SOUND_FILEPATH_KEY");
                        r2Var.a().h("SOUND_FILE_EXISTING_KEY", false);
                        // Without a file path nothing is played or reported. Missing string values
                        // become empty strings and a missing sound id becomes -1, so the calls
                        // below always get non-null arguments.
                        if (k != null) {
                            long j = r2Var.a().j("SOUND_SOUNDID_KEY", -1);
                            String k2 = r2Var.a().k("SOUND_DICTID_KEY");
                            if (k2 == null) {
                                k2 = "";
                            }
                            boolean h = r2Var.a().h("SOUND_EXTSOUND_KEY", false);
                            String k3 = r2Var.a().k("SOUND_LANG_KEY");
                            if (k3 == null) {
                                k3 = "";
                            }
                            String k4 = r2Var.a().k("SOUND_WORD_KEY");
                            if (k4 == null) {
                                k4 = "";
                            }
                            boolean h2 = r2Var.a().h("SOUND_RETRY_OFFLINE_KEY", false);
                            boolean h3 = r2Var.a().h("SOUND_PLAY_AFTER_KEY", false);
                            boolean h4 = r2Var.a().h("SOUND_SHOW_LANG_TOAST_KEY", false);
                            // handleTtsEvent receives the ids first, and only then is the sound
                            // played; the long sound id is narrowed to int.
                            handleTtsEvent((int) j, k2, h, k3);
                            OnlineSoundManager.getInstance().playSound(k4, k3, k, h3, h4, h2);
                        }
                    }
                }
            }
        });
    }

    private void openOnlineActivity(WebView webView) {
        int i;
        try {
            // A missing or unreadable index setting falls back to 0, the first online dictionary.
            i = DictBoxApp.getSettingsJson().getInt(PreferenceKeys.EXTRA_ONLINE_DICT_INDEX);
        } catch (JSONException unused) {
            i = 0;
        }
        Intent intent = new Intent(this, OnlineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        // Which word is sent depends on the WebView passed in: the main view sends currentWord,
        // the online view sends the input field's text, and any other WebView sends no word.
        if (webView == this.mainWebView) {
            bundle.putString("word", this.currentWord);
        }
        if (webView == this.onlineWebView) {
            bundle.putString("word", this.wordInput.getText() != null ? this.wordInput.getText().toString() : "");
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void registerEventBus() {
        // The activity is passed to o() and then to m() on the same instance, in that order.
        l9.c_2.c().o(this);
        l9.c_2.c().m(this);
    }

    /**
     * Produces one LinkItem for each JSON object in the stored array, in stored order; these items
     * have the title and URL that lookupTemplate matches against.
     */
    private List buildLookupList() {
        ArrayList arrayList = new ArrayList();
        JSONArray storedDictArray = getStoredDictArray();
        for (int i = 0; i < storedDictArray.length(); i++) {
            arrayList.add(new LinkItem((JSONObject) storedDictArray.opt(i)));
        }
        return arrayList;
    }

    private void applyThemeSetting() {
        // Modes 0, 1 and 2 are logged as system, light and dark; any other value logs no theme
        // event.
        int themeMode = AppUtils.getThemeMode(getApplicationContext());
        if (themeMode != 0) {
            if (themeMode != 1) {
                if (themeMode == 2) {
                    DictBoxApp.logContentSelected("app_theme", "dark", "");
                }
            } else {
                DictBoxApp.logContentSelected("app_theme", "light", "");
            }
        } else {
            DictBoxApp.logContentSelected("app_theme", "system", "");
        }
        // The sign-in event is logged on its own, whatever the theme mode.
        if (FirebaseManager.getInstance().isSignedIn()) {
            DictBoxApp.logEvent("user_login_oncreate", 1.0d);
        }
    }

    // Wraps each plain word of the meaning in a clickable span; text that is already a link stays as it is.
    private String processHtmlLinks(String str, boolean z) {
        if (str != null) {
            try {
                Document parse = Jsoup.parse(str);
                ArrayList arrayList = new ArrayList();
                // Only text under the first element matching div.meaning is rewritten, but the
                // whole body is returned at the end.
                collectTextNodes(parse.selectFirst("div.meaning"), arrayList);
                for (int i = 0; i < arrayList.size(); i++) {
                    TextNode textNode = (TextNode) arrayList.get(i);
                    Element element = (Element) textNode.parentNode();
                    // Text inside an a or A element, text whose parent has an onclick handler, and
                    // text that is exactly one space are marked prelink instead of being split, so
                    // the removal pass below keeps them.
                    if (element == null || (!element.nodeName().equals("a") && !element.nodeName().equals("A") && !element.hasAttr("onclick") && !textNode.text().equals(" "))) {
                        try {
                            // Example: "big dog" becomes two spans, "big " and "dog ", each
                            // calling wlinkClicked when tapped.
                            String[] split = textNode.text().split(" ");
                            for (String str2 : split) {
                                String trim = str2.trim();
                                // With z set, splitWords may break one token into several pieces;
                                // if it gives more than one, each piece gets its own span with no
                                // trailing space.
                                ArrayList splitWords = z ? splitWords(trim) : null;
                                if (splitWords == null || splitWords.size() <= 1) {
                                    if (trim.length() > 0) {
                                        Element createElement = parse.createElement("span");
                                        createElement.text(trim + " ");
                                        createElement.attr("onclick", "wlinkClicked(this)");
                                        // Each span is inserted before the original node, so words
                                        // keep their order and the original text can be dropped
                                        // afterwards.
                                        textNode.before(createElement);
                                    }
                                } else {
                                    int i2 = 0;
                                    while (i2 < splitWords.size()) {
                                        String str3 = (String) splitWords.get(i2);
                                        if (str3.length() > 0) {
                                            Element createElement2 = parse.createElement("span");
                                            createElement2.text(str3);
                                            createElement2.attr("onclick", "wlinkClicked(this)");
                                            textNode.before(createElement2);
                                        }
                                        i2++;
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e2);
                        }
                    } else {
                        textNode.attr("prelink", "true");
                    }
                }
                // The original text nodes are replaced by the spans inserted before them
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    if (!((Node) arrayList.get(i3)).hasAttr("prelink")) {
                        ((Node) arrayList.get(i3)).remove();
                    }
                }
                // Pretty printing is turned off so that no whitespace or line breaks are added
                // between the inserted spans.
                parse.outputSettings().prettyPrint(false);
                return parse.body().html();
            } catch (Exception e3) {
                e3.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e3);
            }
        }
        // Null input, or any failure while parsing or serialising, gives null rather than the
        // original text.
        return null;
    }

    private void reselectPendingTab() {
        if (this.tabLayout != null && this.tabLayout.getTabAt(this.previousTabIndex) != null) {
            // The flag is set before the tab is selected, so it is already true while that
            // selection is handled.
            this.isQuickSearchEnabled = true;
            // Nothing happens when the tab layout is missing or previousTabIndex has no tab.
            this.tabLayout.C(this.tabLayout.getTabAt(this.previousTabIndex));
        }
    }

}
