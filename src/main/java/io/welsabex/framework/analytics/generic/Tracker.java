package io.welsabex.framework.analytics.generic;

/**
 * One analytics backend. BaseAnalyticsTracker hands on only while the tracker is enabled.
 */
public interface Tracker {
  /** Key under which the opt-in state of this tracker is stored. */
  String getKey();

  void setEnabled(boolean enabled);

  void trackEvent(TrackerParams params);

  /** The event name of params is the screen name. */
  void trackScreenView(TrackerParams params);

  void trackPurchase(String productId, String orderId, String title, int quantity, double price, String category, String affiliation);
}
