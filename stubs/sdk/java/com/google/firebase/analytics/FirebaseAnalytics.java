// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here.
// Sends nothing: it records the events it is given; tests read them with getLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            loggedEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Test-facing: the events logged while collection was enabled, oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String QUANTITY = "quantity";
        public static final String SCREEN_NAME = "screen_name";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
