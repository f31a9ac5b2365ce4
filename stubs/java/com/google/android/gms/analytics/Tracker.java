/* Stand-in for Google Analytics' tracker (its classes are not served): hits go to the log only. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "screen " + screenName + " " + hit);
    }
}
