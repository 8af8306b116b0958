/*
 * Routes WebView navigation for an activity. Every callback logs and then defers to the
 * superclass, except the request-based shouldOverrideUrlLoading. That method takes over any "pit"
 * scheme link and may open the consent tool through CMPWrapper. The activity is held only so that
 * this call can use it.
 */
package de.welsabex.onair.phonegap.util

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.webkit.WebViewClientCompat
import de.welsabex.onair.phonegap.cmp.CMPWrapper

/**
 * This class is a generic raw WebViewClient.
 * It intercepts "pit" scheme links and opens the consent tool for policy links.
 */
class GenericWebViewClient(
    private val activity: FragmentActivity
) : WebViewClientCompat() {

    companion object {
        private const val SHOW_DEBUG = false
        private const val TAG = "GenericWebViewClient"

        /**
         * Output appears only when SHOW_DEBUG is true and the record is non-null, so with the
         * constant false nothing is logged.
         */
        private fun logMe(record: String?) {
            if (SHOW_DEBUG && record != null) {
                Log.w(TAG, record)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        logMe("shouldInterceptRequest() 1, url = $url")
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        logMe("shouldInterceptRequest() 2 url = " + request?.url)
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        logMe("onPageStarted(), url = ${url}")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        logMe("onPageFinished(), url = $url")
        super.onPageFinished(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        logMe("shouldOverrideUrlLoading() 1, url = $url")
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Only this overload checks the pit scheme. The deprecated url-only overload below defers
     * straight to the superclass.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        logMe("shouldOverrideUrlLoading() 2, url = " + request.url)
        request.url?.let { url ->
            val scheme: String? = url.scheme
            val host: String? = url.host
            if ("pit" == scheme) {
                view.stopLoading()
                logMe("shouldOverrideUrlLoading() 3, url = $url")

                if (!host.isNullOrBlank()) {
                    // Matching uses a substring, so a host such as "privacypolicy" also qualifies.
                    if (host.contains("policy") && !activity.isFinishing() && !activity.isDestroyed()) {
                        CMPWrapper.showConsentToolSdk(activity, true)
                    }
                }

                return true
            }
        }
        // Non-pit URLs, and requests with a null url, get the default handling.
        return super.shouldOverrideUrlLoading(view, request)
    }

}
