/*
 * A process-wide singleton that starts Google Mobile Ads once. Alongside it, it starts Prebid
 * header bidding, Amazon APS and the Agma SDK, each only when its key in resources is non-empty.
 * Static flags make the start happen once: the first call starts it, calls made while it runs only
 * queue their listener, and calls after completion are answered at once with a null status. It
 * also watches the IAB TCF consent string in the default SharedPreferences and records when it was
 * last set, at most once per five minutes unless the string itself changes. No method is
 * synchronized.
 */
package de.welsabex.onair.phonegap.ads.gam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.ads.AgmaHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidEventDelegate;
import org.prebid.mobile.PrebidMobile;

public class GamAdministrator implements OnInitializationCompleteListener {

    private static final String TAG = GamAdministrator.class.getSimpleName();

    static final boolean DEBUG_MODE = false;

    /**
     * Package-visible bit values; the flags in this class never store them in sFLags.
     */
    static final int FLAG_APS_FAILED = 1;
    static final int FLAG_HEADER_BIDDING_FAILED = 1 << 1;
    /**
     * Bits of sFLags: IS_INITIALIZING is set by the first initialize call and never cleared, and
     * INITIALIZED is set once the SDK reports completion.
     */
    private static final int FLAG_INITIALIZED = 1;
    private static final int FLAG_IS_INITIALIZING = 1 << 1;


    private static GamAdministrator instance;

    /**
     * Static, so the init state is shared by the whole process rather than by one instance.
     */
    private static int sFLags = 0;

    /**
     * A scratch snapshot used only while listeners are notified, then cleared.
     */
    private final List<OnInitializationCompleteListener> tmpListener = new ArrayList<>();

    /**
     * A Set, so a listener registered twice is notified once; listeners stay in it after
     * completion unless removed.
     */
    private final Set<OnInitializationCompleteListener> listeners = new HashSet<>();
    /**
     * The application context, stored by the first initialize call and used again when completion
     * arrives.
     */
    private Context context;

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final int PRIVACY_SET_DATA_DELAY = 5 * 60 * 1000;
    /**
     * The elapsedRealtime of the last non-empty consent string accepted; 0 means none so far.
     */
    private long lastPrivacyDataSet = 0;

    /**
     * Kept in a field, because SharedPreferences holds its change listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener consentChangeListener;

    /**
     * Forwards every Prebid bid response to AgmaHelper.
     */
    private final PrebidEventDelegate prebidEventDelegate = new PrebidEventDelegate() {
        @Override
        public void onBidResponse(JSONObject one, JSONObject two) {
            AgmaHelper.onBidResponse(one, two);
        }
    };

    private GamAdministrator() {
    }

    /**
     * Created lazily, without locking.
     */
    public static GamAdministrator getInstance() {
        if (instance == null) {
            instance = new GamAdministrator();
        }
        return instance;
    }

    private static void log(String msg){
        if(DEBUG_MODE){
            if(TextUtils.isEmpty(msg)){
                msg = "null/empty";
            }
            Log.e(TAG, msg);
        }
    }

