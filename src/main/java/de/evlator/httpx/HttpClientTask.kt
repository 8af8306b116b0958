package de.evlator.httpx

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import okhttp3.Call
import okhttp3.Request

/**
 * One GET request whose response body is handed to [onProcess]. Run it with [execute]; a
 * [resumable] task that failed continues at [contentPosition] with a Range request.
 */
abstract class HttpClientTask {

    var logLevel: Int = HttpClient.logLevel
    var logTag: String = HttpClient.logTag
    val id: Int = synchronized(HttpClient) { ++HttpClient.ID }

    /** Content near a processing error, for logs. */
    var lastExceptionContent: String? = null
        protected set

    abstract val url: URL

    /** Final URL of the last response, after redirects. */
    var lastResponseUrl: URL? = null
        private set

    /** Size of the whole content, or -1 when unknown. */
    var contentSize: Long = -1L
        private set

    /** Position in the whole content of the next byte the body stream delivers. */
    var contentPosition: Long = 0L
        private set

    @Volatile
    var state: Int = STATE_IDLE
        private set

    val isCancelled: Boolean
        get() = state == STATE_CANCELLED

    private var mResumable = false

    protected fun resumable() {
        mResumable = true
    }

    protected fun toURL(spec: String): URL = spec.toURL()

    fun logError(t: Throwable?) = de.evlator.httpx.internal.logError(this, t)

    protected abstract fun onProcess(inputStream: InputStream)

    protected open fun onFailureProcess(inputStream: InputStream) {}

    open fun reset() {
        state = STATE_IDLE
        contentSize = -1L
        contentPosition = 0L
        lastResponseUrl = null
        lastExceptionContent = null
    }

    protected open fun finish() {}

    protected open fun cancelled() {}

    /**
     * @param errorCode the HTTP status, or -1 when no response arrived
     * @param suggestionCode [SUGGEST_RETRY] when trying again may help, else 0
     */
    protected open fun failure(errorCode: Int, suggestionCode: Int, exception: Throwable) {}

    /** Stops a running task at its next read; [cancelled] is called at the end. */
    fun cancel() {
        state = STATE_CANCELLED
    }

    /** Runs the request on the calling thread. */
    fun execute(callFactory: Call.Factory) {
        val from = if (mResumable && state == STATE_FAILED) contentPosition else 0L
        if (from == 0L) {
            reset()
        }
        state = STATE_RUNNING
        var code = -1
        try {
            val request = Request.Builder().url(url).apply { if (from > 0) header("Range", "bytes=$from-") }.build()
            callFactory.newCall(request).execute().use { response ->
                code = response.code
                lastResponseUrl = response.request.url.toUrl()
                val body = response.body ?: throw IOException("no body")
                if (!response.isSuccessful) {
                    onFailureProcess(body.byteStream())
                    throw IOException("HTTP $code ${response.message}")
                }
                contentPosition = if (code == 206) from else 0L
                contentSize = body.contentLength().let { if (it >= 0) it + contentPosition else -1L }
                onProcess(object : FilterInputStream(body.byteStream()) {
                    override fun read(): Int = super.read().also { if (it >= 0) contentPosition++ }
                    override fun read(b: ByteArray, off: Int, len: Int): Int =
                        super.read(b, off, len).also { if (it > 0) contentPosition += it }
                })
            }
            if (state == STATE_CANCELLED) {
                cancelled()
            } else {
                state = STATE_FINISHED
                finish()
            }
        } catch (t: Throwable) {
            if (state == STATE_CANCELLED) {
                cancelled()
            } else {
                state = STATE_FAILED
                failure(code, if (code == -1 || code == 408 || code == 429 || code >= 500) SUGGEST_RETRY else 0, t)
            }
        }
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_RUNNING = 2
        const val STATE_FINISHED = 3
        const val STATE_FAILED = 4
        const val STATE_CANCELLED = 5

        const val SUGGEST_RETRY = 1
    }
}
