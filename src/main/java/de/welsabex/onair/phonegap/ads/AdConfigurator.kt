/*
 * Turns a JSON ad setup from Firebase Remote Config into ad placements for each view type and
 * builds the matching GAM ad objects. readAds must run first: it fills the shared adPlacements map
 * and the interstitial timing value, and every lookup afterwards reads that map. Each public query
 * first passes canShowAds, which checks Play Services, payment state, paid licenses and app
 * starts, so the same config can serve ads or nothing depending on the user. getAd then picks an
 * AdSize from the placement's format, fills a GamAdSettings.Builder and wraps it in a banner,
 * interstitial or native ad.
 */
package de.welsabex.onair.phonegap.ads

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdSize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import de.welsabex.onair.phonegap.OnAirApplication
import de.welsabex.onair.phonegap.SettingsManager
import de.welsabex.onair.phonegap.ads.gam.GamAdSettings
import de.welsabex.onair.phonegap.ads.gam.GamBannerAd
import de.welsabex.onair.phonegap.ads.gam.GamInterstitial
import de.welsabex.onair.phonegap.ads.gam.GamNativeAd
import de.welsabex.onair.phonegap.helpers.Tools
import de.welsabex.onair.phonegap.iab.PaymentContext

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * All state lives in this singleton, so every caller sees the placements from the most recent
 * readAds call.
 */
object AdConfigurator{

    private const val DEBUG = false
    private const val TAG = "AdConfigurator"

    /**
     * These values serve both as keys in adPlacements and as positions in argViewTypes, since
     * readAds looks up argViewTypes[it] with the type value, so 0 must stay "interstitial", 1
     * "listing" and so on.
     */
    const val AD_VIEW_TYPE_NONE = -1
    const val AD_VIEW_TYPE_INTERSTITIAL = 0
    const val AD_VIEW_TYPE_LISTING = 1
    const val AD_VIEW_TYPE_DETAIL = 2
    const val AD_VIEW_TYPE_GALLERY = 3
    const val AD_VIEW_TYPE_OVERVIEW = 4
    const val AD_VIEW_TYPE_COUNT = 5

    /**
     * readAds walks this list to decide which JSON arrays it reads; a type missing here is never
     * loaded.
     */
    private val adViewTypes = listOf(
            AD_VIEW_TYPE_INTERSTITIAL,
            AD_VIEW_TYPE_LISTING,
            AD_VIEW_TYPE_DETAIL,
            AD_VIEW_TYPE_GALLERY,
            AD_VIEW_TYPE_OVERVIEW)

    private const val ARG_VIEW_TYPE_INTERSTITIAL = "interstitial"
    private const val ARG_VIEW_TYPE_LISTING = "listing"
    private const val ARG_VIEW_TYPE_DETAIL = "detail"
    private const val ARG_VIEW_TYPE_GALLERY = "gallery"
    private const val ARG_VIEW_TYPE_OVERVIEW = "overview"

    /**
     * Order must match the numeric values in adViewTypes, because the view type itself is used as
     * the index into this list.
     */
    private val argViewTypes = listOf(
            ARG_VIEW_TYPE_INTERSTITIAL,
            ARG_VIEW_TYPE_LISTING,
            ARG_VIEW_TYPE_DETAIL,
            ARG_VIEW_TYPE_GALLERY,
            ARG_VIEW_TYPE_OVERVIEW)

    /**
     * AD_FORMAT_NONE stands for a missing or unknown "format" string and makes readFromAdObject
     * drop the entry, so stored placements never carry it.
     */
    const val AD_FORMAT_NONE = 0
    const val AD_FORMAT_BANNER = 1
    const val AD_FORMAT_MREC = 2
    const val AD_FORMAT_NATIVE = 3
    const val AD_FORMAT_INTERSTITIAL = 4

    private const val ARG_FORMAT_BANNER = "banner"
    private const val ARG_FORMAT_MREC = "mrec"
    private const val ARG_FORMAT_NATIVE = "native"
    private const val ARG_FORMAT_INTERSTITIAL = "interstitial"

    private const val ARG_VALUE_FORMAT = "format"
    private const val ARG_VALUE_BIDDING_ID = "bidding_id"
    private const val ARG_VALUE_AMAZON_UUID = "amazon_slot_uuid"
    private const val ARG_VALUE_GAM_ID = "gam_id"
    private const val ARG_VALUE_AFTER_ELEMENTS = "after_elements"

    /**
     * Remote Config key whose string value must be a JSON object holding one array per view-type
     * name from argViewTypes.
     */
    private const val ARG_AD_CONFIG = "PIT_Ad_Config"

