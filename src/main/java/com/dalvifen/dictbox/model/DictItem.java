/*
 * Carries one dictionary entry for display: the word, phonetic text, part of speech, example,
 * selection and star flags, a timestamp, and links to its source list and search result.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.SearchResult;
import com.dalvifen.dictbox.WordList;

import java.util.Map;

public class DictItem {
    public WordList listEntry;
    public Map extras;
    public SearchResult tag;
    public String word = "";
    public String phonetic = "";
    public String partOfSpeech = "";
    public String example = "";
    public boolean selected = false;
    public boolean starred = false;
    public long timestamp = 0;

    public DictItem(String word, int timestamp, String example, boolean selected, String phonetic, String partOfSpeech, boolean starred) {
        this.word = word;
        // The int argument is widened to long; the single-argument constructor takes a full long
        // value.
        this.timestamp = (long) timestamp;
        this.phonetic = phonetic;
        this.partOfSpeech = partOfSpeech;
        this.example = example;
        this.selected = selected;
        this.starred = starred;
    }

    /**
     * Every field not set here keeps its default: empty strings, false flags and a zero timestamp.
     */
    public DictItem(String name) {
        this.word = name;
    }

    public DictItem(long time) {
        this.timestamp = time;
    }
}
