/*
 * Translates text through a web service by one of two paths and reports progress to one
 * TranslateListener. When serviceId is 1 and enabled is set, translate runs a TranslateTask that
 * fetches the result over HTTP in the background. Otherwise, or after a failed task when
 * retryOnFail is set, it loads the service page in a WebView, injects an asset script after each
 * load and reads results from event URLs that script navigates to. Both paths share the
 * TranslatorInfo, setting state to 2 when a request starts and to 1 on each result or failure.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictboxar.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebTranslator extends TranslatorBase {
    String baseUrl;
    Context context;
    TranslateListener listener;
    TranslatorInfo info;
    public boolean enabled;
    /**
     * Script text read once from scriptPath; it is null until the first loadScript call and stays
     * empty if the read fails.
     */
    String scriptCache;
    String scriptPath;
    /**
     * Chooses the language-code mapping. When it is 1, it also picks the HTTP task path and
     * rebuilds the WebView on each request.
     */
    int serviceId;
    String sourceLang = "";
    String sourceText = "";
    String targetLang = "";
    TranslateTask task;
    WebView webView;
    /**
     * When set, a task that returns no translation falls back to the WebView path instead of
     * reporting an error.
     */
    public boolean retryOnFail = false;

    public WebTranslator(Context context) {
        this.type = 2;
        this.context = context;
        this.baseUrl = "https://translate.google.com";
        this.scriptPath = "js/observer_google.js";
        this.serviceId = 1;
        this.enabled = true;
        initInfo();
    }

    String loadScript() {
        if (this.scriptCache == null) {
            // Set before reading, so a failed read is never retried, and an exception partway
            // through keeps the text read so far.
            this.scriptCache = "";
            try {
                InputStream stream = this.context.getAssets().open(this.scriptPath);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined with no newline between them, so the asset must still be
                    // valid script as a single line.
                    this.scriptCache += line;
                }
                stream.close();
            } catch (Exception e) {
            }
        }
        return this.scriptCache;
    }

    /**
     * Maps app codes to service codes: zh and zh_CN become zh-CN for service 1 and zh-CHS for
     * service 2, and zh_TW becomes zh-TW or zh-CHT. For service 4 both regional codes become zh,
     * and any other pair returns the code unchanged; for example, zh with service 4 stays zh.
     */
    public String mapLangCode(String code, int service) {
        if (code.equals("zh")) {
            if (service == 1) {
                return "zh-CN";
            } else if (service == 2) {
                return "zh-CHS";
            }
        }
        if (code.equals("zh_CN")) {
            if (service == 1) {
                return "zh-CN";
            } else if (service == 2) {
                return "zh-CHS";
            } else {
                if (service == 4) {
                    return "zh";
                }
            }
        }
        if (code.equals("zh_TW")) {
            if (service == 1) {
                return "zh-TW";
            } else if (service == 2) {
                return "zh-CHT";
            } else {
                if (service == 4) {
                    return "zh";
                }
            }
        }
        return code;
    }

    public String buildUrl(String sourceLang, String targetLang, String word) throws UnsupportedEncodingException {
        // The mapped codes and the word sit after the page's fragment marker, and URLEncoder
        // form-encodes the word, so hello world becomes hello+world.
        return String.format("https://translate.google.com/#%s/%s/%s", mapLangCode(sourceLang, this.serviceId), mapLangCode(targetLang, this.serviceId), URLEncoder.encode(word, "UTF-8"));
    }

    void initInfo() {
        this.info = new TranslatorInfo("Google Translate", 1, R.drawable.ic_icon_google);
    }

    /**
     * Text of every non-blank span is joined with spaces; any failure is reported to the listener
     * as an error.
     */
    public void parseResult(String html, boolean loadedFull) {
        try {
            Elements spans = Jsoup.parse(html).select("span");
            String result = "";
            Iterator it = spans.iterator();
            while (it.hasNext()) {
                Element span = (Element) it.next();
                if (span.text().trim().length() > 0) {
                    // Each span's text is URL-decoded because it arrives inside an event URL, and
                    // a malformed escape throws and takes the error branch.
                    result = (result + " ") + URLDecoder.decode(span.text(), "UTF-8");
                }
            }
            // info changes only when a listener is set, and this holds for the error branch too.
            // Because of the leading space, the listener gets untrimmed text, while info.message
            // is trimmed; an intermediate onDivContentChange result also sets state to 1.
            if (this.listener != null) {
                this.info.state = 1;
                this.info.mode = 1;
                this.info.message = result.trim();
                this.listener.onResult(this.serviceId, result, loadedFull);
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.info.state = 1;
                this.info.mode = 2;
                this.info.message = this.context.getString(R.string.msg_translate_fail);
                this.listener.onError(this.serviceId);
            }
        }
    }

    public void setListener(TranslateListener listener) {
        this.listener = listener;
    }

    public boolean isWebMode(String word) {
        // True sends translate to the HTTP task, and false sends it to the WebView; the word
        // argument plays no part.
        return this.serviceId == 1 && this.enabled;
    }

    public void translate(String word, String sourceLang, String targetLang) {
        // The input is stored before dispatch. The task receives codes already mapped for
        // serviceId, while the WebView path maps them later in buildUrl.
        this.sourceText = word;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        if (isWebMode(word)) {
            this.task = new TranslateTask();
            // The order must match the params indices that doInBackground reads: word, then
            // source, then target.
            AppUtils.executeTaskParallel(this.task, new String[]{word, mapLangCode(sourceLang, this.serviceId), mapLangCode(targetLang, this.serviceId)});
            return;
        }
        translateWithWebView(word, sourceLang, targetLang);
    }

    private void translateWithWebView(final String word, String sourceLang, String targetLang) {
        Log.d("text", "translateWithWebTranslate");
        try {
            // A WebView is created on first use and, for serviceId 1, on every call; the old one
            // is stopped and destroyed first so its pending load and callbacks end.
            if (this.webView == null || this.serviceId == 1) {
                if (this.webView != null) {
                    this.webView.stopLoading();
                    this.webView.destroy();
                }
                this.webView = new WebView(this.context);
                WebSettings setting = this.webView.getSettings();
                // The injected observer script needs JavaScript enabled.
                setting.setJavaScriptEnabled(true);
                // Sends a fixed mobile browser user agent instead of the WebView default.
                setting.setUserAgentString("Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
                this.webView.setWebChromeClient(new WebChromeClient());
                this.webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Injects the script after each finished load of a page under baseUrl, and
                        // skips about:blank and any other page.
                        if (url.startsWith(WebTranslator.this.baseUrl)) {
                            // The asset is wrapped in parentheses and called, so it must hold a
                            // single function expression.
                            WebTranslator.this.webView.loadUrl("javascript:(" + WebTranslator.this.loadScript() + ")()");
                        }
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The script reports results by navigating to event URLs, and returning
                        // true cancels that navigation so the page stays. onLoaded carries final
                        // text and passes true as done, while onDivContentChange carries
                        // intermediate text and passes false.
                        if (url.contains("dbevent://onLoaded")) {
                            // Removing the event prefix and its ampersand leaves the span markup
                            // that parseResult decodes.
                            String result = url.replace("dbevent://onLoaded&", "");
                            WebTranslator.this.parseResult(result, true);
                            return true;
                        } else if (url.contains("dbevent://onDivContentChange")) {
                            String result2 = url.replace("dbevent://onDivContentChange&", "");
                            WebTranslator.this.parseResult(result2, false);
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Only a main-frame failure is reported; failed subresources such as
                        // images are ignored.
                        if (!request.isForMainFrame()) {
                            return;
                        }
                        if (WebTranslator.this.listener != null) {
                            WebTranslator.this.info.state = 1;
                            WebTranslator.this.info.message = WebTranslator.this.context.getString(R.string.msg_translate_fail);
                            WebTranslator.this.info.mode = 2;
                            WebTranslator.this.listener.onError(WebTranslator.this.serviceId);
                        }
                    }

                    // Older form of the error callback; it has no main-frame check, so every error
                    // it receives is reported.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if (WebTranslator.this.listener != null) {
                            WebTranslator.this.info.state = 1;
                            WebTranslator.this.info.message = WebTranslator.this.context.getString(R.string.msg_translate_fail);
                            WebTranslator.this.info.mode = 2;
                            WebTranslator.this.listener.onError(WebTranslator.this.serviceId);
                        }
                    }
                });
            }
            // Built before onStart, so an encoding failure ends the call with no listener
            // callback.
            String url = buildUrl(sourceLang, targetLang, word);
            if (this.listener != null) {
                this.info.state = 2;
                this.listener.onStart(this.serviceId);
            }
            this.webView.stopLoading();
            // Loading about:blank in between replaces the previous page, so the service URL loads
            // as a new page and not as a fragment change of the same one.
            this.webView.loadUrl("about:blank");
            this.webView.loadUrl(url);
        } catch (Exception e) {
        }
    }

    static void retryTranslate(WebTranslator self, String word, String sourceLang, String targetLang) {
        // Static entry point that TranslateTask uses to fall back to the WebView path on the same
        // instance.
        self.translateWithWebView(word, sourceLang, targetLang);
    }

    /**
     * onStart fires when a request begins, onResult delivers text with done false for intermediate
     * and true for final text, and onError reports a failure, each tagged with the translator's
     * serviceId.
     */
    public interface TranslateListener {
        void onError(int serviceId);

        void onResult(int serviceId, String result, boolean done);

        void onStart(int serviceId);
    }

    /**
     * Performs one HTTP translation: onPreExecute and onPostExecute run on the main thread and
     * update info and the listener, while doInBackground makes the network call.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {
        String result = "";
        /**
         * Copied from params so that onPostExecute can retry with the same input.
         */
        String sourceLang;
        String sourceText;
        String targetLang;

        @Override
        protected void onPreExecute() {
            // Unlike the WebView path, state is set here even when no listener is attached.
            WebTranslator.this.info.state = 2;
            if (WebTranslator.this.listener != null) {
                WebTranslator.this.listener.onStart(WebTranslator.this.serviceId);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String temp;
            this.sourceText = params[0];
            this.sourceLang = params[1];
            this.targetLang = params[2];
            try {
                temp = URLEncoder.encode(this.sourceText, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // If encoding fails, the request still goes out with an empty query.
                temp = "";
            }
            // The source and target codes arrive already mapped by translate.
            String url = String.format("https://clients4.google.com/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s", this.sourceLang, this.targetLang, temp);
            Log.d("text", "new_google_task :" + url);
            String trans = AppUtils.parseTranslationResult(AppUtils.httpPost(url, "", true));
            // A null or empty parse becomes null, which onPostExecute treats as failure.
            if (trans == null || trans.length() <= 0) {
                return null;
            }
            return trans;
        }

        @Override
        protected void onPostExecute(String translation) {
            // state returns to 1 on every outcome; in the retry branch the WebView path then sets
            // it back to 2 when a listener is set.
            WebTranslator.this.info.state = 1;
            if (translation != null) {
                WebTranslator.this.info.message = translation;
                WebTranslator.this.info.mode = 1;
                if (WebTranslator.this.listener != null) {
                    WebTranslator.this.listener.onResult(WebTranslator.this.serviceId, translation, true);
                }
            } else if (WebTranslator.this.retryOnFail) {
                // On retry, mode and message are left alone and no error is sent yet, since the
                // WebView path reports its own result or failure.
                WebTranslator.retryTranslate(WebTranslator.this, this.sourceText, this.sourceLang, this.targetLang);
            } else {
                WebTranslator.this.info.mode = 2;
                WebTranslator.this.info.message = WebTranslator.this.context.getString(R.string.msg_translate_fail);
                if (WebTranslator.this.listener != null) {
                    WebTranslator.this.listener.onError(WebTranslator.this.serviceId);
                }
            }
            super.onPostExecute(translation);
        }
    }
}
