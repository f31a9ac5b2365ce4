/*
 * Base for dictionaries built on a StarDict reader. It adds ordering by the rank DictionaryManager
 * keeps, per-dictionary font size and enable settings, and Vietnamese display titles on Vietnamese
 * setups, applied during construction. Both constructors run applyVietnameseNames, so subclasses
 * get the renaming whichever constructor they use.
 */
package com.dalvifen.dictbox;

import com.googlecode.toolkits.stardict.StarDict;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseDictionary extends StarDict implements Comparable {
    /**
     * Raw list that setEntries replaces wholesale; the reference passed in is stored.
     */
    List entries = new ArrayList();

    public BaseDictionary(String filename, boolean isBaseDir) {
        super(filename, isBaseDir);
        applyVietnameseNames();

    }

    /**
     * Subtracts the ranks from DictionaryManager.getOrderOf, so a lower rank sorts first: ranks 2
     * and 5 give -3.
     */
    public int compareRank(BaseDictionary other) {
        int myRank = DictionaryManager.getInstance().getOrderOf(this);
        int otherRank = DictionaryManager.getInstance().getOrderOf(other);
        return myRank - otherRank;
    }

    public List getEntries() {
        return entries;
    }

    public int getRank() {
        return DictionaryManager.getInstance().getOrderOf(this);

    }

    public String getPrefKey() {
        return DictionaryManager.getInstance().orderKey(l());
    }

    public boolean isUserEditable() {
        return  false;
    }

    public boolean isInstalled() {
        return DictionaryManager.getInstance().isDisabled(l());
    }

    public void setEntries(List list) {
        entries =  list;
    }

    /**
     * Both branches write under the key "dfont-" plus getDictName(); for NoteDictionary that is
     * "dfont-notedict".
     */
    public void setFontSize(Integer size) {
        if (size == null) {
            // A null size removes the saved font size.
            DictBoxApp.putSetting(String.format("dfont-%s", getDictName()), null);
        }
        else {
            DictBoxApp.putSetting(String.format("dfont-%s", getDictName()), size);
        }
    }

    public void setEnabled(boolean enabled) {
        DictionaryManager.getInstance().setDictEnabled(this, enabled);
    }

    /**
     * Runs only when the app language code is "vi" and the default locale's language contains
     * "vi"; a null k() also stops it. Each step passes y() the result of k() with one English
     * phrase swapped for its Vietnamese text.
     */
    void applyVietnameseNames() {
        if (k() == null) return;
        String locale = Locale.getDefault().getLanguage();
        if (!DictBoxApp.getInstance().getLanguageCode().equals("vi") || locale.indexOf("vi") < 0) return;

            y(k().replace("English Vietnamese Dictionary", "Anh Việt"));
            y(k().replace("Vietnamese English Dictionary", "Việt Anh"));
            y(k().replace("English Dictionary", "Anh Anh"));
            y(k().replace("Vietnamese - Vietnamese", "Việt Việt"));
            y(k().replace("Image Search", "Hình Ảnh"));
            y(k().replace("User Notes", "Ghi Chú"));

            y(k().replace("English to Vietnamese with Synonyms", "AV Tóm Tắt"));
            y(k().replace("Vietnamese to English with Synonyms", "VA Tóm Tắt"));

    }

    public BaseDictionary() {
        applyVietnameseNames();
    }

    /**
     * Casts its argument, so comparing with anything other than a BaseDictionary throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareRank((BaseDictionary)other);
    }
}
