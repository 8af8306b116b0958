package io.welsabex.framework.analytics.ga;

import io.welsabex.framework.analytics.generic.Tracker;

/**
 * A tracker that sends to one Google Analytics property.
 */
public interface GoogleAnalyticsTracker extends Tracker {
}
