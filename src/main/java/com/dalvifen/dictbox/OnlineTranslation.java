/*
 * Translates free text as a dictionary entry. lookup stores the query and listener, then uses the
 * OfflineTranslator when it can handle the language pair and the WebTranslator otherwise. Both
 * report back through this object's onStart, onResult and onError, which forward to the stored
 * DictionaryListener. query, listener and lastResult are single fields, so a new lookup replaces
 * them, and callbacks still due from an earlier request are reported under the newer query.
 */
package com.dalvifen.dictbox;

import android.content.Context;

import com.dalvifen.dictbox.model.OfflineTranslator;
import com.dalvifen.dictbox.model.WebTranslator;

public class OnlineTranslation extends AbstractDictionary implements WebTranslator.TranslateListener {

    public String query = "";
    public String lastResult = "";
    WebTranslator webTranslator;
    OfflineTranslator localTranslator;
    public String sourceLang;
    public String targetLang;
    AbstractDictionary.DictionaryListener listener;

    /**
     * enabled is passed to the web translator only. Retry on failure starts on, and
     * disableLiveMode turns it off.
     */
    public OnlineTranslation(Context context, String sourceLang, String targetLang, boolean enabled) {
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        webTranslator = new WebTranslator(context);
        webTranslator.retryOnFail = true;
        webTranslator.enabled = enabled;
        webTranslator.setListener(this);

        localTranslator = new OfflineTranslator(context);
        localTranslator.setListener(this);

    }

    @Override
    public String getDisplayName() {
        if (sourceLang != null && targetLang != null) {
            return "Translate " + AppUtils.getLocaleDisplayName(sourceLang) + " to " + AppUtils.getLocaleDisplayName(targetLang);
        } else {
            return "Online Translator";
        }
    }

    @Override
    public String getDictName() {
        return "online_translator";
    }

    @Override
    public String f(String html) {

        // Ignores its argument and returns an empty placeholder block whose id is l() followed by
        // "-def", holding an image with class db.
        String body = "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
        body = body.replace("__DICTID__", l());
        return body;
    }

    @Override
    public void onResult(int code, String result, boolean done) {
        // Empty results, and a result equal to the previous one, are dropped so that repeated
        // callbacks do not report the same translation twice. lastResult is reset when a new
        // lookup starts.
        if (result != null && result.length() > 0 && !lastResult.equals(result)) {
            lastResult = result;
            if (listener != null) {
                listener.onResultFound(this, query, result, true);
            }
        }
    }

    @Override
    public void onStart(int code) {
        // onSearchDone is sent when translation starts, before any result arrives.
        if (listener != null) {
            listener.onSearchDone(this, query);
        }
    }

    @Override
    public void onError(int code) {
        if (listener != null) {
            // A failure reaches the listener as a null result with false as the last argument.
            listener.onResultFound(this, query, null, false);
        }

    }

    @Override
    public void lookup(String query, AbstractDictionary.DictionaryListener l) {
        this.query = query;
        this.listener = l;
        lastResult = "";
        if (localTranslator.canTranslate(sourceLang, targetLang)) {

            localTranslator.translate(query, sourceLang, targetLang);

        } else {
            webTranslator.translate(query, sourceLang, targetLang);
        }

    }

    public void cancelGoogleRequests() {
        // Cancels every request tagged GOOGLE_REQUEST in the shared request queue.
        DictionaryRequests.getInstance().getQueue().cancelAll(
                "GOOGLE_REQUEST");
    }

    public void translateOnline(String text, AbstractDictionary.DictionaryListener l) {
        this.query = text;
        this.listener = l;
        lastResult = "";
        if (localTranslator.canTranslate(sourceLang, targetLang)) {

            localTranslator.translate(query, sourceLang, targetLang);

        } else {
            // Unlike lookup, this network path hands l straight to DictionaryRequests, so its
            // results skip onResult and its duplicate filter.
            DictionaryRequests.getInstance().translate(query, sourceLang, targetLang, l);
        }

    }

    public void disableLiveMode() {
        webTranslator.retryOnFail = false;
    }

    public void setListener(DictionaryListener listener) {
        this.listener = listener;
    }
}