    /**
     * Held in seconds and turned into milliseconds only in canShowInterstitial; only readAds
     * writes these values.
     */
    @JvmStatic
    var adsTimeIntervalBetweenInterstitials = 0L
        private set
    @JvmStatic
    var adsMinAppStarts = 0L
        private set
    @JvmStatic
    var adsInterstitialMinInteractionsToShow  = 0L
        private set

    /**
     * Empty until readAds succeeds; each list keeps config order with the list position stored in
     * AdPlacement.index.
     */
    private val adPlacements = HashMap<Int, List<AdPlacement>>()

    @JvmStatic
    private fun readFromAdObject(obj: JSONObject?, viewType: Int): AdPlacement? {
        obj?.let {
            // optString yields an empty string for absent keys, so biddingId and amazonUUID end up
            // empty rather than null; getAd skips blank values.
            val gamId = it.optString(ARG_VALUE_GAM_ID)
            val biddingId = it.optString(ARG_VALUE_BIDDING_ID)
            val amazonUUID = it.optString(ARG_VALUE_AMAZON_UUID)
            val afterElements = it.optInt(ARG_VALUE_AFTER_ELEMENTS, -1)
            val adFormat = when (it.optString(ARG_VALUE_FORMAT)) {
                ARG_FORMAT_MREC -> AD_FORMAT_MREC
                ARG_FORMAT_BANNER -> AD_FORMAT_BANNER
                ARG_FORMAT_NATIVE -> AD_FORMAT_NATIVE
                ARG_FORMAT_INTERSTITIAL -> AD_FORMAT_INTERSTITIAL
                else -> AD_FORMAT_NONE
            }
            if(gamId != null && gamId.isNotBlank()
                    && -1 < afterElements && adFormat != AD_FORMAT_NONE){
                return AdPlacement(gamId, biddingId, amazonUUID, adFormat, viewType, afterElements)
            }
        }
        return null
    }

    @JvmStatic
    private fun readFromAdArray(array: JSONArray?, viewType: Int): List<AdPlacement>{
        val placements = ArrayList<AdPlacement>()
        array?.let {
            val count = it.length()
            var currIndex = 0
            for(i in 0 until count){
                // getJSONObject throws when the element is not an object, which lands in the catch
                // below.
                try {
                    readFromAdObject(it.getJSONObject(i), viewType)?.let { ad ->
                        placements.add(ad)
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "reading obj for type: $viewType at idx: $i failed" +
                            " with: ${e.message}")
                    e.printStackTrace()
                }
            }
            // set postion of ad
            placements.forEach { ad ->
                // DETAIL ignores after_elements, while all others get a position based on after_elements
                if(viewType != AD_VIEW_TYPE_DETAIL){
                    // Example for a listing with after_elements 3 and 5: the first ad gets 0+3 =
                    // 3, currIndex becomes 4, the second gets 4+5 = 9, so ads count as list rows
                    // themselves.
                    currIndex += ad.afterElements
                }
                // For DETAIL this gives plain positions 0, 1, 2 in config order.
                ad.index = currIndex
                currIndex++ // each ad takes up a position in the list
            }
        }
        return placements
    }

