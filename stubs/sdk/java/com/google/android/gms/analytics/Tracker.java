// Stand-in for Google Analytics v4's Tracker (com.google.android.gms:play-services-analytics): records hits in its GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> state = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        state.put("&tid", trackingId);
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        state.put("exceptionReporting", String.valueOf(enable));
    }

    public synchronized void enableAdvertisingIdCollection(boolean enable) {
        state.put("adIdCollection", String.valueOf(enable));
    }

    public synchronized void setSampleRate(double sampleRate) {
        state.put("&sf", String.valueOf(sampleRate));
    }

    public synchronized void setScreenName(String screenName) {
        state.put("&cd", screenName);
    }

    /**
     * Nothing is sent here: the tracker fields, overridden by params, are only added to the
     * GoogleAnalytics hit list.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(state);
        hit.putAll(params);
        analytics.sentHits.add(hit);
    }
}
