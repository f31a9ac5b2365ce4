/*
 * Runs OnlineImagesActivity through an image search, with RecordingWebView shadowing the WebView.
 * The screen loads a search page for the word and injects a script once the page finishes. Found
 * images come back through a dbevent URL carrying JSON. Data-URL pictures are saved to files shown
 * in the grid. Picking one writes that picture to the word's origin path and returns the path in
 * the result intent.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A picture for a word: the image search handed to the web view, its pictures saved into the grid, the picked one returned. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class OnlineImagesActivityTest {

    /**
     * Builds a PNG data URL whose base64 body encodes the given text, so a saved file can be read
     * back and compared as a string.
     */
    private static String picture(String bytes) {
        return "data:image/png;base64," + Base64.encodeToString(bytes.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void searchesSavesAndReturnsThePickedPicture() throws Exception {
        // made is static, so it is cleared to make index 0 the web view of this screen.
        RecordingWebView.made.clear();
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), OnlineImagesActivity.class).putExtra("word", "apple");
        Activity screen = Robolectric.buildActivity(OnlineImagesActivity.class, asked).setup().get();
        WebView search = RecordingWebView.made.get(0);
        RecordingWebView web = extract(search);
        assertEquals("https://www.google.com/search?q=apple&tbm=isch&source=lnms&sa=X", web.getLastLoadedUrl());

        // onPageFinished is called directly; in answer the client loads a javascript URL.
        web.getWebViewClient().onPageFinished(search, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function () {"));
        // Two data URLs and one https URL. The grid ends with two entries, so only the data URLs
        // are kept. The first entry holds the later, larger picture, so the grid does not keep the
        // input order.
        String found = "{\"items\": [\"" + picture("a small one") + "\", \"https://example.org/x.png\", \"" + picture("the larger picture") + "\"]}";
        // The JSON is URI-encoded after the onLoaded& prefix; true means the client handled the
        // URL instead of loading it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(search, "dbevent://onLoaded&" + Uri.encode(found)));

        GridView grid = screen.findViewById(R.id.gridview);
        TranslatorActivityTest.await(() -> grid.getAdapter().getCount() == 2);
        String first = (String) grid.getAdapter().getItem(0);
        assertEquals("the larger picture", new String(org.apache.commons.io.FileUtils.readFileToByteArray(new File(first))));

        // Picking position 0 makes the screen finish with a result.
        grid.performItemClick(null, 0, 0);
        TranslatorActivityTest.await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(ImageSearchSource.getOriginPath("apple"), result.getStringExtra(AppConstants.EXTRA_IMAGE_URL_PATH));
        assertEquals("the larger picture", new String(org.apache.commons.io.FileUtils.readFileToByteArray(new File(ImageSearchSource.getOriginPath("apple")))));
    }
}
