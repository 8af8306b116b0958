/*
 * Loads one Google Ad Manager native ad for a host listener and shows it in an inflated listing
 * layout. loadBanner stores the listener and uses it as the inflation parent when it is a
 * ViewGroup, then calls createAd. createAd builds an AdLoader with the settings' custom targeting.
 * The loaded NativeAd goes to updateAdView on the main thread, which replaces the previous ad and
 * its layout, and AdListener events report loading and failure to the listener, handing over the
 * layout. destroy sets a flag so ads arriving later are discarded, and it releases the view, the
 * ad and the listener.
 */
package de.welsabex.onair.phonegap.ads.gam

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.ads.AdFactoryListener
import de.welsabex.onair.phonegap.ads.FactoryAd
import java.lang.ref.WeakReference

class GamNativeAd(context: Context, val settings: GamAdSettings)
    : OnInitializationCompleteListener, FactoryAd {

    /**
     * Held weakly so this loader does not keep the context alive; once the context is collected,
     * loadBanner reports failure and onInitializationComplete skips loading.
     */
    private val refContext = WeakReference(context)

    private var nativeAd: NativeAd? = null
    private var holderCallback: AdFactoryListener? = null

    private var gamNativeAdData: GamNativeAdData? = null

    /**
     * Layout inflated for the current ad and handed to the listener in onAdLoaded; it is null for
     * view types other than 1 and after clearing.
     */
    private var nativeAdLayout: ViewGroup? = null

    /**
     * Used only to supply layout params during inflation, since attachToRoot is false.
     */
    private var viewRoot: ViewGroup? = null

    /**
     * The gam_native_ad_root child of nativeAdLayout, kept only when it implements
     * IGamNativeAdView.
     */
    private var ourNativeAdView: IGamNativeAdView? = null

    /**
     * Set by destroy and cleared by loadBanner; ads that arrive in between are destroyed instead
     * of shown.
     */
    private var destroyed = false

    /**
     * Detaches the layout from whatever parent it was added to, such as AdContainer, before
     * forgetting it.
     */
    private fun clearAdView() {
        val oldNativeAdLayout = nativeAdLayout
        if (null != oldNativeAdLayout) {
            val parent = oldNativeAdLayout.parent
            (parent as? ViewGroup)?.removeView(oldNativeAdLayout)
        }
        nativeAdLayout = null
        ourNativeAdView = null
    }

    private fun destroyNativeAd() {
        gamNativeAdData = null
        nativeAd?.destroy()
        nativeAd = null
    }

    private fun updateAdView(ad: NativeAd?) {
        // The native ad callback may run off the main thread, so the call is reposted to the main
        // looper, where this check then passes.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            val currentAd = this
            Handler(Looper.getMainLooper()).post {
                currentAd.updateAdView(ad)
            }
        } else {
            if (ad == null) {
                clearAdView()
                destroyNativeAd()
                logMe("updateAdView(), skip, no nativeAd")
            } else {
                // Inflation needs an activity; without one, the incoming ad is destroyed and
                // whatever is shown stays as it is.
                val act = ContextProvider.getActivityContext()
                if (act != null) {
                    val gad = GamNativeAdData.createFromNativeAd(ad)
                    // Identity comparison: replacement happens only when the created data is not
                    // the very object already held.
                    if (gad !== gamNativeAdData) {
                        // Clear the old ad
                        clearAdView()
                        // Must run before nativeAd is reassigned, or the previous ad would never
                        // be destroyed.
                        destroyNativeAd()

                        val inflater = LayoutInflater.from(act)

                        nativeAd = ad
                        gamNativeAdData = gad

                        // only the listing view type (1) has a layout
                        nativeAdLayout = if (settings.adViewType == 1) {
                            // viewRoot only supplies layout params here; the listener adds the
                            // layout to its own tree later, as in AdContainer.onAdLoaded.
                            inflater.inflate(R.layout.ad_item_native_listing_gam, viewRoot, false) as ViewGroup
                        } else {
                            null
                        }

                        val child = nativeAdLayout?.findViewById<View?>(R.id.gam_native_ad_root)
                        if (child is IGamNativeAdView) {
                            this.ourNativeAdView = child
                        }
                        // Covers both a missing layout (view type not 1) and a root without the
                        // expected interface; in both cases the newly stored ad is destroyed
                        // again.
                        if (this.ourNativeAdView == null) {
                            logMe("Error inflating ad view")
                            clearAdView()
                            destroyNativeAd()
                            return
                        }

                        // Registers the ad on the first NativeAdView found in the layout, setting
                        // the call-to-action view before setNativeAd binds the ad.
                        findNativeAdView(nativeAdLayout)?.run {
                            callToActionView = this@GamNativeAd.ourNativeAdView?.callToActionViewForRegister
                            setNativeAd(ad)
                        }

                        this.ourNativeAdView?.let {
                            it.setNativeAdData(gad)
                        }
                    }
                } else {
                    ad.destroy()
                    logMe("updateAdView(), skip, no context")
                }
            }
        }
    }

    /**
     * Depth-first search that checks the root itself first and returns the first NativeAdView
     * found; a null root or no match gives null.
     */
    private fun findNativeAdView(root: ViewGroup?): NativeAdView? {
        if (root is NativeAdView) {
            return root
        }
        (root?.childCount ?: 0).let { childCount ->
            for (i in 0 until childCount) {
                val child: View? = root?.getChildAt(i)
                if (child is NativeAdView) {
                    return child
                } else {
                    (child as? ViewGroup)?.let {
                        findNativeAdView(it).let { adView ->
                            if (adView != null) {
                                return adView
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    private fun createAd(ctx: Context) {
        // A blank ad unit id reports failure under the id "UNKNOWN" instead of loading.
        settings.adUnitId.takeIf { it.isNotBlank() }?.let { ad ->
            logMe("createAd(...), ad = $ad")
            GamAdministrator.getInstance().also {
                it.setPrivacyData(ctx)
            }
            val adLoader = AdLoader.Builder(ctx, ad)
                .forNativeAd { nadView ->
                    logMe("onNativeAdLoaded(...), ad = $ad")
                    val responseInfo = nadView.responseInfo
                    val mediationAdapterClassName: String = responseInfo?.mediationAdapterClassName ?: "No MediationAdapterInfo"
                    logMe("NativeBanner adapter class name: $mediationAdapterClassName")

                    // A load that finishes after destroy is thrown away here: the SDK ad is
                    // destroyed at once instead of being shown.
                    if (destroyed) {
                        nadView.destroy()
                        return@forNativeAd
                    }
                    updateAdView(nadView)
                }
                .withAdListener(object: AdListener() {
                    override fun onAdLoaded() {
                        logMe("onAdLoaded(...), ad = $ad")
                        // Hands over whatever nativeAdLayout holds at this moment; the listener
                        // adds it to its view tree.
                        holderCallback?.onAdLoaded(ad, nativeAdLayout)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        logMe("onAdFailedToLoad(...), ad = $ad error = ${error.message}")
                        // Wraps the SDK message in an Exception for the listener.
                        holderCallback?.onAdFailed(ad, Exception(error.message))
                    }

                    // The remaining events are only logged and not passed to the listener.
                    override fun onAdClosed() {
                        logMe("onAdClosed(...), ad = $ad")
                    }

                    override fun onAdOpened() {
                        logMe("onAdOpened(...), ad = $ad")
                    }

                    override fun onAdClicked() {
                        logMe("onAdClicked(...), ad = $ad")
                    }

                    override fun onAdImpression() {
                        logMe("onAdImpression(...), ad = $ad")
                    }

                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .setAdChoicesPlacement(
                            NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                        )
                        .build()
                )
                .build()

            val requestBuilder = AdManagerAdRequest.Builder()
            // Each keywords entry becomes one custom targeting pair; for example "section" to
            // "news" targets section=news.
            settings.keywords?.let { keywords ->
                for (i in keywords) {
                    requestBuilder.addCustomTargeting(i.key, i.value)
                }
            }
            // The listener learns a load has started before the request is sent.
            holderCallback?.onAdLoad(ad)
            val adRequest = requestBuilder.build()
            logMe("createAd(...), trigger gam load ad for adUnit = $ad")
            adLoader.loadAd(adRequest)
        } ?: run {
            holderCallback?.onAdFailed("UNKNOWN", Exception("Missing adUnitId"))
        }
    }

    /**
     * Unregisters itself first so it acts once per registration, then loads only if the context
     * still exists.
     */
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        logMe("onInitializationComplete(...)")
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this)
        val context = refContext.get() ?: return
        createAd(context)
    }

    /**
     * Ignored: the ad unit comes from settings.
     */
    override fun setPlacementId(placementId: String?) {}

    override fun getPlacementId(): String = settings.adUnitId

    /**
     * Ignored: targeting comes from settings.keywords.
     */
    override fun setKeywords(keywords: String?) {}

    override fun getKeywords(): String? = null

    override fun loadBanner(listener: AdFactoryListener?) {
        logMe("loadBanner(), ad = ${settings.adUnitId}")
        val context = refContext.get()
        if (context != null) {
            // Reset so a loader can be reused after destroy.
            destroyed = false
            holderCallback = listener
            // Initialization is requested without a listener, and createAd runs straight after
            // without waiting for it.
            GamAdministrator.getInstance().initialize(context, null)
            viewRoot = listener as? ViewGroup
            createAd(context)
        } else {
            // A collected context is reported as a failure with a null error.
            listener?.onAdFailed(settings.adUnitId, null)
        }
    }

    override fun destroy() {
        logMe("destroy(), ad = ${settings.adUnitId}")
        destroyed = true
        GamAdministrator.getInstance().removeOnInitializationCompleteListener(this)
        // The inner view is destroyed before clearAdView forgets it; the listener is dropped last,
        // so the null-safe callbacks in createAd reach no one afterwards.
        ourNativeAdView?.destroyAd()
        clearAdView()
        destroyNativeAd()
        holderCallback = null
    }

    companion object {
        private const val TAG = "GamNativeAdContainer"
        private const val DEBUG = false

        /**
         * Writes only when DEBUG is true.
         */
        fun logMe(s: String) {
            if (DEBUG) {
                Log.d(TAG, s)
            }
        }
    }
}
