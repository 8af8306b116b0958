package de.evlator.httpx

import android.net.Uri
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Locale

/**
 * Handler given to URL for protocols the platform does not know, such as "data", so parsing
 * succeeds instead of throwing MalformedURLException; opening a connection through it throws
 * NotImplementedError.
 */
private val DummyURLStreamHandler = object : URLStreamHandler() {
    override fun openConnection(u: URL): URLConnection {
        throw NotImplementedError()
    }
}

/**
 * Built-in protocols get null so the default handler is used; comparison ignores case.
 */
private fun selectURLStreamHandler(protocol: String?): URLStreamHandler? {
    return when (protocol?.lowercase(Locale.ENGLISH)) {
        "http", "https", "file", "jar", "ftp" -> null
        else -> DummyURLStreamHandler
    }
}

/**
 * A data base URL cannot anchor a relative spec, so the spec is parsed on its own.
 */
fun URL.join(spec: String): URL {
    return when (protocol) {
        "data" -> spec.toURL()
        else -> if (spec.hasNoProtocol()) URL(this, spec) else spec.toURL()
    }
}

fun URL.stripDefaultPort(): URL {
    val port = port

    // -1 means no explicit port, so there is nothing to strip.
    if (port == -1) {
        return this
    }

    // jar and file always lose the port; http 80, https 443 and ftp 21 are dropped as defaults,
    // while any other port is kept.
    return when (protocol) {
        "jar", "file" -> URL(protocol, host, -1, (path ?: "") + ((query?.let { "?$it" } ?:
        "")) + ((ref?.let { "#$it" } ?: "")), selectURLStreamHandler(protocol))
        "https" -> if (port == 443) URL(protocol, host, -1, (path ?: "") + ((query?.let { "?$it" } ?:
        "")) + ((ref?.let { "#$it" } ?: "")), selectURLStreamHandler(protocol)) else this
        "http" -> if (port == 80) URL(protocol, host, -1, (path ?: "") + ((query?.let { "?$it" } ?:
        "")) + ((ref?.let { "#$it" } ?: "")), selectURLStreamHandler(protocol)) else this
        "ftp" -> if (port == 21) URL(protocol, host, -1, (path ?: "") + ((query?.let { "?$it" } ?:
        "")) + ((ref?.let { "#$it" } ?: "")), selectURLStreamHandler(protocol)) else this
        else -> this
    }
}

fun String.urlJoin(spec: String): String {
    return when {
        // A data base cannot resolve relative references, so the spec is returned unchanged.
        startsWith("data:", true) -> spec
        spec.hasProtocol() -> spec
        else -> try {
            URL(this.toURL(), spec).toExternalForm()
        } catch (e: MalformedURLException) {
            // Unparsable input falls back to the spec as given.
            e.printStackTrace()
            spec
        }
    }
}

fun String.uriJoin(spec: String): Uri {
    return when {
        startsWith("data:", true) -> spec.toUri()
        spec.hasProtocol() -> spec.toUri()
        else -> try {
            URL(this.toURL(), spec).toExternalForm().toUri()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            spec.toUri()
        }
    }
}

fun String.toURL(): URL {
    // Null context means the string must be absolute.
    return URL(null, this, selectURLStreamHandler(protocol))
}

fun String.toUri(): Uri {
    return Uri.parse(this)
}

fun Uri.appendQueryParameter(key: String, value: String): Uri {
    return buildUpon().appendQueryParameter(key, value).build()
}

fun String.appendQueryParameter(key: String, value: String): String {
    return toUri().appendQueryParameter(key, value).toString()
}

private val String.protocol: String?
    get() {
        // protocol must not have whitespace at beginning and end
        val end = trimEnd { it <= ' ' }.length
        // All-blank or empty input yields -1 here; clamping keeps pos valid and the loop then
        // finds nothing.
        var pos = indexOfFirst { it > ' ' }.coerceAtLeast(0)

        // remove possible url prefix
        if (regionMatches(pos, "url:", 0, 4, true)) {
            pos += 4
        }

        // fragment is no protocol
        if (pos < length && get(pos) == '#') {
            return null
        }

        // find ':', but make sure no '/' is encountered before
        for (i in pos until end) {
            when (get(i)) {
                '/' -> return null
                ':' -> {
                    // protocol part must not be empty and start with a letter
                    return if (pos == i || !this[pos].isLetter()) {
                        null
                    } else {
                        // and it must not contain illegal characters
                        for (i2 in pos + 1 until i) {
                            if (!this[i2].let { it.isLetterOrDigit() || it == '.' || it == '+' || it == '-' }) {
                                return null
                            }
                        }

                        // everything is fine, we found the protocol prefix
                        substring(pos, i)
                    }
                }
            }
        }

        // no protocol prefix found
        return null
    }

fun String.hasNoProtocol() = !hasProtocol()

/**
 * Same scan as the protocol getter; both must change together.
 */
fun String.hasProtocol(): Boolean {
    // protocol must not have whitespace at beginning and end
    val end = trimEnd { it <= ' ' }.length
    var pos = indexOfFirst { it > ' ' }.coerceAtLeast(0)

    // remove possible url prefix
    if (regionMatches(pos, "url:", 0, 4, true)) {
        pos += 4
    }

    // fragment is no protocol
    if (pos < length && get(pos) == '#') {
        return false
    }

    // find ':', but make sure no '/' is encountered before
    for (i in pos until end) {
        when (get(i)) {
            '/' -> return false
            ':' -> {
                // protocol part must not be empty and start with a letter
                return if (pos == i || !this[pos].isLetter()) {
                    false
                } else {
                    // and it must not contain illegal characters
                    for (i2 in pos + 1 until i) {
                        if (!this[i2].let { it.isLetterOrDigit() || it == '.' || it == '+' || it == '-' }) {
                            return false
                        }
                    }

                    // everything is fine, we found the protocol prefix
                    true
                }
            }
        }
    }

    // no protocol prefix found
    return false
}
