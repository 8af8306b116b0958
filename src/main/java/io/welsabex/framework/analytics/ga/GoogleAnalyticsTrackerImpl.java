/*
 * Google Analytics backend in which each instance owns one SDK tracker for a tracking id,
 * configured once in the constructor from the builder's options. Every track call first runs the
 * params through the map function, which can drop the hit by returning null. send then attaches
 * custom dimensions from the same map function. The key includes the tracking id, so each property
 * keeps its own stored opt-in state.
 */
package io.welsabex.framework.analytics.ga;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.Map;

/**
 * Events become GA events (category = category or event name, action = name or event name,
 * label = id); screen views set the screen name; a purchase is sent as transaction and item. The
 * map function filters each of them and adds the custom dimensions.
 */
public class GoogleAnalyticsTrackerImpl implements GoogleAnalyticsTracker {
  private final String trackingId;
  private final Tracker tracker;
  private final MapFunction mapFunction;
  /**
   * Kept so setEnabled can restore the configured exception reporting when the tracker is enabled
   * again.
   */
  private final boolean exceptionTracking;

  private GoogleAnalyticsTrackerImpl(Builder builder) {
    trackingId = builder.trackingId;
    mapFunction = builder.mapFunction;
    tracker = GoogleAnalytics.getInstance(builder.application).newTracker(trackingId);
    exceptionTracking = builder.exceptionTracking;
    tracker.enableExceptionReporting(builder.exceptionTracking);
    tracker.enableAdvertisingIdCollection(builder.adIdCollection);
    // The sample rate is applied only when one was set; otherwise the SDK default stays.
    if (builder.sampleRate != null) tracker.setSampleRate(builder.sampleRate);
  }

  public static Builder builder(Application application, String trackingId) {
    return new Builder(application, trackingId);
  }

  @Override
  public String getKey() {
    // Tracking id abc gives the key ga_abc.
    return "ga_" + trackingId;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // A disabled tracker is handed nothing; the SDK's own exception reporting follows the switch.
    tracker.enableExceptionReporting(enabled && exceptionTracking);
  }

  @Override
  public void trackEvent(TrackerParams params) {
    TrackerParams mapped = mapFunction.mapParams(params);
    if (mapped == null) return;
    // Category and action both fall back to the event name: event "login" with only name "email"
    // sends category login and action email.
    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
      .setCategory(mapped.getCategory() != null ? mapped.getCategory() : mapped.getEventName())
      .setAction(mapped.getName() != null ? mapped.getName() : mapped.getEventName());
    if (mapped.getId() != null) builder.setLabel(mapped.getId());
    send(builder, mapped);
  }

  @Override
  public void trackScreenView(TrackerParams params) {
    TrackerParams mapped = mapFunction.mapParams(params);
    if (mapped == null) return;
    // The screen name is set on the SDK tracker itself, so later hits from this tracker carry it
    // until it changes.
    tracker.setScreenName(mapped.getEventName());
    send(new HitBuilders.ScreenViewBuilder(), mapped);
  }

  @Override
  public void trackPurchase(String productId, String orderId, String title, int quantity, double price, String category, String affiliation) {
    // A purchase is wrapped as params named purchase, so the map function can filter it and choose
    // dimensions like any other event.
    TrackerParams mapped = mapFunction.mapParams(TrackerParams.builder("purchase").setName(productId).setId(orderId).setCategory(category).build());
    if (mapped == null) return;
    // Two hits share the order id. The transaction carries the revenue (price 2.5 times quantity 4
    // gives 10.0), and the item carries the unit price and quantity.
    send(new HitBuilders.TransactionBuilder()
      .setTransactionId(orderId)
      .setAffiliation(affiliation)
      .setRevenue(price * quantity), mapped);
    send(new HitBuilders.ItemBuilder()
      .setTransactionId(orderId)
      .setSku(productId)
      .setName(title)
      .setCategory(category)
      .setPrice(price)
      .setQuantity(quantity), mapped);
  }

  private void send(HitBuilders.HitBuilder<?> builder, TrackerParams params) {
    // Dimensions come from the mapped params; each value is sent as its string form, and a null
    // map sends none.
    Map<Integer, Object> keys = mapFunction.mapKeys(params);
    if (keys != null) {
      for (Map.Entry<Integer, Object> entry : keys.entrySet()) {
        builder.setCustomDimension(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }
    tracker.send(builder.build());
  }

  public static final class Builder {
    private final Application application;
    private final String trackingId;
    private boolean exceptionTracking;
    private MapFunction mapFunction = new DefaultMapFunction();
    private boolean adIdCollection;
    private Double sampleRate;

    private Builder(Application application, String trackingId) {
      this.application = application;
      this.trackingId = trackingId;
    }

    public Builder setExceptionTrackingEnabled(boolean enabled) {
      exceptionTracking = enabled;
      return this;
    }

    public Builder mapFunction(MapFunction mapFunction) {
      this.mapFunction = mapFunction;
      return this;
    }

    public Builder adIdCollection(boolean enabled) {
      adIdCollection = enabled;
      return this;
    }

    /** Percentage of users whose hits are sent. */
    public Builder sampleRate(double percent) {
      sampleRate = percent;
      return this;
    }

    public GoogleAnalyticsTracker build() {
      return new GoogleAnalyticsTrackerImpl(this);
    }
  }
}
