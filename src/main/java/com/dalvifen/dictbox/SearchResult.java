package com.dalvifen.dictbox;

import java.util.List;

/**
 * Holds a looked-up word, its matching items and an optional note.
 */
public class SearchResult {
    public String word;
    public List items;
    public String note;
}
