/*
 * Loads and presents a Google Ad Manager banner for one ad unit, and can add an APS bid or a
 * Prebid header-bidding result to the request first. loadBanner, or onInitializationComplete,
 * calls createAd on the main thread. createAd builds a fresh AdManagerAdView and a request that
 * carries the settings' keywords as custom targeting, then passes the builder to chooseLoader.
 * chooseLoader tries APS, then Prebid, then a plain load, and uses a bit mask to skip loaders
 * already tried. MyAdListener wraps a loaded view in a centered FrameLayout and reports loads,
 * failures and clicks to the AdFactoryListener stored by loadBanner, while destroy cancels pending
 * work and drops all references.
 */
package de.welsabex.onair.phonegap.ads.gam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.welsabex.onair.phonegap.ads.AdFactoryListener;
import de.welsabex.onair.phonegap.ads.FactoryAd;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.OnCompleteListener;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.ResultCode;

public class GamBannerAd implements OnInitializationCompleteListener, FactoryAd {
    private static final String TAG = "GamBanner";

    private AdManagerAdView adView;
    private MyAdListener adListener;
    private GamAdSettings adSettings;

    /**
     * Held weakly so this ad does not keep the Context alive; every use calls get() and treats a
     * cleared reference as a failure or a no-op.
     */
    private WeakReference<Context> refContext;
    private AdFactoryListener holderCallback;
    /**
     * Pending Prebid timeout and the main-thread handler it is posted on; both are set only while
     * a fetchDemand call is outstanding, and a null runnable tells the completion callback that
     * the timeout already fired.
     */
    private Runnable runnable = null;
    private Handler loadHandler = null;
    /**
     * Kept so destroy() can stop an APS request that is still in flight.
     */
    private DTBAdRequest apsRequest = null;

    public GamBannerAd(Context context, GamAdSettings settings) {
        log("GamBannerAd ctor");
        refContext = new WeakReference<>(context);
        adSettings = settings;
    }

