package com.dalvifen.dictbox;

/**
 * One row of the main screen's word list: a headword found by DictionaryManager.searchWords (with
 * the dictionary it came from), or an action row (no dictionary) with its hint and subtitle. Rows
 * are equal when their words are, so a word found in several dictionaries is listed once.
 */
public class WordItem3 {
    public String word;
    public BaseDictionary dict;
    public String hint;
    public String subtitle;
    public boolean selected;
    public int weight;

    public WordItem3(String word, BaseDictionary dict) {
        this.word = word;
        this.dict = dict;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WordItem3 && ((WordItem3) o).word.equals(word);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }
}
