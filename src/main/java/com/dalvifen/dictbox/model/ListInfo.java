/*
 * Describes one word list by title, file name, type, sort order and a selection flag, and copies
 * the title and file name into a JSONObject under the keys title and fileNameSave. One constructor
 * keeps existing JSON as it is, and the others build a fresh object that fillJson fills.
 */
package com.dalvifen.dictbox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ListInfo {
    public JSONObject json;
    public String fileName;
    public boolean selected = false;
    public int sortOrder;
    public String title;
    public int type;

    public void fillJson() {
        try {
            this.json.put("title", this.title);
            this.json.put("fileNameSave", this.fileName);
        } catch (JSONException e) {
            // A failed put is only logged, and the object keeps whatever keys were already set.
            e.printStackTrace();
        }
    }

    public ListInfo(JSONObject obj) {
        // optString yields an empty string for a missing key; type is fixed at 2 and sortOrder
        // stays 0.
        this.title = obj.optString("title");
        this.fileName = obj.optString("fileNameSave");
        this.type = 2;
        this.json = obj;
    }

    public ListInfo(String title, String fileName, int mode) {
        this.title = title;
        this.fileName = fileName;
        this.type = mode;
        this.sortOrder = 0;
        this.json = new JSONObject();
        fillJson();
    }

    public ListInfo(String title, String fileName, int mode, int sortOrder) {
        this.title = title;
        this.fileName = fileName;
        this.type = mode;
        this.sortOrder = sortOrder;
        this.json = new JSONObject();
        fillJson();
    }
}
