package de.evlator.httpx

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Shared HTTP settings and the server clock. The server time is the device time plus the offset
 * learned from the Date header of the last network response of [okHttpClient]; until one is seen
 * it is the device time.
 */
object HttpClient {

    var logTag: String = "HttpClient"
    var logLevel: Int = Log.WARN
    var userAgent: String? = null

    /** Last id handed out to a call or task; incremented under a lock on [HttpClient]. */
    var ID: Int = 0

    @Volatile
    private var serverTimeOffset: Long = 0L

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addNetworkInterceptor { chain -> chain.proceed(chain.request()).also { learnServerTime(it) } }
            .build()
    }

    private fun learnServerTime(response: Response) {
        val date = response.headers.getDate("Date") ?: return
        // The header has a resolution of one second, so the mid of that second is taken.
        serverTimeOffset = date.time + 500L - response.receivedResponseAtMillis
    }

    /** @return the server time in epoch milliseconds */
    fun getServerTime(): Long = System.currentTimeMillis() + serverTimeOffset

    /** @return the server time in epoch seconds */
    fun getServerTimeInt(): Int = (getServerTime() / 1000L).toInt()
}
