/*
 * Translates typed, pasted, spoken or passed-in text through the Google, Yandex and Microsoft
 * Translator web services at the same time, and shows each result in its own panel that can be
 * copied, played aloud, edited or bookmarked. onCreate wires the views, restores the language pair
 * from settings and builds two spinners whose adapters list the recently used languages first.
 * translate() clears the panels and starts one AsyncTask per service; each task's completion fills
 * its panel and records the result in a history list through saveTranslation. History and bookmark
 * lists come from AppStore and are reread only when needsReload is set, which happens in onCreate
 * and in onStop. Audio for a result is downloaded into a per-language folder and played with
 * SoundPool, falling back to TextToSpeech when no file can be fetched.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslatorActivityPro extends BaseActivity implements
        TextToSpeech.OnInitListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, TranslatorEditDialog.EditListener {
    EditText inputText;
    TextView txtMicrosoft;
    TextView txtGoogle;
    TextView txtYandex;
    TextView yourTranslationView;
    String yandexApiKey;
    String googleApiKey;
    String sourceLang;
    String targetLang;
    WordList historyList;
    WordList bookmarkList;
    AdView facebookAdView;
    com.google.android.gms.ads.AdView admobAdView;
    ScrollView scrollView;
    SmoothProgressBar progressBar;
    MenuItem bookmarkMenuItem;
    int microsoftAttempt;
    /**
     * Counts Yandex and Microsoft tasks between their onPreExecute and completion; the progress
     * bar is hidden only when it drops back to zero. The Google task never changes it.
     */
    int runningTasks;
    /**
     * The three result fields hold the last successful text from each service; a failed request
     * leaves the previous value in place.
     */
    String microsoftResult = "";
    String yandexResult = "";
    String googleResult = "";
    /**
     * Last translation recorded in or matched from history by saveTranslation; used as the
     * bookmark text when the user has written no translation of their own.
     */
    String pendingTranslation = "";
    /**
     * When true, loadData rereads history and bookmarks from AppStore and then clears it.
     */
    boolean needsReload = false;
    protected static String microsoftAppId;
    protected static String tokenServiceUrl = "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13";
    protected static String referrer;
    /**
     * Shared by loadApiKeys, which seeds it from settings, and fetchWithAccessToken, which
     * replaces it with "Bearer " plus a freshly requested token.
     */
    protected static String accessToken;
    protected static String contentType = "text/plain";
    private String lastClipboardText = "";
    /**
     * Full list of language codes shown after the recent ones in each spinner; also decides
     * whether the device language is accepted as the default target.
     */
    private static String[] supportedLanguages = new String[]{"af", "ar", "az", "be", "bg", "bn", "bs", "ca", "ceb", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et", "eu", "fa", "fi", "fr", "ga", "gl", "gu", "ha", "hi", "hmn", "hr", "ht", "hu", "hy", "id", "ig", "is", "it", "iw", "ja", "jw", "ka", "kk", "km", "kn", "ko", "la", "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "mt", "my", "ne", "nl", "no", "ny", "pa", "pl", "pt", "ps", "ro", "ru", "si", "sk", "sl", "so", "sq", "sr", "st", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz", "vi", "yi", "yo", "zh", "zu",};
    Spinner sourceSpinner;
    Spinner targetSpinner;
    /**
     * Recent language codes, most recent first and without duplicates; index 0 is always the
     * language currently in use.
     */
    List<String> recentSourceLangs;
    List<String> recentTargetLangs;
    LanguageAdapter sourceAdapter;
    LanguageAdapter targetAdapter;
    MenuItem voiceMenuItem;
    boolean speechUnavailable;
    ImageButton btnSoundYandex;
    ImageButton btnSoundMicrosoft;
    ImageButton btnSoundGoogle;
    /**
     * Shared by the three speaker buttons and every SoundTask; it is released in onDestroy.
     */
    SoundPool soundPool;
    Toast toast;
    TextToSpeech tts;
    /**
     * Request code 0 identifies the TTS data check result in onActivityResult.
     */
    private int ttsCheckRequestCode = 0;

    /**
     * Called once the TextToSpeech engine has started; on success it sets US English, and on error
     * or any exception it drops the engine so SoundTask skips speech later.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                if (tts != null) {
                    tts.setLanguage(Locale.US);
                }

            } else if (status == TextToSpeech.ERROR) {
                tts = null;
            }
        } catch (Exception ex) {
            tts = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initAnalytics();
        setContentView(R.layout.activity_translator_pro);

        // Fetches the remote app configuration in the background and stores it under APP_CONFIG;
        // because it is asynchronous, key loading and sound URLs below may still see the
        // previously stored configuration.
        AppUtils.executeTask(new AppConfigTask(), new Void[]{});
        // One stream at a time, so a new clip replaces the one playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        btnSoundGoogle = (ImageButton) findViewById(R.id.btnSoundGoogle);
        btnSoundMicrosoft = (ImageButton) findViewById(R.id.btnSoundMicrosoft);
        btnSoundYandex = (ImageButton) findViewById(R.id.btnSoundYandex);
        // Each speaker button reads its panel's current text and plays it in the target language
        // selected at click time; empty panels are ignored.
        btnSoundGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) findViewById(R.id.txtTranslatedGoogle);
                if (textView.getText().toString().length() > 0) {
                    playSound(textView.getText().toString(), targetLang, true, true);
                }
            }
        });

        btnSoundMicrosoft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                if (textView.getText().toString().length() > 0) {
                    playSound(textView.getText().toString(), targetLang, true, true);
                }
            }
        });

        btnSoundYandex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) findViewById(R.id.txtTranslatedYandex);
                if (textView.getText().toString().length() > 0) {
                    playSound(textView.getText().toString(), targetLang, true, true);
                }
            }
        });
        // Reset here so the Yandex and Microsoft tasks started later count up from zero.
        runningTasks = 0;
        inputText = (EditText) findViewById(R.id.editTextTranslation);
        inputText.setOnFocusChangeListener(this);
        inputText.setOnTouchListener(this);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setImeActionLabel(getResources().getString(R.string.action_done), EditorInfo.IME_ACTION_DONE);
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event means the action came from the soft keyboard's action button rather
                // than a hardware key.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // When the input equals this fixed string and the Facebook banner exists,
                        // the banner is hidden and nothing is translated.
                        if (inputText.getText().toString().equals("qpmzad")) {
                            if (facebookAdView != null) {
                                facebookAdView.setVisibility(View.GONE);
                                return handled;
                            }
                        }
                        hideKeyboard();
                        translate();
                        showResult();
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                    } else {
                        return handled;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // For a hardware Enter reported as IME_NULL, both the down and the up event
                    // are consumed without translating here.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    } else {
                        return true;
                    }
                } else {
                    return handled;
                }
                return true;
            }
        });
        ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
        // Empties the input, brings the keyboard back and hides the result panels so stale
        // translations are not shown.
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputText.setText("");
                showKeyboard();
                hideResult();
            }
        });
        AppUtils.initLanguage("en");
        AppUtils.initLanguage(DictBoxApp.getInstance().getDefaultLanguage());
        try {
            // GTSource and GTTarget are written by saveLanguagePair; optString gives an empty
            // string when a key is missing, which the checks below turn into defaults.
            sourceLang = DictBoxApp.getSettings().optString("GTSource");
            targetLang = DictBoxApp.getSettings().optString("GTTarget");
        } catch (Exception ex1) {
            ex1.printStackTrace();
            sourceLang = "";
            targetLang = "";
        }
        if (sourceLang.equals("")) {
            sourceLang = "en";
        }
        // The target defaults to the device language unless it is English or not in
        // supportedLanguages. For example, a device set to "fr" gets "fr", while one set to "en"
        // gets "es".
        if (targetLang.equals("")) {
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("en") || !Arrays.asList(supportedLanguages).contains(lang)) {
                lang = "es";
            }
            targetLang = lang;
        }
        txtMicrosoft = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
        txtYandex = (TextView) findViewById(R.id.txtTranslatedYandex);
        txtGoogle = (TextView) findViewById(R.id.txtTranslatedGoogle);
        yourTranslationView = (TextView) findViewById(R.id.txtYourTranslation);
        // The four copy buttons each copy the current text of their own panel and show the same
        // toast.
        ImageButton btnCopyMicro = (ImageButton) findViewById(R.id.btnCopy);
        btnCopyMicro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivityPro.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView tv = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                copyToClipboard(TranslatorActivityPro.this, tv.getText().toString());
            }
        });

        ImageButton btnCopyYandex = (ImageButton) findViewById(R.id.btnCopyYandex);
        btnCopyYandex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivityPro.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView tv = (TextView) findViewById(R.id.txtTranslatedYandex);
                copyToClipboard(TranslatorActivityPro.this, tv.getText().toString());
            }
        });

        ImageButton btnCopyGoogle = (ImageButton) findViewById(R.id.btnCopyGoogle);
        btnCopyGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivityPro.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView tv = (TextView) findViewById(R.id.txtTranslatedGoogle);
                copyToClipboard(TranslatorActivityPro.this, tv.getText().toString());
            }
        });

        ImageButton btnCopyYourTransation = (ImageButton) findViewById(R.id.btnCopyYourTranslation);
        btnCopyYourTransation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(TranslatorActivityPro.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                TextView tv = (TextView) findViewById(R.id.txtYourTranslation);
                copyToClipboard(TranslatorActivityPro.this, tv.getText().toString());
            }
        });
        // Ad-free users see the Google section at once; others get a button that shows it, shows
        // an interstitial and then runs the Google request.
        if (DictBoxApp.isAdFree()) {
            setGoogleSectionVisible(true);
        } else {
            TextView showGoogleTransBtn = (TextView) findViewById(R.id.showGoogleTranslationBtn);
            showGoogleTransBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGoogleSectionVisible(true);
                    DictBoxApp.getInstance().showInterstitialAd();
                    runGoogleTranslate();
                }
            });
        }
        // The section is then made visible for every user, which hides the layout holding the show
        // button in both branches.
        setGoogleSectionVisible(true);
        TextView txtYourTranslation = (TextView) findViewById(R.id.txtYourTranslation);
        // Tapping the user's own translation or its edit button opens the same edit dialog.
        txtYourTranslation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });

        ImageButton buttonYourTranslationEdit = (ImageButton) findViewById(R.id.buttonYourTranslationEdit);
        buttonYourTranslationEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        // The recent lists must be loaded before the adapters are built, because each
        // LanguageAdapter copies its list in the constructor; moving the current pair to the front
        // makes position 0 of each spinner the language in use.
        loadRecentLanguages();
        addRecentSource(sourceLang);
        addRecentTarget(targetLang);

        sourceSpinner = (Spinner) findViewById(R.id.spSource);
        sourceAdapter = new LanguageAdapter(true);
        sourceSpinner.setAdapter(sourceAdapter);

        // Both spinners share this activity as listener; onItemSelected tells them apart by
        // comparing references.
        sourceSpinner.setOnItemSelectedListener(this);

        targetAdapter = new LanguageAdapter(false);
        targetSpinner = (Spinner) findViewById(R.id.spDest);
        targetSpinner.setAdapter(targetAdapter);
        targetSpinner.setOnItemSelectedListener(this);
        ImageView btnSwitchLang = (ImageView) findViewById(R.id.btnSwitchLang);
        // Swaps the two languages, saves the pair, moves each code to the front of its recent
        // list, resets both spinners to position 0 and translates again.
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lang = targetLang;
                targetLang = sourceLang;
                sourceLang = lang;
                saveLanguagePair(sourceLang, targetLang);
                addRecentSource(sourceLang);
                addRecentTarget(targetLang);
                refreshSpinner(true);
                refreshSpinner(false);
                translate();
                showResult();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (SmoothProgressBar) findViewById(R.id.gradient);
        // Fixed starting keys; loadApiKeys replaces each one with a non-empty value from the
        // stored APP_CONFIG.
        yandexApiKey = "YOUR_YANDEX_API_KEY";
        googleApiKey = "YOUR_GOOGLE_API_KEY";
        loadApiKeys();
        // Forces the first loadData to read history and bookmarks, which getCachedTranslation and
        // saveTranslation need.
        needsReload = true;
        loadData();
        if (DictBoxApp.isAdFree()) {
            Log.v("", "skipped ad");
        } else {
            // The AdMob banner is added to the container only after it loads; if it fails, it is
            // removed and a Facebook banner takes its place.
            final LinearLayout adsContainer = (LinearLayout) findViewById(R.id.viewAdsContainerTranslator);
            admobAdView = new com.google.android.gms.ads.AdView(this);
            admobAdView.setAdSize(com.google.android.gms.ads.AdSize.g);
            String bannerId = DictBoxApp.getAdmobBannerId();
            admobAdView.setAdUnitId(bannerId);
            Log.v("xd", "banneradmob: " + bannerId);
            admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The parent check stops a second onAdLoaded from adding the same view again,
                    // which addView rejects with an exception.
                    if (admobAdView.getParent() == null) {
                        adsContainer.addView(admobAdView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Clearing the listener and the field ensures the failed AdMob view is
                    // detached once and is skipped by later lifecycle calls.
                    if (admobAdView != null) {
                        adsContainer.removeView(admobAdView);
                        admobAdView.setAdListener(null);
                        admobAdView = null;
                    }
                    final String banner = DictBoxApp.getFacebookBannerId();
                    facebookAdView = new AdView(TranslatorActivityPro.this, banner, AdSize.BANNER_HEIGHT_50);

                    com.facebook.ads.AdSettings.addTestDevice("74ca5e005c136e5acd16ab0efc400518");
                    Log.v("", "fbbanner: " + banner);
                    adsContainer.addView(facebookAdView);
                    facebookAdView.setAdListener(new com.facebook.ads.AdListener() {

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                            Log.v("xdb", "error: " + error.toString());
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            Log.v("xdb", "adloaded");
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {
                        }
                    });

                    facebookAdView.loadAd();
                }
            });


            AdRequest adRequest = new AdRequest.Builder()
                    .b(AdRequest.a).a();
            admobAdView.loadAd(adRequest);
        }

        // A clip item without text throws inside this block; the catch swallows it, and only clips
        // of 1 to 199 trimmed characters are considered.
        if (getIntent().getExtras() == null && Build.VERSION.SDK_INT >= 11) {
            // fall back to the latest history entry when the clipboard text was already used
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.getPrimaryClip() != null) {
                    String exampleString = clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim();
                    if (exampleString != null && exampleString.length() > 0 && exampleString.length() < 200) {
                        if (!AppUtils.isNewClipboardText(exampleString)) {
                            // Uses the last item of the history list and translates it again.
                            if (historyList != null && historyList.items.size() > 0) {
                                WordItem item = historyList.items.get(historyList.items.size() - 1);
                                inputText.setText(item.getText());
                                translate();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Starts the TTS engine or the TTS data check so that speech fallback is ready.
        initTts(true);

    }

    /**
     * Shows either the Google result container or the layout with the show button; exactly one of
     * the two is visible.
     */
    void setGoogleSectionVisible(boolean visible) {
        View googleContainer = findViewById(R.id.googleContainerView);
        View showGoogleTranslateLayout = findViewById(R.id.showGoogleTranslationLayout);
        if (visible) {
            googleContainer.setVisibility(View.VISIBLE);
            showGoogleTranslateLayout.setVisibility(View.GONE);
        } else {
            googleContainer.setVisibility(View.GONE);
            showGoogleTranslateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the Google TTS package when it is installed. Otherwise, on devices whose
     * manufacturer name lacks "htc", it asks the system to check TTS data, and the engine is
     * created in onActivityResult under ttsCheckRequestCode. With false it only clears the flag.
     */
    private void initTts(boolean isInit) {
        if (isInit) {
            if (DictBoxApp.isPackageInstalled("com.google.android.tts", this)) {
                tts = new TextToSpeech(TranslatorActivityPro.this, this, "com.google.android.tts");
            } else {
                if (Build.MANUFACTURER.toLowerCase().indexOf("htc") < 0) {
                    try {
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, ttsCheckRequestCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Clears the app-wide flag that onResume checks, so the engine is rebuilt only once after
        // the user returns from the install flow.
        DictBoxApp.getInstance().ttsReloadPending = false;
    }

    /**
     * Packs the arguments as strings because SoundTask takes String varargs; the play flag becomes
     * "true" only with a non-null language, and a null language starts no task.
     */
    void playSound(String word, String lang, boolean playText, boolean cancelToast) {
        String p = "false";
        if (lang != null && playText) {
            p = "true";
        }
        if (lang != null) {
            AppUtils.executeTask(new SoundTask(), new String[]{word, lang, p, (cancelToast)?"true":"false"});
        }
    }

    /**
     * Sends a browser-like User-Agent and an English Accept-Language; both timeouts are in
     * milliseconds, and IO failures propagate so SoundTask can try the next URL.
     */
    public static void downloadFile(URL url, File outputFile, int connectTimeout, int readTimeout) throws IOException {
        URLConnection uc = url.openConnection();
        uc.setConnectTimeout(connectTimeout);
        uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
        uc.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        uc.setReadTimeout(readTimeout);
        org.apache.commons.io.FileUtils.a(uc.getInputStream(), outputFile);
    }

    /**
     * Resolves the audio file <sounds>/<lang>/<word> in the background, downloading it when
     * absent, then plays it on the UI thread or falls back to TextToSpeech.
     */
    public class SoundTask extends AsyncTask<String, Void, File> {
        volatile String word;
        String languageCode;
        boolean playWhenLoaded;
        boolean cancelToast;
        int soundId;

        @Override
        protected File doInBackground(String... params) {
            word = params[0];
            languageCode = params[1];
            playWhenLoaded = Boolean.parseBoolean(params[2]);
            cancelToast = Boolean.parseBoolean(params[3]);
            String path = getSoundPath(languageCode);
            File file = new File(path + "/" + word);
            // The canonical path checks reject a word or language code holding ".." or separators
            // that would leave the language folder or the sounds root. For example, the word
            // "../x" resolves outside the folder, so null is returned and onPostExecute falls back
            // to speech.
            if (!isInsideFolder(new File(path), file)
                    || !isInsideFolder(new File(DictBoxApp.getDataPath() + "/sounds"), new File(path))) {
                return null;
            }
            new File(path).mkdirs();
            // A file already on disk is reused, so each word is downloaded at most once per
            // language unless a failed decode deleted it.
            if (!file.exists()) {
                String url_gen = null;
                List<String> sound_urls = new ArrayList<String>();
                try {
                    // The general URL is read before the per-language array, so it survives when
                    // the stored APP_CONFIG has no entry for this language and that lookup throws.
                    url_gen = DictBoxApp.getConfig().getJSONObject("general-sound-url-and-langs").getString("url");
                    JSONArray langUrls = DictBoxApp.getSettings().getJSONObject(PrefKeys.APP_CONFIG).getJSONObject("sound_urls_and_langs").getJSONArray(languageCode);
                    for (int i = 0; i < langUrls.length(); i++) {
                        sound_urls.add(langUrls.getString(i));
                    }
                } catch (Exception e) {

                }
                // The general template is used only when no per-language URL was found, with
                // __LANG__ replaced by the code.
                if (sound_urls.size() == 0) {
                    if (url_gen != null) {
                        sound_urls.add(url_gen.replace("__LANG__", languageCode));
                    }
                }
                // Tries the URLs in order with __WORD__ replaced by the URI-encoded word; the
                // first download that succeeds is handed to SoundPool and ends the loop, while an
                // exception moves on to the next URL until the last one has failed.
                for (int i = 0; i < sound_urls.size(); i++) {
                    try {
                        String sound_url_lang = sound_urls.get(i);
                        String encodedText = Uri.encode(word);
                        sound_url_lang = sound_url_lang.replace("__WORD__", encodedText);
                        downloadFile(new URL(sound_url_lang), file, 5000, 5000);
                        final File tmpFile = file;
                        // If SoundPool cannot decode the file (status not 0), the listener deletes
                        // it so a bad download is not kept as cache.
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                       int status) {
                                if (status != 0) {
                                    tmpFile.delete();
                                }
                            }
                        });
                        soundPool.load(file.getAbsolutePath(), 1);// priority 1
                        break;
                    } catch (Exception e) {
                        if (i < sound_urls.size() - 1) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
                // add a general provider
                if (!file.exists()) {
                    try {
                        JSONObject config = DictBoxApp.getSettings().getJSONObject(PrefKeys.APP_CONFIG);
                        JSONObject c3 = config.getJSONObject("general-sound-url-and-langs");
                        String url2 = (String) c3.get("url");
                        url2 = url2.replace("__LANG__", languageCode);
                        url2 = url2.replace("__WORD__", Uri.encode(word));
                        downloadFile(new URL(url2), file, 3000, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file is returned even when every download failed; onPostExecute checks whether
            // it exists.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (languageCode != null) {
                if (file != null && file.exists()) {
                    if (playWhenLoaded) {
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                       int status) {
                                // Uses the task's soundId field, which the load call below assigns
                                // before any completion callback can run on this thread.
                                TranslatorActivityPro.this.soundPool.play(soundId, 1, 1, 1, 0, 1f);
                            }
                        });
                        soundId = soundPool.load(file.getAbsolutePath(), 1);
                    }
                } else {
                    if (playWhenLoaded) {
                        if (tts != null) {
                            //speak

                            Locale loc = new Locale(languageCode);
                            if (tts.setLanguage(loc) >= 0) {
                                try {
                                    tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }

                }
                // Cancels the activity's current toast, if any, after a requested playback.
                if (playWhenLoaded && cancelToast) {
                    Locale loc = new Locale(languageCode);
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            }
        }
    }

    /**
     * Builds <dataPath>/sounds/<code>, for example <dataPath>/sounds/fr for "fr".
     */
    public String getSoundPath(String languageCode) {
        DictBoxApp.getInstance();
        String path = DictBoxApp.getDataPath() + "/sounds/" + languageCode;
        return path;
    }

    /**
     * Canonical paths resolve ".." and symbolic links first. Requiring the separator after the
     * base stops a sibling such as sounds/fra from matching sounds/fr, and the folder itself also
     * fails the test. An IOException counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs on every resume. A "sentences" extra is translated once, and a "used" marker is then
     * added to the intent so that later resumes paste from the clipboard instead.
     */
    private void handleIntentExtras() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sentences")) {
                if (!getIntent().getExtras().containsKey("used")) {
                    String s = getIntent().getExtras().getString("sentences")
                            .trim();
                    inputText.setText(s);
                    translate();
                    Bundle b = new Bundle();
                    b.putBoolean("used", true);
                    getIntent().putExtras(b);
                } else {
                    pasteFromClipboard();
                }
            } else {
                pasteFromClipboard();
            }
        } else {
            pasteFromClipboard();
        }
    }

    public void initAnalytics() {
        // Get tracker.
        Tracker t = DictBoxApp.getInstance().getTracker(
                DictBoxApp.TrackerType.APP_TRACKER);
        t.a(this.getPackageName());
        t.a(new HitBuilders.a_2().a());
    }

    /**
     * Rebuilds both lists from settings; a missing key gives an empty array, so the lists then
     * start empty.
     */
    public void loadRecentLanguages() {
        recentSourceLangs = new ArrayList<String>();
        JSONArray langs = getRecentSourceLangs();
        for (int i = 0; i < langs.length(); i++) {
            String lang = langs.optString(i);
            recentSourceLangs.add(lang);
        }
        recentTargetLangs = new ArrayList<String>();
        JSONArray langs1 = getRecentTargetLangs();
        for (int i = 0; i < langs1.length(); i++) {
            String lang = langs1.optString(i);
            recentTargetLangs.add(lang);
        }
    }

    /**
     * Writes the whole list and saves settings each time; failures are only logged.
     */
    public void saveRecentSource() {
        JSONArray langs = new JSONArray();
        for (int i = 0; i < recentSourceLangs.size(); i++) {
            langs.put(recentSourceLangs.get(i));
        }
        try {
            DictBoxApp.getSettings().put("lang-source-recent", langs);
            DictBoxApp.saveSettings();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveRecentTarget() {
        JSONArray langs = new JSONArray();
        for (int i = 0; i < recentTargetLangs.size(); i++) {
            langs.put(recentTargetLangs.get(i));
        }
        try {
            DictBoxApp.getSettings().put("lang-target-recent", langs);
            DictBoxApp.saveSettings();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getJSONArray throws when the key is absent or not an array, and a fresh empty array is
     * returned instead.
     */
    public JSONArray getRecentSourceLangs() {
        JSONArray langs = null;
        try {
            langs = DictBoxApp.getSettings().getJSONArray("lang-source-recent");
        } catch (Exception e) {
            e.printStackTrace();
            langs = new JSONArray();
        }
        return langs;
    }

    public JSONArray getRecentTargetLangs() {
        JSONArray langs = null;
        try {
            langs = DictBoxApp.getSettings().getJSONArray("lang-target-recent");
        } catch (Exception e) {
            e.printStackTrace();
            langs = new JSONArray();
        }
        return langs;
    }

    /**
     * Moves the code to the front without duplicating it; for example, [fr, en, de] plus "en"
     * becomes [en, fr, de]. The list is never trimmed.
     */
    private void addRecentSource(String lang) {
        if (recentSourceLangs.contains(lang)) {
            recentSourceLangs.remove(lang);
        }
        recentSourceLangs.add(0, lang);
        saveRecentSource();
    }

    private void addRecentTarget(String lang) {
        if (recentTargetLangs.contains(lang)) {
            recentTargetLangs.remove(lang);
        }
        recentTargetLangs.add(0, lang);
        saveRecentTarget();
    }

    /**
     * Rebuilds the adapter from the updated recent list and selects position 0, where the language
     * just added now sits.
     */
    private void refreshSpinner(boolean isSource) {
        if (isSource) {
            sourceAdapter.refreshItems();
            sourceAdapter.notifyDataSetChanged();
            sourceSpinner.setSelection(0);
        } else {
            targetAdapter.refreshItems();

            targetAdapter.notifyDataSetChanged();
            targetSpinner.setSelection(0);
        }
    }

    /**
     * Position 0 always holds the current language, so selecting it does nothing. This covers the
     * callbacks caused by setSelection(0) and by attaching the adapter. With recent list [en, fr],
     * position 3 is "ar", and picking it gives recent list [ar, en, fr], saves the pair and
     * translates again.
     */
    @Override
    public void onItemSelected(
            AdapterView<?> arg0, View arg1,
            int position, long arg3) {
        if (arg0 == sourceSpinner) {
            if (position != 0) {
                String lang = (String) sourceAdapter.getItem(position);
                Log.d("text", "add to recent :" + position);
                addRecentSource(lang);
                refreshSpinner(true);

                sourceLang = lang;
                saveLanguagePair(sourceLang, targetLang);
                translate();
                showResult();
            }

        }

        if (arg0 == targetSpinner) {
            if (position != 0) {
                String lang = (String) targetAdapter.getItem(position);
                addRecentTarget(lang);
                refreshSpinner(false);

                targetLang = lang;
                saveLanguagePair(sourceLang, targetLang);
                translate();
                showResult();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Handles a hardware Enter press on the input. The same fixed string hides the Facebook
     * banner; any other text hides the keyboard, translates and returns true to consume the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean pass = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (v == inputText) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (inputText.getText().toString().equals("qpmzad")) {
                        if (facebookAdView != null) {
                            facebookAdView.setVisibility(View.GONE);
                            return pass;
                        }
                    }
                    hideKeyboard();

                    translate();
                    showResult();
                    pass = true;
                }
            }
        }
        return pass;
    }

    /**
     * Produces names localised to the current default locale, in the same order as the codes; for
     * example, "de" under an English locale gives "German". A failure yields "Unknown".
     */
    private List<String> getDisplayNames(List<String> langs) {
        List<String> results = new ArrayList<String>();
        Locale cur = Locale.getDefault();
        for (int i = 0; i < langs.size(); i++) {
            try {
                results.add(new Locale(langs.get(i)).getDisplayName(cur));
            } catch (Exception ex) {
                results.add("Unknown");
            }

        }
        return results;
    }

    /**
     * Lists the recent codes followed by the full supported list, so a recent language appears
     * twice; displayNames stays index-aligned with items because both are rebuilt together.
     */
    private class LanguageAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<String>();
        private List<String> displayNames;
        boolean isSource;
        LayoutInflater inflater;

        public LanguageAdapter(boolean _isSource) {
            isSource = _isSource;
            if (_isSource) {
                items.addAll(recentSourceLangs);
            } else {
                items.addAll(recentTargetLangs);
            }
            items.addAll(Arrays.asList(supportedLanguages));
            displayNames = getDisplayNames(items);
            inflater = LayoutInflater.from(DictBoxApp.getInstance()
                    .getApplicationContext());
        }

        /**
         * Callers must follow this with notifyDataSetChanged, as refreshSpinner does.
         */
        public void refreshItems() {
            items.clear();
            if (isSource) {
                items.addAll(recentSourceLangs);
            } else {
                items.addAll(recentTargetLangs);
            }
            items.addAll(Arrays.asList(supportedLanguages));
            displayNames = getDisplayNames(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // The tag tells the dropdown and closed layouts apart, because a recycled view may
            // come from the other kind; a mismatch forces a fresh inflate.
            if (convertView == null
                    || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = inflater.inflate(
                        R.layout.custom_spinner_item_dropdown,
                        parent, false);
                convertView.setTag("DROPDOWN");
            }
            TextView textView = (TextView) convertView
                    .findViewById(R.id.text1);
            String display = getDisplayText(position);
            textView.setText(display);
            View lineBreak = convertView.findViewById(R.id.lineBreak);
            lineBreak.setVisibility(View.GONE);
            // A divider is shown under the last recent language to separate it from the full list;
            // with three recent codes, it appears at position 2.
            if (isSource) {
                if (position == recentSourceLangs.size() - 1) {
                    lineBreak.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == recentTargetLangs.size() - 1) {
                    lineBreak.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null
                    || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = inflater.inflate(
                        R.layout.toolbar_spinner_item_actionbar, parent,
                        false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            String display = getDisplayText(position);
            textView.setText(display);
            return convertView;
        }

        /**
         * An out-of-range position yields an empty label instead of an exception.
         */
        private String getDisplayText(int position) {
            String display = "";
            if (position < 0 || position >= displayNames.size()) {
                return display;
            }
            display = displayNames.get(position);
            return display;
        }

    }

    /**
     * Opens only for non-blank input and passes the current own translation for editing; the
     * result comes back through onTranslationEdited because this activity is the dialog's
     * listener.
     */
    private void showEditDialog() {
        if (inputText.getText().toString().trim().length() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            TranslatorEditDialog alertDialog = new TranslatorEditDialog();
            alertDialog.setCancelable(true);
            alertDialog.setEditListener(this);
            alertDialog.setSourceText(inputText.getText().toString());
            alertDialog.setTranslation(((TextView) findViewById(R.id.txtYourTranslation))
                    .getText().toString());
            alertDialog.show(fm, "TranslatorEditDialog");
        }
    }

    /**
     * Pastes and translates only clipboard text that AppUtils reports as new, 1 to 199 characters
     * after trimming, then marks it used so later resumes do not repeat it; all exceptions are
     * ignored.
     */
    void pasteFromClipboard() {
        if (Build.VERSION.SDK_INT >= 11) {
            // check any valid string in clipboard
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.getPrimaryClip() != null) {
                    String exampleString = clipboard.getPrimaryClip()
                            .getItemAt(0).getText().toString().trim();
                    if (exampleString != null && exampleString.length() > 0
                            && exampleString.length() < 200) {
                        if (AppUtils.isNewClipboardText(exampleString)) {
                            inputText.setText(exampleString);
                            translate();
                            lastClipboardText = exampleString;
                            AppUtils.markClipboardTextUsed(exampleString);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the keys that onCreate reads back at startup, then saves settings; failures are only
     * logged.
     */
    void saveLanguagePair(String source, String target) {
        try {
            DictBoxApp.getSettings().put("GTSource", source);
            DictBoxApp.getSettings().put("GTTarget", target);
            DictBoxApp.getInstance();
            DictBoxApp.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The trimmed input must be non-empty and shorter than 150 characters, and an overlong input
     * is rejected without a warning. All four panels are cleared first; the three service tasks
     * then run concurrently and fill their panels in whatever order they finish.
     */
    void translate() {
        String s = inputText.getText().toString().trim();
        if (s.length() > 0) {
            if (validateLength(s, false)) {
                txtMicrosoft.setText("");
                txtYandex.setText("");
                txtGoogle.setText("");
                yourTranslationView.setText("");

                runGoogleTranslate();
                new YandexTranslateTask().execute(s, sourceLang, targetLang);

                new MicrosoftTranslateTask().execute(s, sourceLang, targetLang);
                updateBookmarkIcon();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1000) {
                if (data.getExtras().containsKey("word")) {
                    // The lists are reread only because onStop set needsReload while the bookmark
                    // screen was in front.
                    loadData();
                    showResult();
                    String word = data.getExtras().getString("word");
                    String translation = data.getExtras().getString("notes");
                    String from = data.getExtras().getString("from");
                    String to = data.getExtras().getString("to");
                    // An empty "from" becomes "en" and an empty "to" becomes the app's default
                    // language. The saved notes are kept as pendingTranslation before the pair is
                    // applied and the text is translated again.
                    if (from.length() == 0) {
                        from = "en";
                    }
                    if (to.length() == 0) {
                        to = DictBoxApp.getInstance().getDefaultLanguage();
                    }
                    inputText.setText(word);
                    setPendingTranslation(translation);
                    sourceLang = from;
                    targetLang = to;
                    saveLanguagePair(sourceLang, targetLang);
                    addRecentSource(sourceLang);
                    addRecentTarget(targetLang);
                    refreshSpinner(true);
                    refreshSpinner(false);
                    translate();
                    updateBookmarkIcon();
                }
            }
            if (requestCode == 4 && resultCode == RESULT_OK) {
                try {
                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (thingsYouSaid != null && thingsYouSaid.size() > 0) {
                        // The first recognition result becomes the input.
                        String sm = thingsYouSaid.get(0);
                        inputText.setText(sm);
                        translate();
                        showResult();
                    }
                } catch (Exception ex) {
                    tts = null;
                }
            }
            if (requestCode == ttsCheckRequestCode) {
                // On a passing data check the engine is created, preferring the Google TTS
                // package; otherwise a toast asks the user to install it.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // success, create the TTS instance
                    try {
                        if (DictBoxApp.isPackageInstalled("com.google.android.tts",
                                this)) {
                            tts = new TextToSpeech(
                                    TranslatorActivityPro.this, this,
                                    "com.google.android.tts");
                        } else {
                            tts = new TextToSpeech(
                                    TranslatorActivityPro.this, this);
                        }
                    } catch (Exception ex) {
                        tts = null;
                    }
                } else {
                    try {
                        Toast.makeText(
                                TranslatorActivityPro.this,
                                "Text to Speech is not available. Please install Google TTS it in Settings.",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        tts = null;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (admobAdView != null) {
            admobAdView.b();
        }
        super.onPause();
    }

    /**
     * On every resume, the lists are reread if needed, the soft keyboard is kept hidden, intent
     * extras or the clipboard are processed, and TTS is rebuilt if the user went through the
     * install flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (admobAdView != null) {
            admobAdView.a();
        }
        loadData();
        applySoftInputMode();
        handleIntentExtras();
        if (DictBoxApp.getInstance().ttsReloadPending) {
            initTts(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_translator, menu);
        // Both menu items are stored so that updateBookmarkIcon and checkSpeechRecognizer can act
        // later; both null-check them, so calls made before the menu exists do nothing.
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        updateBookmarkIcon();
        voiceMenuItem = menu.findItem(R.id.action_googleVoice);
        checkSpeechRecognizer();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides the voice item when no installed activity handles ACTION_RECOGNIZE_SPEECH.
     */
    public void checkSpeechRecognizer() {
        speechUnavailable = false;

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            speechUnavailable = true;
            if (voiceMenuItem != null) {
                voiceMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Shows the filled star when the bookmark list holds the trimmed input for the current
     * language pair.
     */
    private void updateBookmarkIcon() {
        if (bookmarkList != null) {
            if (bookmarkMenuItem != null) {
                String word = inputText.getText().toString().trim();
                if (bookmarkList.hasWord(word, sourceLang, targetLang)) {
                    bookmarkMenuItem.setIcon(R.drawable.ic_action_star_10);
                } else {
                    bookmarkMenuItem.setIcon(R.drawable.ic_action_star_0_dark);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }
            // Needs network; the recogniser is asked for the source language, and its result
            // returns under request code 4.
            case R.id.action_googleVoice:
                if (AppUtils.isNetworkAvailable()) {
                    try {
                        Intent i2 = new Intent(
                                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        i2.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        i2.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLang);
                        i2.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                                sourceLang);
                        i2.putExtra(
                                RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                                true);
                        startActivityForResult(i2, 4);
                    } catch (Exception ex) {
                        Toast.makeText(this,
                                "Sorry ! Your device's not support speech recognition",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,
                            "Please Connect to Internet",
                            Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            // Request code 1000 routes the picked bookmark back through onActivityResult.
            case R.id.action_wordbook: {
                Intent in = new Intent(this, BookmarkTranslatorActivity.class);
                startActivityForResult(in, 1000);
                result = true;
                break;
            }
            // Toggles the bookmark, preferring the user's own translation and otherwise using
            // pendingTranslation.
            case R.id.action_bookmark: {
                String word = inputText.getText().toString().trim();
                if (word.length() > 0) {
                    TextView txtYourTranslation = (TextView) findViewById(R.id.txtYourTranslation);
                    if (txtYourTranslation.getText().toString().length() > 0) {
                        saveBookmark(word,
                                txtYourTranslation.getText().toString(), sourceLang, targetLang);
                    } else {
                        saveBookmark(word, pendingTranslation, sourceLang, targetLang);
                    }
                    updateBookmarkIcon();
                }
                result = true;
                break;
            }
            // Either route sets ttsReloadPending so onResume rebuilds the engine: an installed
            // Google TTS opens its data installer, otherwise a dialog offers the store page.
            case R.id.action_install_tts: {
                if (DictBoxApp.isPackageInstalled("com.google.android.tts",
                        this)) {
                    DictBoxApp.getInstance().ttsReloadPending = true;
                    Intent dialogIntent = new Intent();
                    dialogIntent.setPackage("com.google.android.tts");
                    dialogIntent
                            .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(dialogIntent);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Yes button clicked
                                    DictBoxApp.getInstance().ttsReloadPending = true;
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("market://details?id=com.google.android.tts"));
                                    startActivity(intent);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setMessage(
                            getString(R.string.text_ask_install_google_tts))
                            .setPositiveButton("Yes",
                                    dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show();
                }
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void hideResult() {
        View scrollView = findViewById(R.id.translatedContent);
        scrollView.setVisibility(View.GONE);
    }

    private void showResult() {
        View scrollView = findViewById(R.id.translatedContent);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }



    /**
     * Reads from AppStore only when needsReload is set, then clears the flag and refreshes the
     * star icon.
     */
    private void loadData() {
        Log.d("text", "load Data");
        if (needsReload) {
            historyList = AppStore.getInstance().loadList("dbsHistory");
            bookmarkList = AppStore.getInstance().loadList("dbsBookmark");
        }
        needsReload = false;
        updateBookmarkIcon();
    }

    /**
     * Any touch on the input hides the results; returning false lets the EditText still handle the
     * touch for focus and the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        hideResult();
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Applied on every resume so the keyboard does not pop up when the screen returns.
     */
    private void applySoftInputMode() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The 100 ms delay lets the focus request settle before the keyboard is asked to show.
     */
    public void showKeyboard() {
        inputText.requestFocus();
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputText, 0);
            }
        }, 100);
    }

    /**
     * Starts the Google task only for non-blank input; this task does not touch runningTasks, so
     * the progress bar does not wait for it.
     */
    private void runGoogleTranslate() {
        if (inputText.getText().toString().length() > 0) {
            String word = inputText.getText().toString().trim();
            if (word.length() > 0) {
                new GoogleTranslateTask().execute(word, sourceLang, targetLang);
            }
        }
    }

    public class GoogleTranslateTask extends
            AsyncTask<String, Void, String> {
        String translation = "";
        String sourceText;
        String fromLang;
        String toLang;

        @Override
        protected String doInBackground(String... params) {
            return translateInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Posts a UTF-8 form with source language, target language and text, then reads "trans"
         * from only the first element of "sentences". Any exception, including a missing field,
         * returns null.
         */
        protected String translateInBackground(String... params) {
            sourceText = params[0];
            fromLang = params[1];
            toLang = params[2];
            String translations = null;

            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(
                        "https://clients4.google.com/translate_a/t");
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                // Add your data
                nameValuePairs.add(new BasicNameValuePair("client",
                        "dict-chrome-ex"));
                nameValuePairs.add(new BasicNameValuePair("sl", fromLang));
                nameValuePairs.add(new BasicNameValuePair("tl", toLang));
                nameValuePairs.add(new BasicNameValuePair("q", sourceText));
                nameValuePairs.add(new BasicNameValuePair("tbb", "1"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                httppost.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONArray("sentences");
                JSONObject o = ja.getJSONObject(0);
                translations = o.getString("trans");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts the client down in finally, so connections are released on success and on
                // failure.
                httpclient.getConnectionManager().shutdown();
            }
            return translations;
        }

        /**
         * A result is shown in black and recorded in history; null shows the failure message in
         * red.
         */
        protected void showResult(String result) {
            if (result != null) {
                googleResult = result;
                TextView g2 = (TextView) findViewById(R.id.txtTranslatedGoogle);
                g2.setText(result);
                setResultColor(g2, false);
                saveTranslation(sourceText, result, fromLang, toLang, false, false);
            } else {

                TextView g2 = (TextView) findViewById(R.id.txtTranslatedGoogle);
                g2.setText(getString(R.string.msg_translate_fail));
                setResultColor(g2, true);

            }
            super.onPostExecute(result);
        }

    }

    /**
     * appId is added only when microsoftAppId is set; otherwise the query starts with "&from=".
     * For example, "hi" from en to fr gives "&from=en&to=fr&text=hi", to which
     * fetchWithAccessToken appends the bearer token as appId.
     */
    public String translateWithMicrosoft(String text, String from,
                                         String to) throws Exception {
        checkByteLimit(text);
        String args = (microsoftAppId != null ? "appId=" + URLEncoder.encode(microsoftAppId, "UTF-8") : "");
        args += "&from=" + URLEncoder.encode(from.toString(), "UTF-8")
                + "&to=" + URLEncoder.encode(to.toString(), "UTF-8");
        args += "&text=" + URLEncoder.encode(text, "UTF-8");
        return requestMicrosoftTranslation(
                "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?"
                        + args);
    }

    /**
     * Rejects text over 10,240 UTF-8 bytes; for example, 4,000 characters of a script that needs 3
     * bytes each is 12,000 bytes and throws. It then checks the key.
     */
    private void checkByteLimit(String text) throws Exception {
        if (text.getBytes("UTF-8").length > 10 * 1024)
            throw new RuntimeException(
                    "TEXT_TOO_LARGE - Microsoft Translator (Translate) can handle up to 10,240 bytes per request");

        checkApiKey();
    }

    /**
     * A key that is set must have at least 16 characters; a null key passes.
     */
    protected void checkApiKey() throws Exception {
        if (microsoftAppId != null && microsoftAppId.length() < 16)
            throw new RuntimeException(
                    "INVALID_API_KEY - Please set the API Key with your Bing Developer's Key");
    }

    /**
     * Removes every double quote from the response, so a quoted "bonjour" becomes bonjour; any
     * failure is rethrown with a Microsoft-specific prefix.
     */
    protected String requestMicrosoftTranslation(String url)
            throws Exception {
        try {
            // make request
            String results = fetchWithAccessToken(url);
            return results.replace("\"", "");
        } catch (Exception e) {
            throw new Exception(
                    "[microsoft-translator-api] Error retrieving translation : "
                            + e.getMessage(), e);
        }
    }

    /**
     * Joins the lines without newlines and strips byte order mark characters; a null stream yields
     * an empty string.
     */
    private String readStream(InputStream stream) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (stream != null) {
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        stream, "UTF-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    // Strip BOM characters.
                    line = line.replaceAll("\ufeff", "");
                    sb.append(line);
                }
            } catch (Exception e) {
                throw new Exception(
                        "[microsoft-translator-api] Error reading translation stream.",
                        e);
            }
        }

        return sb.toString();
    }

    /**
     * Sends a client-credentials form POST to tokenServiceUrl and returns the raw response body.
     * On an error status, getInputStream itself throws, so the failure propagates before the
     * status check.
     */
    public String requestAccessToken(String clientId, String clientSecret)
            throws Exception {
        String data = "grant_type=client_credentials" + "&scope="
                + "http://api.microsofttranslator.com" + "&client_id="
                + URLEncoder.encode(clientId, "UTF-8") + "&client_secret="
                + URLEncoder.encode(clientSecret, "UTF-8");

        URL url = new URL(tokenServiceUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (referrer != null) {
            conn.setRequestProperty("referer", referrer);
        }
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        try {
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            int statusCode = conn.getResponseCode();
            String resp = readStream(conn.getInputStream());
            if (statusCode != 200) {
                throw new Exception("Error from Microsoft Translator API: "
                        + resp);
            }
            return resp;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads the app configuration JSON, stores it under APP_CONFIG and copies its
     * SYNCED_SETTING value into settings.
     */
    public class AppConfigTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchConfig(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyConfig(result);
        }

        protected String fetchConfig(Void... params) {
            String url = "/dictboxapp/appconfig_3.json?&rmoreapps=true&rdictslangs=true";
            url = AppUtils.buildServerUrl(url);
            Log.v("",
                    "GetAppConfigTask:" + url);
            // If the read fails, the result stays the URL string, which then fails JSON parsing
            // and leaves the stored configuration untouched.
            String result = url;
            try {
                result = AppUtils.readUrl(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        protected void applyConfig(String result) {
            super.onPostExecute(result);
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // APP_CONFIG is stored before SYNCED_SETTING is read, so the configuration is kept
                // even when that key is missing.
                DictBoxApp.getSettings().put(PrefKeys.APP_CONFIG,
                        obj);
                DictBoxApp.getSettings().put(PrefKeys.SYNCED_SETTING,
                        obj.getString(PrefKeys.SYNCED_SETTING));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Walks the "db-microsoft-key-list" entries of the form id<TAB>secret. Each pass requests a
     * token, calls the service and treats a response containing "Exception:" as failure, stopping
     * at the first non-null result. With no list, one pass uses the default credentials; an entry
     * without exactly two parts reuses the previous credentials. For example, with three entries
     * where the first token request fails and the second pass succeeds, the loop ends with j at 2.
     */
    private String fetchWithAccessToken(String textUrl) throws Exception {
        String clientId = "YOUR_MS_CLIENT_ID";
        String clientSecret = "YOUR_MS_CLIENT_SECRET";
        String result = null;
        JSONArray keylist = DictBoxApp.getConfig().optJSONArray("db-microsoft-key-list");
        int j = 0;
        do {
            try {
                if (keylist != null) {
                    if (keylist.length() > j) {
                        String entry = keylist.optString(j);
                        String[] parts = entry.split("\t");
                        if (parts != null && parts.length == 2) {
                            clientId = parts[0];
                            clientSecret = parts[1];
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String tokenResults;
            try {
                tokenResults = requestAccessToken(clientId, clientSecret);
            } catch (Exception e) {
                e.printStackTrace();
                j++;
                // continue jumps to the loop condition, so a token failure without a list ends the
                // loop with a null result.
                continue;
            }

            Integer expiresIn = Integer.parseInt((String) ((org.json.simple.JSONObject) org.json.simple.JSONValue.a(tokenResults))
                    .get("expires_in"));
            accessToken = "Bearer "
                    + (String) ((org.json.simple.JSONObject) org.json.simple.JSONValue.a(tokenResults))
                    .get("access_token");
            String url = textUrl + "&appId=" + URLEncoder.encode(accessToken, "UTF-8");

            // get service response
            try {
                result = AppUtils.getUrlContentWithOptions(url, true, false);
                if (result.contains("Exception:"))
                    result = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            j++;
        } while (result == null && keylist != null && j < keylist.length());
        return result;
    }


    public class YandexTranslateTask extends
            AsyncTask<String, Void, String> {
        String translation = "";
        String sourceText;
        String fromLang;
        String toLang;

        @Override
        protected String doInBackground(String... params) {
            return translateInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and is paired with the decrement in showResult.
            TranslatorActivityPro.this.showProgress();
            runningTasks++;
            super.onPreExecute();
        }

        /**
         * Sends a GET with the key, a language pair such as "en-fr" and the URI-encoded text. A
         * code of 200 yields the first element of "text"; any other code, an empty body or a parse
         * error yields null. A code of 200 with an empty array returns "", which shows as an empty
         * panel instead of the failure message.
         */
        protected String translateInBackground(String... params) {
            sourceText = params[0];
            fromLang = params[1];
            toLang = params[2];
            String word = sourceText;

            String text = null;
            String url = String
                    .format("https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s",
                            yandexApiKey, fromLang, toLang, Uri.encode(word));
            try {
                text = AppUtils.getUrlContent(url, true);
            } catch (Exception ex) {
            }
            if (text != null && !text.equals("")) {
                try {
                    JSONObject jo = new JSONObject(text);
                    int code = jo.getInt("code");
                    if (code == 200) {
                        JSONArray ja = jo.optJSONArray("text");
                        if (ja != null && ja.length() > 0) {
                            String s = ja.getString(0);
                            translation = s;
                        }
                        text = translation;
                    } else {
                        text = null;
                    }
                } catch (Exception ex) {
                    text = null;
                }
            } else {
                text = null;
            }

            return text;
        }

        protected void showResult(String result) {
            if (result != null) {
                yandexResult = result;
                TextView g2 = (TextView) findViewById(R.id.txtTranslatedYandex);
                g2.setText(result);
                setResultColor(g2, false);
                saveTranslation(sourceText, result, fromLang, toLang, false, false);
            } else {
                TextView g2 = (TextView) findViewById(R.id.txtTranslatedYandex);
                g2.setText(getString(R.string.msg_translate_fail));
                setResultColor(g2, true);
            }
            runningTasks--;
            hideProgressIfIdle();
            super.onPostExecute(result);
        }
    }

    public class MicrosoftTranslateTask extends
            AsyncTask<String, Void, String> {
        String translation = "";
        String sourceText;
        String fromLang;
        String toLang;

        @Override
        protected String doInBackground(String... params) {
            return translateInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Also reloads the API keys, so configuration fetched after the screen opened is used for
         * this request.
         */
        @Override
        protected void onPreExecute() {
            TranslatorActivityPro.this.showProgress();
            runningTasks++;
            microsoftAttempt = 0;
            loadApiKeys();
            super.onPreExecute();
        }

        protected String translateInBackground(String... params) {
            sourceText = params[0];
            fromLang = params[1];
            toLang = params[2];
            String text = null;

            try {
                // The history lookup uses the activity's current language fields rather than this
                // task's parameters. A non-empty cached translation skips the network call.
                translation = getCachedTranslation(sourceText);
                if (translation == null) {
                    translation = translateWithMicrosoft(sourceText,
                            fromLang,
                            toLang);
                }
                text = translation;
                if (text != null) {
                    if (text.contains("Exception:")) {
                        text = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                text = translation;
            }
            return text;
        }

        protected void showResult(String result) {
            if (result != null) {
                // Counts successful Microsoft results app-wide and shows an interstitial when
                // (count + 2) is a multiple of 4, that is, at counts 2, 6, 10 and so on.
                DictBoxApp.getInstance().translationCount++;
                if ((DictBoxApp.getInstance().translationCount + 2) % 4 == 0) {
                    DictBoxApp.getInstance().showInterstitialAd();
                }
                microsoftResult = result;
                TextView g2 = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                g2.setText(microsoftResult);
                setResultColor(g2, false);
                saveTranslation(sourceText, result, fromLang, toLang, false, true);
            } else {
                TextView g2 = (TextView) findViewById(R.id.txtTranslatedMicrosoft);
                g2.setText(getString(R.string.msg_translate_fail));
                setResultColor(g2, true);
            }
            runningTasks--;
            hideProgressIfIdle();
            super.onPostExecute(result);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar only after the last counted task has finished, whichever order they complete
     * in.
     */
    private void hideProgressIfIdle() {
        if (runningTasks == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The edited text is saved to history as a manual entry for the current language pair.
     */
    @Override
    public void onTranslationEdited(String sourceText, String value) {// edit callback
        TextView txt = (TextView) findViewById(R.id.txtYourTranslation);
        txt.setText(value);
        saveTranslation(sourceText, value, sourceLang, targetLang, true, false);
    }

    /**
     * Only a non-empty stored translation counts as a cache hit.
     */
    private String getCachedTranslation(String word) {
        String result = null;
        if (historyList.hasWord(word, sourceLang, targetLang)) {
            WordItem item = historyList.findWord(word, sourceLang, targetLang);
            if (item.getTranslation().length() > 0) {
                result = item.getTranslation();
            }
        }
        return result;
    }

    private void setResultColor(TextView view, boolean isFailTranslate) {
        if (isFailTranslate) {
            view.setTextColor(getResources().getColor(R.color.redColor));
        } else {
            view.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * When addWord reports true, the translation is kept as pendingTranslation and history is
     * saved; otherwise pendingTranslation takes the translation history already holds. With three
     * services calling this, the last to finish decides its value.
     */
    private void saveTranslation(String sourceText, String translation,
                                 String from, String to, boolean isManual, boolean fromMicrosoft) {
        if (historyList.addWord(sourceText, translation, from, to, isManual,
                fromMicrosoft)) {
            setPendingTranslation(translation);
            saveHistory();
        } else {
            setPendingTranslation(historyList.getExistingTranslation(sourceText, translation,
                    from, to));
        }
    }

    private void setPendingTranslation(String translation) {
        pendingTranslation = translation;
    }

    /**
     * Toggles the entry for this word and pair, then persists the whole bookmark list.
     */
    private void saveBookmark(String word, String sentences, String from,
                              String to) {
        if (bookmarkList.hasWord(word, from, to)) {
            bookmarkList.removeWord(word, from, to);
        } else {
            bookmarkList.addWord(word, sentences, from, to, true, false);
        }
        AppStore.getInstance().saveList("dbsBookmark", bookmarkList);
    }

    private void saveHistory() {
        AppStore.getInstance().saveList("dbsHistory", historyList);
    }

    /**
     * Marks the lists stale so the next resume rereads them, picking up changes made on other
     * screens, and saves settings.
     */
    @Override
    protected void onStop() {
        super.onStop();
        needsReload = true;
        DictBoxApp.saveSettings();
        Log.d("text", "load Data1");
    }

    /**
     * Releases the Facebook banner, the TTS engine and the SoundPool before the superclass tears
     * down.
     */
    @Override
    protected void onDestroy() {
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        if (tts != null) {
            tts.shutdown();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Missing or empty configuration values keep the current keys. The token read from the
     * "MSToken" setting is replaced whenever fetchWithAccessToken obtains a new one.
     */
    public void loadApiKeys() {
        try {
            JSONObject config = DictBoxApp.getSettings().getJSONObject(PrefKeys.APP_CONFIG);
            String yKey = config.optString("and-tstring-yandext-api");
            if (yKey != null && yKey.length() > 0) {
                yandexApiKey = yKey;
            }
            String gKey = config.optString("and-tstring-googlet-api");
            if (gKey != null && gKey.length() > 0) {
                googleApiKey = gKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            accessToken = DictBoxApp.getSettings().optString(
                    "MSToken");
        } catch (Exception e) {
            accessToken = "";
            e.printStackTrace();
        }
    }

    /**
     * API 11 and later use ClipData; older versions fall back to the plain setText call.
     */
    private void copyToClipboard(Context context, String str) {
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", str);
            clipboard.setPrimaryClip(clip);
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(str);
        }
    }

    /**
     * Returns true only for a non-null string shorter than 150 characters, so 149 passes and 150
     * fails; the toast appears only when showWarning is true.
     */
    private boolean validateLength(String s, boolean showWarning) {
        if (s != null) {
            if (s.length() < 150) {
                return true;
            }
        }
        if (showWarning) {
            Toast.makeText(
                    this,
                    getString(R.string.msg_litmit_text_translation),
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
