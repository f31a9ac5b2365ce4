package com.dalvifen.dictbox;

import android.content.Context;
import android.text.format.Formatter;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The picture dictionary ("Image Search"): its block on the meaning page shows the picture saved
 * for the word. lookup answers with the picture's path, or null when the word has none.
 */
public class ImageSearchSource extends AbstractDictionary {
    public boolean cacheEnabled;
    /** Set by the flash cards; lookups here answer at once from the saved pictures either way. */
    public Boolean unlocked;
    public boolean synchronous;
    public String requestTag;

    public ImageSearchSource(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public static String getOriginPath(String word) {
        for (char c : AppConstants.ILLEGAL_FILENAME_CHARS) {
            word = word.replace(c, '_');
        }
        return picturesDir() + word + ".jpg";
    }

    /** The folder of the saved pictures. */
    static String picturesDir() {
        return DictBoxApp.getFilesDirPath() + "/pictures/";
    }

    /** The picture shown in the word lists: the word's saved picture. */
    public static String getThumbPath(String word) {
        return getOriginPath(word);
    }

    /** After a picture is saved: its thumbnail is the picture itself (getThumbPath), so none is made. */
    public static void createThumbnail(String word) {
    }

    /** The size of the saved pictures, as the settings show it. */
    public static String getCacheSize(Context context) {
        File dir = new File(picturesDir());
        return Formatter.formatShortFileSize(context, dir.exists() ? FileUtils.sizeOfDirectory(dir) : 0);
    }

    public static void clearPictures() {
        FileUtils.deleteQuietly(new File(picturesDir()));
    }

    public static boolean hasOriginal(String word) {
        return new File(getOriginPath(word)).exists();
    }

    /** Lookups answer at once, so no request of a tag is left to cancel. */
    public void cancelRequests(String tag) {
    }

    @Override
    public void lookup(String word, DictionaryListener listener) {
        String path = getOriginPath(word);
        boolean found = cacheEnabled && new File(path).exists();
        listener.onResultFound(this, word, found ? path : null, found);
    }

    public String getPanelHtml(String word) {
        return f(word);
    }

    @Override
    public String f(String word) {
        return "<div style='text-align:left' id='wikipic-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
    }

    @Override
    public String getDisplayName() {
        return B != null ? B : "Image Search";
    }

    @Override
    public String getDictName() {
        return "wikipic";
    }
}