    // logging is disabled, messages are discarded
    private static void log (final String log) {
        TextUtils.isEmpty(log);
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        log("onInitializationComplete(), " + (adSettings != null ? adSettings.adUnitId : "NULL"));
        // Unregisters before building the ad; if the context has been collected, this stops here
        // without reporting a failure.
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this);
        final Context ctx = (refContext != null) ? refContext.get() : null;
        if (ctx == null) {
            // context not available
            return;
        }
        createAd(ctx);
    }

    private void createAd(final Context ctx) {
        log("createAd(), " + adSettings.adUnitId);
        // View creation and ad loading are kept on the main thread: a call from any other thread
        // reposts itself to the main looper with the same context and returns.
        final Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() != mainThread) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> createAd(ctx));
            return;
        }

        // set privacy
        GamAdministrator.getInstance().setPrivacyData(ctx);

        // create ad view
        if (adView != null) {
            // The previous view is destroyed before it is replaced, so repeated loads leave only
            // one live view.
            adView.destroy();
        }
        adView = new AdManagerAdView(ctx);

        // setup ad size
        adView.setAdSizes(adSettings.adSize);

        adView.setAdUnitId(adSettings.adUnitId);

        // A new listener is made per view, and its container starts null, so the first onAdLoaded
        // after each createAd builds a new FrameLayout.
        adListener = new MyAdListener(adSettings.adUnitId);
        adView.setAdListener(adListener);
        adView.setAppEventListener(adListener);

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (null != adSettings.keywords) {
            // Each keyword pair becomes Ad Manager custom targeting; a null map adds none.
            for (Map.Entry<String, String> stringStringEntry : adSettings.keywords.entrySet()) {
                builder.addCustomTargeting(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        // Loading starts with no skip bits set and finishes asynchronously, so onAdLoad below
        // means a request was started, not that an ad arrived.
        chooseLoader(builder, 0);
        if (null != holderCallback) {
            holderCallback.onAdLoad(adSettings.adUnitId);
        }
    }

    /**
     * Picks the first demand source that applies and always ends in adView.loadAd. Bit 0x01 means
     * APS was already tried, and 0x02 means header bidding was tried or skipped; each fallback
     * recurses with one more bit set. Example: with an empty amazonSlotUUID, a non-empty
     * biddingAdId and adSize BANNER, flags 0 skips APS, builds a 320x50 Prebid unit and waits for
     * fetchDemand or the 5 s timeout. The same builder is reused across attempts, so the keyword
     * targeting from createAd is kept.
     */
    private void chooseLoader(final AdManagerAdRequest.Builder builder, final int flags) {
        if (adSettings != null) {
            final String adId = adSettings.adUnitId;
            final String amaUUID = adSettings.amazonSlotUUID;
            if (!TextUtils.isEmpty(amaUUID) && ((flags & 0x01) == 0)) {
                log("createAd(...), trigger aps request for adUnit = " + adId + " and uuid = " + amaUUID);
                // The APS slot uses the same width and height as the GAM size and is keyed by the
                // slot UUID.
                DTBAdSize dtbAdSize = new DTBAdSize(adSettings.adSize.getWidth(), adSettings.adSize.getHeight(), amaUUID);
                apsRequest = new DTBAdRequest();
                apsRequest.setSizes(dtbAdSize);
                apsRequest.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        log("createAd(...), aps request failed with error = " + adError.getMessage() + ", trigger next loader for adUnit = " + adId + " and uuid = " + amaUUID);
                        // On APS failure, retry with bit 0x01 set, which moves on to header
                        // bidding or the plain load.
                        chooseLoader(builder, flags | 0x01);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        log("createAd(...), aps request succeed, trigger load ad with aps response for adUnit = " + adId + " and uuid = " + amaUUID);
                        // The APS response parameters are added to the shared builder, which is
                        // then built and loaded.
                        DTBAdUtil.INSTANCE.loadDTBParams(builder, dtbAdResponse);
                        // adView is null after destroy(), so a late callback loads nothing.
                        if (adView != null) {
                            adView.loadAd(builder.build());
                        }
                    }
                });
                return;
            }

            if (!TextUtils.isEmpty(adSettings.biddingAdId) && ((flags & 0x02) == 0)) {
                log("createAd(...), trigger header bidding request for adUnit = " + adId);
                // If the Prebid SDK is not initialized, the bidding step is skipped rather than
                // waited for.
                if (!PrebidMobile.isSdkInitialized()) {
                    log("createAd(...), PrebidMobileSdk not initialized, trigger next loader for adUnit = " + adId);
                    chooseLoader(builder, flags | 0x02);
                    return;
                }

                // Built once so the same request object goes to fetchDemand and later to loadAd.
                final AdManagerAdRequest request = builder.build();
                BannerAdUnit adUnit = null;
                // AdSize is compared by reference to the two constants, and only these map to a
                // Prebid unit (300x250 and 320x50). Any other size leaves adUnit null and falls
                // through to the plain load below.
                if (AdSize.MEDIUM_RECTANGLE == adSettings.adSize) {
                    adUnit = new BannerAdUnit(adSettings.biddingAdId, 300, 250);
                } else if (AdSize.BANNER == adSettings.adSize) {
                    adUnit = new BannerAdUnit(adSettings.biddingAdId, 320, 50);
                }

                if (adUnit != null) {
                    log("createAd(...), trigger fetchDemand (header bidding) for adUnit = " + adId);
                    // Cancels any timeout left from an earlier attempt before a new one is armed.
                    if (loadHandler != null) {
                        loadHandler.removeCallbacksAndMessages(null);
                    }
                    loadHandler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // If demand has not come back within 5000 ms, this clears the timeout
                            // state and continues with bit 0x02 set; with no other source left,
                            // that ends in a plain load.
                            log("createAd(...), fetchDemand timeout (5000L) triggered, rigger next loader for adUnit = " + adId);
                            if (loadHandler != null) {
                                loadHandler.removeCallbacksAndMessages(null);
                            }
                            loadHandler = null;
                            runnable = null;
                            chooseLoader(builder, flags | 0x02);
                        }
                    };
                    loadHandler.postDelayed(runnable, 5000L);

                    adUnit.fetchDemand(request, new OnCompleteListener() {
                        @Override
                        public void onComplete(ResultCode resultCode) {
                            log("createAd(...), fetchDemand succeeded with resultCode = " + resultCode + " for adUnit = " + adId);
                            // Any result code leads to loading the request that was passed to
                            // fetchDemand, but only if the timeout has not already fired, so one
                            // attempt never loads twice.
                            if (runnable == null) {
                                // The timeout already moved on to the next loader.
                                return;
                            }
                            if (loadHandler != null) {
                                loadHandler.removeCallbacksAndMessages(null);
                            }
                            loadHandler = null;
                            runnable = null;
                            if (adView != null) {
                                adView.loadAd(request);
                            }
                        }
                    });
                    return;
                }
            }
        }
        // Reached when no bidder applies: APS has no UUID or was tried, and bidding has no id, was
        // tried, or has an unsupported size.
        log("createAd(...), trigger gam load ad for adUnit = " + (adSettings != null ? adSettings.adUnitId : "NULL"));
        if (adView != null) {
            adView.loadAd(builder.build());
        }
    }

    @Override
    public void loadBanner(AdFactoryListener listener) {
        log("loadBanner(), " + (adSettings != null ? adSettings.adUnitId : "NULL"));
        final Context ctx = (refContext != null) ? refContext.get() : null;
        // A collected context is reported as an immediate failure; adSettings may be null after
        // destroy(), which is why "NULL" is used as the id.
        if (ctx == null) {
            listener.onAdFailed(adSettings != null ? adSettings.adUnitId : "NULL", null);
            return;
        }
        // Stored before createAd so the onAdLoad call at its end and all later listener events
        // reach this caller.
        holderCallback = listener;

        // createAd runs right away without waiting for an initialization result.
        GamAdministrator.getInstance().initialize(ctx, null);
        createAd(ctx);
    }

    /**
     * Handles events for one ad view and owns the FrameLayout it is shown in; it reads the outer
     * adView, refContext and holderCallback as they are at callback time.
     */
    class MyAdListener extends AdListener implements AppEventListener {
        private final String adUnitId;
        private FrameLayout container;

        MyAdListener(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            log("onAdFailedToLoad(),  " + adUnitId + " error: " + adError.getMessage());
            if (container != null) {
                container.removeAllViews();
                // A shown container is emptied and set to height 0 so the slot collapses.
                container.getLayoutParams().height = 0;
            }

            if (null != holderCallback) {
                holderCallback.onAdFailed(adUnitId, new Exception(adError.getMessage()));
            }
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded(),  " + adUnitId);
            Context ctx = (refContext != null) ? refContext.get() : null;
            if (ctx == null) {
                if (container != null) {
                    container.removeAllViews();
                    container.getLayoutParams().height = 0;
                }

                if (null != holderCallback) {
                    holderCallback.onAdFailed(adUnitId, new Exception("Error adding ad. Missing Context."));
                }
                return;
            }
            // The container is -1 (match parent) wide and -2 (wrap content) high; a reused
            // container gets its wrap-content height back after a failure set it to 0.
            if (container == null) {
                container = new FrameLayout(ctx);
                container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            } else {
                container.removeAllViews();
                container.getLayoutParams().height = -2;
            }

            // The view is added and the container is centered in its parent: gravity 17 equals
            // Gravity.CENTER.
            container.addView(adView);
            ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity = 17;
            if (null != holderCallback) {
                // The caller gets the container, not the ad view itself.
                holderCallback.onAdLoaded(adUnitId, container);
            }
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked(),  " + adUnitId);
            if (null != holderCallback) {
                holderCallback.onAdClicked(adUnitId);
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed(),  " + adUnitId);
        }

        public void onAdLeftApplication() {
            log("onAdLeftApplication(),  " + adUnitId);
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened(),  " + adUnitId);
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression(),  " + adUnitId);
        }

        @Override
        public void onAppEvent(String name, String info) {
            log("onAppEvent(), " + adUnitId + " name: " + name + " info: " + info);
        }
    }

    /*------------------------------------
      Destroy
      ------------------------------------*/
    @Override
    public void destroy() {
        log("destroy(), " + (adSettings != null ? adSettings.adUnitId : "NULL"));
        // Listeners are detached before destroy so teardown triggers no callbacks; the fields are
        // then nulled, which turns later callbacks into no-ops.
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this);
        if (adView != null) {
            adView.setAppEventListener(null);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        adListener = null;
        refContext = null;
        holderCallback = null;
        adSettings = null;

        // Cancels a pending Prebid timeout; with runnable null, a late fetchDemand completion
        // returns without loading.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        loadHandler = null;
        runnable = null;
        if (apsRequest != null) {
            apsRequest.stop();
        }
        apsRequest = null;
    }

    @Override
    public String getPlacementId() {
        // Null once destroy() has cleared the settings.
        return (adSettings != null) ? adSettings.adUnitId : null;
    }

    @Override
    public void setPlacementId(String placementId) {

    }

    @Override
    public String getKeywords() {
        return null;
    }

    @Override
    public void setKeywords(String keywords) {
    }
}
