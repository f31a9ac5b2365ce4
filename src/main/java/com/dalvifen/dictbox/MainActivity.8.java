package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SuggestionAdapter;
import com.google.android.ads.nativetemplates.TemplateView;
import com.dalvifen.dictbox.model.QuickNavItem;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.ListPopupFragment;
import app.wordlist.ui.NotesDialogFragment;
import app.wordlist.ui.PronunciationDialog;
import app.wordlist.ui.QuickDictOrderDialog;
import app.wordlist.ui.QuickNavigationDialog;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.ReminderDialogFragment2;
import app.wordlist.ui.VoiceLanguageDialog;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.StringTools;

public class MainActivity extends BaseActivity implements Runnable, View.OnClickListener, LookupListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, QuickNavigationDialog.NavigationListener, BookmarkDialogFragment.WordActionListener, NotesDialogFragment.NotesSaveListener, ReminderDialogFragment.ReminderToggleListener, PronunciationDialog.PronunciationListener, ReminderDialogFragment2.ReminderActionListener, VoiceLanguageDialog.VoiceLanguageListener, QuickDictOrderDialog.OrderListener {
    ListView wordListView;
    public boolean isFirstRun = true;
    CheckBox checkBox;
    EditText searchInput;
    EditText wordInput;
    WebView onlineWebView;
    ViewGroup bottomBar;
    boolean isDirty = false;
    String currentWord;
    SuggestionAdapter settingsHolder;
    boolean fromSuggestion;
    List currentMeanings;
    com.google.android.material.bottomsheet.a_2 bottomSheet;
    RecyclerView suggestionList;
    ImageButton actionButton;
    List hiddenDicts;
    boolean adsChecked = false;
    Date endDate;
    Date lastDoubleTapTime;
    ProgressDialog progressDialog;
    String lastQuery;
    TextToSpeech tts;
    float touchOffset;
    public List dictionaries;
    Toolbar toolbar;

