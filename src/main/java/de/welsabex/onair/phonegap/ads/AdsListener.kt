/*
 * Ad events AdContainer passes on to its owner, keyed by id.
 */
package de.welsabex.onair.phonegap.ads

interface AdsListener {
    fun onLoaded(adId: String)
    fun onFailed(adId: String, error: Exception?)
    fun onClicked(adId: String)
    fun onLoad(adId: String)
}
