/*
 * Holds a titled link with read and valid flags; toString returns the title, so an ArrayAdapter
 * shows it.
 */
package com.dalvifen.dictbox;

import org.json.JSONObject;

public class LinkItem {
    public String title;
    public String url;
    public JSONObject json;
    public boolean read;
    public boolean valid;

    public LinkItem() {
        read = false;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * optString yields empty strings for missing keys, and items built this way are marked valid.
     */
    public LinkItem(JSONObject obj) {
        this.json = obj;
        this.title = obj.optString("title");
        this.url = json.optString("url");
        this.valid = true;
        this.read = false;
    }
}
