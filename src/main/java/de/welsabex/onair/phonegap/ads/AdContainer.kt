/*
 * A FrameLayout that shows the single ad view a FactoryAd delivers. loadAd hands the container
 * itself to the factory as its AdFactoryListener. The factory's callbacks come back here:
 * onAdLoaded swaps in the new view, and every event is passed on, keyed by placement id, to the
 * optional AdsListener.
 */
package de.welsabex.onair.phonegap.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AdContainer
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdFactoryListener {
    private var mFactory: FactoryAd? = null
    private var mListener: AdsListener? = null

    fun setFactory(factory: FactoryAd?) {
        mFactory = factory
    }

    fun getAdFactory(): FactoryAd? {
        return mFactory
    }

    fun setAdListener(listener: AdsListener?) {
        mListener = listener
    }

    // Drops the factory after destroying it, so a later loadAd does nothing until setFactory is
    // called again.
    fun destroyAd() {
        mFactory?.destroy()
        mFactory = null
        removeAllViews()
    }
    fun loadAd() {
        val caller = this
        // With no factory set this is a no-op; GamNativeAd also uses this container as the parent
        // when inflating, because it is a ViewGroup.
        mFactory?.loadBanner(caller)
    }

    override fun onAdLoaded(placementId: String, v: View?) {
        // Clears the earlier ad first so at most one ad view is shown.
        removeAllViews()
        addView(v)
        mListener?.onLoaded(placementId)
    }

    override fun onAdRefreshed(e: Exception?) {

    }

    override fun onAdFailed(placementId: String, e: Exception?) {
        mListener?.onFailed(placementId, e)
    }

    override fun onAdClicked(placementId: String) {
        mListener?.onClicked(placementId)
    }

    override fun onAdLoad(placementId: String) {
        mListener?.onLoad(placementId)
    }
}
