/*
 * Drives a text translator screen. Text comes from the edit field, an incoming "sentences" extra,
 * the clipboard or a wordbook result, and is sent in parallel to Microsoft and Yandex AsyncTasks,
 * plus a Google task when that panel is shown. Each task builds a request URL and fetches it
 * through AppUtils.httpGet in the background. On the UI thread it writes its result into its own
 * TextView and into the history list that AppStore persists. The language pair is kept in
 * sourceLang and targetLang, saved as GTSource and GTTarget, and reused by translateEditText. A
 * Microsoft access token is cached in static fields and in settings and refreshed once its expiry
 * time passes.
 */
package com.dalvifen.dictboxar.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dalvifen.dictboxar.AppStore;
import com.dalvifen.dictboxar.AppUtils;
import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.WordItem;
import com.dalvifen.dictboxar.WordList;
import com.dalvifen.dictboxar.dialog.TranslatorEditDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.a.a.d;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the focus and touch listeners for the edit field, and receives dialog edits from
 * TranslatorEditDialog through onTranslationEdited.
 */
public class TranslatorActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnTouchListener, TranslatorEditDialog.EditListener {

    /**
     * Static so the static helpers callMicrosoft and checkApiKey see the values that onCreate and
     * loadKeys last assigned.
     */
    static String clientId;
    static String clientSecret;

    /**
     * The token is stored with its "Bearer " prefix. tokenExpiry is an epoch time in milliseconds,
     * and its starting value 0 makes the first Microsoft call fetch a token.
     */
    protected static String accessToken;
    protected static long tokenExpiry = 0;
    protected static String referer;

    /**
     * When non-null, checkApiKey requires at least 16 characters and translateMicrosoft sends it
     * as appId. When null, the client id and secret are required instead.
     */
    protected static String apiKey;
    protected static String tokenUrl = "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13";
    protected static String contentType = "text/plain";

    EditText editText;
    String yandexApiKey;
    String googleApiKey;

    Button btnEnDes;
    Button btnDesEn;

    WordList historyList;
    WordList bookmarkList;
    AdView adView;
    ScrollView scrollView;

    String sourceLang;
    String targetLang;

