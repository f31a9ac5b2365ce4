package com.dalvifen.dictbox.model;

/** One of the more apps that the app config lists (title, bundleid, icon-url, targeturl). */
public class AppInfo {
    public String title;
    public String bundleId;
    public String iconUrl;
    public String targetUrl;
}
