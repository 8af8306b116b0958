package de.evlator.jsonx

import java.io.IOException

/** Malformed JSON, or JSON of an unexpected structure. */
class JsonException(message: String?, cause: Throwable? = null) : IOException(message, cause)
