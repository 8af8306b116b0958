/*
 * View contract that shows GamNativeAdData, exposes its headline, image, body and button views for
 * registration, and relays lifecycle calls.
 */
package de.welsabex.onair.phonegap.ads.gam

import android.view.View
import android.widget.Button

interface IGamNativeAdView {
    fun setNativeAdData(data: GamNativeAdData?)
    val headlineViewForRegister: View
    val imageViewForRegister: View
    val bodyViewForRegister: View
    val callToActionViewForRegister: Button
    fun pauseAd()
    fun resumeAd()
    fun destroyAd()
}
