/*
 * Builds the word lists for a menu: four built-in lists followed by those WordListManager reports.
 * Each one is loaded by file name, given its title, and exposed to Gson as lists.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListMenu {
    @Expose
    @SerializedName("lists")
    public List<WordList> lists = new ArrayList<>();

    public ListMenu(boolean loadAll) {
        List<ListInfo> listInfos = new ArrayList<>();
        listInfos.add(new ListInfo("Remembered", "Remembered", 8));
        listInfos.add(new ListInfo("Bookmarks", "Bookmarks", 1));
        listInfos.add(new ListInfo("History", "History", 4));
        listInfos.add(new ListInfo("Notes", "Notes", 6));
        listInfos.addAll(WordListManager.getInstance().getInfos());
        for (ListInfo info : listInfos) {
            WordList list = WordListManager.getInstance().loadListNamed(info.fileName);
            // These assignments overwrite the loaded list's own fileName and name, so the shown
            // title always comes from the ListInfo.
            list.fileName = info.fileName;
            list.name = info.title;
            this.lists.add(list);
        }
    }
}
