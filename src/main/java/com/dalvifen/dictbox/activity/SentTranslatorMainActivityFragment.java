package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictEntry;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.ViewListener;
import com.dalvifen.dictboxar.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.lang.reflect.Method;
import java.util.List;

public class SentTranslatorMainActivityFragment extends Fragment implements TextWatcher {
    EditText inputField;
    WebView webView;
    String lastText;
    /**
     * Set once the translator page has finished loading in this WebView.
     */
    boolean pageLoaded = false;
    ProgressDialog progressDialog;

    void setupExtractionListener(){
        DictBoxApp.getInstance().loadDictionaries();
        if(DictBoxApp.getInstance().dictsTask!=null) {
            // The listener is attached only when loadDictionaries left a task in place; progress
            // can arrive before any dialog exists, so onIndexChanged creates one on demand.
            DictBoxApp.getInstance().dictsTask.listener = new ViewListener() {

                @Override
                public void onIndexChanged(int aIndex) {
                    if (progressDialog == null || !progressDialog.isShowing())
                        progressDialog =  ProgressDialog.show(getContext(),
                                getString(R.string.text_extracting), getString(R.string.text_extract_first_time));
                    // For example, aIndex 42 gives the extracting title followed by " 42%".
                    progressDialog.setTitle(getString(R.string.text_extracting) + " " + aIndex + "%");
                    progressDialog.setMessage(getString(R.string.text_extract_first_time));
                }

                @Override
                public void onShow() {
                    // On completion the dictionary settings are cleared and the dictionaries
                    // reloaded before saving, then the global task is dropped so later fragment
                    // creations do not attach a listener again.
                    DictionaryManager.getInstance().clearDictSettings();
                    DictionaryManager.getInstance().reloadDicts();
                    DictBoxApp.saveSettings();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    DictBoxApp.getInstance().dictsTask = null;
                }

                @Override
                public void onHide() {
                    progressDialog =  ProgressDialog.show(getContext(),
                            getString(R.string.text_extracting), getString(R.string.text_extract_first_time));
                }
            };
        }
    }

    public String getTranslatorUrl(){
        return "file:///android_asset/js/translator.html";
    }


    void setupWebView() {
        // Deferred by 100 ms on a Handler; the webView field must already be assigned, which
        // onCreateView does before calling this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setWebChromeClient( new WebChromeClient());
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (view == webView) {
                            // Only the translator page itself sets the flag; other URLs finishing
                            // in this view leave it unchanged.
                            if (url.equals(getTranslatorUrl()))
                                pageLoaded = true;
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        String keyLink = "bword://";
                        int index = url.indexOf(keyLink);
                        if (index >= 0) {
                            String word = url.replace("bword://", "");
                            String wordEscaped = Uri.decode(word);
                            String regex[] = {".", ",", "?", "'", "\"", ";", ":", "!", "|", "/"};
                            for (String regexChar : regex) {
                                wordEscaped = wordEscaped.replace(regexChar, "");
                            }

                            inputField.setText(wordEscaped);
                            return true;
                        }
                        String keyDBEvent = "dbevent://";
                        if (url.contains(keyDBEvent)) {
                            // dbevent://<method>&<param> calls the named method by reflection
                            String keyApiString = url.replace(keyDBEvent, "");
                            String[] ary = keyApiString.split("&");
                            String func = ary[0];
                            String param = (ary.length > 1) ? ary[1] : null;
                            try {
                                Method method = MainActivity.class.getMethod(func, WebView.class, String.class);

                                method.invoke(getActivity(), view, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            return true;
                        } else if (url.contains("http://") || url.contains("https://")) {
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
                webView.loadUrl(getTranslatorUrl());
            }
        },100);

    }

    void showMeaning(DictEntry dictEntry){

        // The definition is escaped for an ECMAScript string so quotes and newlines cannot break
        // the single-quoted argument of the call.
        String js = String.format("setDictionaryMeaning('%s');", StringEscapeUtils.escapeEcmaScript(dictEntry.definition));
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("DBX", value);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupExtractionListener();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sent_translator_main, container, false);
        inputField = (EditText)rootView.findViewById(R.id.editTextInput_sentTrans);
        inputField.setText("");
        inputField.addTextChangedListener(this);
        webView = (WebView) rootView.findViewById(R.id.webviewContent_sentTrans);
        setupWebView();
        return rootView;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change records the latest text, and each delayed check searches only if the field
        // still equals it 1000 ms later, so a pause in typing triggers one lookup for the final
        // text.
        lastText = s.toString();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lastText.equals(inputField.getText().toString())){
                    List list = DictionaryManager.getInstance().searchMeanings(inputField.getText().toString());
                    // An empty result shows nothing and leaves the previous meaning in the page.
                    if(list.size()>0){
                        DictEntry mean = (DictEntry) list.get(0);
                        showMeaning(mean);
                    }
                }

            }
        }, 1000);
    }
}
