package de.evlator.httpx.internal

import okhttp3.Request

/** Tag value and type that marks requests made through an HttpClientCallFactory. */
internal object KnownTag

/** Log tag and id of one call, readable from the request with `tag(CallLogTag::class.java)`. */
internal data class CallLogTag(val tag: String, val id: Int)

internal fun Request.Builder.attachCallLogTag(tag: String, id: Int): Request.Builder =
    tag(CallLogTag::class.java, CallLogTag(tag, id))
