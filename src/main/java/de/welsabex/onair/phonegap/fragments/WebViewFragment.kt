/*
 * Displays a single URL in a WebView with JavaScript enabled. The URL comes from saved state when
 * present, otherwise from the arguments set by getInstance. The page is loaded in onResume, after
 * onViewCreated has set up the WebView. The same onResume step shows the consent button group only
 * on the privacy page when no paid license or subscription exists, and records an analytics screen
 * view for the privacy or about page.
 */
package de.welsabex.onair.phonegap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import de.welsabex.onair.phonegap.AppConfig
import de.welsabex.onair.phonegap.OnAirApplication
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.analytics.AppAnalytics
import de.welsabex.onair.phonegap.cmp.CMPWrapper
import de.welsabex.onair.phonegap.util.GenericWebViewClient

class WebViewFragment : Fragment() {

    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState!=null) {
            // A saved URL takes precedence; when the saved state holds none, the argument value is
            // used.
            url = savedInstanceState?.getString(ARG_URL) ?: arguments?.getString(ARG_URL)
        } else {
            url = arguments?.getString(ARG_URL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.apply {
            view.findViewById<View>(R.id.btn_privacy)?.setOnClickListener { CMPWrapper.showConsentToolSdk(this) }
        }

        (view.findViewById<WebView>(R.id.webview))?.apply webView@{
            // The client is built from the attached activity, so it is only set while one exists.
            activity?.apply { this@webView.webViewClient = GenericWebViewClient(this) }
            settings.apply {
                javaScriptEnabled = true
                useWideViewPort = false
                setNeedInitialFocus(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        OnAirApplication.incUserActions()

        val hasPayed = OnAirApplication.hasPayedLicenseOrSub()
        // A null or blank URL matches neither page, so no button, no tracking and no page load
        // follow.
        val isPrivacy = url?.isNotBlank() == true && AppConfig.urlPrivacy == url
        val isAbout = url?.isNotBlank() == true && AppConfig.urlAbout == url

        view?.apply {
            findViewById<View>(R.id.group_btn_privacy)?.visibility = if (isPrivacy && !hasPayed) View.VISIBLE else View.GONE
        }
        context?.apply {
            // The privacy check comes first, so a URL equal to both configured URLs is tracked as
            // privacy only.
            when {
                isPrivacy -> AppAnalytics.instance(this).trackScreenViewPrivacy()
                isAbout -> AppAnalytics.instance(this).trackScreenViewImprint()
            }
        }
        // Runs on every resume, so returning to the fragment loads the page again.
        url?.run { if (isNotBlank()) view?.findViewById<WebView>(R.id.webview)?.loadUrl(this) }
    }

    companion object {

        private val TAG = "WebViewFragment"
        private val ARG_URL = "a"

        fun getInstance(url: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply { putString(ARG_URL, url) }
            }
        }
    }

}
