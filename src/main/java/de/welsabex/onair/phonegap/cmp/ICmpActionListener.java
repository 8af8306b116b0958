/*
 * Callbacks for opening privacy, subscription and subscription FAQ pages and forwarding tracking
 * events.
 */
package de.welsabex.onair.phonegap.cmp;

public interface ICmpActionListener {
  void onCmpShowPrivacyClicked();

  void onCmpShowSubscriptionClicked();

  void onCmpShowSubscriptionFaqClicked();

  void onCmpOnTrackEvent(String category, String action, String information);
}
