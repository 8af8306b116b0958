/*
 * Loads and shows a Google Ad Manager interstitial for one ad unit, with an optional APS or Prebid
 * bid step before the load. loadInterstitial uses the flags bit field to prevent overlapping
 * loads, then createInterstitial runs chooseLoader and tells the AdsListener that a load has
 * started. Each load result arrives in a new MyAdListener, which stores the ad, attaches the
 * full-screen callback and updates flags; showInterstitial then shows that ad once. destroy clears
 * every reference and resets flags, and a failure to show also calls destroy.
 */
package de.welsabex.onair.phonegap.ads.gam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.welsabex.onair.phonegap.ads.AdsListener;

import java.lang.ref.WeakReference;

import org.prebid.mobile.AdUnit;
import org.prebid.mobile.InterstitialAdUnit;
import org.prebid.mobile.OnCompleteListener;
import org.prebid.mobile.ResultCode;

public class GamInterstitial implements OnInitializationCompleteListener {
    private static final String TAG = "GamInterstitial";
    /**
     * State bits kept in flags: a load is in progress, an ad is ready, and the last ad has been
     * shown. Example: 0, then a load gives 0x01, a loaded ad gives 0x02, and showing gives 0x04,
     * after which loadInterstitial may run again.
     */
    private static final int FLAG_IS_LOADING = 0x01;
    private static final int FLAG_LOADED = 0x02;
    private static final int FLAG_CONSUMED = 0x04;

    private InterstitialAd publisherInterstitialAd;
    private MyAdListener adListener;
    private WeakReference<Context> refContext;
    private AdsListener holderCallback;
    private GamAdSettings adSettings;

    /**
     * Copied from the settings so logs and callbacks keep the id after destroy() nulls adSettings;
     * settings must be non-null when constructed.
     */
    private final String adUnitId;
    private int flags;

    public GamInterstitial(Context context, GamAdSettings settings, AdsListener listener) {
        refContext = new WeakReference<>(context);
        adSettings = settings;
        holderCallback = listener;
        adUnitId = settings.adUnitId;
    }

    // logging is disabled, messages are discarded
    private static void log (final String log) {
        TextUtils.isEmpty(log);
    }

    public void loadInterstitial() {
        // Returns early while a load is pending or an ad is loaded. FLAG_LOADED is cleared by
        // showing the ad, by a failed load or by destroy().
        if ((flags & (FLAG_IS_LOADING | FLAG_LOADED)) != 0) {
            log("loadInterstitial(), " + adUnitId + " already loading");
            return;
        }
        log("loadInterstitial(), " + adUnitId);

        // A collected context fails at once, before FLAG_IS_LOADING is set, so a later call can
        // try again.
        final Context ctx = (refContext != null) ? refContext.get() : null;
                if (ctx == null) {
                    if (null != holderCallback) {
                        holderCallback.onFailed(adUnitId, null);
                    }
                    return;
        }
        // Set before the load starts so overlapping calls return early.
        flags |= FLAG_IS_LOADING;

        GamAdministrator.getInstance().initialize(ctx, null);
        createInterstitial(ctx);
    }

    public void showInterstitial() {
        log("showInterstitial(), " + adUnitId);
        if (publisherInterstitialAd != null && (flags & FLAG_LOADED) == FLAG_LOADED) {
            // Flags change before show, so a second call while the ad is up finds FLAG_LOADED
            // clear and does nothing; show needs an Activity, so the constructor's context must be
            // one.
            flags = (flags & ~FLAG_LOADED) | FLAG_CONSUMED;
            publisherInterstitialAd.show((Activity) refContext.get());
        }
    }

