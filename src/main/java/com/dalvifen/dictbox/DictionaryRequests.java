/*
 * Sends online-dictionary lookups as Volley string requests on one queue that is started on first
 * use. Three services are covered: a Google translate endpoint, Urban Dictionary and the Wikipedia
 * summary API. send builds each request and passes the response body through parse by its kind. A
 * parse result of null and a Volley error both reach the listener as null with false.
 */
package com.dalvifen.dictbox;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

/**
 * The web requests of the online dictionaries, on one Volley queue: translation, Urban Dictionary
 * and Wikipedia. Each answers its listener on the main thread through onResultFound, with the
 * result as HTML or text, or null and false when nothing was found or the request failed.
 */
public class DictionaryRequests {
    /**
     * The kind picks the branch in parse; any value other than TRANSLATION or WIKIPEDIA is parsed
     * as an Urban Dictionary answer.
     */
    static final int TRANSLATION = 0;
    static final int URBAN = 1;
    static final int WIKIPEDIA = 2;
    static DictionaryRequests instance;
    RequestQueue queue;

    public static synchronized DictionaryRequests getInstance() {
        if (instance == null) {
            instance = new DictionaryRequests();
        }
        return instance;
    }

    /**
     * Built on first call, with its disk cache in the app's cache folder; start() launches the
     * dispatcher threads, and requests added to an unstarted queue would never run.
     */
    public synchronized RequestQueue getQueue() {
        if (queue == null) {
            // as Volley.newRequestQueue builds it, without its fallback to the old Apache client
            queue = new RequestQueue(new DiskBasedCache(new File(DictBoxApp.getInstance().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public void translate(String text, String sourceLang, String targetLang, AbstractDictionary.DictionaryListener listener) {
        // Only the text is URL-encoded; the language codes are inserted as given.
        String url = String.format("https://clients4.google.com/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s", sourceLang, targetLang, encode(text));
        send(TRANSLATION, Request.Method.POST, url, "GOOGLE_REQUEST", null, text, listener);
    }

    public void searchUrbanDictionary(AbstractDictionary.DictionaryListener listener, AbstractDictionary dict, String term) {
        send(URBAN, Request.Method.GET, "https://api.urbandictionary.com/v0/define?term=" + encode(term), "URBAN_REQUEST", dict, term, listener);
    }

    public void searchWikipedia(AbstractDictionary.DictionaryListener listener, WikipediaDictionary dict, String word) {
        // URLEncoder turns spaces into "+", but a path segment needs "%20": "New York" becomes
        // "New+York", then "New%20York".
        String url = String.format("https://%s.wikipedia.org/api/rest_v1/page/summary/%s", dict.wikiLanguageCode, encode(word).replace("+", "%20"));
        send(WIKIPEDIA, Request.Method.GET, url, "WIKIPEDIA_REQUEST", dict, word, listener);
    }

    void send(final int kind, int method, String url, String tag, final AbstractDictionary dict, final String word,
              final AbstractDictionary.DictionaryListener listener) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                String result = parse(kind, body);
                listener.onResultFound(dict, word, result, result != null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResultFound(dict, word, null, false);
            }
        });
        // The tag names the service, so RequestQueue.cancelAll(tag) can drop one service's pending
        // requests.
        request.setTag(tag);
        getQueue().add(request);
    }

    /** Urban Dictionary: up to three definitions with their examples; Wikipedia: the summary. */
    static String parse(int kind, String body) {
        // Any exception, such as malformed JSON or a missing "list", returns null, which send
        // reports as not found.
        try {
            if (kind == TRANSLATION) {
                return AppUtils.parseTranslationResult(body);
            }
            if (kind == WIKIPEDIA) {
                String extract = new JSONObject(body).optString("extract");
                // optString gives "" for a missing extract, so a page without a summary yields
                // null; the text is HTML-escaped.
                return extract.length() > 0 ? "<p>" + TextUtils.htmlEncode(extract) + "</p>" : null;
            }
            JSONArray list = new JSONObject(body).getJSONArray("list");
            String html = "";
            // At most three entries are used: with five definitions, only the first three are
            // output, each as a definition paragraph and an italic example.
            for (int i = 0; i < list.length() && i < 3; i++) {
                JSONObject item = list.getJSONObject(i);
                html += "<p>" + TextUtils.htmlEncode(item.optString("definition")) + "</p><p><i>"
                        + TextUtils.htmlEncode(item.optString("example")) + "</i></p>";
            }
            return html.length() > 0 ? html : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If encoding fails, the text goes into the URL unencoded.
     */
    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
