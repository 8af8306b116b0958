/*
 * Ad source driven by a host: configure it, call loadBanner with a listener for results, then
 * destroy it.
 */
package de.welsabex.onair.phonegap.ads

interface FactoryAd {
    fun setPlacementId(placementId: String?)
    fun getPlacementId(): String?
    fun setKeywords(keywords: String?)
    fun getKeywords(): String?
    fun loadBanner(listener: AdFactoryListener?)
    fun destroy()
}
