/*
 * Holds a named list of bookmarks that Gson can serialize, where addItem skips any URL already
 * present. addItem and removeItem are synchronized on the list object, but size is not. Name
 * matching ignores case and also accepts STARRED for the list named Bookmarks.
 */
package com.dalvifen.dictbox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SiteList {
    @Expose
    @SerializedName("file-name")
    public String fileName = "";
    @Expose
    @SerializedName("list")
    public List<Bookmark> items = new ArrayList();
    String lockGroupKey = "lock_group_action_list";
    String lockKey = "lock";
    @Expose
    @SerializedName("name")
    public String name = "";
    public List extraItems = new ArrayList();
    SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    SimpleDateFormat dateFormatMillis = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    public SiteList() {
    }

    public SiteList(String name) {
        this.name = name;
        this.fileName = name;
    }

    public synchronized void addItem(String title, String url) {
        // An empty URL adds nothing.
        if (url.length() > 0) {
            Bookmark bookmark = new Bookmark(title, url);
            // indexOf relies on Bookmark.equals, which compares only the link, so a second title
            // for a known URL is dropped.
            if (this.items.indexOf(bookmark) < 0) {
                this.items.add(bookmark);
            }
        }
    }

    boolean matches(String name) {
        if (name == null) {
            return false;
        }
        // Both sides are upper-cased, so history matches a list named History.
        if (this.name.toUpperCase().equals(name.toUpperCase())) {
            return true;
        }
        // "STARRED" is accepted as another name for the bookmarks list
        if (name.toUpperCase().equals("STARRED") && this.name.equals("Bookmarks")) {
            return true;
        }
        return false;
    }

    public synchronized void removeItem(String title, String url) {
        // A new Bookmark with the same URL equals the stored one, so this removes by URL whatever
        // title is passed.
        this.items.remove(new Bookmark(title, url));
    }

    public int size() {
        return this.items.size();
    }
}