    public void destroy() {
        log("destroy(), " + adUnitId);
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this);
        // Drops the context and resets flags to 0, so a later loadInterstitial finds no context
        // and returns without loading.
        publisherInterstitialAd = null;
        holderCallback = null;
        adListener = null;
        refContext = null;
        flags = 0;
        adSettings = null;
    }

    private void createInterstitial(final Context ctx) {
        log("createInterstitial(), " + adUnitId);

        // onLoad is sent once a loader has been started, before any result arrives.
        chooseLoader(ctx, 0);
        if (null != holderCallback) {
            holderCallback.onLoad(adUnitId);
        }
    }

    /**
     * Uses the same order as the banner: APS when a slot UUID is set and bit 0x01 is clear, else
     * Prebid when a bidding id is set and bit 0x02 is clear, else a plain load. This flags
     * parameter holds only those skip bits, not the state field. Nothing loads when adSettings is
     * null.
     */
    private void chooseLoader(final Context ctx, final int flags) {
        if (null != adSettings) {
            // Kept in a final local so the async callbacks still have the settings after destroy()
            // nulls adSettings.
            final GamAdSettings tmpSettings = adSettings;
            if (!TextUtils.isEmpty(tmpSettings.amazonSlotUUID) && ((flags & 0x01) == 0)) {
                log("createInterstitial(...), trigger aps request for adUnit = " + tmpSettings.adUnitId + " and uuid = " + tmpSettings.amazonSlotUUID);
                DTBAdSize.DTBInterstitialAdSize interstitialAd = new DTBAdSize.DTBInterstitialAdSize(tmpSettings.amazonSlotUUID);
                DTBAdRequest apsRequest = new DTBAdRequest();
                apsRequest.setSizes(interstitialAd);
                apsRequest.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        log("createInterstitial(...), aps request failed with error = " + adError.getMessage() + ", trigger next loader for adUnit = " + tmpSettings.adUnitId + " and uuid = " + tmpSettings.amazonSlotUUID);
                        // APS failure retries with bit 0x01 set.
                        chooseLoader(ctx, flags | 0x01);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        log("createInterstitial(...), aps request succeed, trigger load ad with aps response for adUnit = " + tmpSettings.adUnitId + " and uuid = " + tmpSettings.amazonSlotUUID);
                        // The builder is created from the APS response; the new listener is also
                        // stored in adListener.
                        final AdManagerAdRequest.Builder builder = DTBAdUtil.INSTANCE.createAdManagerAdRequestBuilder(dtbAdResponse);
                        AdManagerInterstitialAd.load(ctx, tmpSettings.adUnitId, builder.build(), adListener = new MyAdListener(tmpSettings.adUnitId));
                    }
                });
                return;
            }

            if (!TextUtils.isEmpty(tmpSettings.biddingAdId) && ((flags & 0x02) == 0)) {
                log("createInterstitial(...), trigger header bidding request for adUnit = " + tmpSettings.adUnitId);
                // This path has no SDK-initialized check and no timeout; it loads only when
                // fetchDemand completes, whatever the result code.
                AdUnit adUnit = new InterstitialAdUnit(tmpSettings.biddingAdId);
                final AdManagerAdRequest request = new AdManagerAdRequest
                        .Builder()
                        .build();
                log("createInterstitial(...), trigger fetchDemand for interstitial");
                adUnit.fetchDemand(request, new OnCompleteListener() {
                    @Override
                    public void onComplete(ResultCode resultCode) {
                        log("fetchDemand(...), resultCode = " + resultCode + " for interstitial");
                        AdManagerInterstitialAd.load(ctx, tmpSettings.adUnitId, request, new MyAdListener(tmpSettings.adUnitId));
                    }
                });
                return;
            }
            log("createInterstitial(...), trigger default gam request");
            // Plain load with an empty request.
            AdManagerInterstitialAd.load(ctx, tmpSettings.adUnitId, new AdManagerAdRequest
                            .Builder()
                            .build(),
                    new MyAdListener(tmpSettings.adUnitId));
        }
    }

    class MyAdListener extends InterstitialAdLoadCallback {
        private final String adUnitId;
        /**
         * One callback per loaded ad; a show failure calls destroy(), which drops the ad, listener
         * and context and resets flags.
         */
        private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                log("fullscreen onAdFailedToShowFullScreenContent(),  " + adUnitId + " error = " + adError.getMessage());
                destroy();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                log("fullscreen onAdShowedFullScreenContent(),  " + adUnitId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                log("fullscreen onAdDismissedFullScreenContent(),  " + adUnitId);
            }

            @Override
            public void onAdImpression() {
                log("fullscreen onAdImpression(),  " + adUnitId);
            }
        };

        MyAdListener(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            log("onAdFailedToLoad(),  " + adUnitId + " error: " + adError.getMessage());
            // Clears both bits so loadInterstitial can start again.
            flags &= ~(FLAG_IS_LOADING | FLAG_LOADED);
            if (null != holderCallback) {
                holderCallback.onFailed(adUnitId, new Exception(adError.getMessage()));
            }
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            log("onAdLoaded(),  " + adUnitId);
            Context ctx = (refContext != null) ? refContext.get() : null;
            if (ctx == null) {
                // Without a context the ad is not kept and FLAG_LOADED stays clear, so
                // showInterstitial ignores it.
                flags &= ~FLAG_IS_LOADING;
                if (null != holderCallback) {
                    holderCallback.onFailed(adUnitId, new Exception("Error loading interstitial. Missing Context."));
                }
                return;
            }
            publisherInterstitialAd = interstitialAd;
            publisherInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Marks the ad ready and clears the loading and consumed bits together.
            flags |= FLAG_LOADED;
            flags &= ~(FLAG_IS_LOADING | FLAG_CONSUMED);

            if (null != holderCallback) {
                holderCallback.onLoaded(adUnitId);
            }
        }
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        log("onInitializationComplete(), " + adUnitId);
        // Unregisters, then loads through createInterstitial directly; this path does not set
        // FLAG_IS_LOADING.
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this);
        final Context ctx = (refContext != null) ? refContext.get() : null;
                if (ctx == null) {
            // context not available
            return;
        }
        createInterstitial(ctx);
    }
}
