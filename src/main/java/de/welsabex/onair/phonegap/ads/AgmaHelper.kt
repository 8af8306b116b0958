/*
 * Configures the Agma SDK with a partner key, then passes activity pauses and Prebid bid requests
 * on to it. initAgmaSdk must succeed first, because both forwarding calls do nothing until it has.
 */
package de.welsabex.onair.phonegap.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import de.agmammc.agmasdk.android.AgmaSdk
import de.welsabex.onair.phonegap.ContextProvider
import org.json.JSONObject

object AgmaHelper {
    private const val TAG = "AgmaHelper"
    private const val DEBUG = false
    private const val DEBUG_LOG = false

    /**
     * Set only after setConfig returns and never reset, so forwarding stays on for the rest of the
     * process.
     */
    private var agmaSDKInitialized = false

    @JvmStatic
    fun initAgmaSdk(context: Context?, key: String?) {
        logMe("start initAgmaSDK")
        if (context == null) {
            logMe("skip initAgmaSDK no context")
            return
        }
        // A null, empty or whitespace-only key counts as missing; for example "  " skips setup.
        val k = key?.takeIf { it.isNotBlank() }
        if (k == null) {
            logMe("skip initAgmaSDK no key")
            return
        }
        AgmaSdk.getInstance(context).setConfig(
            AgmaSdk.Config(
                partnerId = k
            )
        )
        agmaSDKInitialized = true
    }

    @JvmStatic
    fun onPause(act: Activity) {
        logMe("onPause act = ${act.localClassName}")
        if (agmaSDKInitialized) {
            AgmaSdk.getInstance(act).onPause()
        }
    }

    @JvmStatic
    fun onBidResponse(request: JSONObject?, response: JSONObject?) {
        logMe("onBidResponse, request = $request, response = $response")
        if (agmaSDKInitialized) {
            // Only the request reaches the SDK; the response is only logged.
            AgmaSdk.getInstance(ContextProvider.getAnyContext()).didReceivePrebidRequest(request)
        }
    }

    /**
     * Writes only when DEBUG and DEBUG_LOG are both true.
     */
    private fun logMe(msg: String) {
        if (DEBUG) {
            if (DEBUG_LOG) {
                Log.d(TAG, msg)
            }
        }
    }
}
