package de.evlator.jsonx

import java.io.Closeable
import java.io.Writer

/** Chainable JSON writer; nesting errors are thrown as [JsonException]. */
open class JsonWriter(writer: Writer) : Closeable {

    private val mWriter = android.util.JsonWriter(writer)

    private inline fun json(block: () -> Unit): JsonWriter {
        try {
            block()
        } catch (e: IllegalStateException) {
            throw JsonException(e.message, e)
        }
        return this
    }

    fun beginArray(): JsonWriter = json { mWriter.beginArray() }

    fun endArray(): JsonWriter = json { mWriter.endArray() }

    fun value(value: Long): JsonWriter = json { mWriter.value(value) }

    fun value(value: Int): JsonWriter = json { mWriter.value(value.toLong()) }

    fun value(value: String?): JsonWriter = json { mWriter.value(value) }

    /** Flushes and closes the writer; throws when the document is incomplete. */
    override fun close() = mWriter.close()
}
