/*
 * Plain stand-in for Google Play services' client library (com.google.android.gms), which only talks
 * to the Play services app that no machine here has. Only the members that the app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** A tracker that logs each hit. */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
