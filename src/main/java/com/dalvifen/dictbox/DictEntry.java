package com.dalvifen.dictbox;

import java.util.List;

/**
 * A word's meaning from one dictionary, as DictionaryManager's lookups give it, with the meanings
 * of the headwords that the word is another form of as children.
 */
public class DictEntry {
    public String word;
    public String definition;
    public BaseDictionary dictionary;
    public List children;

    /** The definition followed by each child's headword and definition. */
    public String getMeaningHtml() {
        String html = definition;
        if (children != null) {
            for (Object child : children) {
                DictEntry entry = (DictEntry) child;
                html += String.format("<div class='related'><b>%s</b> %s</div>", entry.word, entry.definition);
            }
        }
        return html;
    }
}
