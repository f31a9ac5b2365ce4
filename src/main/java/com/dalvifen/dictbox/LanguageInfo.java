/*
 * Holds one language row: its code plus its English and native names, as parsed by
 * DictsListFragment.
 */
package com.dalvifen.dictbox;

public class LanguageInfo {
    public String id;
    public String englishName;
    public String nativeName;
}
