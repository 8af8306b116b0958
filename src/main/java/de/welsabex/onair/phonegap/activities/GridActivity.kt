/*
 * Screen that hosts the program grid fragment and forwards airing selections to the dual-pane
 * details display it inherits. Its menu sets up an airing search and a share provider. An ad
 * footer is shown or removed depending on the base class's ads() decision. createIntent records
 * the caller's class name under the same ParentClassName key that the search extras use.
 */
package de.welsabex.onair.phonegap.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.SettingsManager
import de.welsabex.onair.phonegap.ads.AdConfigurator
import de.welsabex.onair.phonegap.ads.AdContainer
import de.welsabex.onair.phonegap.ads.AdsListener
import de.welsabex.onair.phonegap.ads.FactoryAd
import de.welsabex.onair.phonegap.controls.AiringSearchView
import de.welsabex.onair.phonegap.fragments.GridFragment
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener

class GridActivity : DualPaneDetailsActivity(), OnAiringSelectedListener {
    private var mAiringsSearchView: AiringSearchView? = null
    private var adItemContainer: View? = null
    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid)
        // On recreation the fragment manager restores the existing GridFragment, so one is added
        // only on a fresh start to avoid stacking duplicates.
        if (savedInstanceState == null) {
            val fragment = GridFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
        // The lookup can yield null if the layout has no such id, so every later use goes through
        // safe calls.
        adItemContainer = findViewById(R.id.ad_item_container)
    }

    /**
     * {@inheritDoc}
     */
    override fun onAiringSelected(stationId: Long, programId: Long, title: String?) {
        showAiringDetails(stationId, programId, title)
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_grid, menu)
        // The cast throws if the search item's action view is not an AppCompat SearchView.
        mAiringsSearchView = AiringSearchView(MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView,
                this).apply {
            setCollapseOnSubmit(true)
        }
        val extras = Bundle()
        extras.putString("ParentClassName", this::class.java.name)
        mAiringsSearchView?.setSearchActivityIntentExtra(extras)
        setShareActionProvider(menu)
        return true
    }

    /**
     * When ads are off, the container is set to GONE so the footer takes no layout space.
     */
    override fun ads(): Boolean {
        return if (super.ads()) {
            loadAdFooter()
            true
        } else {
            adItemContainer?.visibility = View.GONE
            false
        }
    }

    private fun loadAdFooter() {
        adItemContainer?.let { container ->
            if (container.visibility != View.VISIBLE) {
                container.visibility = View.VISIBLE
            }
        }
        // A factory is built only when the container has none, so repeated ads() calls do not
        // restart loading. The listener is registered before loadAd so no callback is missed.
        mAdContainer?.takeIf { it.getAdFactory() == null }?.let {
            it.setFactory(AdConfigurator.getAd(this, 4, 0, mOnAirContext.settings, keywordMap) as? FactoryAd)
            it.setAdListener(this)
            it.loadAd()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(parent: Activity): Intent {
            val result = Intent()
            result.putExtra("ParentClassName", parent::class.java.name)
            result.setClass(parent, GridActivity::class.java)
            return result
        }
    }
}
