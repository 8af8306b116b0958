/*
 * Supplies one shared analytics facade whose methods turn app screens and user actions into
 * TrackerParams and pass them to the inherited trackScreenView and trackEvent. createGaTrackers
 * builds three Google Analytics trackers that split traffic by event name: two map "AD" events to
 * null, and the third maps every other event to null. A subclass must assign the static instance,
 * and instance(Context) asks the application to create it when it is absent. Turning analytics on
 * or off is also published as a Wearable data item at path /analytics.
 */
package de.welsabex.onair.phonegap.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.daos.OnAirUser;

import io.welsabex.framework.analytics.BaseAnalyticsTracker;
import io.welsabex.framework.analytics.ga.DefaultMapFunction;
import io.welsabex.framework.analytics.ga.GoogleAnalyticsTracker;
import io.welsabex.framework.analytics.ga.GoogleAnalyticsTrackerImpl;
import io.welsabex.framework.analytics.ga.MapFunction;
import io.welsabex.framework.analytics.generic.Tracker;
import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAppAnalytics extends BaseAnalyticsTracker {
  private static final String TAG = "BaseAppAnalytics";
  /**
   * The shared singleton. It is assigned by subclass init methods such as AppAnalytics.init and is
   * null until then.
   */
  protected static BaseAppAnalytics instance;

  protected BaseAppAnalytics(Application application, Tracker... trackers) {
    super(application, trackers);
  }

  /**
   * Returns a new list of three trackers in fixed order: the A/B-testing key, the main key with
   * sample rate 10, and the ads key with sample rate 100. All three keys come from appConfig. Each
   * tracker has exception tracking off and advertising-ID collection on.
   */
  protected static List<GoogleAnalyticsTracker> createGaTrackers(Application application, AppConfig appConfig)  {
    List<GoogleAnalyticsTracker> trackers = new ArrayList<>(3);
    
    // Shared by the first two trackers. It drops ad events and, for "details" params, moves genre
    // and title into integer keys 1 and 2.
    MapFunction mapFunction = new MapFunction() {
      @Override
      public TrackerParams mapParams(TrackerParams params) {
        // The comparison ignores case, so "AD" and "ad" both map to null. All other params pass
        // through unchanged.
        return "AD".equalsIgnoreCase(params.getEventName()) ? null : params;
      }

      @Override
      public Map<Integer, Object> mapKeys(TrackerParams params) {
        // Only params whose event name is "details" get extra keys. Every other event gets null
        // rather than an empty map.
        if ("details".equalsIgnoreCase(params.getEventName())) {
          Map<Integer, Object> keys = new HashMap<>(2);
          // The cast assumes genre is a String or absent. isEmpty skips both null and "", so genre
          // "Krimi" with title "" yields {1: "Krimi"} and no key 2.
          String genre = (String) params.getCustomProperty("genre");
          if (!TextUtils.isEmpty(genre)) keys.put(1, genre);
          String title = (String) params.getCustomProperty("title");
          if (!TextUtils.isEmpty(title)) keys.put(2, title);
          return keys;
        }
        return null;
      }
    };

    trackers.add(GoogleAnalyticsTrackerImpl.builder(application, appConfig.getApiKeyGoogleAnalyticsABTesting())
      .setExceptionTrackingEnabled(false)
      .mapFunction(mapFunction)
      .adIdCollection(true)
      .build());

    // The main property uses the same filter and keys as the A/B-testing one and differs only in
    // its sample rate of 10.
    trackers.add(GoogleAnalyticsTrackerImpl.builder(application, appConfig.getApiKeyGoogleAnalytics())
      .setExceptionTrackingEnabled(false)
      .mapFunction(mapFunction)
      .sampleRate(10)
      .adIdCollection(true)
      .build());

    // The ads property inverts the filter: it keeps only "AD" events, using the GA
    // DefaultMapFunction for everything except mapParams.
    trackers.add(GoogleAnalyticsTrackerImpl.builder(application, appConfig.getApiKeyGoogleAnalyticsAds())
      .setExceptionTrackingEnabled(false)
      .mapFunction(new DefaultMapFunction() {
        @Override
        public TrackerParams mapParams(TrackerParams params) {
          return "AD".equalsIgnoreCase(params.getEventName()) ? params : null;
        }
      })
      .sampleRate(100)
      .adIdCollection(true)
      .build());

    return trackers;
  }

  /**
   * When the instance is missing, this asks OnAirApplication to initialize analytics, then checks
   * again because that call may still leave it null. In that case it throws
   * IllegalArgumentException rather than returning null.
   */
  public static BaseAppAnalytics instance(Context context) {
    if (instance == null) {
      OnAirApplication.initializeAppAnalytics(context);
    }
    if (instance != null) {
      return instance;
    } else {
      throw new IllegalArgumentException("Call init() first!");
    }
  }

  @Override
  public void enable(Context context, boolean enable, String... activities) {
    super.enable(context, enable, activities);
    PutDataMapRequest putDataRequest = PutDataMapRequest.create("/analytics");
    DataMap dataMap = putDataRequest.getDataMap();
    dataMap.putBoolean("enabled", enable);
    PutDataRequest request = putDataRequest.asPutDataRequest();
    DataClient dataClient = Wearable.getDataClient(context);
    // The returned Task is not awaited, so enable returns before the data item is stored.
    dataClient.putDataItem(request);
  }

  /**
   * Sends one identify_user event carrying the user ID, email, names and the region's country,
   * region and db IDs. getRegion() must be non-null, or the chained getters throw
   * NullPointerException.
   */
  public void identifyUser(OnAirUser onAirUserDAO) {
    trackEvent(TrackerParams.builder("identify_user")
      .addCustomProperty("user_id", onAirUserDAO.getUserId())
      .addCustomProperty("user_email", onAirUserDAO.getEmail())
      .addCustomProperty("country", onAirUserDAO.getRegion().getCountryId())
      .addCustomProperty("region", onAirUserDAO.getRegion().getRegionId())
      .addCustomProperty("db", onAirUserDAO.getRegion().getDbId())
      .addCustomProperty("firstname", onAirUserDAO.getFirstname())
      .addCustomProperty("lastname", onAirUserDAO.getLastname())
      .build());
  }


  /**
   * Null or empty values are left out, so a view with only a genre sends just {genre}. These
   * property names are the ones the GA map function reads for keys 1 and 2.
   */
  public void trackScreenViewDetails(String title, String genre) {
    Map<String, Object> properties = new HashMap<>(2);
    if (!TextUtils.isEmpty(genre)) properties.put("genre", genre);
    if (!TextUtils.isEmpty(title)) properties.put("title", title);
    trackScreenView("details", properties);
  }

  /**
   * The screen-view helpers below differ only in the fixed screen name they pass. Names containing
   * a slash group sub-screens under settings, helpcenter and subscription.
   */
  public void trackScreenViewMain() {
    trackScreenView("startscreen");
  }

  public void trackScreenViewGrid() {
    trackScreenView("grid");
  }

  public void trackScreenViewEditStations() {
    trackScreenView("settings/stations");
  }

  public void trackScreenViewUserManager() {
    trackScreenView("settings/login");
  }

  public void trackScreenViewResetPassword() {
    trackScreenView("settings/resetpassword");
  }

  public void trackScreenViewChangeEmail() {
    trackScreenView("settings/changeEmail");
  }

  public void trackScreenViewReminder() {
    trackScreenView("settings/reminder");
  }

  public void trackScreenViewSearch() {
    trackScreenView("search");
  }

  public void trackScreenViewNow() {
    trackScreenView("now");
  }

  public void trackScreenViewPrimetime() {
    trackScreenView("primetime");
  }

  public void trackScreenViewStation() {
    trackScreenView("station");
  }

  public void trackScreenViewGenre() {
    trackScreenView("genre");
  }

  public void trackScreenViewCategories() {
    trackScreenView("categories");
  }

  public void trackScreenViewHelpCenterSections() {
    trackScreenView("helpcenter/sections");
  }

  public void trackScreenViewHelpCenterNewTicket() {
    trackScreenView("helpcenter/newticket");
  }

  public void trackScreenViewHelpCenterArticles() {
    trackScreenView("helpcenter/articles");
  }

  public void trackScreenViewHelpCenterArticle() {
    trackScreenView("helpcenter/article");
  }

  public void trackScreenViewSelectDate() {
    trackScreenView("dateselect");
  }

  public void trackScreenViewSubscription() {
    trackScreenView("subscription");
  }

  public void trackScreenViewSubscriptionFaq() {
    trackScreenView("subscription/faq");
  }

  public void trackScreenViewPrivacy() {
    trackScreenView("privacy");
  }

  public void trackScreenViewImprint() {
    trackScreenView("imprint");
  }

  public void trackScreenViewChatBot() {
    trackScreenView("chatbot");
  }

  /**
   * The events below are keyed by the builder's event name. Most use "Clicked" with a fixed label
   * set through setName, while this one sends the event name alone.
   */
  public void trackEventStationsChanged() {
    trackEvent(TrackerParams.builder("Stations changed").build());
  }

  public void trackEventRefresh() {
    trackEvent(TrackerParams.builder("Clicked").setName("Refresh").build());
  }

  public void trackEventEditReminder() {
    trackEvent(TrackerParams.builder("Clicked").setName("Edit reminder").build());
  }

  public void trackEventEditStations() {
    trackEvent(TrackerParams.builder("Clicked").setName("Edit stations").build());
  }

  public void trackEventFaq() {
    trackEvent(TrackerParams.builder("Clicked").setName("Help center").build());
  }

  public void trackEventImprint() {
    trackEvent(TrackerParams.builder("Clicked").setName("Imprint").build());
  }

  public void trackEventPrivacy() {
    trackEvent(TrackerParams.builder("Clicked").setName("Privacy").build());
  }

  public void trackEventCategories() {
    trackEvent(TrackerParams.builder("Clicked").setName("Categories").build());
  }

  public void trackEventSelectDate() {
    trackEvent(TrackerParams.builder("Clicked").setName("Select date").build());
  }

  public void trackEventLogin() {
    trackEvent(TrackerParams.builder("Clicked").setName("Login").build());
  }

  public void trackEventSettings() {
    trackEvent(TrackerParams.builder("Clicked").setName("Settings").build());
  }

  public void trackEventBuy() {
    trackEvent(TrackerParams.builder("Clicked").setName("Purchase").build());
  }

  public void trackEventChangedReminder() {
    trackEvent(TrackerParams.builder("Changed reminder").build());
  }

  /**
   * Unlike the fixed-label events, the label here is caller text: the suggestion title, or in the
   * next method the question as given.
   */
  public void trackEventChatBotSuggestion(String title) {
    trackEvent(TrackerParams.builder("Clicked").setName(title).build());
  }

  public void trackEvenChatBotAsked(String question) {
    trackEvent(TrackerParams.builder("Asked").setName(question).build());
  }

  public void trackEventScrollToPrimeTime() {
    trackEvent(TrackerParams.builder("Clicked").setName("Scroll to 20:15").build());
  }

  public void trackEventPurchaseFlowStarted() {
    trackEvent(TrackerParams.builder("Billing").setName("Purchase started").build());
  }


  public void trackEventSignUp() {
    trackEvent(TrackerParams.builder("Clicked").setName("SignUp").build());
  }

  public void trackEventForgotPassword() {
    trackEvent(TrackerParams.builder("Clicked").setName("Forgot Password").build());
  }

  public void trackEventChangeEmail() {
    trackEvent(TrackerParams.builder("Clicked").setName("Change email").build());
  }

  public void trackEventChangeRegion() {
    trackEvent(TrackerParams.builder("Clicked").setName("ChangeRegion").build());
  }

  public void trackEventChangeCountry() {
    trackEvent(TrackerParams.builder("Clicked").setName("ChangeCountry").build());
  }

  public void trackEventEmailChangedSuccess() {
    trackEvent(TrackerParams.builder("Email changed").build());
  }

  public void trackEventLogout() {
    trackEvent(TrackerParams.builder("Clicked").setName("Logout").build());
  }

  /**
   * Every ad event uses event name "AD", so among the GA trackers only the third, ads-only one
   * keeps it.
   */
  public void trackEventAdLoaded(String adSlotId) {
    trackEvent(TrackerParams.builder("AD").setName("Loaded").setId(adSlotId).build());
  }

  public void trackEventAdFailed(String adSlotId, String reason) {
    // Packs the slot and the reason into the id, e.g. slot "top" with reason "timeout" gives
    // "[top] timeout".
    trackEvent(TrackerParams.builder("AD").setName("Failed").setId(String.format("[%s] %s", adSlotId, reason)).build());
  }

  public void trackEventAdClicked(String adSlotId) {
    trackEvent(TrackerParams.builder("AD").setName("Clicked").setId(adSlotId).build());
  }

  public void trackEventAdRequest(String adSlotId) {
    trackEvent(TrackerParams.builder("AD").setName("Request").setId(adSlotId).build());
  }

  /**
   * Forwards all three caller strings as category, name and id. These are the same three
   * parameters ICmpActionListener.onCmpOnTrackEvent receives.
   */
  public void trackEventCMP(String category, String action, String information) {
    trackEvent(TrackerParams.builder("CMP").setCategory(category).setName(action).setId(information).build());
  }

}
