package de.evlator.httpx

import android.annotation.SuppressLint
import android.util.Log
import de.evlator.httpx.internal.getStackTraceString
import de.evlator.jsonx.JsonException
import de.evlator.jsonx.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.text.Charsets

/**
 * HTTP client task for processing an input stream with a [JsonReader].
 *
 * Most instances of this task are doing request/response exchanges targeted to a web service.
 * Production of such a service side should be reliable and well tested against unexpected data.
 * However, an additional check for unexpected trailing data is done by default.
 *
 * Instances of this class should call `super.reset()` in method [HttpClientTask.reset].
 */
@SuppressLint("LogNotTimber")
abstract class HttpClientJsonReaderTask @JvmOverloads constructor(
    private val throwJsonError: Boolean = HttpClientExperiments.alwaysThrowJsonError,
    private val bufferSize: Int = 16384,
    private val checkTrailingData: Boolean = true
) : HttpClientTask() {

    /** The exception occurred while processing the [JsonReader]. */
    var jsonException: JsonException? = null
        private set

    override fun onProcess(inputStream: InputStream) {
        JsonReader(InputStreamReader(inputStream, Charsets.UTF_8), bufferSize, checkTrailingData).use { reader ->
            var jsonReaderContent: String? = null
            try {
                // Read the first token, to set the JsonReader content in case of Json errors
                reader.peek()

                // Buffer JsonReader content for later use
                jsonReaderContent = reader.toString()

                // Additional log for analysing
                if (logLevel <= Log.VERBOSE) {
                    Log.v(logTag, "[$id] $jsonReaderContent")
                }

                // Only JsonException is caught; any other exception from the subclass propagates
                // unchanged.
                onProcess(reader)

            } catch (exception: JsonException) {

                // Save if JsonReader content could be retrieved
                val content = reader.toString()
                // A blank snapshot after the error keeps the content captured before
                // onProcess(reader), so the log still shows the first-token view.
                if (content.isNotBlank()) {
                    jsonReaderContent = content
                }

                // Assigned even when null, which replaces any content kept from an earlier
                // failure.
                lastExceptionContent = jsonReaderContent

                // The stack trace is only logged when the exception is not re-thrown and debug logging is enabled
                val throwable = if (throwJsonError || logLevel > Log.DEBUG) null else exception
                if (logLevel <= Log.ERROR) {
                    val message = buildString {
                        append("[")
                        append(id)
                        append("] ")
                        val exceptionMessage = exception.message
                        if (!exceptionMessage.isNullOrBlank()) {
                            append(exceptionMessage)
                        }
                        val exceptionContent = lastExceptionContent
                        if (exceptionContent != null) {
                            // The newline is added only when both a message and content are
                            // present, so neither part is preceded by an empty line.
                            if (!exceptionMessage.isNullOrBlank()) {
                                append('\n')
                            }
                            append(exceptionContent)
                        }
                    }
                    if (throwable != null) {
                        Log.println(Log.ERROR, logTag, message + '\n' + throwable.getStackTraceString())
                    } else {
                        Log.println(Log.ERROR, logTag, message)
                    }
                }

                // Stored before the possible re-throw, so callers can read it in both modes.
                jsonException = exception

                // Clear trailing data check, on error
                reader.checkTrailingData = false

                // Possibly re-throw the JSON exception
                if (throwJsonError) {
                    throw exception
                }
            }
        }
    }

    /**
     * Unless verbose logging is on, the failure body is left unread.
     */
    override fun onFailureProcess(inputStream: InputStream) {
        if (logLevel <= Log.VERBOSE) {
            // The trailing-data check is off because only the first token is read for logging.
            JsonReader(InputStreamReader(inputStream, Charsets.UTF_8), bufferSize, false).use { reader ->
                try {
                    // Read the first token, to set the JsonReader content in case of Json errors
                    reader.peek()
                    Log.v(logTag, "[$id] $reader")

                } catch (exception: JsonException) {
                    Log.v(logTag, "[$id] $reader")
                }
            }
        }
    }

    /**
     * Will be called when it was possible to parse any [JsonReader] Json content,
     * except when [jsonException] was thrown.
     */
    protected abstract fun onProcess(reader: JsonReader)

    override fun reset() {
        super.reset()
        // Cleared after the base reset, so a reused task does not report an earlier parse error.
        jsonException = null
    }

}
