/*
 * Activity that shows a web page from its "url" extra inside a WebViewFragment and puts the
 * "title" extra on the toolbar. The two factories build identical intents except for the title
 * string resource, privacy or imprint.
 */
package de.welsabex.onair.phonegap.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.fragments.WebViewFragment

/**
 * Webview to show loaded web content.
 */
class WebViewActivity : OnAirActivity() {
    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on first creation.
        if (savedInstanceState == null) {
            intent?.let { intent ->
                intent.getStringExtra("url")
                    ?.takeUnless {
                        // A missing or blank url adds no fragment, which leaves the container
                        // empty.
                        it.isBlank()
                    }?.let {
                        supportFragmentManager.beginTransaction().add(
                            R.id.container, WebViewFragment.getInstance(
                                it
                            )
                        ).commit()
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The layout may lack a toolbar, and then no title is applied. A missing or blank title
        // keeps whatever title the toolbar already has.
        if (null != toolbar) {
            intent?.let { intent ->
                intent.getStringExtra("title")?.takeUnless {
                    it.isBlank()
                }?.let {
                    toolbar.title = it
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun createPrivacyIntent(parent: Activity, url: String): Intent {
            val result = Intent()
            result.putExtra(
                "ParentClassName",
                parent::class.java.name
            )
            result.putExtra("url", url)
            result.putExtra("title", parent.getString(R.string.action_privacy))
            result.setClass(parent, WebViewActivity::class.java)
            return result
        }

        @JvmStatic
        fun createAboutIntent(parent: Activity, url: String): Intent {
            val result = Intent()
            result.putExtra(
                "ParentClassName",
                parent::class.java.name
            )
            result.putExtra("url", url)
            result.putExtra("title", parent.getString(R.string.action_impressum))
            result.setClass(parent, WebViewActivity::class.java)
            return result
        }
    }
}
