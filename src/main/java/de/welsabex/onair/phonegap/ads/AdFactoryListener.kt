/*
 * Callbacks a FactoryAd reports to its host while loading, keyed by placement id.
 */
package de.welsabex.onair.phonegap.ads

import android.view.View

interface AdFactoryListener {
    fun onAdLoaded(placementId: String, v: View?)

    fun onAdRefreshed(e: Exception?)

    fun onAdFailed(placementId: String, e: Exception?)

    fun onAdClicked(placementId: String)

    fun onAdLoad(placementId: String)
}