    @JvmStatic
    fun readAds(config: FirebaseRemoteConfig){
        adPlacements.clear()
        adsTimeIntervalBetweenInterstitials =
            config.getLong("PIT_TimeBetweenInterstitials")
        adsMinAppStarts =
            config.getLong("PIT_ShowAdsLaunchCount")
        config.getLong("PIT_InteractionsBeforeInterstitial")
        // app start and interaction limits are disabled
        adsMinAppStarts = 0
        adsInterstitialMinInteractionsToShow = 0
        try {
            val baseObj = config.getString(ARG_AD_CONFIG)
            val adConfigObj = JSONObject(baseObj)

            // A type whose array is missing or unreadable still gets an empty list, so each of the
            // five types ends up with an entry once the base object parses.
            val tempPlacements = HashMap<Int, List<AdPlacement>>(AD_VIEW_TYPE_COUNT)
            adViewTypes.forEach {
                try {
                    val ph = readFromAdArray(adConfigObj.getJSONArray(argViewTypes[it]), it)
                    tempPlacements[it] = ph
                } catch (e: Throwable) {
                    Log.e(TAG, "reading array for type: $it failed" +
                            " with: ${e.message}")
                    e.printStackTrace()
                    tempPlacements[it] = ArrayList()
                }
            }
            // Results are gathered in a temporary map and copied in at the end, so adPlacements is
            // only filled once every type has been handled.
            adPlacements.putAll(tempPlacements)
        } catch (e: Throwable) {
            Log.e(TAG, "reading adConfig failed with: ${e.message}")
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getAdPlacement(viewTypeId: Int, index: Int): AdPlacement?{
        if (!canShowAds()) return null
        when {
            index > -1 ->
                return getAdPlacementByListIndex(viewTypeId, index)
            else ->
                return null
        }
    }

    @JvmStatic
    fun getAdPlacementByListIndex(viewTypeId: Int, index: Int): AdPlacement?{
            if (!canShowAds()) return null
            // Compares the map size with the key: with all five types loaded the size is 5, so
            // keys 0 to 4 pass, while an empty map rejects every type.
            if(adPlacements.size > viewTypeId){
                // Linear search for the placement whose index equals the asked position; with
                // indexes 3 and 9, asking for 9 returns the second ad and asking for 4 returns
                // null.
                adPlacements[viewTypeId]?.forEach {
                    if(index == it.index)
                        return it
                }
            }
            return null
    }

    @JvmStatic
    fun hasAdPlacement(viewTypeId: Int, index: Int): Boolean{
        return getAdPlacement(viewTypeId, index) != null
    }

    @JvmStatic
    fun hasAdPlacementsForViewType(viewTypeId: Int): Boolean{
        if (!canShowAds()) return false
        if(adPlacements.size > viewTypeId){
            adPlacements[viewTypeId]?.let {
                return it.isNotEmpty()
            }
        }
        return false
    }

    @JvmStatic
    fun getPlacementIndexForItemIndex(viewTypeId: Int, itemIndex: Int): Int{
        if(!canShowAds()) return -1 // no ads allowed by settings
        if(adPlacements.size > viewTypeId){
            adPlacements[viewTypeId]?.let { placements ->
                val count = placements.size
                for(i in 0 until count){
                    placements[i].let {
                        if(itemIndex < it.index)
                            return -1 // item index lies before this placement
                        if(itemIndex == it.index)
                            return i
                    }
                }
            }
        }
        return -1 // return -1 when nothing found
    }

    /**
     * The message lambda runs only when the line is logged: when DEBUG is set, when priority is at
     * or above logLevel, or when Android's isLoggable allows logTag at that priority. With the
     * default WARN, warnings and errors always print.
     */
    internal fun log(priority: Int, msg: () -> String){
        if(DEBUG || logLevel <= priority || Log.isLoggable(logTag, priority)){
            Log.println(priority, logTag, msg())
        }
    }

    /**
     * Each of these helpers applies the same check as log with a fixed priority.
     */
    internal fun logV(msg: () -> String){
        if(DEBUG || logLevel <= Log.VERBOSE || Log.isLoggable(logTag, Log.VERBOSE)){
            Log.println(Log.VERBOSE, logTag, msg())
        }
    }

    internal fun logD(msg: () -> String){
        if(DEBUG || logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
            Log.println(Log.DEBUG, logTag, msg())
        }
    }

    internal fun logI(msg: () -> String){
        if(DEBUG || logLevel <= Log.INFO || Log.isLoggable(logTag, Log.INFO)){
            Log.println(Log.INFO, logTag, msg())
        }
    }

    internal fun logW(msg: () -> String){
        if(DEBUG || logLevel <= Log.WARN || Log.isLoggable(logTag, Log.WARN)){
            Log.println(Log.WARN, logTag, msg())
        }
    }

    internal fun logE(msg: () -> String){
        if(DEBUG || logLevel <= Log.ERROR || Log.isLoggable(logTag, Log.ERROR)){
            Log.println(Log.ERROR, logTag, msg())
        }
    }

    @JvmStatic
    fun canShowAds(): Boolean{
        // FILTER-0 not allowed with playServices while the payment state is not known yet
        if(OnAirApplication.isPlayServicesAvailable() &&
            (!PaymentContext.isPaymentReady() || !PaymentContext.hasSubscriptionPulledOnce())){
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] canShowAds() failed, playServices = ${OnAirApplication.isPlayServicesAvailable()}" +
                        ", paymentContextReady = ${PaymentContext.isPaymentReady()}" +
                                ", pulledOnce = ${PaymentContext.hasSubscriptionPulledOnce()}")
            }
            return false
        }
        // FILTER-1 not allowed for Payed users
        if(OnAirApplication.hasPayedLicenseOrSub()){
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] canShowAds() failed, user has Payed license")
            }
            return false
        }
        // FILTER-2 not allowed if appStarts less than required
        if(adsMinAppStarts > OnAirApplication.numberOfAppStarts()){
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] canShowAds() failed, appStarts = ${OnAirApplication.numberOfAppStarts()}")
            }
            return false
        }
        // ads can be shown
        return true
    }

    @JvmStatic
    fun canShowInterstitial(): Boolean{
        return canShowAds() &&
                OnAirApplication.getUserActions() >= adsInterstitialMinInteractionsToShow &&
                (System.currentTimeMillis() -
                        OnAirApplication.getLastInterstitialRequested()) >
                        TimeUnit.SECONDS.toMillis(adsTimeIntervalBetweenInterstitials)
    }

    @JvmStatic
    fun getAd(ctx: Context, viewTypeId: Int, index: Int, settings: SettingsManager,
              keywords: Map<String, String>,
              adsListener: AdsListener? = null): Any?{
        if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
            Log.println(Log.DEBUG, logTag, "[AdConfigurator] getAdView() start, viewType: $viewTypeId, index: $index")
        }
        var adSettingsBuilder: GamAdSettings.Builder? = null
        if(!canShowAds()){
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] getAdView() end, not allowed to show ads," +
                        " viewType: $viewTypeId, index: $index")
            }
            return null
        }
        val adPlacement = getAdPlacement(viewTypeId, index)
        if(adPlacement == null){
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] getAdView() end, no adPlacement found," +
                    " viewType: $viewTypeId, index: $index")
            }
            return null
        }
        // fill adSettingsBuilder depending on format
        when  (adPlacement.adFormat){
            AD_FORMAT_NATIVE ->{
                adSettingsBuilder = GamAdSettings.Builder().setAdSize(AdSize.INVALID)
            }
            AD_FORMAT_MREC ->{
                adSettingsBuilder = GamAdSettings.Builder().setAdSize(AdSize.MEDIUM_RECTANGLE)
            }
            AD_FORMAT_BANNER ->{
                adSettingsBuilder = GamAdSettings.Builder().setAdSize(AdSize.BANNER)
            }
            AD_FORMAT_INTERSTITIAL ->{
                adSettingsBuilder = GamAdSettings.Builder().setAdSize(AdSize.INVALID)
            }
        }
        // fill adSettingsBuilder with values
        adSettingsBuilder?.apply {
            setAdUnitId(adPlacement.gamId)
            // Keywords combine the caller's map with keywords that Tools derives from the ad unit
            // id.
            setKeyWords(
                Tools.getAdKeywordMap(
                    ctx, settings, keywords,
                    Tools.buildKeywordsFromAdId(adPlacement.gamId)
                )
            )
            setAdViewType(adPlacement.adViewType)
            // Bidding id and Amazon slot UUID are set only when non-blank.
            adPlacement.biddingId?.let {
                if(it.isNotBlank())
                    setBiddingAdId(it)
            }
            adPlacement.amazonUUID?.let {
                if(it.isNotBlank())
                    setAmazonSlotUUID(it)
            }
        }
        //success
        adSettingsBuilder?.let {
            if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
                Log.println(Log.DEBUG, logTag, "[AdConfigurator] getAdView() finished successfully," +
                        " viewType: $viewTypeId, index: $index")
            }
            // Banner and MREC share GamBannerAd and differ only by the AdSize set above.
            return when(adPlacement.adFormat){
                AD_FORMAT_BANNER, AD_FORMAT_MREC ->{
                    GamBannerAd(ctx, it.build())
                }
                AD_FORMAT_INTERSTITIAL ->{
                    GamInterstitial(ctx, it.build(), adsListener)
                }
                AD_FORMAT_NATIVE ->{
                    GamNativeAd(ctx, it.build())
                }
                else ->  null
            }
        }
        //failed
        if(logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)){
            Log.println(Log.DEBUG, logTag, "[AdConfigurator] getAdView() finished failed," +
                    " viewType: $viewTypeId, index: $index")
        }
        return null
    }

    /**
     * Both can be changed at runtime; setting logLevel to Log.DEBUG turns on the debug lines in
     * canShowAds and getAd.
     */
    var logTag = "PIT_ADS.AdConfigurator"
    var logLevel = Log.WARN
    /**
     * index is not a constructor parameter, so Kotlin leaves it out of equals, hashCode, toString
     * and copy; it holds -1 until readFromAdArray sets the list position.
     */
    data class AdPlacement(val gamId: String,
                           val biddingId: String?,
                           val amazonUUID: String?,
                           val adFormat: Int,
                           val adViewType: Int,
                           val afterElements: Int){
        // index indicates the index in the list where the ad can be displayed.
        var index = -1
    }
}
