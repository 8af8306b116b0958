/*
 * Builds OkHttp calls that carry a shared User-Agent, a numeric call id and a log tag. When debug
 * logging is on, it wraps each call so the request line and a response summary go to the Android
 * log. newCall may rewrite the User-Agent header, takes the next id from a counter locked on
 * HttpClient, tags the request and hands it to the configured factory, or to
 * HttpClient.okHttpClient when none is set. The wrapper forwards the Call methods to the real call
 * and routes async results through an inner callback that logs before passing them on.
 */
package de.evlator.httpx

import android.util.Log
import de.evlator.httpx.internal.KnownTag
import de.evlator.httpx.internal.attachCallLogTag
import de.evlator.httpx.internal.logError
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Timeout

open class HttpClientCallFactory(
    logTagSuffix: String,
    protected var mCallFactory: Call.Factory? = null,
    private val mForceUserAgent: Boolean = false,
) : Call.Factory {

    var logLevel: Int = Log.WARN

    /**
     * Changing the tag also recomputes callLogTag; assigning the same value leaves both untouched.
     */
    var logTag: String = "${HttpClient.logTag}.$logTagSuffix"
        set(value) {
            if (field != value) {
                field = value
                callLogTag = value + ".Call"
            }
        }
    private var callLogTag: String = "$logTag.Call"

    protected open val callFactory: Call.Factory
        get() = mCallFactory ?: HttpClient.okHttpClient

    override fun newCall(request: Request): Call {
        val userAgent = HttpClient.userAgent
        // The header is set only when HttpClient.userAgent is non-blank and either forcing is on
        // or the request has no User-Agent. Any failure while building is logged, and the original
        // request's builder is used instead.
        val builder = if (
            userAgent?.isNotBlank() == true && (mForceUserAgent || request.header("User-Agent") == null)
        ) {
            try {
                request.newBuilder().apply {
                    header("User-Agent", userAgent)
                }
            } catch (t: Throwable) {
                logError(logLevel, logTag, t)
                null
            }
        } else {
            null
        } ?: request.newBuilder()

        // Reads the factory and tag once, so the call and its wrapper use the same values even if
        // the properties change meanwhile.
        val callFactory = callFactory
        val logTag = logTag
        // Ids are unique across all factories because the increment is synchronized on the shared
        // HttpClient object.
        val id = synchronized(HttpClient) { ++HttpClient.ID }
        val call = callFactory.newCall(builder
            .tag(KnownTag::class.java, KnownTag)
            .attachCallLogTag(callLogTag, id)
            .build())
        // Wrapping happens when logLevel is DEBUG or lower, or when the platform enables DEBUG for
        // this tag; otherwise the bare call is returned and nothing is logged.
        if (logLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)) {
            return CallDelegate(id, logTag, callFactory, call)
        } else {
            return call
        }
    }

    private class CallDelegate(
        private val mId: Int,
        private val mLogTag: String,
        private val mCallFactory: Call.Factory,
        private val mCall: Call,
    ) : Call {

        override fun request(): Request = mCall.request()

        override fun execute(): Response {
            logCall()
            val response = mCall.execute()
            logResponse(response)
            return response
        }

        override fun enqueue(responseCallback: Callback) {
            logCall()
            mCall.enqueue(CallbackDelegate(responseCallback))
        }

        override fun cancel() {
            mCall.cancel()
        }

        override fun isExecuted(): Boolean = mCall.isExecuted()

        override fun isCanceled(): Boolean = mCall.isCanceled()

        override fun timeout(): Timeout = mCall.timeout()

        /**
         * The clone keeps the same id, so a repeated call shows up under the original number in
         * the log.
         */
        override fun clone(): Call {
            return CallDelegate(mId, mLogTag, mCallFactory, mCall.clone())
        }

        private fun logCall() {
            val request = mCall.request()
            Log.d(mLogTag, "[$mId] ${request.method} ${request.url}")
            val rangeValue = request.header("Range")
            if (rangeValue != null) {
                Log.d(mLogTag, "[$mId] Range: $rangeValue")
            }
        }

        private fun logResponse(response: Response) {
            val req = mCall.request()
            // The connection count appears only for OkHttpClient factories, REDIRECTED only when
            // the final request URL differs from the one sent, and [CACHED] only when a cache
            // response exists.
            Log.d(
                mLogTag,
                "[${mId}] PROTOCOL=${response.protocol} CODE=${response.code}${
                    with(mCallFactory) {
                        if (this is OkHttpClient) {
                            " CONN-COUNT=${connectionPool.connectionCount()}"
                        } else {
                            ""
                        }
                    }
                } ${
                    if (req.url != response.request.url) {
                        " REDIRECTED=${response.request.url}"
                    } else {
                        ""
                    }
                }${
                    if (response.cacheResponse != null) {
                        " [CACHED]"
                    } else {
                        ""
                    }
                }"
            )
        }

        inner class CallbackDelegate(
            private val mResponseCallback: Callback,
        ) : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // Callers receive the wrapper rather than the inner call, so they can cancel or
                // clone through it; failures are forwarded without being logged.
                mResponseCallback.onFailure(this@CallDelegate, e)
            }

            override fun onResponse(call: Call, response: Response) {
                logResponse(response)
                mResponseCallback.onResponse(this@CallDelegate, response)
            }
        }
    }
}
