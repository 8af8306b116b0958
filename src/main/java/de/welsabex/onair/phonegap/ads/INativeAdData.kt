package de.welsabex.onair.phonegap.ads

/**
 * Content of a native ad; a getter returns null when the ad lacks that asset.
 */
interface INativeAdData {
    fun getAdImageUrl(): String?

    fun getAdTitle(): String?

    fun getAdBody(): String?

    fun getAdExtraContent(): String?
}
