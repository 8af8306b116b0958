package io.welsabex.framework.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import io.welsabex.framework.analytics.generic.Tracker;
import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Hands events on to every enabled tracker. The opt-in state of each tracker is kept in the
 * preferences "welsabex_analytics" under the tracker's key; a tracker without a stored state takes
 * the one migrateTrackerState gives and stores it.
 */
public abstract class BaseAnalyticsTracker {
  private static final String PREFERENCES = "welsabex_analytics";

  private final Tracker[] trackers;
  private final boolean[] enabled;

  protected BaseAnalyticsTracker(Application application, Tracker... trackers) {
    this.trackers = trackers;
    this.enabled = new boolean[trackers.length];
    SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    for (int i = 0; i < trackers.length; i++) {
      String key = trackers[i].getKey();
      if (preferences.contains(key)) {
        enabled[i] = preferences.getBoolean(key, true);
      } else {
        enabled[i] = migrateTrackerState(key);
        editor.putBoolean(key, enabled[i]);
      }
      trackers[i].setEnabled(enabled[i]);
    }
    editor.apply();
  }

  /**
   * Switches the trackers with the given keys, or all trackers when no key is given, and stores
   * the new state.
   */
  public void enable(Context context, boolean enable, String... trackerKeys) {
    List<String> keys = Arrays.asList(trackerKeys);
    SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
    for (int i = 0; i < trackers.length; i++) {
      String key = trackers[i].getKey();
      if (keys.isEmpty() || keys.contains(key)) {
        enabled[i] = enable;
        trackers[i].setEnabled(enable);
        editor.putBoolean(key, enable);
      }
    }
    editor.apply();
  }

  /**
   * The state a tracker starts with when none is stored for its key yet: enabled.
   */
  public boolean migrateTrackerState(String trackerKey) {
    return true;
  }

  public boolean hasEnabledTracker() {
    for (boolean e : enabled) {
      if (e) return true;
    }
    return false;
  }

  public void trackEvent(TrackerParams params) {
    for (int i = 0; i < trackers.length; i++) {
      if (enabled[i]) trackers[i].trackEvent(params);
    }
  }

  public void trackScreenView(String screenName) {
    trackScreenView(screenName, null);
  }

  public void trackScreenView(String screenName, Map<String, Object> properties) {
    TrackerParams.Builder builder = TrackerParams.builder(screenName);
    if (properties != null) {
      for (Map.Entry<String, Object> entry : properties.entrySet()) {
        builder.addCustomProperty(entry.getKey(), entry.getValue());
      }
    }
    TrackerParams params = builder.build();
    for (int i = 0; i < trackers.length; i++) {
      if (enabled[i]) trackers[i].trackScreenView(params);
    }
  }

  public void trackPurchase(String productId, String orderId, String title, int quantity, double price, String category, String affiliation) {
    for (int i = 0; i < trackers.length; i++) {
      if (enabled[i]) trackers[i].trackPurchase(productId, orderId, title, quantity, price, category, affiliation);
    }
  }
}
