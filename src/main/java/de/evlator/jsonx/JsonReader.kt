package de.evlator.jsonx

import android.util.JsonToken
import android.util.MalformedJsonException
import java.io.BufferedReader
import java.io.Closeable
import java.io.EOFException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader

/**
 * Streaming JSON reader. The opt* methods read the next value of the current array or object
 * and return the default for JSON null, a value of another type, or the end of the array.
 * Structure errors are thrown as [JsonException].
 *
 * @param checkTrailingData if set, [close] throws when anything but whitespace follows the
 * read document
 */
class JsonReader(reader: Reader, bufferSize: Int, var checkTrailingData: Boolean) : Closeable {

    /** Reads UTF-8 without trailing-data check. */
    constructor(inputStream: InputStream) : this(InputStreamReader(inputStream, Charsets.UTF_8), 8192, false)

    private val mReader = android.util.JsonReader(BufferedReader(reader, bufferSize))

    private inline fun <T> json(block: () -> T): T {
        try {
            return block()
        } catch (e: MalformedJsonException) {
            throw JsonException(e.message, e)
        } catch (e: EOFException) {
            throw JsonException(e.message, e)
        } catch (e: IllegalStateException) {
            throw JsonException(e.message, e)
        } catch (e: NumberFormatException) {
            throw JsonException(e.message, e)
        }
    }

    fun peek(): JsonToken = json { mReader.peek() }

    fun hasNext(): Boolean = json { mReader.hasNext() }

    fun endArray() = json { mReader.endArray() }

    fun skipValue() = json { mReader.skipValue() }

    /** Consumes the start of an array if one is next. */
    fun optBeginArray(): Boolean = json {
        if (mReader.peek() == JsonToken.BEGIN_ARRAY) {
            mReader.beginArray()
            true
        } else {
            false
        }
    }

    private inline fun <T> opt(default: T, parse: (String) -> T?): T = json {
        when (mReader.peek()) {
            JsonToken.NUMBER, JsonToken.STRING -> parse(mReader.nextString()) ?: default
            JsonToken.BOOLEAN -> parse(mReader.nextBoolean().toString()) ?: default
            JsonToken.NULL -> {
                mReader.nextNull()
                default
            }
            JsonToken.BEGIN_ARRAY, JsonToken.BEGIN_OBJECT -> {
                mReader.skipValue()
                default
            }
            else -> default
        }
    }

    fun optLong(default: Long): Long = opt(default) { it.toLongOrNull() }

    fun optInt(default: Int): Int = opt(default) { it.toIntOrNull() }

    fun optString(default: String?): String? = opt(default) { it }

    /** Also reads numbers: 0 is false, any other number true. */
    fun optBoolean(default: Boolean): Boolean = opt(default) {
        when (it) {
            "true" -> true
            "false" -> false
            else -> it.toDoubleOrNull()?.let { number -> number != 0.0 }
        }
    }

    override fun close() {
        try {
            if (checkTrailingData && json { mReader.peek() } != JsonToken.END_DOCUMENT) {
                throw JsonException("Unread data at $this")
            }
        } finally {
            mReader.close()
        }
    }

    /** The reader position with the content near it. */
    override fun toString(): String = mReader.toString()
}
