package de.evlator.jsonx

import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter

/** JSON writer on a stream, UTF-8; [close] closes the stream. */
class JsonStreamWriter(outputStream: OutputStream) :
    JsonWriter(BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)))
