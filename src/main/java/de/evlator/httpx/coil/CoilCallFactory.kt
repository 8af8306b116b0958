/*
 * Hands Coil the shared HttpClient.okHttpClient as a copy without its cache, rebuilding that copy
 * whenever the shared client instance is replaced.
 */
package de.evlator.httpx.coil

import de.evlator.httpx.HttpClient
import de.evlator.httpx.HttpClientCallFactory
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Subclass of HttpClientCallFactory which always returns an OkHttpClient without cache.
 */
internal class CoilCallFactory : HttpClientCallFactory("Coil", null, true) {

    private lateinit var mOkHttpClientWithoutCache: OkHttpClient

    override val callFactory: Call.Factory
        @Synchronized get() {
        // Identity comparison notices a replaced shared client; only then is the cache-free copy
        // rebuilt, so repeated calls reuse one instance.
        if (mCallFactory !== HttpClient.okHttpClient) {
            val okHttpClient = HttpClient.okHttpClient
            mCallFactory = okHttpClient

            // newBuilder keeps the shared client's other settings but drops its cache; a client
            // that already has no cache is used as is.
            mOkHttpClientWithoutCache = if (okHttpClient.cache != null) {
                okHttpClient.newBuilder().cache(null).build()
            } else {
                okHttpClient
            }
        }
        return mOkHttpClientWithoutCache
    }
}
