// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served: an analytics service). Events and
// user properties are recorded locally, in memory and in the log, while collection is on; nothing is sent. Whether
// collection is on is kept across starts, as the real service keeps it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private SharedPreferences settings;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        instance.settings = context.getApplicationContext().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        return instance;
    }

    private boolean collectionEnabled() {
        return settings.getBoolean("collection_enabled", true);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled())
            return;
        events.add(name);
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!collectionEnabled())
            return;
        userProperties.put(name, value);
        Log.d("FirebaseAnalytics", "user property " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        logEvent("screen_view", null);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        settings.edit().putBoolean("collection_enabled", enabled).apply();
    }
}
