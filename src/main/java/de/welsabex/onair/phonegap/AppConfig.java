/*
 * Wraps the injected FirebaseRemoteConfig: the constructor registers the bundled defaults, starts
 * one fetch-and-activate, and publishes values twice, once right away and again when that fetch
 * completes. Publishing copies the privacy and imprint addresses into the static fields and hands
 * the config to AdConfigurator.readAds. Every getter reads its key from the Remote Config at call
 * time, so its result can change once the fetch activates new values. List and map settings are
 * stored as JSON text and parsed on each call; malformed text is logged rather than thrown.
 */
package de.welsabex.onair.phonegap;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.welsabex.onair.phonegap.ads.AdConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration: Remote Config values over the defaults shipped in
 * res/xml/remote_config_defaults.xml. The fetched values are activated once at start, and the ad
 * placements are read from them.
 */
@Singleton
public class AppConfig {

    private static final String TAG = "AppConfig";

    /**
     * The privacy and imprint page addresses, for screens that only know the page they show.
     */
    public static String urlPrivacy;
    public static String urlAbout;

    /**
     * The single source for every getter, and also the object passed to AdConfigurator.readAds on
     * each publish.
     */
    private final FirebaseRemoteConfig mRemoteConfig;
    /**
     * Written by the fetch listener and read by callers of isAnyConfigLoaded that may be on
     * another thread; volatile makes that write visible to them.
     */
    private volatile boolean mConfigLoaded;

    @Inject
    public AppConfig(FirebaseRemoteConfig remoteConfig) {
        mRemoteConfig = remoteConfig;
        // Registers the XML defaults so that a key the fetch does not deliver still has a value.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Publishes what is available now, so the static URLs and ad placements are set without
        // waiting for the network fetch.
        onConfigChanged();
        // The listener runs whether the fetch succeeds or fails, so the values are published a
        // second time in both cases.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            mConfigLoaded = task.isSuccessful();
            onConfigChanged();
        });
    }

    /**
     * Runs from the constructor and from the fetch listener, so it can run twice for one instance;
     * each run overwrites the static URLs with the current values.
     */
    private void onConfigChanged() {
        urlPrivacy = getUrlPrivacy();
        urlAbout = getImprintUrl();
        AdConfigurator.readAds(mRemoteConfig);
    }

    /**
     * True only after the fetch finished successfully; false while it is pending or after it
     * failed, even though defaults are then still served by the getters.
     */
    public boolean isAnyConfigLoaded() {
        return mConfigLoaded;
    }

    public String getUrlApi() {
        return mRemoteConfig.getString("PIT_UrlApi");
    }

    public String getUrlImages() {
        return mRemoteConfig.getString("PIT_UrlImages");
    }

    public String getUrlLogos() {
        return mRemoteConfig.getString("PIT_UrlLogos");
    }

    public String getUrlAccountApi() {
        return mRemoteConfig.getString("PIT_UrlAccountApi");
    }

    public String getUrlChatBot() {
        return mRemoteConfig.getString("PIT_UrlChatBot");
    }

    public String getApiKeyZendeskUrl() {
        return mRemoteConfig.getString("PIT_ZendeskUrl");
    }

    public String getZendeskEmail() {
        return mRemoteConfig.getString("PIT_ZendeskEmail");
    }

    public String getZendeskToken() {
        return mRemoteConfig.getString("PIT_ZendeskToken");
    }

    public String getZendeskRootSectionId() {
        return mRemoteConfig.getString("PIT_ZendeskRootSectionId");
    }

    public String getImprintUrl() {
        return mRemoteConfig.getString("PIT_UrlImprint");
    }

    public String getUrlPrivacy() {
        return mRemoteConfig.getString("PIT_UrlPrivacy");
    }

    public String getUrlTerms() {
        return mRemoteConfig.getString("PIT_UrlTerms");
    }

    public boolean showCMPCloseButton() {
        return mRemoteConfig.getBoolean("PIT_ShowCmpCloseButton");
    }

    public long getIntervalAppStartsShowCmp() {
        return mRemoteConfig.getLong("PIT_IntervalAppStartsShowCmp");
    }

    public boolean getShowSurvey() {
        return mRemoteConfig.getBoolean("PIT_ShowSurvey");
    }

    public List<String> getProducts() {
        return getStringList("PIT_Products");
    }

    public String getApiKeyGoogleAnalytics() {
        return mRemoteConfig.getString("PIT_GaTrackingId");
    }

    public String getApiKeyGoogleAnalyticsABTesting() {
        return mRemoteConfig.getString("PIT_GaTrackingIdABTesting");
    }

    public String getApiKeyGoogleAnalyticsAds() {
        return mRemoteConfig.getString("PIT_GaTrackingIdAds");
    }

    public long getRatingMinAppStarts() {
        return mRemoteConfig.getLong("PIT_RatingMinAppStarts");
    }

    public long getRatingMinDays() {
        return mRemoteConfig.getLong("PIT_RatingMinDays");
    }

    /**
     * Interest per genre for the highlight ranking, e.g. {"Krimi": 1.0, "Sport": 0.5}.
     */
    public Map<String, Double> getRatingGenreMap() {
        // An empty or malformed value makes the parse throw; the error is logged and the map holds
        // only the entries put before the failure. Example: {"Krimi": 1.0, "Sport": "x"} yields
        // Krimi mapped to 1.0, then getDouble on "x" throws, and the result keeps just that one
        // entry.
        Map<String, Double> result = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(mRemoteConfig.getString("PIT_RatingGenreMap"));
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                result.put(key, obj.getDouble(key));
            }
        } catch (Throwable e) {
            Log.e(TAG, "PIT_RatingGenreMap: " + e.getMessage());
        }
        return result;
    }

    /**
     * Minutes of an airing that count as full length in the highlight ranking.
     */
    public double getRatingScaleDuration() {
        return mRemoteConfig.getDouble("PIT_RatingScaleDuration");
    }

    public double getRatingWeightHighlight() {
        return mRemoteConfig.getDouble("PIT_RatingWeightHighlight");
    }

    public double getRatingWeightGenre() {
        return mRemoteConfig.getDouble("PIT_RatingWeightGenre");
    }

    public double getRatingWeightDuration() {
        return mRemoteConfig.getDouble("PIT_RatingWeightDuration");
    }

    public double getRatingWeightStationOrder() {
        return mRemoteConfig.getDouble("PIT_RatingWeightStationOrder");
    }

    public double getRatingWeightTMDB() {
        return mRemoteConfig.getDouble("PIT_RatingWeightTMDB");
    }

    public double getRatingWeightPrimeTime() {
        return mRemoteConfig.getDouble("PIT_RatingWeightPrimeTime");
    }

    /**
     * One entry per highlight slot: a genre name, or "" for the best remaining airing.
     */
    public List<String> getRatingGenrePlacements() {
        return getStringList("PIT_RatingGenrePlacements");
    }

    private List<String> getStringList(String key) {
        String value = mRemoteConfig.getString(key);
        // Remote Config returns an empty string for a key set neither by the fetch nor by the
        // defaults; this returns an immutable empty list for it instead of failing to parse.
        if (TextUtils.isEmpty(value)) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        try {
            // Example: ["Krimi","","Sport"] gives three entries, the middle one meaning the best
            // remaining airing. Text that is not a JSON array is logged and gives an empty but
            // mutable list.
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (Throwable e) {
            Log.e(TAG, key + ": " + e.getMessage());
        }
        return result;
    }
}
