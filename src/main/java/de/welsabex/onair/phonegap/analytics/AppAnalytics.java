/*
 * Builds the app's single analytics object: the three Google Analytics trackers from the base
 * class plus one Firebase tracker with exception tracking on, stored in the inherited static
 * instance. A legacy state read from settings during init overrides tracker-state migration.
 */
package de.welsabex.onair.phonegap.analytics;

import android.app.Application;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.SettingsManager;

import io.welsabex.framework.analytics.firebase.DefaultMapFunction;
import io.welsabex.framework.analytics.firebase.FirebaseTrackerImpl;
import io.welsabex.framework.analytics.ga.GoogleAnalyticsTracker;
import io.welsabex.framework.analytics.generic.Tracker;

import java.util.ArrayList;
import java.util.List;

public class AppAnalytics extends BaseAppAnalytics {
  /**
   * Stays null until init runs, and also when settings return null. Once it is set, every
   * migrateTrackerState call returns it.
   */
  private static Boolean migrateState = null;

  protected AppAnalytics(Application application, Tracker... trackers) {
    super(application, trackers);
  }

  /**
   * Synchronized and guarded by the null check, so only the first call builds trackers. Later
   * calls ignore all their arguments.
   */
  public static synchronized void init(Application application, AppConfig appConfig, SettingsManager manager) {
    if (instance == null) {
      migrateState = manager.getAndDeleteLegacyAnalyticsState();
      List<GoogleAnalyticsTracker> analyticsTrackerList = createGaTrackers(application, appConfig);
      List<Tracker> trackers = new ArrayList<>();
      trackers.addAll(analyticsTrackerList);
      trackers.add(FirebaseTrackerImpl.builder(application)
        .setExceptionTrackingEnabled(true)
        .mapFunction(new DefaultMapFunction())
        .build());

      instance = new AppAnalytics(application, trackers.toArray(new Tracker[]{}));
    }
  }

  public static AppAnalytics instance(android.content.Context context) {
    // The cast succeeds only when the shared instance was created by AppAnalytics.init.
    return (AppAnalytics) BaseAppAnalytics.instance(context);
  }

  @Override
  public boolean migrateTrackerState(String stringKey) {
    return migrateState != null ? migrateState : super.migrateTrackerState(stringKey);
  }
}
