/*
 * Serves the user's notes as a dictionary. A word's text is the source of the matching item in
 * WordListManager's notesList, or null when no item matches.
 */
package com.dalvifen.dictbox;

public class NoteDictionary extends BaseDictionary {

    @Override
    public String d(String word) {

        WordList mNotesList = WordListManager.getInstance().notesList;
        WordItem w = mNotesList.findItem(word, false);
        if (w != null) {
            return w.getSource();
        } else {
            return null;
        }
    }

    @Override
    public String f(String word) {
        // Returns the same text as d, with no extra formatting.
        return this.d(word);
    }

    @Override
    public String getDisplayName() {
        String title = B;
        if (title != null) {
            return title;
        } else {
            return "User Notes";
        }
    }

    @Override
    public String getDictName() {
        return "notedict";
    }
}
