/*
 * Downloads an HTTP response body into a local file, writing from an offset and checking for
 * missing directories and too little disk space. The constructor rejects paths that exist but are
 * not files or that have no parent, then calls resumable(). onProcess receives the response
 * stream, checks the target, measures free space at the nearest existing ancestor, creates
 * directories, and copies the stream through a reusable buffer into a RandomAccessFile positioned
 * at contentPosition. Problems are stored in error rather than thrown, except read failures, and
 * the file is deleted on error or cancellation.
 */
package de.evlator.httpx

import android.util.Log
import de.evlator.httpx.internal.logError
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URL
import java.text.StringCharacterIterator

@Suppress("unused")
abstract class HttpClientFileTask @JvmOverloads @Throws(IOException::class) constructor(
    val file: File,
    private val bufferSize: Int = 16384,
) : HttpClientTask() {

    /**
     * Allocated lazily on the first write pass and dropped after it and in finish, cancelled and
     * failure, so an idle task holds no bufferSize array.
     */
    private var buffer: ByteArray? = null

    /**
     * Holds one of the ERROR_ constants below; it stays ERROR_OK unless onProcess detects a
     * problem.
     */
    @HttpClientFileTaskError
    var error: Int = ERROR_OK
        private set

    @Retention(AnnotationRetention.SOURCE)
    annotation class HttpClientFileTaskError

    init {
        val file = file.absoluteFile
        if (file.exists()) {
            if (!file.isFile) {
                throw IOException("path '${file}' is not a file")
            }
        }
        file.parentFile ?: throw IOException("path '$file' has no parent directory")
        resumable()
    }

    /**
     * Returns early with error set for a non-file or unresolvable path. Free space is checked
     * before any directory or file is created.
     */
    override fun onProcess(inputStream: InputStream) {
        val file = file.absoluteFile
        val localSize = if (file.exists()) {
            if (!file.isFile) {
                if (logLevel <= Log.DEBUG) {
                    Log.d(logTag, "[$id] '$file' already exists is not a file")
                }
                error = ERROR_NOT_A_FILE
                return
            }
            file.length()
        } else {
            0L
        }

        // Neither the file nor its directories need to exist yet, so free space is read from the
        // closest ancestor that does; if none exists, the path cannot be used.
        var possibleParent: File? = file
        while (possibleParent != null && !possibleParent.exists()) {
            possibleParent = possibleParent.parentFile
        }
        if (possibleParent == null) {
            if (logLevel <= Log.DEBUG) {
                Log.d(logTag, "[$id] failed to resolve '$file'")
            }
            error = ERROR_UNRESOLVABLE_PATH
            return
        }

        val usableSpace = possibleParent!!.usableSpace
        val size = contentSize
        if (logLevel <= Log.VERBOSE) {
            Log.v(
                logTag,
                "[${id}] local-file-size: ${
                    if (file.exists()) {
                        "$localSize (${localSize.humanReadableByteCountBin()})"
                    } else {
                        "not created"
                    }
                }"
            )
            Log.v(logTag, "[${id}] content-size: ${if (size != -1L) "$size (${size.humanReadableByteCountBin()})" else "undetermined"}")
            Log.v(logTag, "[${id}] usable-space: $usableSpace (${usableSpace.humanReadableByteCountBin()})")
            val totalSpace = possibleParent.totalSpace
            Log.v(logTag, "[${id}] total-space: $totalSpace (${totalSpace.humanReadableByteCountBin()})")
        }

        // With a known size, a positive usable space fails when the bytes still to fetch exceed
        // it. For example, size 10000, local 4000 and usable 5000 give 6000 > 5000. A usable space
        // of zero or less fails whenever the local file is shorter than the content.
        if (size >= 0 && (usableSpace > 0 && size - localSize > usableSpace || usableSpace <= 0 && localSize < size)) {
            error = ERROR_NO_SPACE
            delete(file, true)
            return
        }

        val parent = file.parentFile
        if (parent != null && !mkdirs(parent)) {
            error = ERROR_CREATE_OR_ACCESS_FILE
            return
        }
        // open with "rw" option
        val raf: RandomAccessFile
        try {
            raf = RandomAccessFile(file, "rw")
        } catch (t: Throwable) {
            logError(t)
            error = ERROR_CREATE_OR_ACCESS_FILE
            delete(file, true)
            return
        }

        // A size of -1 (undetermined) also takes this path; only a known size of zero goes to the
        // truncate branch.
        if (size != 0L) {
            // write into file
            var buffer = buffer
            if (buffer == null) {
                buffer = ByteArray(bufferSize)
                this.buffer = buffer
            }
            // set seek position
            raf.seek(contentPosition)
            var cnt: Int
            var needDelete = true
            // in case writing to the file fails, must close below
            var failed = false
            do {
                // pause, cancel : just exit while, file is closed below
                if (state != 2) {
                    break
                }
                try {
                    cnt = inputStream.read(buffer, 0, buffer.size)
                } catch (t: Throwable) {
                    // read failures are passed on to the caller
                    try {
                        raf.close()
                    } catch (ignored: Throwable) {
                    }
                    throw t
                }
                if (cnt == -1) break
                if (cnt > 0) {
                    try {
                        raf.write(buffer, 0, cnt)
                    } catch (t: Throwable) {
                        logError(t)
                        failed = true
                        break
                    }
                } else {
                    continue
                }
            } while (true)
            if (!failed) {
                needDelete = false
            }
            // because after failure and not all data written, file is incomplete
            if (needDelete) {
                // After a failed write, usable space at the ancestor smaller than one buffer is
                // reported as lack of space; anything else counts as a general write error.
                error = if (usableSpace > 0 && possibleParent.usableSpace < buffer.size) {
                    ERROR_NO_SPACE
                } else {
                    ERROR_WRITING
                }
            } else {
                // here is either EOF or canceled or paused or expired or timed out
                if (!isCancelled && error == ERROR_OK) {
                    val filePosition = contentPosition
                    // maybe we wrote less than than of before, delete any remaining.
                    if (filePosition < localSize) {
                        try {
                            raf.setLength(filePosition)
                        } catch (t: Throwable) {
                            logError(t)
                            error = ERROR_SET_SIZE
                        }
                    }
                    // if everything ok, sync
                    if (error == ERROR_OK) {
                        try {
                            // Sync failures are ignored and leave error at ERROR_OK.
                            raf.fd.sync()
                        } catch (t: Throwable) {
                            // ignore
                        }
                    }
                }
            }
            raf.close()
            this.buffer = null

            // in case of error or not all data written, delete file
            if (isCancelled || error != ERROR_OK) {
                delete(file, true)
            }

        } else {
            // truncate to 0, sync then close
            if (localSize != 0L) {
                try {
                    raf.setLength(0L)
                } catch (t: Throwable) {
                    logError(t)
                    error = ERROR_SET_SIZE
                }

                if (error == ERROR_OK) {
                    try {
                        raf.fd.sync()
                    } catch (t: Throwable) {
                        // ignore
                    }
                }
            }
            try {
                raf.close()
            } catch (t: Throwable) {
                logError(t)
            }
            // on error, delete file
            if (error != ERROR_OK) {
                delete(file, true)
            }
        }
    }

    override fun finish() {
        super.finish()
        buffer = null
    }

    override fun cancelled() {
        super.cancelled()
        buffer = null
    }

    override fun failure(errorCode: Int, suggestionCode: Int, exception: Throwable) {
        super.failure(errorCode, suggestionCode, exception)
        buffer = null
    }

    companion object {

        const val ERROR_OK = 0
        const val ERROR_NOT_A_FILE = 1
        const val ERROR_UNRESOLVABLE_PATH = 2
        const val ERROR_NO_SPACE = 3
        const val ERROR_CREATE_OR_ACCESS_FILE = 4
        const val ERROR_SET_SIZE = 5
        const val ERROR_WRITING = 6

        @JvmStatic
        @JvmOverloads
        fun create(
            url: String,
            file: File,
            bufferSize: Int = 16384,
        ): HttpClientFileTask? {
            try {
                // Failures from the path checks are logged and give a null result instead of an
                // exception. The returned task uses lastResponseUrl when it is set, and the given
                // url otherwise.
                return object : HttpClientFileTask(file, bufferSize) {
                    override val url: URL
                        get() = lastResponseUrl ?: toURL(url)
                }
            } catch (t: IOException) {
                logError(HttpClient.logLevel, HttpClient.logTag, t)
                return null
            }
        }

        /**
         * Returns false when no ancestor of path exists. If mkdirs fails but the directory is
         * present anyway, that still counts as success; otherwise the topmost missing directory is
         * removed if it is empty.
         */
        private fun mkdirs(path: File): Boolean {
            if (!path.exists()) {
                var last: File? = null
                var mfile: File? = path
                while (mfile != null && !mfile.exists()) {
                    mfile = mfile.parentFile.also { last = mfile }
                }
                if (mfile == null) {
                    return false
                }
                if (!path.mkdirs()) {
                    if (path.isDirectory) {
                        return true
                    }
                    last?.let { delete(it, true) }
                    return false
                }
            }
            return true
        }

        /**
         * Plain files are deleted directly. A non-empty directory is left alone when
         * deleteOnlyEmpty is true, and otherwise emptied recursively before being deleted. A null
         * listing is treated like an empty one.
         */
        private fun delete(path: File, deleteOnlyEmpty: Boolean) {
            if (path.exists()) {
                if (path.isDirectory) {
                    val list = path.listFiles()
                    if (list != null && list.isNotEmpty()) {
                        if (deleteOnlyEmpty) {
                            return
                        }
                        list.map { delete(it, false) }
                    }
                }
                path.delete()
            }
        }


        /**
         * Formats a byte count in binary units. Values under 1024 in absolute size print as plain
         * bytes; larger ones are shifted right by 10 bits per unit letter taken from KMGTPE, then
         * printed with one decimal and the sign restored. Long.MIN_VALUE is mapped to
         * Long.MAX_VALUE because its absolute value does not fit in a Long.
         */
        private fun Long.humanReadableByteCountBin(): String {
            val bytes = this
            val absB = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
            if (absB < 1024) {
                return "$bytes B"
            }
            var value = absB
            val ci = StringCharacterIterator("KMGTPE")
            var i = 40
            while (i >= 0 && absB > 0xfffccccccccccccL shr i) {
                value = value shr 10
                ci.next()
                i -= 10
            }
            value *= java.lang.Long.signum(bytes).toLong()
            return java.lang.String.format("%.1f %ciB", value / 1024.0, ci.current())
        }
    }
}
