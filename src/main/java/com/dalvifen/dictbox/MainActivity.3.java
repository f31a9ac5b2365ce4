package com.dalvifen.dictbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.drawer.NavigationItem;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import com.google.android.material.tabs.TabLayout;
import com.dalvifen.dictbox.activity.BackupSyncActivity;
import com.dalvifen.dictbox.activity.ListFlashCardActivity;
import com.dalvifen.dictbox.activity.WordReminderActivity;
import com.dalvifen.dictbox.model.AppInfo;
import com.dalvifen.dictboxar.R;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import notify.dictbox.QuickSearchNotifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import util.StringUtils;

public class MainActivity extends BaseAdActivity implements Runnable, View.OnClickListener,
    ViewListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener,
    TextToSpeech.OnInitListener,
    View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
    QuickNavigationDialog.NavigationListener,
    BookmarkDialogFragment.WordActionListener,
    NotesDialogFragment.NotesSaveListener,
    ReminderDialogFragment.ReminderToggleListener,
    PronunciationDialog.PronunciationListener,
    ReminderDialogFragment2.ReminderActionListener,
    VoiceLanguageDialog.VoiceLanguageListener,
    QuickDictOrderDialog.OrderListener {

  ViewGroup container;
  RecyclerView suggestionList;
  ViewGroup inputViewGroup;
  EditText searchInput;
  Toolbar toolbar;
  com.google.android.material.bottomsheet.a_2 bottomSheet;
  CheckBox checkBox;
  ImageButton buttonStopSound;
  WebView dictWebView, mainWebView;

  public enum ListMode {
    NORMAL,
    HISTORY,
    BOOKMARKS
  };

  public boolean isFirstRun = true;
  WordListAdapter wordAdapter;
  List currentMeanings;
  TextToSpeech tts;

  boolean isDirty = false;
  String currentWord;
  String lastQuery;

  int currentIndex;
  TabLayout.h_2 dictTabD;
  android.widget.Toast pendingToast;
  private Long lastActionTime = null;
//#region MainWebViewClient
  private class DbEventWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      MainActivity.setProgressVisibleOf(MainActivity.this, false);
      MainActivity.loadTapScriptOf(MainActivity.this);
      if (dictWebView != null) {
        dictWebView.loadUrl("javascript:switchToTapMode();");
      }
    }

    // "dbevent://<method>&<parameter>" calls the named public method with the WebView and the parameter
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.contains("dbevent://")) {
        url = url.replace("dbevent://", "");
        String[] arrays = url.split("&");
        String eventName = arrays[0];
        String parameter = null;
        if (arrays.length > 1) {
          parameter = arrays[1];
        }

        try {
          Method method = MainActivity.class.getMethod(eventName, WebView.class, String.class);
          method.invoke(MainActivity.this, view, parameter);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;
      }
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
  //#endregion
  // Suggestion
  public class SpellSuggestTask extends AsyncTask<String, Integer, List<String>> {
    String word;

    protected List<String> fetchSuggestions(String... params) {
      String word = params[0];
      this.word = word;
      String url = String.format("http://spell.wordreference.com/spell/spelljs.php?dict=en&w=%s", Uri.encode(word));
      List<String> suggestions = new ArrayList<String>();
      try {
        String result = AppUtils.httpGetJson(url, true);
        suggestions = parseSpellSuggestions(result);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return suggestions;
    }

    protected void showSuggestions(List<String> suggestions) {
      super.onPostExecute(suggestions);
      MainActivity.this.showSuggestions(suggestions, word);
    }

    @Override
    protected List<String> doInBackground(String... params) {
      return fetchSuggestions(params);
    }

    @Override
    protected void onPostExecute(List<String> result) {
      showSuggestions(result);
    }
  }

  private void showBookmarkDialog() {
    DictBoxApp.logContentSelected("home_buttons", "id_button_button_star", "");
    FragmentManager fm = getSupportFragmentManager();
    BookmarkDialogFragment dialog = new BookmarkDialogFragment();
    DictBoxApp.prepareBookmarks();
    dialog.setWord(currentWord);
    dialog.setListener(this);
    dialog.show(fm, "BookmarkDialog");
  }

  private void showAppRatingIfNeeded() {
    boolean notifEnabled = !DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF, true);
    if (notifEnabled) {
      QuickSearchNotifier.getInstance().showNotification(this, false);
    }
  }

  private void addHistoryEntry(String word, String definition, String fromLang, String toLang,
      boolean isHistory, boolean isBookmark) {
    try {
      WordListManager wm = WordListManager.getInstance();
      WordList list = wm.historyList;
      list.refreshWord(word);
      list.addOrUpdateWord(word, definition, "", "", "", isHistory, isBookmark);
      list.save(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Puts an online translation first when only disabled or English-English dictionaries are listed
  private void addDefaultLanguagePair() {
    boolean hasExtra = false;
    for (DictEntry entry : (List<DictEntry>) currentMeanings) {
      if (entry.dictionary.isDisabled())
        continue;
      if (entry.dictionary.fromLang.equals("en") && entry.dictionary.toLang.equals("en"))
        continue;
      hasExtra = true;
    }
    if (!hasExtra) {
      String fromLang = "en";
      String toLang = DictBoxApp.getInstance().getLanguageCode();
      if (toLang != null && !toLang.equals("en")) {
        String bestLang = DictManager.getInstance().findBestDict(currentWord,
            java.util.Arrays.<String>asList("en", toLang));
        if (bestLang == null)
          bestLang = toLang;
        if (!bestLang.equals("en")) {
          fromLang = toLang;
          toLang = "en";
        }
      } else {
        String bestLang = DictManager.getInstance().findBestDict(currentWord,
            java.util.Arrays.<String>asList("en"));
        if (bestLang != null && bestLang.equals("en")) {
          List<String> langs = DictManager.getInstance().getSourceLanguages(true);
          if (langs != null && langs.size() > 0)
            toLang = (String) langs.get(0);
          else
            toLang = "en";
        } else {
          List<String> langs = DictManager.getInstance().getTargetLanguages(true);
          langs.add("en");
          bestLang = DictManager.getInstance().findBestDict(currentWord, langs);
          if (bestLang == null)
            fromLang = "en";
          else
            fromLang = bestLang;
          toLang = "en";
        }
      }
      if (!fromLang.equals("en") || !toLang.equals("en")) {
        DictEntry entry = new DictEntry();
        entry.word = currentWord;
        OnlineTranslation dict = new OnlineTranslation(this, fromLang, toLang, true);
        entry.dictionary = dict;
        entry.definition = dict.wrapDefinition(currentWord);
        currentMeanings.add(0, entry);
      }
    }
  }

  private void launchPhotoTranslator() {
    if (DictBoxApp.isPackageInstalled(getPhotoTranslatorPackage(), MainActivity.this)) {
      Intent intent = getPackageManager().getLaunchIntentForPackage(getPhotoTranslatorPackage());
      if (intent != null) {
        DictBoxApp.logEvent("button_photo_translator", 1.0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }
    } else {
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              try {
                DictBoxApp.logEvent("action_install_photo_translator", 1.0);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri
                    .parse("market://details?id=" + getPhotoTranslatorPackage()));
                startActivity(marketIntent);
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              break;
            default:
              break;
          }
        }
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(getString(R.string.text_ask_install_photo_translator))
          .setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
          .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
    }
  }

  private void setWebViewEnabled(boolean isEnabled) {
    if (isEnabled) {
      if (dictWebView != null) {
        container.removeView(dictWebView);
      }
      dictWebView = new WebView(getApplicationContext());
      dictWebView.setWebChromeClient(new WebChromeClient());
      dictWebView.getSettings().setAllowFileAccess(true);
      dictWebView.setWebViewClient(new DbEventWebViewClient());
      dictWebView.getSettings().setJavaScriptEnabled(true);
      container.addView(dictWebView, -1, -1);
      mainWebView.setVisibility(View.GONE);
      adsDisabled = true;
      updateAdBanner();
    } else {
      mainWebView.setVisibility(View.VISIBLE);
      if (dictWebView != null) {
        container.removeView(dictWebView);
        setProgressVisible(false);
      }
      adsDisabled = false;
      updateAdBanner();
    }
  }

  private void showLoginReminder() {
    boolean loginReminderEnabled = DictBoxApp.getAppConfig().optBoolean(
        "db-tstring-enabled-login-reminder", false);
    if (loginReminderEnabled == true) {
      if (DictBoxApp.getSettingsJson().optBoolean("ASK_LOGIN_FIRST_TIME", false) == false) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setMessage(getString(R.string.text_ask_to_login));
        builder.setCancelable(true);
        builder.setPositiveButton(
            getString(R.string.yes),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, BackupSyncActivity.class);
                startActivity(intent);
              }
            });

        builder.setNegativeButton(getString(R.string.no),
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });
        try {
          DictBoxApp.getSettingsJson().put("ASK_LOGIN_FIRST_TIME", true);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (false == FirebaseManager.getInstance().isSignedIn()) {
          builder.show();
        }
      }
    }
  }

  private void launchTranslatorApp() {
    if (DictBoxApp.isPackageInstalled(getTranslatorPackageName(), MainActivity.this)) {
      Intent intent = getPackageManager().getLaunchIntentForPackage(getTranslatorPackageName());
      if (intent != null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }
    } else {
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri
                    .parse("market://details?id=" + getTranslatorPackageName()));
                startActivity(marketIntent);
              } catch (Exception e) {
              }
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              break;
            default:
              break;
          }
        }
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(getString(R.string.text_ask_install_translator))
          .setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
          .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
    }
  }

  private void showMainMenu() {
    if (searchInput != null
        && searchInput.getText().toString().trim().length() > 0) {
      return;
    }
    ArrayList<WordItem2> items = new ArrayList<WordItem2>();
    WordItem3 item = null;
    item = new WordItem3(getString(R.string.wordbook), null);
    item.index = R.drawable.ic_action_bookmark_white;
    item.weight = 3;
    item.count = 1;
    item.hint = getString(R.string.intro_wordbook);
    items.add(item);

    item = new WordItem3(getString(R.string.quick_search_window), null);
    item.index = R.drawable.ic_action_popup_window_white;
    item.weight = 3;
    item.count = 4;
    item.hint = getString(R.string.intro_popup_window);
    items.add(item);

    item = new WordItem3(getString(R.string.review_words_pics), null);
    item.index = R.drawable.ic_action_wordlist_white;
    item.weight = 3;
    item.count = 9;
    item.hint = getString(R.string.intro_flash_card);
    items.add(item);

    item = new WordItem3(getString(R.string.word_reminder), null);
    item.index = R.drawable.ic_action_reminder_white;
    item.weight = 3;
    item.count = 10;
    item.hint = getString(R.string.intro_word_reminder);
    items.add(item);

    item = new WordItem3(getString(R.string.camera_translator), null);
    item.index = R.drawable.ic_action_camera;
    item.weight = 3;
    item.count = 17;
    item.hint = getString(R.string.intro_camera_translator);
    items.add(item);

    item = new WordItem3(getString(R.string.voice_translator), null);
    item.index = R.drawable.ic_icon_voice_translator_white;
    item.weight = 3;
    item.count = 22;
    item.hint = getString(R.string.intro_voice_translator);
    items.add(item);

    wordAdapter = new WordListAdapter(MainActivity.this, items.toArray(new WordItem2[items
        .size()]));
    showWordList(wordAdapter, ListMode.NORMAL);
  }

  // Returns null when the text holds punctuation or its pieces do not rebuild it
  private ArrayList splitWords(String text) {
    ArrayList<String> textList = new ArrayList();
    String splittedText = "";
    String tmpText = StringUtils.removeChars(text, ".,?'\";:!|/()[]{}-_");
    if (tmpText.length() != text.length())
      return null;
    try {
      BreakIterator wb = BreakIterator.getWordInstance();
      wb.setText(text);
      int start = wb.first();
      for (int end = wb.next(); end != java.text.BreakIterator.DONE; start = end, end = wb
          .next()) {
        String str = text.substring(start, end);
        if (str != null && str.length() > 0) {
          textList.add(str);
          splittedText = String.valueOf(splittedText) + str.trim();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (splittedText != null && splittedText.equals(text))
      return textList;
    else
      return null;
  }

  private void launchVoiceTranslator() {
    DictBoxApp.logEvent("button_item_voice_translator", 1.0);
    if (DictBoxApp.isPackageInstalled(getTranslatezPackageName(), MainActivity.this)) {
      Intent intent = getPackageManager().getLaunchIntentForPackage(getTranslatezPackageName());
      if (intent != null) {
        try {
          intent.putExtra(Intent.EXTRA_TEXT, "&voicetab");
          intent.setType("text/plain");
          intent.setAction(Intent.ACTION_SEND);
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              try {
                DictBoxApp.logEvent("action_install_voice_translator", 1.0);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri
                    .parse("market://details?id=" + getTranslatezPackageName()));
                startActivity(marketIntent);
              } catch (Exception e) {
              }
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              break;
            default:
              break;
          }
        }
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(getString(R.string.text_ask_install_voice_translator))
          .setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
          .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
    }

  }

  //#region GlobalAction
  private void refreshContent() {
    refreshData();
  }

  private long elapsedSeconds() {
    long curDate = System.currentTimeMillis() / (long) 1000;
    return curDate - lastActionTime;
  }

  private void refreshData() {
    showCameraOptions();
  }
  //#endregion
  private void showWordReminderGuide() {
    if (DictBoxApp.getSettingsJson().optBoolean("ASKED_TO_SHOW_WORD_REMINDER", false) == false) {
      DictBoxApp.putSetting("ASKED_TO_SHOW_WORD_REMINDER", Boolean.TRUE);
      DictBoxApp.saveSettings();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(getString(R.string.text_word_reminder_guide));
      builder.setCancelable(true);
      builder.setPositiveButton(
          getString(R.string.yes),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

              DictBoxApp.putSetting("NOTIFICATION_ENABLED", Boolean.TRUE);
              DictBoxApp.saveSettings();
              openWordReminder();
            }
          });

      builder.setNegativeButton(getString(R.string.no),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
      builder.show();
    }
  }

  public void checkSpeechRecognizer() {
    PackageManager pm = getPackageManager();
    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
        RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    activities.size();
  }

  void openFlashCards() {
    Intent intent = new Intent(MainActivity.this,
        ListFlashCardActivity.class);
    startActivity(intent);
  }

  public void lookUpWord(String word, boolean clicked) {
    if (word == null || word.trim().length() == 0)
      return;
    boolean isEnglish = (word.charAt(0) >= 'a' && word.charAt(0) <= 'z')
        || (word.charAt(0) >= 'A' && word.charAt(0) <= 'Z');
    boolean isSpellCheckEnabled = !DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_WORD_SUGGESTIONS);

    if (isSpellCheckEnabled && !checkBox.isChecked() && isEnglish) {
      if (!word.contains(" ")) {
        SpellSuggestTask task = new SpellSuggestTask();
        AppUtils.executeTaskParallel(task,
            new String[]{word.trim()});
      } else {
        suggestionList.setVisibility(View.GONE);
      }
    }

    if (checkBox.isChecked()) {
      suggestionList.setVisibility(View.GONE);
    }

    DictManager.getInstance().clearMeaningCache();
    Thread lookupThread = new Thread(new LookupRunnable(
        this, word));
    lookupThread.setPriority(Thread.MAX_PRIORITY);
    lookupThread.start();
  }

  List<String> parseSpellSuggestions(String result) {
    List<String> suggestions = new ArrayList<String>();
    try {
      result = result.replace("document.getElementById('spellSug').innerHTML = '", "").replace(
          "';", "");
      Document doc = Jsoup.parse(result);
      Elements links = doc.select("a[href]");
      for (Element link : links) {
        String name = link.text();
        if (name.length() > 0) {
          if ((name.charAt(0) >= 'a' && name.charAt(0) <= 'z')
              || (name.charAt(0) >= 'A' && name.charAt(0) <= 'Z'))
            suggestions.add(link.text());
        }
      }
    } catch (Exception e) {

    }
    return suggestions;
  }

  public String getPhotoTranslatorPackage() {
    return "xbean.image.picture.translate.ocr";
  }

  boolean speakText(String word, String language, boolean showToast, int speed, String pitch,
      boolean male) {
    boolean result = false;
    if (tts != null) {
      Locale loc = new Locale(language);
      if (language.length() > 2) {
        String[] parts = language.split("-");
        if (parts.length >= 2) {
          loc = new Locale(parts[0], parts[1]);
        }
      }
      int code = -1;
      try {
        code = tts.setLanguage(loc);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        Voice lan = tts.getVoice();
        if (lan != null) {
          Set<String> features = lan.getFeatures();
          if (features != null) {
            if (features.contains("notInstalled")) {
              return false;
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (code >= 0) {
        try {
          tts.setSpeechRate(AppUtils.getTextScale());
          int res = tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);

          result = true;
          Log.v("", "code: " + res);
        } catch (Exception e) {
          Log.v("", "err");
        }
      } else {
        if (showToast == true) {
          if (DictBoxApp.isPackageInstalled("com.google.android.tts",
              MainActivity.this)) {
            if (pendingToast != null) {
              pendingToast.cancel();
            }
            pendingToast = Toast.makeText(MainActivity.this,
                "Voice is not available", Toast.LENGTH_LONG);
            pendingToast.show();
          } else {
            if (pendingToast != null) {
              pendingToast.cancel();
            }
            pendingToast = Toast
                .makeText(
                    MainActivity.this,
                    "Voice is not available. Please go to More Settings/Install TTS to play offline sound",
                    Toast.LENGTH_LONG);
            pendingToast.show();
          }
        }
      }
    }
    return result;
  }

  void openWordReminder() {
    Intent intent = new Intent(MainActivity.this, WordReminderActivity.class);
    startActivity(intent);
  }

  void redrawUi() {
    openPremiumScreen();
  }

  void loadMoreApps() {
    try {
      JSONArray moreApps = DictBoxApp.getAppConfig().optJSONArray("db-more-apps");
      if (moreApps != null) {
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        for (int i = 0; i < moreApps.length(); i++) {
          JSONObject objectInArray = moreApps.getJSONObject(i);
          AppInfo app = new AppInfo();
          app.title = objectInArray.optString("title", "");
          app.bundleId = objectInArray.optString("bundleid", "");
          app.iconUrl = objectInArray.optString("icon-url", "");
          app.targetUrl = objectInArray.optString("targeturl", "");
          appInfoList.add(app);
        }
        if (appInfoList.size() > 0) {
          List<NavigationItem> items = new ArrayList<NavigationItem>();
          for (int i = 0; i < appInfoList.size(); ++i) {
            AppInfo app = appInfoList.get(i);
            if (!isPackageInstalled(app.bundleId)) {
              items.add(new NavigationItem(8, 2,
                  app.title, app.iconUrl,
                  R.drawable.ic_action_android_app, app.bundleId, app.targetUrl));
            }
          }
          buildDrawerMenu(true, items);
        } else {
          buildDrawerMenu(false, new ArrayList<NavigationItem>());
        }
      } else {
        buildDrawerMenu(false, new ArrayList<NavigationItem>());
      }
    } catch (Exception e) {
    }
  }

  void showVoiceLanguageDialog() {
    FragmentManager fm = getSupportFragmentManager();
    VoiceLanguageDialog dialog = new VoiceLanguageDialog();
    dialog.setListener(this);
    dialog.show(fm, "VoiceLangDialog");
  }

}