    SmoothProgressBar progressBar;
    MenuItem bookmarkMenuItem;
    /**
     * Counts Microsoft and Yandex tasks that have started but not finished. The progress bar is
     * hidden only when this is back to 0.
     */
    int pendingRequests;
    String microsoftResult = "";
    String yandexResult = "";
    String googleResult = "";
    /**
     * Gates Google requests. Premium users keep it true, while for other users
     * translateGoogleIfVisible resets it after each request.
     */
    boolean googleVisible = false;
    /**
     * Holds the translation used for a bookmark when the your-translation view is empty. It is set
     * by saveHistory and onActivityResult.
     */
    String yourTranslation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pendingRequests = 0;
        editText = (EditText) findViewById(R.id.editTextTranslation);
        editText.setOnFocusChangeListener(this);
        // The touch listener hides earlier results as soon as the user touches the field to edit
        // it.
        editText.setOnTouchListener(this);

        ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                showKeyboard();
                // Hides the result area together with the cleared text, so old translations are
                // not left next to an empty field.
                hideTranslatedContent();
            }
        });
        String strEn =  AppUtils.getLanguageName("en");
        String strtarget = AppUtils.getLanguageName(DictBoxApp.getInstance().getDictLanguage());

        // Sets the default direction, English to the dictionary language. translateEditText may
        // replace it with the saved pair.
        sourceLang = "en";
        targetLang = DictBoxApp.getInstance().getDictLanguage();

        btnEnDes = (Button) findViewById(R.id.btnEN_DES);
        btnEnDes.setText(String.format("%s -> %s", strEn, strtarget));
        btnEnDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = editText.getText().toString().trim();

                // Empty text sends nothing. Text of 150 or more characters also sends nothing and
                // shows a toast, because showMsg is true here.
                if (keyword.length() > 0 && checkTextLength(keyword, true)) {
                    sourceLang = "en";
                    targetLang = DictBoxApp.getInstance().getDictLanguage();
                    // Each click creates new task instances, because an AsyncTask instance can be
                    // executed only once.
                    new MicrosoftTask().execute(new String[]{keyword, sourceLang, targetLang});
                    new YandexTask().execute(new String[]{keyword, sourceLang, targetLang});
                    if (DictBoxApp.isPremium()) {
                        translateGoogleIfVisible();
                    }
                    updateLanguageButtons();
                    updateBookmarkIcon();
                    showTranslatedContent();
                }
                // Runs even when the text was rejected. In that case sourceLang and targetLang
                // were not reassigned, so the pair already in effect is saved, not this button's
                // pair.
                saveLanguages(sourceLang, targetLang);
                hideKeyboard();
            }
        });
        btnDesEn = (Button) findViewById(R.id.btnDES_EN);
        btnDesEn.setText(String.format("%s -> %s", strtarget, strEn));

        btnDesEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = editText.getText().toString().trim();
                if (keyword.length() > 0 && checkTextLength(keyword, true)) {
                    // Reverse direction: dictionary language to English, with the same length
                    // rules as the other button.
                    sourceLang = DictBoxApp.getInstance().getDictLanguage();
                    targetLang = "en";

                    new MicrosoftTask().execute(new String[]{keyword, sourceLang, targetLang});
                    new YandexTask().execute(new String[]{keyword, sourceLang, targetLang});
                    if (DictBoxApp.isPremium()) {
                        translateGoogleIfVisible();
                    }
                    updateLanguageButtons();
                    showTranslatedContent();
                    updateBookmarkIcon();
                }
                saveLanguages(sourceLang, targetLang);
                hideKeyboard();
            }
        });
        ImageButton btnCopy = (ImageButton) findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                // Copies whatever the label shows at click time, which includes the failure
                // message after a failed request.
                copyToClipboard(TranslatorActivity.this, lbl.getText().toString());
            }
        });
        ImageButton btnCopyYandex = (ImageButton) findViewById(R.id.btnCopyYandex);
        btnCopyYandex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedYandex);
                copyToClipboard(TranslatorActivity.this, lbl.getText().toString());

            }
        });
        ImageButton btnCopyGoogle = (ImageButton) findViewById(R.id.btnCopyGoogle);
        btnCopyGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedGoogle);
                copyToClipboard(TranslatorActivity.this, lbl.getText().toString());
            }
        });
        ImageButton btnCopyYourTranslation = (ImageButton) findViewById(R.id.btnCopyYourTranslation);
        btnCopyYourTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivity.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView lbl = (TextView) findViewById(R.id.txtYourTranslation);
                copyToClipboard(TranslatorActivity.this, lbl.getText().toString());
            }
        });
        // Premium users see the Google panel at once. Other users get a toggle that counts usage
        // and sends one Google request each time the panel is opened.
        if (DictBoxApp.isPremium()) {
            View googleContainerView = findViewById(R.id.googleContainerView);
            View showGoogleTranslationLayout = findViewById(R.id.showGoogleTranslationLayout);
            googleContainerView.setVisibility(View.VISIBLE);
            showGoogleTranslationLayout.setVisibility(View.GONE);
            googleVisible = true;
        } else {
            TextView btnShowGoogleTranslation = (TextView) findViewById(R.id.showGoogleTranslationBtn);
            btnShowGoogleTranslation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View googleContainerView = findViewById(R.id.googleContainerView);
                    View showGoogleTranslationLayout = findViewById(R.id.showGoogleTranslationLayout);
                    // Tapping while the panel is open only collapses it and sends no request.
                    if (googleContainerView.getVisibility() == View.VISIBLE) {
                        googleContainerView.setVisibility(View.GONE);
                        showGoogleTranslationLayout.setVisibility(View.VISIBLE);
                    } else {
                        googleContainerView.setVisibility(View.VISIBLE);
                        showGoogleTranslationLayout.setVisibility(View.GONE);
                        DictBoxApp.getInstance().countUsage();
                        googleVisible = true;
                        translateGoogleIfVisible();
                    }
                }
            });
        }
        TextView yourTranslationView = (TextView) findViewById(R.id.txtYourTranslation);
        yourTranslationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        ImageButton editButton = (ImageButton) findViewById(R.id.buttonYourTranslationEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (SmoothProgressBar) findViewById(R.id.gradient);

        // These defaults are replaced by loadKeys, right below, when settings hold values. The
        // Google key starts empty.
        clientId = "YOUR_MICROSOFT_CLIENT_ID";
        clientSecret = "YOUR_MICROSOFT_CLIENT_SECRET";
        yandexApiKey = "YOUR_YANDEX_API_KEY";

        googleApiKey = "";

        loadKeys();
        // Set so that this first loadData call actually fetches the history and bookmark lists
        // from AppStore.
        reloadLists = true;
        loadData();


        // A "sentences" extra is translated at once, and no extras at all falls back to the
        // clipboard. Extras without that key trigger neither.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sentences")) {
                String s = getIntent().getExtras().getString("sentences").trim();
                editText.setText(s);
                translateEditText();
            }
        } else {
            pasteFromClipboard();
        }
        // Premium users get no banner, so adView stays null. onDestroy checks for that.
        if (DictBoxApp.isPremium()) {
            Log.v("", "skipped ad");
        } else {

            adView = new AdView(this, DictBoxApp.getBannerPlacementId(), AdSize.BANNER_HEIGHT_50);

            // Find the Ad Container
            LinearLayout LL = (LinearLayout) findViewById(R.id.viewAdsContainerTranslator);

            // Add the ad view to your activity layout
            LL.addView(adView);

            // Set an AdListener to be notified of Ad events
            adView.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError error) {
                    Log.v("", "error: " + error.toString());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.v("", "loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            adView.loadAd();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a "sentences" extra for an instance that is already running. Other intents leave
        // the field unchanged.
        if (intent.getExtras() != null && intent.getExtras().containsKey("sentences")) {
            String s = intent.getExtras().getString("sentences").trim();
            editText.setText(s);
            translateEditText();
        }
    }

    /**
     * Opens only for non-empty trimmed text. The dialog gets the untrimmed source and the current
     * your-translation text, and edits come back through onTranslationEdited.
     */
    private void showEditDialog() {
        String keyword = editText.getText().toString().trim();
        if (keyword.length() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            TranslatorEditDialog editDialog = new TranslatorEditDialog();
            editDialog.setCancelable(true);
            editDialog.setEditListener(this);
            editDialog.setSourceText(editText.getText().toString());
            TextView yourTranslationView = (TextView) findViewById(R.id.txtYourTranslation);
            editDialog.setTranslationText(yourTranslationView.getText().toString());
            editDialog.show(fm, "TranslatorEditDialog");
        }
    }


    /**
     * Accepts clipboard text of 1 to 199 characters after trimming, but translateEditText then
     * requires fewer than 150 without a toast. For example, a 180-character clip fills the field
     * and no request is sent.
     */
    void pasteFromClipboard() {

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        try {
            // Clip access is attempted only from API level 11 upward; older devices leave the
            // field empty.
            if (currentapiVersion >= 11) {
                // SDK above 11, HONEYCOMB
                ClipboardManager clipboard = (ClipboardManager) this
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard.getPrimaryClip() != null) {
                    // getText() can return null for a non-text clip. The resulting exception is
                    // swallowed by the catch below, and the field stays unchanged.
                    String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim();
                    if (clip != null && clip.length() > 0 && clip.length() < 200) {
                        // New clipboard text is translated and recorded through AppUtils.
                        // Otherwise the newest history entry, the last item in the list, is
                        // reloaded and translated.
                        if (AppUtils.isNewClipboardText(clip)) {
                            editText.setText(clip);
                            translateEditText();
                            AppUtils.rememberClipboardText(clip);
                        } else if (historyList != null && historyList.items.size() > 0) {
                            WordItem item = historyList.items.get(historyList.items.size() - 1);
                            editText.setText(item.getWord());
                            translateEditText();
                        }

                    }

                }

            }

        } catch (Exception ex) {
        }

    }

    /**
     * Stores the pair under GTSource and GTTarget in the settings object. Unlike saveMsToken, it
     * does not call saveSettings.
     */
    void saveLanguages(String source, String target) {
        try {
            DictBoxApp.getSettings().put("GTSource", source);
            DictBoxApp.getSettings().put("GTTarget", target);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the token and its expiry so that loadKeys in a later instance can reuse the token
     * until it expires.
     */
    static void saveMsToken(String token, long expiry) {
        try {
            DictBoxApp.getSettings().put("MSToken", token);
            DictBoxApp.getSettings().put("MSExpire", expiry);
            DictBoxApp.getInstance().saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates with no toast on rejection. The pair comes from saved settings, falling back to
     * English and the dictionary language. It does not call showTranslatedContent itself.
     */
    void translateEditText() {
        String txt = editText.getText().toString().trim();
        if (txt.length() > 0 && checkTextLength(txt, false)) {
            String source = "";
            String target = "";
            try {
                // optString returns "" for a missing key, so on first use both fall back below.
                target = DictBoxApp.getSettings().optString("GTTarget");
                source = DictBoxApp.getSettings().optString("GTSource");
            } catch (Exception e) {
                e.printStackTrace();
                target = "";
                source = "";
            }
            if (target.equals("")) {
                target = DictBoxApp.getInstance().getDictLanguage();
            }
            if (source.equals("")) {
                source = "en";
            }
            sourceLang = source;
            targetLang = target;
            new MicrosoftTask().execute(new String[]{txt, sourceLang, targetLang});
            new YandexTask().execute(new String[]{txt, sourceLang, targetLang});
            if (DictBoxApp.isPremium()) {
                translateGoogleIfVisible();
            }
            updateLanguageButtons();
            updateBookmarkIcon();
        }
    }

    /**
     * Request code 1000 matches the wordbook started from the menu. The chosen entry's notes
     * become the your-translation text before fresh Microsoft and Yandex requests run. Google is
     * not requested, and for non-premium users its panel is collapsed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            if (requestCode == 1000) {
                // Assumes getExtras() is non-null whenever an intent is returned.
                if (intent.getExtras().containsKey("word")) {
                    loadData();
                    showTranslatedContent();
                    hideGoogleTranslation();
                    String word = intent.getExtras().getString("word");
                    String translatedText = intent.getExtras().getString("notes");
                    String source = intent.getExtras().getString("from");
                    String target = intent.getExtras().getString("to");
                    // Uses the same empty-value fallbacks as translateEditText.
                    if (source.length() == 0) {
                        source = "en";
                    }
                    if (target.length() == 0) {
                        target = DictBoxApp.getInstance().getDictLanguage();
                    }
                    editText.setText(word);
                    setYourTranslation(translatedText);
                    sourceLang = source;
                    targetLang = target;
                    new MicrosoftTask().execute(new String[]{word, source, target});
                    new YandexTask().execute(new String[]{word, source, target});
                    updateLanguageButtons();
                    updateBookmarkIcon();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the lists only if onStop has run since the last load, for example after
        // returning from the wordbook.
        loadData();
        adjustSoftInputMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_translator, menu);
        // The menu item is null until this runs, and updateBookmarkIcon does nothing before then.
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        updateBookmarkIcon();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows a filled star when the bookmark list holds the trimmed text under the current pair.
     */
    private void updateBookmarkIcon() {
        if (bookmarkList != null && bookmarkMenuItem != null) {
            String keyword = editText.getText().toString().trim();
            boolean bookmarked = bookmarkList.contains(keyword, sourceLang, targetLang);
            if (bookmarked) {
                bookmarkMenuItem.setIcon(R.drawable.ic_action_star_10);
            } else {
                bookmarkMenuItem.setIcon(R.drawable.ic_action_star_0_dark);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_wordbook:
                // The result is handled in onActivityResult under code 1000.
                startActivityForResult(new Intent(this, BookmarkTranslatorActivity.class), 1000);
                return true;
            // Toggles the bookmark. The translation is taken from the view when it is non-empty,
            // and from yourTranslation otherwise.
            case R.id.action_bookmark:
                String keyword = editText.getText().toString().trim();
                if (keyword.length() > 0) {
                    TextView yourTranslationView = (TextView) findViewById(R.id.txtYourTranslation);
                    if (yourTranslationView.getText().toString().length() > 0) {
                        saveBookmark(keyword, yourTranslationView.getText().toString(), sourceLang, targetLang);
                    } else {
                        saveBookmark(keyword, yourTranslation, sourceLang, targetLang);
                    }
                    updateBookmarkIcon();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only non-premium users have the collapsible Google panel; for premium users it stays open.
     */
    private void hideGoogleTranslation() {
        if (!DictBoxApp.isPremium()) {
            View googleContainerView = findViewById(R.id.googleContainerView);
            View showGoogleTranslationLayout = findViewById(R.id.showGoogleTranslationLayout);
            googleContainerView.setVisibility(View.GONE);
            showGoogleTranslationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also recolours the language buttons and collapses the Google panel for non-premium users.
     */
    private void hideTranslatedContent() {
        View btn = findViewById(R.id.translatedContent);
        btn.setVisibility(View.GONE);
        updateLanguageButtons();
        hideGoogleTranslation();
    }

    private void showTranslatedContent() {
        View btn = findViewById(R.id.translatedContent);
        btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Set in onCreate and onStop and consumed by loadData.
     */
    boolean reloadLists = false;

    private void loadData() {
        Log.d("text", "load Data");

        // The flag is cleared after every call, so later onResume calls reuse the loaded lists
        // until the next onStop.
        if (reloadLists) {
            historyList = AppStore.getInstance().getList("dbsHistory");
            bookmarkList = AppStore.getInstance().getList("dbsBookmark");
        }
        reloadLists = false;
        updateBookmarkIcon();
    }

    /**
     * Returns false so the EditText still handles the touch. Every touch event, not only the first
     * press, hides the results.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideTranslatedContent();
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * Keeps the soft keyboard hidden when the window comes back.
     */
    private void adjustSoftInputMode() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showKeyboard() {
        editText.requestFocus();
        // The 100 ms delay gives the focus request time to take effect before the input method is
        // asked to show.
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * Needs googleVisible and non-empty text. Non-premium users lose the flag here, so each
     * further request needs another tap on the show button. The current sourceLang and targetLang
     * are used, so callers set them first.
     */
    private void translateGoogleIfVisible() {
        if (googleVisible && editText.getText().toString().length() > 0) {
            String keyword = editText.getText().toString().trim();
            if (keyword.length() > 0) {
                if (!DictBoxApp.isPremium()) {
                    googleVisible = false;
                }
                new GoogleTask().execute(new String[]{keyword, sourceLang, targetLang});
            }
        }
    }

    /**
     * Reads the TRANSLATOR_KEYS object. The Microsoft value must split on a tab into exactly two
     * parts: "abc\tdef" gives clientId "abc" and clientSecret "def". Any other value keeps the
     * defaults. If the object is missing, all three keys are skipped, but the token block below
     * still runs.
     */
    public void loadKeys() {
        try {
            JSONObject keys = DictBoxApp.getSettings().getJSONObject(PrefKeys.TRANSLATOR_KEYS);
            String microsoftKeyStr = keys.optString("and-tstring-microsoftt-api");
            if (microsoftKeyStr != null) {
                String[] arr = microsoftKeyStr.split("\t");
                if (arr != null && arr.length == 2) {
                    clientId = arr[0];
                    clientSecret = arr[1];
                    Log.d("text", "microsoft key :" + clientId);
                }
            }
            String yandexKey = keys.optString("and-tstring-yandext-api");
            if (yandexKey != null && yandexKey.length() > 0) {
                yandexApiKey = yandexKey;
            }
            String googleKey = keys.optString("and-tstring-googlet-api");
            if (googleKey != null && googleKey.length() > 0) {
                googleApiKey = googleKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // For missing keys, optString and optLong give "" and 0, so an expiry of 0 forces a
            // token fetch on the next Microsoft call.
            accessToken = DictBoxApp.getSettings().optString("MSToken");
            tokenExpiry = DictBoxApp.getSettings().optLong("MSExpire");
        } catch (Exception e) {
            accessToken = "";
            tokenExpiry = 0;
            e.printStackTrace();
        }
    }

    /**
     * HONEYCOMB is API level 11. Below it, the older text-only clipboard service is used.
     */
    private void copyToClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Accepts fewer than 150 characters. Null or longer text returns false, and a toast appears
     * only when showMsg is true.
     */
    private boolean checkTextLength(String keyword, boolean showMsg) {
        if (keyword != null && keyword.length() < 150) {
            return true;
        } else if (showMsg) {
            Toast.makeText(this, getString(R.string.msg_litmit_text_translation), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private static void checkMicrosoftLimits(String textToTranslate) throws Exception {
        // The limit counts UTF-8 bytes, not characters. With 3-byte characters, 3413 pass (10239
        // bytes) and 3414 fail (10242 bytes).
        if (textToTranslate.getBytes("UTF-8").length > 10240) {
            throw new RuntimeException("TEXT_TOO_LARGE - Microsoft Translator (Translate) can handle up to 10,240 bytes per request");
        }

        checkApiKey();
    }


    /**
     * Rejects an apiKey shorter than 16 characters. Without an apiKey, both the client id and the
     * client secret must be non-null.
     */
    protected static void checkApiKey() throws Exception {
        if (apiKey != null && apiKey.length() < 16) {
            throw new RuntimeException("INVALID_API_KEY - Please set the API Key with your Bing Developer's Key");
        }
        if (apiKey == null) {
            if (clientId == null || clientSecret == null) {
                throw new RuntimeException("Must provide a Windows Azure Marketplace Client Id and Client Secret - Please see http://msdn.microsoft.com/en-us/library/hh454950.aspx for further documentation");
            }
        }
    }

    public String translateMicrosoft(String textToTranslate, String from, String to) throws Exception {
        checkMicrosoftLimits(textToTranslate);
        // With a null apiKey, the query starts directly with "&from=" after "?". Every value is
        // URL-encoded as UTF-8, and callMicrosoft appends the token later.
        String translateUrl = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?" +
                (apiKey != null ? "appId=" + URLEncoder.encode(apiKey, "UTF-8") : "") +
                "&from=" + URLEncoder.encode(from.toString(), "UTF-8") +
                "&to=" + URLEncoder.encode(to.toString(), "UTF-8") +
                "&text=" + URLEncoder.encode(textToTranslate, "UTF-8");
        return requestTranslation(translateUrl);
    }

    protected static String requestTranslation(String url) throws Exception {
        try {
            String response = callMicrosoft(url);
            // Removes every double quote from the body, so a returned "\"Hallo\"" becomes Hallo. A
            // null body from callMicrosoft makes replace throw, and that is wrapped below.
            response = response.replace("\"", "");
            return response;
        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception with a prefixed message, keeping the
            // original as its cause.
            throw new Exception("[microsoft-translator-api] Error retrieving translation : " + e.getMessage(), e);
        }
    }

    /**
     * Joins lines with no separators and strips BOM characters. A null stream yields "".
     */
    private static String readStream(InputStream inputStream) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (inputStream != null) {
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line.replaceAll("\uFEFF", ""));
                }
            } catch (Exception e) {
                throw new Exception("[microsoft-translator-api] Error reading translation stream.", e);
            }
        }
        return sb.toString();
    }

    /**
     * Sends a client-credentials token request as a form-encoded POST and returns the raw response
     * body. A non-200 status raises an Exception carrying the body, and the connection is
     * disconnected in every case.
     */
    public static String fetchAccessToken(String clientId, String clientSecret) throws Exception {
        String request = "grant_type=client_credentials" +
                "&scope=http://api.microsofttranslator.com" +
                "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8");
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(tokenUrl).openConnection();
        try {
            // The referer header is sent only when the static referer has been set.
            if (referer != null) {
                urlConnection.setRequestProperty("referer", referer);
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            try {
                osw.write(request);
                osw.flush();
            } finally {
                // Closing in finally releases the request stream even if the write fails.
                osw.close();
            }
            // The status is read only after the body has been sent and the writer closed.
            int statusCode = urlConnection.getResponseCode();
            String r = readStream(urlConnection.getInputStream());
            if (statusCode != 200) {
                throw new Exception("Error from Microsoft Translator API: " + r);
            }
            return r;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static String callMicrosoft(String urlString) throws Exception {
        Log.d("text", "clientID" + clientId + "-current:" + System.currentTimeMillis() + "-expire:" + tokenExpiry);
        // Fetch a new access token once the stored one has expired
        if (clientId != null && clientSecret != null) {
            // A refresh needs both credentials and happens only once the current time passes
            // tokenExpiry.
            if (System.currentTimeMillis() > tokenExpiry) {
                String json = fetchAccessToken(clientId, clientSecret);
                // The "expires_in" value is read as a string of seconds. Expiry becomes now plus
                // seconds×1000−1 ms, so 600 gives a deadline 599999 ms later.
                Integer expiresIn = Integer.parseInt((String) ((org.a.a.c) d.a(json)).get("expires_in"));
                tokenExpiry = System.currentTimeMillis() + (expiresIn * 1000 - 1);
                accessToken = "Bearer " + (String) ((org.a.a.c) d.a(json)).get("access_token");
                // The prefixed token and its expiry are saved, so other instances and later
                // launches reuse them.
                saveMsToken(accessToken, tokenExpiry);
                Log.d("text", "clientID1" + clientId + "-current:" + System.currentTimeMillis() + "-expire:" + tokenExpiry);
            }
        }
        // The token is sent as the URL-encoded appId query parameter.
        urlString = urlString + "&appId=" + URLEncoder.encode(accessToken, "UTF-8");
        String body = null;
        try {
            // Any httpGet failure is logged and leaves body null.
            body = AppUtils.httpGet(urlString, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Hides the bar only after the last counted task has finished, so one fast service cannot
        // hide it while another is still running.
        if (pendingRequests == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTranslationEdited(String keyword, String translatedText) {

        // Stores a dialog edit as a manual, non-Microsoft history entry under the current pair.
        TextView yourTranslationView = (TextView) findViewById(R.id.txtYourTranslation);
        yourTranslationView.setText(translatedText);
        saveHistory(keyword, translatedText, sourceLang, targetLang, true, false);
    }

    private void updateLanguageButtons() {
        // The darker colour marks the active direction: an English source darkens the first
        // button.
        if (sourceLang.equals("en")) {
            btnEnDes.setBackgroundColor(getResources().getColor(R.color.material_grey_dark));
            btnDesEn.setBackgroundColor(getResources().getColor(R.color.material_grey_light));
        } else {
            btnEnDes.setBackgroundColor(getResources().getColor(R.color.material_grey_light));
            btnDesEn.setBackgroundColor(getResources().getColor(R.color.material_grey_dark));
        }
    }

    /**
     * Checks history first and queries the service only on a miss. The raw AsyncTask takes Object
     * params, so execute must get a String[] of word, from and to.
     */
    public class MicrosoftTask extends AsyncTask {
        String result = "";
        String word;
        String from, to;

        @Override
        protected Object doInBackground(Object[] params) {
            return translate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showResult((String) s);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            // Increments on the UI thread before the background work starts. showResult decrements
            // it on both success and failure.
            pendingRequests += 1;

            super.onPreExecute();
        }

        /**
         * The history lookup uses the activity's current sourceLang and targetLang, not this
         * task's from and to. If translateMicrosoft throws after a history miss, result stays null
         * and the failure text is shown.
         */
        protected String translate(String... params) {
            word = params[0];
            from = params[1];
            to = params[2];
            try {
                result = lookupHistory(word);
                if (result == null) {
                    result = translateMicrosoft(word, from, to);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void showResult(String s) {

            if (s != null) {
                DictBoxApp.getInstance().translationCount = DictBoxApp.getInstance().translationCount + 1;
                // Counts successful results, including those from history. Usage is counted when
                // the new count plus one is divisible by 3, that is on the 2nd, 5th, 8th result
                // and so on.
                if ((DictBoxApp.getInstance().translationCount + 1) % 3 == 0) {
                    DictBoxApp.getInstance().countUsage();
                }

                microsoftResult = s;
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                lbl.setText(microsoftResult);
                // isMS true marks this entry as a Microsoft result.
                saveHistory(word, s, from, to, false, true);
            } else {
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                lbl.setText(TranslatorActivity.this.getString(R.string.msg_translate_fail));
            }
            pendingRequests -= 1;
            hideProgress();

            super.onPostExecute(s);
        }

    }

    /**
     * Sends one Yandex request per text. The response's "code" field must be 200 for a result to
     * be used.
     */
    public class YandexTask extends AsyncTask {
        String result = "";
        String word;
        String from, to;

        @Override
        protected Object doInBackground(Object[] params) {
            return translate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showResult((String) s);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            pendingRequests += 1;
            super.onPreExecute();
        }

        protected String translate(String... params) {
            word = params[0];
            from = params[1];
            to = params[2];
            try {
                // The lang parameter joins the pair with a hyphen: from "en" and to "de" give
                // lang=en-de. Only the word is URL-encoded.
                String url = String.format("https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s",
                        yandexApiKey, from, to, URLEncoder.encode(word, "UTF-8"));
                String str = AppUtils.httpGet(url, true);
                if (str != null && !str.equals("")) {
                    JSONObject obj = new JSONObject(str);
                    int statusCode = obj.getInt("code");
                    if (statusCode == 200) {
                        JSONArray sentences = obj.optJSONArray("text");
                        // A 200 response with an empty text array returns "", the starting result,
                        // which is shown and saved as an empty translation.
                        if (sentences != null && sentences.length() > 0) {
                            result = sentences.getString(0);
                        }
                        return result;
                    }
                }

            } catch (Exception e) {
            }

            // Reached for a non-200 code, an empty body or any exception, and leads to the failure
            // message.
            return null;
        }

        protected void showResult(String s) {

            if (s != null) {

                yandexResult = s;
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedYandex);
                lbl.setText(yandexResult);
                saveHistory(word, s, from, to, false, false);
            } else {
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedYandex);
                lbl.setText(TranslatorActivity.this.getString(R.string.msg_translate_fail));
            }
            pendingRequests -= 1;
            hideProgress();

            super.onPostExecute(s);
        }

    }

    /**
     * Unlike the other two tasks, it has no onPreExecute, so it neither shows the progress bar nor
     * changes pendingRequests.
     */
    public class GoogleTask extends AsyncTask {
        String result = "";
        String word;
        String from, to;

        @Override
        protected Object doInBackground(Object[] params) {
            return translate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showResult((String) s);
        }

        protected String translate(String... params) {
            word = params[0];
            from = params[1];
            to = params[2];
            try {
                String url = String.format("https://www.googleapis.com/language/translate/v2?key=%s&source=%s&target=%s&q=%s",
                        googleApiKey, from, to, URLEncoder.encode(word, "UTF-8"));
                String str = AppUtils.httpGet(url, true);
                if (str != null && !str.equals("")) {
                    JSONObject obj = new JSONObject(str);
                    // Follows data.translations[0].translatedText. getJSONObject and getJSONArray
                    // throw on missing keys, which the catch turns into null.
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        JSONArray arr = data.getJSONArray("translations");
                        if (arr != null && arr.length() > 0) {
                            JSONObject result1 = arr.getJSONObject(0);
                            if (result1 != null) {
                                result = result1.getString("translatedText");
                                return result;
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }

            return null;
        }

        protected void showResult(String s) {

            if (s != null) {

                googleResult = s;
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedGoogle);
                lbl.setText(googleResult);
                // Saved as a non-manual, non-Microsoft entry, like Yandex results.
                saveHistory(word, s, from, to, false, false);
            } else {
                TextView lbl = (TextView) findViewById(R.id.txtTranslatedGoogle);
                lbl.setText(TranslatorActivity.this.getString(R.string.msg_translate_fail));
            }

            super.onPostExecute(s);
        }

    }

    // Returns a non-empty translation stored in the history, or null
    private String lookupHistory(String lookupString) {
        // contains is checked first, so getItem runs only for an entry that exists. An empty
        // stored translation counts as a miss, and the service is queried.
        boolean exists = historyList.contains(lookupString, sourceLang, targetLang);
        if (exists == false) {
            return null;
        } else {
            WordItem item = historyList.getItem(lookupString, sourceLang, targetLang);
            if (item.getTranslation().length() > 0) {
                return item.getTranslation();
            }
        }

        return null;
    }

    private void saveHistory(String keyword, String translatedText, String sourceLang, String targetLang, boolean isManual, boolean isMS) {
        // When addItem reports a new entry, that text becomes yourTranslation and the list is
        // saved. Otherwise yourTranslation takes the value from getSavedTranslation and nothing is
        // saved here.
        boolean newHistoryItem = historyList.addItem(keyword, translatedText, sourceLang, targetLang, isManual, isMS);
        if (newHistoryItem) {
            setYourTranslation(translatedText);
            saveHistoryList();
        } else {
            setYourTranslation(historyList.getSavedTranslation(keyword, translatedText, sourceLang, targetLang));
        }
    }

    private void setYourTranslation(String translation) {
        // Updates only the field; the your-translation TextView is not changed.
        yourTranslation = translation;
    }

    private void saveBookmark(String keyword, String translation, String source, String target) {
        // Toggles the bookmark: adds a manual entry when absent and removes it when present, then
        // saves the list in either case.
        boolean exists = bookmarkList.contains(keyword, source, target);
        if (exists == false) {
            bookmarkList.addItem(keyword, translation, source, target, true, false);
        } else {
            bookmarkList.removeItem(keyword, source, target);
        }
        AppStore.getInstance().saveList("dbsBookmark", bookmarkList);
    }

    private void saveHistoryList() {
        AppStore.getInstance().saveList("dbsHistory", historyList);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the next loadData, from onResume, reload both lists, which may have been changed
        // by another screen.
        reloadLists = true;
        Log.d("text", "load Data1");
    }

    @Override
    protected void onDestroy() {
        // The banner exists only for non-premium users and is destroyed before the activity
        // itself.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
