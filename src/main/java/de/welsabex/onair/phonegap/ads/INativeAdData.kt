package de.welsabex.onair.phonegap.ads

/**
 * Content of a native ad; every getter returns a non-null string.
 */
interface INativeAdData {
    fun getAdImageUrl(): String

    fun getAdTitle(): String

    fun getAdBody(): String

    fun getAdExtraContent(): String
}
