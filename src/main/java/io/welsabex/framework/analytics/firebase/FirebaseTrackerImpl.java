/*
 * Firebase Analytics backend for the generic Tracker. Events go out under a name and bundle built
 * by the map function, screen views as the SDK's SCREEN_VIEW event, and purchases as its PURCHASE
 * event with the line total. The enabled flag switches Firebase collection and is read by the
 * optional crash hook. That hook chains to whichever default handler was installed before
 * construction.
 */
package io.welsabex.framework.analytics.firebase;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.welsabex.framework.analytics.generic.Tracker;
import io.welsabex.framework.analytics.generic.TrackerParams;

/**
 * Sends to Firebase Analytics. With exception tracking, an uncaught exception is logged as the
 * event "app_exception" before the previous handler gets it.
 */
public class FirebaseTrackerImpl implements Tracker {
  private final FirebaseAnalytics analytics;
  private final DefaultMapFunction mapFunction;
  /**
   * Volatile because the exception handler may read it on whichever thread crashes, while
   * setEnabled writes it from elsewhere.
   */
  private volatile boolean enabled = true;

  private FirebaseTrackerImpl(Builder builder) {
    analytics = FirebaseAnalytics.getInstance(builder.application);
    mapFunction = builder.mapFunction;
    if (builder.exceptionTracking) {
      // The handler already in place is captured so it still receives every uncaught exception
      // after the event is logged; without this, the earlier crash handling would be lost.
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
        if (enabled) {
          Bundle bundle = new Bundle();
          bundle.putString("description", String.valueOf(throwable));
          bundle.putLong("fatal", 1);
          analytics.logEvent("app_exception", bundle);
        }
        if (previous != null) previous.uncaughtException(thread, throwable);
      });
    }
  }

  public static Builder builder(Application application) {
    return new Builder(application);
  }

  @Override
  public String getKey() {
    return "firebase";
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    // Also switches Firebase's own collection on or off.
    analytics.setAnalyticsCollectionEnabled(enabled);
  }

  @Override
  public void trackEvent(TrackerParams params) {
    analytics.logEvent(mapFunction.mapEventName(params), mapFunction.mapParams(params));
  }

  @Override
  public void trackScreenView(TrackerParams params) {
    Bundle bundle = mapFunction.mapParams(params);
    // The screen name comes from the event name and overwrites any mapped custom key with the same
    // name.
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, params.getEventName());
    analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
  }

  @Override
  public void trackPurchase(String productId, String orderId, String title, int quantity, double price, String category, String affiliation) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
    bundle.putString(FirebaseAnalytics.Param.AFFILIATION, affiliation);
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
    bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
    // VALUE is the line total: price 2.5 with quantity 4 sends 10.0.
    bundle.putDouble(FirebaseAnalytics.Param.VALUE, price * quantity);
    analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
  }

  public static final class Builder {
    private final Application application;
    private boolean exceptionTracking;
    private DefaultMapFunction mapFunction = new DefaultMapFunction();

    private Builder(Application application) {
      this.application = application;
    }

    public Builder setExceptionTrackingEnabled(boolean enabled) {
      exceptionTracking = enabled;
      return this;
    }

    public Builder mapFunction(DefaultMapFunction mapFunction) {
      this.mapFunction = mapFunction;
      return this;
    }

    public Tracker build() {
      return new FirebaseTrackerImpl(this);
    }
  }
}
