package com.dalvifen.dictbox;

/**
 * One row of the main screen's word list: a headword found by DictionaryManager.searchWords (with
 * the dictionary it came from), or an action row (no dictionary) with its hint and subtitle. Rows
 * are equal when their words are, so a word found in several dictionaries is listed once.
 * The list reads a row's kind from getTimestamp (weight 3 a feature, 4 an online translation,
 * else a word), a feature's id from count and its icon from index; selected marks translations.
 */
public class WordItem3 implements WordItem2 {
    public String word;
    public BaseDictionary dict;
    public String hint;
    public String subtitle;
    public boolean selected;
    public int weight;
    public int count;
    public int index;
    /** Set while the row's sound loads. */
    public boolean flagged;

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

    public int getTimestamp() {
        return weight == 3 || weight == 4 ? weight : 1;
    }

    public String getWord() {
        return word;
    }

    public String getKey() {
        return word;
    }

    public String getNote() {
        return hint;
    }

    public String getDescription() {
        return hint;
    }

    public String getMeaning() {
        return subtitle;
    }

    public int getIconRes() {
        return index;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public boolean isTranslation() {
        return selected;
    }

    public boolean isSoundLoading() {
        return flagged;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDefinition() {
        return hint;
    }

    public boolean isRemembered() {
        return false;
    }

    public boolean isBookmarked() {
        return false;
    }

    public String getListName() {
        return "";
    }

    public String getSource() {
        return word;
    }

    public String getTarget() {
        return hint;
    }

    public String getType() {
        return String.valueOf(getTimestamp());
    }

    public int getPriority() {
        return weight;
    }
}
