/*
 * Shadows WebView so tests can reach every web view given a client, through the static list, and
 * every address loaded into one, through the per-view list, including javascript: addresses.
 */
package com.dalvifen.dictbox.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView, keeping every web view given a client and every address or script handed to it. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static, so it collects views across the test process; nothing here clears it.
     */
    static final List<WebView> made = new ArrayList<>();
    final List<String> loaded = new ArrayList<>();
    @RealObject WebView real;

    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
        // The stock shadow runs first so its own records, such as the client and last loaded
        // address, stay available.
        super.setWebViewClient(client);
        made.add(real);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loaded.add(url);
    }
}
