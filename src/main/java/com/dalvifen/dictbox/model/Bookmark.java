/*
 * Holds one saved web page, with its title, URL, notes, hit count and two creation stamps, and
 * Gson serializes only the exposed fields. Identity rests on the URL alone: equals, hashCode and
 * compareTo all use link, so two bookmarks with one URL and different titles count as the same
 * item. getName returns the most precise stamp available, and DateComparator sorts by it.
 */
package com.dalvifen.dictbox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bookmark implements Comparable, ResourceInfo {
    @Expose
    @SerializedName("creation-date")
    public String creationDate;
    @Expose
    @SerializedName("creation-date-ext")
    public String creationDateExt;
    @Expose
    @SerializedName("count")
    public int count = 1;
    public boolean checked = false;
    private boolean hidden = false;
    @Expose
    @SerializedName("url")
    public String link;
    @Expose
    @SerializedName("notes")
    public String notes;
    @Expose
    @SerializedName("name")
    public String title;

    public Bookmark(String title, String url) {
        this.title = title;
        this.link = url;
        Date d = new Date();
        // Both stamps come from the same Date, so the seconds-only form is always a prefix of the
        // millisecond form.
        this.creationDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(d);
        this.creationDateExt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(d);
    }

    public String getName() {
        // Falls back to the seconds-only stamp when the extended one is null or empty, and to an
        // empty string when both are null.
        if (this.creationDateExt == null || this.creationDateExt.equals("")) {
            return this.creationDate != null ? this.creationDate : "";
        } else {
            return this.creationDateExt;
        }
    }

    public String getDescription() {
        return this.title;
    }

    public int compareByLink(Bookmark o1) {
        return this.link.compareTo(o1.link);
    }

    public int compareTo(Object o) {
        return compareByLink((Bookmark) o);
    }

    public boolean equals(Object o) {
        return ((Bookmark) o).link.equals(this.link);
    }

    public int hashCode() {
        return this.link.hashCode();
    }

    public String toString() {
        return "(title: " + this.title + " | date: " + this.creationDate + ")";
    }

    public String url() {
        return this.link;
    }
}