    public void initialize(Context context, OnInitializationCompleteListener onInitializationCompleteListener) {
        log("initialize()");
        // Once completion has happened, the caller is answered at once with a null status and is
        // not added to listeners.
        if ((sFLags & FLAG_INITIALIZED) != 0) {
            log("already initialized");
            if (onInitializationCompleteListener != null) {
                onInitializationCompleteListener.onInitializationComplete(null);
            }
            return;
        }

        // Only the first call gets here, since the flag is never cleared afterwards.
        if ((sFLags & FLAG_IS_INITIALIZING) == 0) {
            sFLags |= FLAG_IS_INITIALIZING;
            log("trigger initializing");
            this.context = context.getApplicationContext();

            // MobileAds reports completion to this object's onInitializationComplete.
            MobileAds.initialize(context, this);
            MobileAds.setAppMuted(true);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Reacts only to the consent-string key and forces an update that skips the
            // five-minute window.
            consentChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (IAB_CONSENT_STRING.equals(key)) {
                        String pref = sharedPreferences.getString(IAB_CONSENT_STRING, null);
                        setPrivacyData(pref, true);
                    }
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(consentChangeListener);
            // The initial read of the stored consent string, which is subject to the five-minute
            // window.
            setPrivacyData(context);

            // An empty resource value leaves the matching SDK uninitialized, as the three checks
            // below show.
            String accountId = this.context.getString(R.string.biddingAccountId);
            String amazonAppKey = this.context.getString(R.string.amazonAppKey);
            String agmaKey = this.context.getString(R.string.agmaKey);

            if (!TextUtils.isEmpty(accountId)) {
                log("initialize header bidding with accountId = " + accountId);
                PrebidMobile.setPrebidServerHost(Host.RUBICON);
                PrebidMobile.setPrebidServerAccountId(accountId);
                PrebidMobile.setPbsDebug(false);
                PrebidMobile.setEventDelegate(prebidEventDelegate);
                // The Prebid init status is only logged; neither outcome changes sFLags.
                PrebidMobile.initializeSdk(context, status -> {
                    switch (status) {
                        case SUCCEEDED:
                            log("initialize header bidding with accountId = " + accountId + " succeeded");
                            break;
                        case SERVER_STATUS_WARNING:
                            log("initialize header bidding with accountId = " + accountId + " shows SERVER_STATUS_WARING");
                            break;
                        case FAILED:
                            log("initialize header bidding with accountId = " + accountId + " failed");
                            break;
                        default:
                            break;
                    }
                });
            } else {
                log("No accountId to initialize header bidding");
            }

            if (!TextUtils.isEmpty(amazonAppKey)) {
                log("initialize amazon aps with appKey = " + amazonAppKey);
                AdRegistration.getInstance(amazonAppKey, context);
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER));
                AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                AdRegistration.useGeoLocation(false);
                AdRegistration.enableLogging(false);
                AdRegistration.enableTesting(false);
            } else {
                log("No amazonAppKey to initialize amazon aps");
            }

            if(!TextUtils.isEmpty(agmaKey)){
                AgmaHelper.initAgmaSdk(context, agmaKey);
            } else {
                log("No agma key to initialize agma sdk");
            }
        } else {
            // A repeated call made during init starts nothing new, but its listener is still
            // queued below.
            log("init already running");
        }

        // Queued for onInitializationComplete; this happens both on the first call and on calls
        // made while init is running.
        if (onInitializationCompleteListener != null) {
            this.listeners.add(onInitializationCompleteListener);
        }
    }

    /**
     * Unless forced, skips calls inside the window: with last = 1000000 and time = 1200000, 900000
     * < 1000000 so it returns; at 1400000 it proceeds. An empty or null string leaves the
     * timestamp unchanged, so the next call tries again.
     */
    private void setPrivacyData(String tcString, boolean forceCall) {
        long time = SystemClock.elapsedRealtime();
        // unless forced, skip if the data was set within the last PRIVACY_SET_DATA_DELAY ms
        if (!forceCall && lastPrivacyDataSet != 0 && (time - PRIVACY_SET_DATA_DELAY) < lastPrivacyDataSet) {
            return;
        }

        if (!TextUtils.isEmpty(tcString)) {
            lastPrivacyDataSet = time;
        }
    }

    /**
     * Runs the same window check before reading preferences, so within the window the stored
     * string is not even read.
     */
    void setPrivacyData(Context context) {
        long time = SystemClock.elapsedRealtime();
        if (lastPrivacyDataSet != 0 && (time - PRIVACY_SET_DATA_DELAY) < lastPrivacyDataSet) {
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = prefs.getString(IAB_CONSENT_STRING, null);
        setPrivacyData(pref, false);
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    void removeOnInitializationCompleteListener(OnInitializationCompleteListener onInitializationCompleteListener) {
        this.listeners.remove(onInitializationCompleteListener);
    }

    @Override
    public void onInitializationComplete(@Nullable com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
        log("onInitializationComplete()");
        // Set before notifying, so a listener that calls initialize is answered at once.
        sFLags |= FLAG_INITIALIZED;

        setPrivacyData(context);

        // The listeners are copied first, so a listener may remove itself from the set during the
        // loop without a ConcurrentModificationException.
        tmpListener.addAll(this.listeners);
        for(int i=tmpListener.size()-1; i>=0; i--){
            tmpListener.get(i).onInitializationComplete(initializationStatus);
        }
        tmpListener.clear();
    }

    /**
     * The key under which the IAB TCF consent string is kept in the default SharedPreferences.
     */
    public static final String IAB_CONSENT_STRING = "IABTCF_TCString";
}
