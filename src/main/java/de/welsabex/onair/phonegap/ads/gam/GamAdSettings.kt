/*
 * Holds the settings for one Google Ad Manager ad, filled in through its Builder. build rejects
 * any settings that lack an ad unit id, a size or a view type, so every built instance has all
 * three.
 */
package de.welsabex.onair.phonegap.ads.gam

import com.google.android.gms.ads.AdSize

class GamAdSettings private constructor() {

    // init with defaults
    @JvmField
    var adUnitId: String = ""
    @JvmField
    var biddingAdId: String? = null
    @JvmField
    var amazonSlotUUID: String? = null
    @JvmField
    var adSize: AdSize? = null
    @JvmField
    var adViewType: Int = -1
    @JvmField
    var keywords: Map<String, String>? = null

    /**
     * Each Builder wraps one instance, and build returns that same object, so setters called after
     * build still change it.
     */
    class Builder {
        private val adSettings = GamAdSettings()

        fun setAdUnitId(id: String) = apply {
            adSettings.adUnitId = id
        }

        fun setBiddingAdId(id: String) = apply {
            adSettings.biddingAdId = id
        }

        fun setAmazonSlotUUID(id: String) = apply {
            adSettings.amazonSlotUUID = id
        }

        fun setAdSize(size: AdSize) = apply {
            adSettings.adSize = size
        }

        fun setKeyWords(map: Map<String, String>?) = apply {
            adSettings.keywords = map
        }

        fun setAdViewType(adViewType: Int) = apply {
            adSettings.adViewType = adViewType
        }

        fun build(): GamAdSettings = adSettings.apply {
            // -1 is the unset default of adViewType; a whitespace-only id such as " " also fails.
            if (adUnitId.isBlank() || adSize == null || -1 == adViewType) {
                throw IllegalStateException("Missing parameters")
            }
        }
    }

    companion object {
        private  const val TAG = "GamAdSettings"
    }
}