    class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            MainActivity.this.lastDoubleTapTime = new Date();
            MainActivity.this.doubleTapOnWebView(null, "");
            return true;
        }
    }

    private class DbEventWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressVisibleOf(MainActivity.this, false);
            loadTapScriptOf(MainActivity.this);
            if (dictWebView != null) {
                dictWebView.loadUrl("javascript:switchToTapMode();");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // dbevent://<methodName>&<param> calls the public method of that name on this activity
            if (url.contains("dbevent://")) {
                url = url.replace("dbevent://", "");
                String[] arrParams = url.split("&");
                String methodName = arrParams[0];
                String params = null;
                if (arrParams.length > 1)
                    params = arrParams[1];
                try {
                    Method m = MainActivity.class.getMethod(methodName, WebView.class, String.class);
                    m.invoke(MainActivity.this, view, params);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);

        }
    }

    public void webview_onDictTitleClicked(WebView view, String param) {
        if (param == null)
            return;
        final Dictionary d = DictionaryManager.getInstance().findDictByName(param);
        if (d == null)
            return;
        if (d instanceof SpecialDictionary)
            return;
        if (view == onlineWebView) {
            return;
        }

        DictBoxApp.logEvent("dict_title", 1.0);
        boolean canPrepend = DictionaryManager.getInstance().canPrependDict(param, currentMeanings);

        List<QuickNavItem> items = new ArrayList<>();
        QuickNavItem itemMoveFirst = new QuickNavItem("Move to First", 1, param);
        if (canPrepend) {
            items.add(itemMoveFirst);
        }
        if (DictionaryManager.getInstance().canMoveFirst(param, currentMeanings)) {
            items.add(new QuickNavItem("Move Up", 2, param));
        }
        if (DictionaryManager.getInstance().canAppendDict(param, currentMeanings)) {
            items.add(new QuickNavItem("Move Down", 3, param));
        }


        items.add(new QuickNavItem("Manage Dictionaries", 4, param));

        if (DictionaryManager.getInstance().isNotBuiltin(d)) {
            items.add(new QuickNavItem("Share", 6, param));
        }


        FragmentManager manager = getSupportFragmentManager();
        QuickDictOrderDialog dialog = new QuickDictOrderDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomFragmentDialog);
        dialog.setItems(items);
        dialog.setTitle2(d.getDisplayName());
        dialog.setListener(this);
        try {
            dialog.show(manager, "QuickDictOrderDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void webview_onExSpeakerClicked(WebView view, String param) {

        String lang = null;
        try {
            JSONObject json = new JSONObject(Uri.decode(param));
            lang = json.optString("lang");
        } catch (Exception exception) {
            Log.v("", "exc: " + exception.toString());
        }
        if (lang == null)
            return;

        String text = currentWord;
        if (view == onlineWebView)
            text = wordInput.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put(Constants.PREF_SOUND_EXT_CLICK, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handleDictDownload(text, lang, true, false, 4, json);

        DictBoxApp.logContentSelected("home_buttons", "id_button_ex_speaker", "");
    }

    public void webview_onTranslatorSpeakerClicked(WebView view, String param) {
        String lang = null;
        String sentences = null;
        try {
            JSONObject json = new JSONObject(Uri.decode(param));
            lang = json.optString("lang");
            sentences = json.optString("sentences");
            sentences = sentences.replace("•","").trim();
        } catch (Exception exception) {
            Log.v("", "exc: " + exception.toString());
        }
        if (lang == null || sentences == null)
            return;


        JSONObject json = new JSONObject();
        try {
            json.put(Constants.PREF_SOUND_EXT_CLICK, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handleDictDownload(sentences, lang, true, false, 7, json);

        DictBoxApp.logContentSelected("home_buttons", "id_button_ex_speaker", "");
    }

    public void webview_onWLinkClicked(WebView view, final String wl) {
        DictBoxApp.logContentSelected("home_buttons", "id_button_wordlink", "");
        /* prevent continuously click */
        Date currentEndDate = new Date();
        long diffToLast = 0;
        if (endDate != null)
            diffToLast = currentEndDate.getTime() - endDate.getTime();
        boolean isQuickClick = false;
        if (endDate != null && Math.abs(diffToLast) < 1000)
            isQuickClick = true;
        endDate = new Date();
        if (isQuickClick)
            return;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (lastDoubleTapTime != null) {
                    Date now = new Date();
                    long diff = now.getTime() - lastDoubleTapTime.getTime();
                    Log.v("", "diff: " + diff);
                    if (Math.abs(diff) < 1000) {
                        return;
                    }

                }


                List<String> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(Uri.decode(wl));
                    Log.d("text", "webview_onWLinkClicked:" + array.toString());
                    for (int i = 0; i < array.length(); ++i) {
                        String word = array.optString(i);
                        if (word == null)
                            continue;
                        String ww = StringTools.strip(word, ".,?'\";:!|/()[]{}-_");
                        list.add(ww);
                    }
                } catch (Exception exception) {
                    Log.v("", "exc: " + exception.toString());
                }

                if (list.size() != 3)
                    return;

                Set<String> set = new LinkedHashSet<>();

                set.add(list.get(1));


                String pattern = "%s %s";


                String result = String.format(pattern, list.get(0), list.get(1)).trim();
                set.add(result);
                result = String.format(pattern, list.get(1), list.get(2)).trim();
                set.add(result);

                pattern = "%s %s %s";
                result = String.format(pattern, list.get(0), list.get(1), list.get(2)).trim();
                set.add(result);


                pattern = "%s%s";
                result = String.format(pattern, list.get(0), list.get(1)).trim();
                set.add(result);


                result = String.format(pattern, list.get(1), list.get(2)).trim();
                set.add(result);

                pattern = "%s%s%s";
                result = String.format(pattern, list.get(0), list.get(1), list.get(2)).trim();
                set.add(result);

                final List<String> wList = new ArrayList<>();
                wList.addAll(set);
                for (int i = wList.size() - 1; i >= 0; i--) {
                    if (DictionaryManager.getInstance().lookupWord(wList.get(i)) == null) {
                        wList.remove(i);
                    }
                }

                if (wList.size() > 1) {
                    FragmentManager manager = getSupportFragmentManager();
                    final ListPopupFragment popup = new ListPopupFragment();
                    popup.words = wList;
                    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {


                            String word = wList.get(position);
                            wordInput.setText(word);
                            searchTypedWord(!DictBoxApp.getSettingsJson().optBoolean(Constants.PREF_DISABLED_AUTO_PRONOUNCE, true));

                            popup.dismiss();
                        }
                    });


                    try {
                        popup.show(manager, "ListPopup");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final String word = StringTools.strip(list.get(1), ".,?'\";:!|/");
                    wordInput.setText(word);
                    searchTypedWord(!DictBoxApp.getSettingsJson().optBoolean(Constants.PREF_DISABLED_AUTO_PRONOUNCE, true));
                }
            }
        }, 500);
    }


    public void webview_openComboTranslator(WebView view, String param) {


        if (currentWord != null)
            openTranslatorApp(null, currentWord);

    }

    public void webview_openGoogle(WebView view, String param) {


        if (currentWord != null)
            openUrl(String.format("https://www.google.com/search?q=%s", currentWord));

    }

    public void webview_openWebDictionaries(WebView view, String param) {

        openOnlineActivity(view);
    }

    public void webview_switchToTapModeDone(WebView view, String param) {
        Log.d("text", "webview_switchToTapModeDone:"+param);
    }

    public void showSuggestions(List words, String lastQuery) {
        String c = searchInput.getText().toString().trim();
        lastQuery = lastQuery.trim();
        if (lastQuery.equalsIgnoreCase(c)) {
            if (this.lastQuery != null && this.lastQuery.equalsIgnoreCase(lastQuery)) {
                this.lastQuery = null;
                return;
            }

            if (words.size() > 1) {
                boolean okay = false;
                for (int i = 0; i < words.size(); ++i) {
                    String w = (String) words.get(i);
                    if (w.length() != 1)
                        okay = true;

                }
                if (!okay)
                    return;


                settingsHolder = new SuggestionAdapter(MainActivity.this, words);
                suggestionList.setAdapter(settingsHolder);
                settingsHolder.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        fromSuggestion = true;
                        String word = settingsHolder.getWord(position);
                        currentWord = word;
                        showWord(true, false, true, !DictBoxApp.getSettingsJson().optBoolean(Constants.PREF_DISABLED_AUTO_PRONOUNCE, true));
                        suggestionList.setVisibility(View.GONE);
                        if (searchInput != null) {
                            MainActivity.this.lastQuery = searchInput.getText().toString().trim();
                        }
                    }
                });

                if (!DictBoxApp.getSettingsJson().has(Constants.PREF_DISABLED_WORD_SUGGESTIONS)) {
                    suggestionList.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public class WordListAdapter extends BaseAdapter implements StringCallback {
        Context context;
        WordItem2[] items;
        LayoutInflater inflater;

        public WordListAdapter(Context c, WordItem2[] wordItems) {
            items = wordItems;
            context = c;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ((items != null) ? items.length : 0);
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onResult(String param) {
            int first = wordListView.getFirstVisiblePosition();
            for (int i = first; i <= wordListView.getLastVisiblePosition(); i++) {
                if (i >= 0 && i < items.length && items[i].getWord().equals(param)) {
                    View view = wordListView.getChildAt(i - first);
                    wordListView.getAdapter().getView(i, view, wordListView);
                    return;
                }
            }

        }

        @Override
        public int getItemViewType(int position) {
            return items[position].getType();
        }

        private class FeatureViewHolder {
            TextView titleView;
            TextView descriptionView;
            ImageView iconView;
        }

        private class AdViewHolder {
            TemplateView adTemplate;

            public void bindTemplate(View view) {
                adTemplate = (TemplateView) view.findViewById(R.id.item_template);
            }
        }

        private class WordViewHolder {
            TextView titleView;
            TextView subtitleView;
            ImageButton bookmarkButton;
            ImageButton deleteButton;
            FrameLayout speakerFrame;
            ImageButton speakerButton;
            ProgressBar progressBar;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            int type = getItemViewType(position);
            // 3: feature row
            if (type == 3) {
                FeatureViewHolder holder = null;
                if (view == null) {
                    holder = new FeatureViewHolder();
                    view = inflater.inflate(R.layout.listview_item_feature, parent, false);
                    holder.iconView = view.findViewById(R.id.imgFeatureIcon);
                    holder.titleView = view.findViewById(R.id.tvFeature);
                    holder.descriptionView = view.findViewById(R.id.tvFeatureDes);
                    view.setTag(holder);
                } else {
                    if (view.getTag() instanceof FeatureViewHolder) {
                        holder = (FeatureViewHolder) view.getTag();
                    } else {
                        holder = new FeatureViewHolder();
                        view = inflater.inflate(R.layout.listview_item_feature, parent, false);
                        holder.iconView = view.findViewById(R.id.imgFeatureIcon);
                        holder.titleView = view.findViewById(R.id.tvFeature);
                        holder.descriptionView = view.findViewById(R.id.tvFeatureDes);
                        view.setTag(holder);

                    }
                }
                final WordItem2 item = items[position];
                holder.titleView.setText(item.getWord());
                holder.iconView.setImageResource(item.getIconRes());
                holder.descriptionView.setText(item.getDescription());

                return view;
            } else if (type == 2) {
                // 2: native ad row

                AdViewHolder holder = null;

                if (view == null) {
                    holder = new AdViewHolder();
                    view = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                    holder.bindTemplate(view);
                    view.setTag(holder);
                } else {
                    if (view.getTag() instanceof AdViewHolder) {
                        holder = (AdViewHolder) view.getTag();
                    } else {

                        holder = new AdViewHolder();
                        view = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                        holder.bindTemplate(view);
                        view.setTag(holder);
                    }
                }

                return view;

            }


            // 1: word row, 4: online translation row
            if (type == 1 || type == 4) {

                WordViewHolder holder = null;
                if (view == null) {
                    holder = new WordViewHolder();
                    view = inflater.inflate(R.layout.listview_item_word, parent, false);
                    holder.titleView = view.findViewById(R.id.textView);
                    holder.subtitleView = view.findViewById(R.id.textViewSub);
                    holder.bookmarkButton = view.findViewById(R.id.listBookMark);
                    holder.deleteButton = view.findViewById(R.id.buttonDelete);
                    holder.speakerFrame = view.findViewById(R.id.frameSpeaker);
                    holder.speakerButton = view.findViewById(R.id.buttonSpeaker);
                    holder.progressBar = view.findViewById(R.id.soundProgressBar);
                    view.setTag(holder);
                } else {
                    if (view.getTag() instanceof WordViewHolder) {
                        holder = (WordViewHolder) view.getTag();
                    } else {
                        holder = new WordViewHolder();
                        view = inflater.inflate(R.layout.listview_item_word, parent, false);
                        holder.titleView = view.findViewById(R.id.textView);
                        holder.subtitleView = view.findViewById(R.id.textViewSub);
                        holder.bookmarkButton = view.findViewById(R.id.listBookMark);
                        holder.deleteButton = view.findViewById(R.id.buttonDelete);
                        holder.speakerFrame = view.findViewById(R.id.frameSpeaker);
                        holder.speakerButton = view.findViewById(R.id.buttonSpeaker);
                        holder.progressBar = view.findViewById(R.id.soundProgressBar);
                        view.setTag(holder);
                    }
                }


                final WordItem2 item = items[position];
                final String wId = item.getWord();
                holder.titleView.setTypeface(null, Typeface.BOLD);
                holder.titleView.setTextColor(getResources().getColor(R.color.primary_text_color));
                holder.titleView.setText(wId);
                holder.titleView.setTag(wId);
                holder.subtitleView.setVisibility(View.GONE);

                if (isFirstRun && !item.isTranslation()) {
                    if (item.getMeaning() != null && item.getMeaning().length() > 0) {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                        holder.subtitleView.setText(item.getMeaning());
                    } else {
                        final String word = wId;
                        if (DictionaryManager.getInstance().isCached(word)) {
                            holder.subtitleView.setVisibility(View.VISIBLE);
                            holder.subtitleView.setText(DictionaryManager.getInstance().getCachedMeaning(word));
                        } else {
                            holder.subtitleView.setVisibility(View.VISIBLE);
                            holder.subtitleView.setText("");



                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (position >= wordListView.getFirstVisiblePosition() && position <= wordListView.getLastVisiblePosition()) {
                                        DictionaryManager.getInstance().fetchMeaningAsync(word, WordListAdapter.this);
                                    }
                                }
                            }, 300);

                        }

                    }
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.subtitleView.setText(item.getDescription());
                }

                /*BookMark btn*/
                holder.bookmarkButton.setTag(position);
                holder.bookmarkButton.setVisibility(View.VISIBLE);
                holder.bookmarkButton.setFocusable(false);
                if (WordListManager.getInstance().bookmarkList.containsWord(item.getWord())) {
                    holder.bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
                } else {
                    holder.bookmarkButton.setImageResource(R.drawable.ic_action_star_0);
                }
                holder.bookmarkButton.setOnClickListener(favoriteClickListener);



                /*Delete btn*/
                holder.deleteButton.setVisibility(View.GONE);


                if (item.isSoundLoading()) {
                    holder.speakerButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.speakerButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                holder.speakerButton.setTag(position);

                holder.speakerFrame.setVisibility(View.GONE);
                holder.speakerButton.setTag(position);
                holder.speakerButton.setOnClickListener(speakClickListener);


                holder.deleteButton.setFocusable(false);
                holder.speakerButton.setFocusable(false);


                holder.titleView.setLines(1);
                holder.titleView.setMaxLines(1);
                holder.titleView.setEllipsize(null);
                holder.subtitleView.setLines(1);
                holder.subtitleView.setMaxLines(1);
                holder.subtitleView.setEllipsize(null);
                holder.subtitleView.setTypeface(null, Typeface.NORMAL);
                holder.subtitleView.setTextColor(getResources().getColor(R.color.second_text_color));

                if (item.isTranslation()) {

                    if (item.getType() == 4) {
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.bookmarkButton.setVisibility(View.VISIBLE);
                        holder.speakerFrame.setVisibility(View.VISIBLE);
                        holder.titleView.setLines(0);
                        holder.titleView.setMaxLines(3);
                        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                        holder.titleView.setText(item.getDescription());

                    } else {
                        holder.titleView.setText(getString(R.string.translate_online));
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.titleView.setTextColor(getResources().getColor(R.color.material_blue_500));
                        holder.titleView.setTypeface(null, Typeface.NORMAL);
                        holder.bookmarkButton.setVisibility(View.GONE);
                        holder.speakerFrame.setVisibility(View.GONE);
                    }

                    holder.subtitleView.setText(item.getDescription());
                }

                return view;
            }

            return view;
        }
    }

    public void resetClipboardFlag() {
        DictBoxApp.getInstance().clipboardFlag = false;
    }

    public void startFloatingService() {
        DictBoxApp.prepareFullAd();
        DictsManagerCallback callback = new DictsManagerCallback() {
            @Override
            public void onDownloadRequested() {
                enableFloatingModeOf(MainActivity.this);
                Intent intent = new Intent(getApplicationContext(), ServiceFloating.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constants.PREF_SHOW_SERVICE_FLOATING, true);
                intent.putExtras(bundle);
                startService(intent);
            }

            @Override
            public void onDictsClosed() {

            }
        };
        DictBoxApp.getInstance().showFullAdInternal(false, false, callback, this);
    }

    public enum ListMode {
        NORMAL,
        HISTORY,
        BOOKMARKS
    }


    @Override
    public void run() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
