/*
 * Plain holder of a word, its list of items and a note. There is no constructor, so every field
 * starts null.
 */
package com.dalvifen.dictbox;

import java.util.List;

public class SearchResult {
    public String word;
    public List<String> items;
    public String note;
}
