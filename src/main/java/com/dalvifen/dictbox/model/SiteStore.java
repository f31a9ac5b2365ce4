/*
 * Keeps one shared pair of site lists, history and bookmarks, which it reads from JSON files in
 * the app's sites folder on first use and writes back in save. getInstance creates the single
 * instance lazily under the class lock. The constructor loads each file on its own, puts an empty
 * list in place of any that fails, and then sets fixed names. findSite resolves a name to a
 * bundled asset list, a known list, or a new list that is added to sites, and save writes only the
 * history and bookmarks lists.
 */
package com.dalvifen.dictbox.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.DictBoxApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class SiteStore {
    static SiteStore instance = null;
    public SiteList bookmarks;
    public SiteList history;
    public ArrayList sites;

    public static synchronized SiteStore getInstance() {
        if (instance == null) {
            instance = new SiteStore();
        }
        return instance;
    }

    private SiteStore() {
        // Only fields marked @Expose are read or written, so flags without the annotation stay out
        // of the files.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try (BufferedReader reader = new BufferedReader(new FileReader(getFilePath("History.json")))) {
            this.history = (SiteList) gson.fromJson(reader, SiteList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(getFilePath("Bookmarks.json")))) {
            this.bookmarks = (SiteList) gson.fromJson(reader, SiteList.class);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // A list is still null here when its file is missing or unreadable, or when Gson returns
        // null for an empty file.
        if (this.history == null) {
            this.history = new SiteList();
        }
        if (this.bookmarks == null) {
            this.bookmarks = new SiteList();
        }
        // Runs after the null checks so that it sets the names on real objects, and it replaces
        // any name stored in the JSON.
        initNames();
        this.sites = new ArrayList();
        this.sites.add(this.history);
        this.sites.add(this.bookmarks);
    }

    public static String getFilePath(String fileName) {
        // An empty name yields the folder itself, which save uses to create it.
        if (fileName.length() > 0) {
            return DictBoxApp.getFilesDirPath() + "/sites/" + fileName;
        }
        return DictBoxApp.getFilesDirPath() + "/sites";
    }

    private SiteList loadAsset(String name) {
        SiteList list = null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Reads the asset file at name plus .json as UTF-8; if it is missing or cannot be parsed,
        // the method returns an empty list, not null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(DictBoxApp.getInstance().getAssets().open(name + ".json"), "UTF-8"))) {
            list = (SiteList) gson.fromJson(reader, SiteList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            return new SiteList();
        }
        return list;
    }

    public String stripExtension(String name) {
        // Removes every occurrence of .json, not only a trailing one.
        return name.replace(".json", "");
    }

    public SiteList findSite(String name) {
        // Asset lists are parsed again on each call and never added to sites.
        if (name.startsWith("pre_sites/")) {
            return loadAsset(name);
        }
        Iterator it = this.sites.iterator();
        while (it.hasNext()) {
            SiteList list = (SiteList) it.next();
            if (list.matches(name)) {
                return list;
            }
        }
        // A name that matches nothing creates an empty list with that name, and later lookups of
        // the same name return it.
        SiteList newList = new SiteList(name);
        this.sites.add(newList);
        return newList;
    }

    void initNames() {
        this.history.fileName = "History";
        this.history.name = "History";
        this.bookmarks.name = "Bookmarks";
        this.bookmarks.fileName = "Bookmarks";
    }

    public void save() {
        try {
            String dirPath = getFilePath("");
            new File(dirPath).mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String strHistory = dirPath + "/History.json";
            FileUtils.writeStringToFile(new File(strHistory), gson.toJson(this.history));
            String strBookmarks = dirPath + "/Bookmarks.json";
            FileUtils.writeStringToFile(new File(strBookmarks), gson.toJson(this.bookmarks));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
