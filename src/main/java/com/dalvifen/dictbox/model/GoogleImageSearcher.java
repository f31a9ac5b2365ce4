package com.dalvifen.dictbox.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvifen.dictbox.AbstractDictionary;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleImageSearcher {
    Context context;
    String pageHtml;
    String searchUrl = "https://www.google.com";
    String scriptPath = "js/gimages.js";
    AbstractDictionary.DictionaryListener callback;
    SearchCallback listener;
    WebView webView;
    String query = "";
    /**
     * Marks that the script was injected for the current page load; it is cleared before each new
     * search so each results page gets the script once.
     */
    HashMap flags = new HashMap();
    WebView hiddenWebView;

    /**
     * Replaces MAX_COUNT in the script, and the value 1 selects single-result reporting in
     * parseResults.
     */
    int maxCount = 1;
    /**
     * Set by pickLongest when any item contains "data:image", and reset at the start of each
     * parse.
     */
    boolean hasDataImage;
    public GoogleImageSearcher(Context ctx) {
        context = ctx;
        searchUrl ="https://www.google.com";
        scriptPath = "js/gimages.js";

    }

    private void loadSearch(final String search) {
        try {
            if (webView == null) {
                webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Only pages under the search host trigger injection, and only while flags
                        // is empty, so later finish events on the same page do not inject again.
                        if (url.startsWith(searchUrl) && flags.isEmpty()){
                            flags.put("processed", 1);
                            webView.loadUrl("javascript:(" + loadScript().replace("MAX_COUNT", "" + maxCount) + ")()");

                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("dbevent://onLoaded")) {
                            url = url.replace("dbevent://onLoaded&", "");
                            parseResults(url, true);
                        } else if (url.contains("dbevent://onDivContentChange")) {

                            url = url.replace("dbevent://onDivContentChange&", "");
                            parseResults(url, false);

                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Called for the main page only, so its error reports an empty result.
                        if (listener != null)
                            listener.onResult(query, null, callback);
                    };

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Failures of sub-resources are ignored; only a main-frame failure ends
                        // the search with a null URL.
                        if (listener != null && request.isForMainFrame())
                            listener.onResult(query, null, callback);
                    }

                });
            }
            String url = buildUrl(search);
            Log.d("text", "google_url:" + url);
            if (listener != null) listener.onLoadStarted();
            // Stopping and blanking first, then clearing flags, lets the new results page get a
            // fresh injection even if a previous search is still loading.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            flags.clear();
            webView.loadUrl(url);

        } catch (Exception ignored) {

        }
    }

    public void stop() {
        if (webView != null){
            webView.stopLoading();
            webView.loadUrl("about:blank");

        }
    }

    public void search(String q) {
        this.query = q;
        loadSearch(q);
    }

    String loadScript() {
        // The script is read once and cached. Lines are joined with no separator, and a read
        // failure leaves the script cached as an empty string.
        if (pageHtml == null) {

            pageHtml = "";
            try {
                InputStream stream = context.getAssets().open(scriptPath);

                InputStreamReader isr = new InputStreamReader(stream);
                BufferedReader reader = new BufferedReader(isr);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    pageHtml += line;
                }
                stream.close();
            } catch (Exception ignored) {
            }
        }
        return pageHtml;
    }

    /**
     * Returns the first longest string, or "" for an empty list; for ["ab", "data:image/png..."]
     * it returns the second string and sets hasDataImage.
     */
    public String pickLongest(List array) {
        String ret = "";

        for (int i = 0; i < array.size(); i++) {
            String item = (String) array.get(i);
            if (item.contains("data:image")){
                hasDataImage = true;
            }
            if (item.length() > ret.length()) {
                ret = item;
            }
        }
        return ret;
    }

    public String buildUrl(String q) throws UnsupportedEncodingException {
        // The query is form-encoded as UTF-8, so "red car" becomes "red+car".
        return String.format("https://www.google.com/search?q=%s&tbm=isch&source=lnms&sa=X", URLEncoder.encode(q, "UTF-8"));
    }

    public void parseResults(String url, boolean isLoaded) {
        hasDataImage = false;
        try {
            List array = new ArrayList();
            // The payload is percent-decoded and must be a JSON object whose "items" array holds
            // strings; a missing array or bad JSON lands in the catch.
            url = Uri.decode(url);
            JSONObject jsonObject = new JSONObject(url);
            JSONArray items = jsonObject.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                array.add(items.getString(i));
            }
            if (listener != null){
                if (array.size() > 0){
                    // When one result is wanted, the longest item is reported only if some item
                    // was a data:image URL; otherwise the result is null.
                    if (maxCount == 1) {
                        String res = pickLongest(array);

                        if (hasDataImage) {
                            listener.onResult(query, res, callback);
                        }
                        else{
                            listener.onResult(query, null, callback);
                        }
                    } else {
                        listener.onMultipleResults(query, array, callback);
                    }
                }
                else{
                    listener.onResult(query, null, callback);
                }

            }
        } catch (Exception e) {
            listener.onResult(query, null, callback);
        }
    }

    public void setCallback(AbstractDictionary.DictionaryListener callback) {
        this.callback = callback;

    }

    public void setListener(SearchCallback callback) {

        this.listener = callback;

    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    public void setWebView(WebView webView) {
        hiddenWebView = webView;
    }



    /**
     * A null url in onResult means no image was found or the load failed.
     */
    public interface SearchCallback {
        void onResult(String q, String url, AbstractDictionary.DictionaryListener callback);

        void onMultipleResults(String q, List urls, AbstractDictionary.DictionaryListener callback);
        void onLoadStarted();
    }
}
