/*
 * Read-only view of one word-list entry plus a mutable selection flag. WordListManager removes
 * entries by getKey when it empties a list.
 */
package com.dalvifen.dictbox;

public interface WordItem2 {
    public String getWord();
    public String getDefinition();
    public boolean isSelected();
    public void setSelected(boolean mIsSelected);
    public String getNote();
    public int getCount();
    public boolean isRemembered();
    public String getKey();
    public boolean isBookmarked();
    public String getListName();
    public int getIndex();
    public int getTimestamp();
    public String getSource();
    public String getTarget();
    public String getType();
    public int getPriority();
}
