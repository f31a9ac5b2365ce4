package com.dalvifen.dictbox;

import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

import adapters.SuggestionAdapter;
import com.dalvifen.dictbox.model.AppInfo;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import app.drawer.NavigationItem;

public class MainActivity extends BaseAdActivity implements Runnable, View.OnClickListener, ViewListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, QuickNavigationDialog.NavigationListener, BookmarkDialogFragment.WordActionListener, NotesDialogFragment.NotesSaveListener, ReminderDialogFragment.ReminderToggleListener, PronunciationDialog.PronunciationListener, ReminderDialogFragment2.ReminderActionListener, VoiceLanguageDialog.VoiceLanguageListener, QuickDictOrderDialog.OrderListener {
    EditText wordInput;
    WordListAdapter wordAdapter;
    ListView wordListView;
    WebView dictWebView;
    WebView onlineWebView;
    WebView mainWebView;
    String currentWord;
    boolean hasMeanings;
    List currentMeanings;
    public List dictionaries;
    public boolean isFirstRun = true;
    boolean isDirty = false;

    boolean dictionaryReady;
    boolean isPremium = false;
    boolean isPaused = false;
    float fontScale;
    float touchOffset;
    ViewGroup container;
    Date lastDoubleTapTime;
    SuggestionAdapter settingsHolder;
    private Boolean cachedFlag;
    private GestureDetectorCompat gestureDetector;
    int previousTabIndex = 0;
    ImageButton imageButton;
    Toolbar toolbar;
    Toast pendingToast;
    com.google.android.material.bottomsheet.a_2 bottomSheet;
    SoundPool soundPool;
    private View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            MainActivity.getGestureHelper(MainActivity.this).onTouchEvent(event);
            return false;
        }
    };

    public class AppConfigTask extends AsyncTask {
        protected String fetchConfig(Void... params) {
            int width = (int)MainActivity.this.touchOffset;
            int height = (int)MainActivity.this.fontScale;
            String url = AppUtils.buildUrl(String.format("/dictboxapp/appconfig_3.json?&rmoreapps=true&rdictslangs=true&swidth=%d&sheight=%d", width, height));
            Log.e("dbx", "appurl: " + url);

            try {
                return AppUtils.fetchQuietly(url);
            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
        }

        protected void applyConfig(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("text", "GetAppConfigTask_xxx:" + result);
            }

            try {
                JSONObject config = new JSONObject(result);
                DictBoxApp.getSettingsJson().put(Consts.APP_CONFIG, config);
                JSONObject settings = DictBoxApp.getSettingsJson();
                String configKey = Consts.SYNCED_CONFIG_KEY;
                settings.put(configKey, config.getString(configKey));
                if (MainActivity.this.getStoredDictArray().length() <= 0) {
                    try {
                        JSONArray onlineDicts = DictBoxApp.getSettingsJson().getJSONObject(Consts.APP_CONFIG).optJSONArray("online-dicts");
                        if (onlineDicts != null) {
                            DictBoxApp.getSettingsJson().put(Consts.ONLINE_DICT_DATA_DIR, onlineDicts);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MainActivity.this.resetClipboardFlag();
                JSONArray moreApps = config.optJSONArray("db-more-apps");
                if (moreApps != null) {
                    ArrayList apps = new ArrayList();

                    int i;
                    for(i = 0; i < moreApps.length(); ++i) {
                        JSONObject appJson = moreApps.getJSONObject(i);
                        AppInfo app = new AppInfo();
                        app.title = appJson.optString("title", "");
                        app.bundleId = appJson.optString("bundleid", "");
                        app.iconUrl = appJson.optString("icon-url", "");
                        app.targetUrl = appJson.optString("targeturl", "");
                        apps.add(app);
                    }

                    if (apps.size() > 0) {
                        ArrayList menuItems = new ArrayList();

                        for(i = 0; i < apps.size(); ++i) {
                            AppInfo app = (AppInfo)apps.get(i);
                            // only apps that are not installed yet are offered
                            if (!MainActivity.isPackageInstalledOf(MainActivity.this, app.bundleId)) {
                                NavigationItem item = new NavigationItem(8, 2, app.title, app.iconUrl, R.drawable.ic_action_android_app, app.bundleId, app.targetUrl);
                                menuItems.add(item);
                            }
                        }

                        MainActivity.buildDrawerMenuFrom(MainActivity.this, true, menuItems);
                    }
                }

                if (DictBoxApp.getInstance().getLanguageCode().equals("en")) {
                    MainActivity.openDictsManagerOf(MainActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchConfig((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.applyConfig((String)result);
        }
    }

    public class DictWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view == MainActivity.this.mainWebView) {
                if (url.equals(MainActivity.this.getMeaningPageUrl())) {
                    MainActivity activity = MainActivity.this;
                    activity.hasMeanings = true;
                    activity.showMeanings(activity.currentMeanings, view, activity.currentWord, true);
                } else {
                    MainActivity.this.hasMeanings = false;
                }

                MainActivity.this.applyFontSize();
            } else if (view == MainActivity.this.onlineWebView) {
                if (MainActivity.this.wordInput.getText() != null) {
                    String word = MainActivity.this.wordInput.getText().toString();
                    List meanings = DictionaryManager.getInstance().searchMeanings(word);
                    MainActivity.this.showMeanings(meanings, MainActivity.this.onlineWebView, word, false);
                }

                MainActivity.this.applyFontSize();
                MainActivity.this.findViewById(R.id.layoutMiddleBar).invalidate();
            } else {
                Log.v("", "cells:" + url);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("bword://") >= 0) {
                String word = Uri.decode(url.replace("bword://", ""));
                // punctuation is stripped from the linked word
                String[] punctuation = new String[]{".", ",", "?", "'", "\"", ";", ":", "!", "|", "/"};
                for (int i = 0; i < 10; ++i) {
                    word = word.replace(punctuation[i], "");
                }

                MainActivity.this.wordInput.setText(word);
                MainActivity.this.searchTypedWord(!DictBoxApp.getSettingsJson().optBoolean(Consts.PREF_DISABLED_AUTO_PRONOUNCE, true));
                return true;
            }

            if (url.contains("dbevent://")) {
                Log.d("text", "dbEVENTLOG :" + url);
                // dbevent://method&arg calls a public method of the activity taking (WebView, String)
                String[] parts = url.replace("dbevent://", "").split("&");
                String methodName = parts[0];
                String argument = parts.length > 1 ? parts[1] : null;

                try {
                    MainActivity.class.getMethod(methodName, WebView.class, String.class).invoke(MainActivity.this, view, argument);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            if (!url.contains("http://") && !url.contains("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            MainActivity.showWordOf(MainActivity.this, url);
            return true;
        }
    }

    private class DbEventWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MainActivity.setProgressVisibleOf(MainActivity.this, false);
            MainActivity.loadTapScriptOf(MainActivity.this);
            WebView webView = MainActivity.this.dictWebView;
            if (webView != null) {
                webView.loadUrl("javascript:switchToTapMode();");
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("dbevent://")) {
                String[] parts = url.replace("dbevent://", "").split("&");
                String methodName = parts[0];
                String argument = parts.length > 1 ? parts[1] : null;

                try {
                    MainActivity.class.getMethod(methodName, WebView.class, String.class).invoke(MainActivity.this, view, argument);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    public class SoundTask extends AsyncTask {
        int soundId;
        String languageCode;
        String errorMessage = "";
        boolean downloadFailed = false;
        volatile String word;
        boolean playAfterLoad;
        boolean showPronunciationToast;
        boolean cacheOnly;

        int tryCount = 5;

        protected File loadSound(String... params) {
            this.word = params[0];
            this.languageCode = params[1];
            this.playAfterLoad = Boolean.parseBoolean(params[2]);
            this.showPronunciationToast = Boolean.parseBoolean(params[3]);
            this.cacheOnly = Boolean.parseBoolean(params[4]);
            String soundDir = MainActivity.this.getSoundFilePath(this.languageCode);
            (new File(soundDir)).mkdirs();
            final File soundFile = new File(soundDir + "/" + this.word);
            if (!soundFile.exists() && !this.cacheOnly) {
                ArrayList urlTemplates = new ArrayList();
                String generalUrl = null;

                try {
                    generalUrl = DictBoxApp.getAppConfig().getJSONObject("general-sound-url-and-langs").getString("url");
                    JSONArray langUrls = DictBoxApp.getSettingsJson().getJSONObject(Consts.APP_CONFIG).getJSONObject("sound_urls_and_langs").getJSONArray(this.languageCode);

                    for(int i = 0; i < langUrls.length(); ++i) {
                        urlTemplates.add(langUrls.getString(i));
                    }
                } catch (Exception e) {
                }

                if (urlTemplates.size() == 0 && generalUrl != null) {
                    urlTemplates.add(generalUrl.replace("__LANG__", this.languageCode));
                }

                for(int i = 0; i < urlTemplates.size(); ++i) {
                    try {
                        String url = ((String)urlTemplates.get(i)).replace("__WORD__", Uri.encode(this.word));
                        MainActivity.downloadFile(new URL(url), soundFile, 5000, 5000);
                        MainActivity.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                // a file the sound pool cannot load is discarded
                                if (status != 0) {
                                    soundFile.delete();
                                }

                            }
                        });
                        MainActivity.this.soundPool.load(soundFile.getAbsolutePath(), 1);
                        break;
                    } catch (Exception e) {
                        if (i >= urlTemplates.size() - 1) {
                            break;
                        }
                    }
                }
            }

            if (!soundFile.exists() && !this.cacheOnly) {
                try {
                    JSONObject generalSound = DictBoxApp.getSettingsJson().getJSONObject(Consts.APP_CONFIG).getJSONObject("general-sound-url-and-langs");
                    String url = ((String) generalSound.get("url")).replace("__LANG__", this.languageCode);
                    url = url.replace("__WORD__", Uri.encode(this.word));
                    MainActivity.downloadFile(new URL(url), soundFile, 3000, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return soundFile;
        }

        protected void playSoundFile(File file) {
            super.onPostExecute(file);
            MainActivity.playSoundFileOf(MainActivity.this, this.tryCount, this.errorMessage, this.downloadFailed, this.languageCode);
            if (this.languageCode == null) {
                return;
            }

            if (file.exists()) {
                if (this.playAfterLoad) {
                    MainActivity.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            MainActivity.this.soundPool.play(SoundTask.this.soundId, 1.0F, 1.0F, 1, 0, AppUtils.getTextScale());
                        }
                    });
                    this.soundId = MainActivity.this.soundPool.load(file.getAbsolutePath(), 1);
                }
            } else if (this.playAfterLoad && AppUtils.isAutomaticSync()) {
                MainActivity.this.speakText(this.word, this.languageCode, this.showPronunciationToast, this.tryCount, this.errorMessage, this.downloadFailed);
            }

            if (this.playAfterLoad && this.showPronunciationToast) {
                Locale locale = new Locale(this.languageCode);
                if (MainActivity.this.pendingToast != null) {
                    MainActivity.this.pendingToast.cancel();
                }

                MainActivity.this.pendingToast = Toast.makeText(MainActivity.this, "Pronounced in " + locale.getDisplayName(), 0);
                MainActivity.this.pendingToast.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadSound((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.playSoundFile((File)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.playSoundOf(MainActivity.this, this.tryCount, this.errorMessage, this.downloadFailed, this.languageCode);
        }
    }

    class DoubleTapListener extends android.view.GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            MainActivity.this.lastDoubleTapTime = new Date();
            MainActivity.this.doubleTapOnWebView(null, "");
            return true;
        }
    }

    public class SpellSuggestTask extends AsyncTask {
        String word;

        protected List fetchSuggestions(String... params) {
            this.word = params[0];
            String url = String.format("http://spell.wordreference.com/spell/spelljs.php?dict=en&w=%s", Uri.encode(this.word));
            List suggestions = new ArrayList();

            try {
                String response = AppUtils.httpGetJson(url, true);
                suggestions = MainActivity.this.parseSpellSuggestions(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return suggestions;
        }

        protected void showSuggestions(List suggestions) {
            super.onPostExecute(suggestions);
            MainActivity.this.showSuggestions(suggestions, this.word);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchSuggestions((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.showSuggestions((List)result);
        }
    }

    private class TranslateTask extends AsyncTask {
        String fromLang;
        String toLang;
        String sourceText;
        String encodedText;

        protected WordItem3 translate(String... params) {
            this.fromLang = params[0];
            this.toLang = params[1];
            String text = params[2];
            this.sourceText = text;
            String encoded = Uri.encode(text);
            this.encodedText = encoded;
            String response = AppUtils.httpPost(String.format("https://clients4.google.com/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s", this.fromLang, this.toLang, encoded), "", true);
            if (response != null && !response.equals("")) {
                String translation = AppUtils.parseTranslation(response);
                if (translation != null && translation.length() > 0) {
                    WordItem3 item = new WordItem3(text, null);
                    item.hint = translation;
                    item.selected = true;
                    item.subtitle = MainActivity.buildTranslateUrlOf(MainActivity.this, this.encodedText);
                    return item;
                }
            }
            return null;
        }

        protected void applyTranslation(WordItem3 result) {
            if (result != null) {
                List items = MainActivity.this.dictionaries;
                if (items == null || items.size() <= 0) {
                    List<WordItem3> newItems = new ArrayList<>();
                    WordItem3 header = new WordItem3("", null);
                    header.hint = result.hint;
                    header.word = result.word;
                    header.selected = true;
                    header.subtitle = result.subtitle;
                    header.weight = 4;
                    MainActivity.this.dictionaries = newItems;
                    newItems.add(0, result);
                    MainActivity.this.dictionaries.add(0, header);
                    MainActivity.this.showDictAdapter();
                    return;
                }

                int index = MainActivity.findStatusIndexOf(MainActivity.this);
                if (index > 0) {
                    if (index < MainActivity.this.dictionaries.size()) {
                        WordItem3 existing = (WordItem3) MainActivity.this.dictionaries.get(index);
                        if (existing.selected && existing.weight == 4) {
                            existing.hint = result.hint;
                            existing.word = result.word;
                            existing.selected = true;
                            existing.subtitle = result.subtitle;
                            if (MainActivity.this.wordAdapter != null) {
                                MainActivity.updateItemSubtitleOf(MainActivity.this, index, result);
                            }
                        }
                    }

                    return;
                }

                List<WordItem3> newItems = new ArrayList<>();
                WordItem3 header = new WordItem3("", null);
                header.hint = result.hint;
                header.word = result.word;
                header.selected = true;
                header.subtitle = result.subtitle;
                header.weight = 4;
                MainActivity.this.dictionaries = newItems;
                newItems.add(0, result);
                MainActivity.this.dictionaries.add(0, header);
                MainActivity.this.showDictAdapter();
            } else {
                MainActivity.showTranslationOf(MainActivity.this, this.fromLang, this.toLang, this.sourceText);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.translate((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.applyTranslation((WordItem3)result);
        }
    }
}
