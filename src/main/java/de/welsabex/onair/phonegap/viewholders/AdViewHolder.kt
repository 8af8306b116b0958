/*
 * Hosts ad slots inside a RecyclerView list. The static createViewHolder builds the item view: it
 * inflates an empty container, resolves an AdPlacement from the view type and index, inflates a
 * format-specific layout into it and, when possible, gives its AdContainer an ad factory. The
 * constructor then registers the holder as the container's AdsListener and starts loading. Binding
 * only refreshes the placement, and recycling destroys the ad once the adapter has no
 * RecyclerViews left. Ad lifecycle events are forwarded to analytics.
 */
package de.welsabex.onair.phonegap.viewholders

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.welsabex.onair.phonegap.BuildConfig
import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.OnAirApplication
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.activities.OnAirActivity
import de.welsabex.onair.phonegap.ads.AdConfigurator
import de.welsabex.onair.phonegap.ads.AdConfigurator.AdPlacement
import de.welsabex.onair.phonegap.ads.AdContainer
import de.welsabex.onair.phonegap.ads.AdsListener
import de.welsabex.onair.phonegap.ads.FactoryAd
import de.welsabex.onair.phonegap.analytics.AppAnalytics
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase

class AdViewHolder<T : DefaultBindableModel> : ViewHolderBase<T>, AdsListener {
    private var rootContainer: ViewGroup? = null
    private var adPlacement: AdPlacement? = null

    companion object {
        private const val TAG = "AdViewHolder"

        private const val DEBUG = false

        @JvmStatic
        fun createViewHolder(
            parent: ViewGroup,
            adViewHolder: AdViewHolder<*>?,
            adViewType: Int,
            idx: Int
        ): View {
            var adLayout = View.NO_ID
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.ad_item_empty, parent, false)
            val rootContainer = view.findViewById<ViewGroup>(R.id.ad_item_empty_root)
            if (rootContainer != null) {
                adViewHolder?.rootContainer = rootContainer

                val adPlacement = AdConfigurator.getAdPlacement(adViewType, idx)
                adViewHolder?.adPlacement = adPlacement
                if (adPlacement != null) {
                    logMe("onBindView(), adPlacement found: ${adPlacement.gamId}")
                    // ad format: 1 = banner, 2 = mrec, 3 = native
                    when (adPlacement.adFormat) {
                        1 -> {
                            adLayout = R.layout.ad_item_banner
                        }
                        2 -> {
                            adLayout = R.layout.ad_item_mrec
                        }
                        3 -> {
                            // only list view type has a native layout
                            when (adViewType) {
                                1 -> {
                                    adLayout = R.layout.ad_item_native_listing
                                }
                                else -> {
                                    // Native ads (format 3) exist only for view type 1; any other
                                    // view type, or any format besides 1 to 3, throws instead of
                                    // returning an empty view.
                                    throw IllegalStateException("Missing layout for ad")
                                }
                            }
                        }
                        else -> {
                            throw IllegalStateException("Missing impl")
                        }
                    }

                    // Passing rootContainer as parent attaches the layout and returns the root
                    // itself, so the following lookup finds the AdContainer inside the freshly
                    // inflated child.
                    val adView = inflater.inflate(adLayout, rootContainer)
                    val adContainer = adView.findViewById<AdContainer>(R.id.adcontainer)
                    if (adContainer != null) {
                        // Load ad
                        OnAirApplication.getSettingsManager()?.let { settingsManager ->
                            val activity = ContextProvider.getContext() as? OnAirActivity
                            val keywordMap: Map<String, String>? = activity?.let {
                                it.getKeywordMap()
                            }
                            if (keywordMap != null) {
                                val ad = AdConfigurator.getAd(
                                    adContainer.context,
                                    adViewType,
                                    idx,
                                    settingsManager,
                                    keywordMap
                                ) as? FactoryAd
                                if (ad != null) {
                                    adContainer.setFactory(ad)
                                }
                            }
                        }
                    }
                }
            }
            return view
        }

        private fun logMe(msg: String) {
            // Both the DEBUG constant and the build's debug flag must be true; DEBUG is false, so
            // nothing is logged as written.
            if (!DEBUG || !BuildConfig.DEBUG) {
                return
            }
            Log.d(TAG, msg)
        }
    }

    constructor(itemView: View) : super(itemView) {
        rootContainer = itemView.findViewById(R.id.ad_item_empty_root)
        // The AdContainer is looked up through itemView, so it must already be inflated (as
        // createViewHolder does) for the listener to be attached and loadAd to run.
        itemView.findViewById<AdContainer>(R.id.adcontainer)?.apply {
            this.setAdListener(this@AdViewHolder)
            // Load ad
            loadAd()
        }
    }

    /**
     * Only recomputes adPlacement from the model's view type and index; it does not reload the ad,
     * and any model other than AdBindableModel clears the placement.
     */
    override fun onBindView(bindableModel: T?) {
        logMe("onBindView(), start")
        adPlacement = if (bindableModel is DefaultBindableModel.AdBindableModel) {
            AdConfigurator.getAdPlacement(bindableModel.adViewType, bindableModel.index)
        } else {
            null
        }

        adPlacement?.let {
            logMe("onBindView(), ${it.gamId}")
        } ?: logMe("onBindView(), no adPlacement")
    }

    private fun reset() {
        adPlacement?.let {
            logMe("reset(), ${it.gamId}")
        } ?: logMe("reset(), no adPlacement")

        val bindableAdapter = bindingAdapter as? BindableViewHolderAdapter<*>
        // The ad is destroyed only when the binding adapter is a BindableViewHolderAdapter with no
        // RecyclerViews attached; while any remain, the loaded ad and placement survive recycling
        // for reuse.
        if (bindableAdapter != null && bindableAdapter.recyclerViews.isEmpty()) {
            logMe("reset(), no more recyclerViews, clear ad")
            rootContainer?.let { root ->
                root.findViewById<AdContainer>(R.id.adcontainer)?.apply {
                    destroyAd()
                }
            }
            adPlacement = null
        }
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        adPlacement?.let {
            logMe("onViewAttachedToWindow(), ${it.gamId}")
        } ?: logMe("onViewAttachedToWindow(), no adPlacement")
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        adPlacement?.let {
            logMe("onViewDetachedFromWindow(), ${it.gamId}")
        } ?: logMe("onViewDetachedFromWindow(), no adPlacement")
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        adPlacement?.let {
            logMe("onViewRecycled(), ${it.gamId}")
        } ?: logMe("onViewRecycled(), no adPlacement")

        reset()
    }

    override fun onLoad(adId: String) {
        AppAnalytics.instance(itemView.context).trackEventAdRequest(adId)
    }

    override fun onLoaded(adId: String) {
        AppAnalytics.instance(itemView.context).trackEventAdLoaded(adId)
    }

    override fun onFailed(adId: String, e: Exception?) {
        // A missing exception or a null message is reported as "UNKNOWN".
        AppAnalytics.instance(itemView.context).trackEventAdFailed(adId, e?.message ?: "UNKNOWN")
    }

    override fun onClicked(adId: String) {
        AppAnalytics.instance(itemView.context).trackEventAdClicked(adId)
        // Besides tracking, each click raises the stored ad click count when a settings manager is
        // available.
        OnAirApplication.getSettingsManager()?.incAdClickCount()
    }
}
