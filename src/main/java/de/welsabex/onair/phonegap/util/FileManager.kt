package de.welsabex.onair.phonegap.util

import android.content.Context
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * class FileManager is a wrapper providing temporary files,
 * all temporary files are stored in an internal directory,
 * it could be forcibly cleared by calling cleanUp(), destroy() of the instance.
 * The data is removed automatically if the app was closed properly
 */
class FileManager private constructor() {
    /**
     * hold the tmp root directory
     */
    private var root: File? = null

    private val shutdownHook = Thread { this.cleanUp() }

    init {
        // The hook keeps this instance reachable and runs cleanUp() when the JVM exits normally,
        // so the tmp tree is removed then.
        Runtime.getRuntime().addShutdownHook(shutdownHook)
    }

    /**
     * returns the tmp root directory
     * @return root tmp root directory or null if failed to prepare it
     */
    fun getRoot(): File? {
        // root is null before the first call and again after cleanUp(). A root made here lives in
        // the default system temp directory, not in the cache directory that prepareInstance uses.
        if (root == null) {
            try {
                // prepare
                //
                val tmpRoot = File.createTempFile("tmp_", "_" + SystemClock.elapsedRealtime())
                // createTempFile reserves a unique name as an empty file. Deleting it and making a
                // directory under the same name turns it into a directory, and both steps must
                // succeed.
                if (!(tmpRoot.delete() && tmpRoot.mkdir())) {
                    throw IOException("failed to prepare root tmp directory")
                }
                root = tmpRoot

            } catch (e: IOException) {
                // On failure root stays null, so this call returns null and the next call tries
                // again.
                logMe(e.message)
            }

        }
        return root
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        cleanUp()
    }

    /**
     * clears the tmp files recursively
     */
    @Synchronized
    fun cleanUp() {
        val tmpRoot = getRoot()
        if (tmpRoot != null) {
            // The result of the delete is ignored, so root is cleared even if some files remain on
            // disk.
            deleteRecursive(tmpRoot)
        }
        root = null
    }

    /**
     * returns a File to new temporary file
     * @param prefix prefix (optional) e.g. "tmp_"
     * @param suffix suffix including dot (optional) e.g. ".txt"
     * @return new temporary file or null if failed
     */
    @Synchronized
    fun createTempFile(prefix: String = "tmp_", suffix: String? = ""): File? {
        val tmpRoot = getRoot()
        // mkdir re-creates the root if it was removed from disk after it was prepared.
        if (tmpRoot == null || !mkdir(tmpRoot)) {
            return null
        }
        try {
            // A null suffix gives ".tmp". A prefix shorter than three characters throws
            // IllegalArgumentException, which is not caught here.
            return File.createTempFile(prefix, suffix, tmpRoot)
        } catch (e: IOException) {
            logMe(e.message)
        }
        return null
    }

    /**
     * returns a File to new temporary directory
     * @param prefix prefix (optional) e.g. "tmp_"
     * @param suffix suffix including dot (optional) e.g. ".txt"
     * @return new temporary directory or null if failed
     */
    @Synchronized
    fun createTempDirectory(prefix: String = "tmp_", suffix: String? = ""): File? {
        val tmpRoot = getRoot()
        // Unlike createTempFile, the root is not re-created here. If it is missing, createTempFile
        // throws IOException and null is returned.
        if (tmpRoot == null) {
            return null
        }
        try {
            val tmp = File.createTempFile(prefix, suffix, tmpRoot)
            // This uses the same reserve-then-replace step as getRoot(): the unique file name
            // becomes a directory.
            if (!(tmp.delete() && tmp.mkdir())) {
                throw IOException("failed to prepare root tmp directory")
            }
            return tmp // safe, because a tmp directory was just made
        } catch (e: IOException) {
            logMe(e.message)
        }
        return null
    }

    companion object {
        /**
         * enables the debug output to the logcat
         */
        private const val DEBUG_LOG: Boolean = true

        /**
         * TAG for debug output
         */
        private val TAG = "FileManager"

        //region static
        /**
         * hold the instance of this class
         */
        private var instance: FileManager? = null

        /**
         * debug logging method (console)
         * @param log the log-record
         */
        private fun logMe(log: String?) {
            if (DEBUG_LOG && log != null) {
                Log.e(TAG, log)
            }
        }

        /**
         * provides access to the active instance of this class
         * @return the instance or throws an exception if instance was not created before
         */
        fun getInstance(): FileManager {
            instance?.let {
                return it
            }
            throw IllegalStateException("Need call prepareInstance() first")
        }

        /**
         * creates an instance of this class
         * @param context only the application context will be used (no leak!)
         */
        @JvmStatic
        @Synchronized
        fun prepareInstance(context: Context) {
            // already prepared instance, this call is redundant
            //
            if (instance != null) {
                return
            }
            // init instance in external cache directory,
            // which will be cleared automatically if uninstalled
            //
            var success = false
            try {
                // The external cache is used when media is mounted or storage is not removable,
                // and the directory exists. Any failure falls through to the internal cache.
                if ((Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) && context.externalCacheDir != null) {
                    success = prepareInstance(context.externalCacheDir)
                }
            } catch (e: Throwable) {
                logMe(e.message)
            }

            // init instance in internal cache directory
            // which will be cleared automatically if uninstalled
            //
            if (!success) {
                try {
                    success = prepareInstance(context.cacheDir)
                } catch (e: Throwable) {
                    logMe(e.message)
                }

            }
            if (!success) {
                // Reached only when neither cache directory could hold the "tmp" root.
                throw RuntimeException("failed to prepare root tmp directory")
            }
            // hide the cache directory from the media scanner
            //
            putContent(File(getInstance().getRoot()!!.parentFile, ".nomedia"), "")
        }

        /**
         * creates an instance of this class
         * @param cacheDir directory to create the tmp root directory in
         */
        @Synchronized
        private fun prepareInstance(cacheDir: File?): Boolean {
            // already prepared instance, this call is redundant
            //
            if (instance != null) {
                return true
            }
            // cacheDir missed
            //
            if (cacheDir == null) {
                return false
            }
            // prepare the root tmp dir
            //
            val tmpRoot = File(cacheDir, "tmp")
            // The root name "tmp" is fixed, so leftovers from a run that did not exit normally are
            // wiped before reuse.
            if (tmpRoot.exists() && !deleteRecursive(tmpRoot)) {
                logMe("failed to prepare root tmp directory")
                return false
            }
            if (!mkdir(tmpRoot)) {
                logMe("failed to prepare root tmp directory")
                return false
            }
            // init the new instance
            //
            val inst = FileManager()
            // Setting root directly means getRoot() will not create a system temp directory for
            // this instance until cleanUp() clears it.
            inst.root = tmpRoot
            instance = inst
            return true
        }

        /**
         * Releases the FileManager. It is up to caller to ensure no one is trying to
         * use the instance until it is re-created.
         */
        @JvmStatic
        @Synchronized
        fun destroy() {
            val currentInstance = instance
            if (currentInstance != null) {
                currentInstance.cleanUp()
                Runtime.getRuntime().removeShutdownHook(currentInstance.shutdownHook)
                // After this, prepareInstance may create a fresh instance with a new root.
                instance = null
            }
        }

        /**
         * removes a directory (or a file) recursively
         * @param path the file or the directory to remove
         * @return true on success, false otherwise
         */
        @JvmStatic
        fun deleteRecursive(path: File?): Boolean {
            if (path == null) {
                return false
            } else if (!path.exists()) {
                // A missing path counts as deleted.
                return true
            } else if (path.isDirectory) {
                val files = path.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (!deleteRecursive(file)) {
                            // Stops at the first failure and leaves the remaining entries in
                            // place.
                            return false
                        }
                    }
                }
            }
            // If listFiles returned null, this delete fails for a non-empty directory.
            return path.delete()
        }

        /**
         * makes a directory (recursively)
         * @param path the directory to check|make
         * @return true if success, false if failed
         */
        @JvmStatic
        fun mkdir(path: File?): Boolean {
            if (path == null) {
                return false
            } else if (path.exists()) {
                return true
            } else {
                // find the topmost missing part of path to clear it up in case of failure
                //
                var prevPart: File? = path
                // Walks up to the highest missing ancestor, so a rollback removes only directories
                // this call would create. Example: for a/b/c with only a existing, topMissingPart
                // is a/b.
                var topMissingPart: File? = null
                while (prevPart != null && !prevPart.exists()) {
                    topMissingPart = prevPart
                    prevPart = prevPart.parentFile
                }
                // create the whole path
                //
                if (path.mkdirs()) {
                    return true
                }
                // failed in any reason
                // clear up the room if required
                //
                if (topMissingPart != null) {
                    // mkdirs may have created part of the chain before it failed.
                    deleteRecursive(topMissingPart)
                }
                return false
            }
        }

        /**
         * creates a new random directory
         * @param prefix prefix e.g. "tmp_"
         * @param suffix suffix (optional) e.g. ".txt"
         * @param root root directory (required)
         * @return file to a directory or null on failure
         */
        @JvmStatic
        fun createRandomDirectory(prefix: String, suffix: String?, root: File?): File? {
            if (mkdir(root)) {
                try {
                    val random = File.createTempFile(prefix, suffix, root)
                    val dir = File(random.path)
                    // The name is reserved as a file and then freed. If another file takes the
                    // name before mkdir, null is returned.
                    random.delete()
                    if (dir.mkdir()) {
                        return dir
                    }
                } catch (e: IOException) {
                    // no directory could be created
                }

            }
            return null
        }

        /**
         * creates a new random file
         * @param prefix prefix e.g. "tmp_"
         * @param suffix suffix (optional) e.g. ".txt"
         * @param root root directory (required)
         * @return file to initialized file or null on failure
         */
        @JvmStatic
        fun createRandomFile(prefix: String, suffix: String?, root: File?): File? {
            if (mkdir(root)) {
                try {
                    val random = File.createTempFile(prefix, suffix, root)
                    val file = File(random.path)
                    random.delete()
                    // Returns false, and so null overall, if the name was taken again after the
                    // delete.
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                    // no file could be created
                }

            }
            return null
        }

        /**
         * loads the content from file
         * @param file the file to load from
         * @return string decoded with the default charset
         * @throws IOException throws if an error occurred
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getContent(file: File?): CharSequence {
            // Uses the platform default charset.
            return getContent(file, Charset.defaultCharset())
        }

        /**
         * loads the content from file
         * @param file the file to load from
         * @param charset charset to use
         * @return string decoded with the given charset
         * @throws IOException throws if an error occurred
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getContent(file: File?, charset: Charset): CharSequence {
            val result: CharSequence
            FileInputStream(file).use { fis ->
                fis.channel.use { channel ->
                    val size = channel.size()
                    // A ByteBuffer holds at most Int.MAX_VALUE bytes. Example: 3_000_000_000 does
                    // not survive toInt(), so such a file is rejected.
                    if (size != size.toInt().toLong()) {
                        throw IOException("file is too large")
                    }
                    val buffer = ByteBuffer.allocateDirect(size.toInt())
                    var toRead = size.toInt()
                    // A single read may return fewer bytes than requested, so reading repeats
                    // until size bytes are in.
                    while (toRead > 0) {
                        val n = channel.read(buffer)
                        if (n < 0) {
                            break
                        }
                        toRead -= n
                    }
                    // flip sets the limit to the bytes read and the position to 0 so decode sees
                    // exactly the file content.
                    buffer.flip()
                    // Malformed or unmappable bytes are replaced, not reported as errors.
                    result = charset.decode(buffer)
                }
            }
            return result
        }

        /**
         * stored the content to the file
         * @param file file to write to
         * @param data string to insert, written as UTF-8
         * @return true on success, false otherwise
         */
        @JvmStatic
        fun putContent(file: File, data: String): Boolean {
            return if (mkdir(file.parentFile)) {
                // The data is written to a sibling ".bak" first, so the target is touched only
                // after the whole data has been written.
                val bakFile = File(file.absolutePath + ".bak")
                try {
                    FileOutputStream(bakFile).use { fos ->
                        fos.write(data.toByteArray(charset("UTF-8")))
                    }
                    if (move(bakFile, file, true)) {
                        true
                    } else {
                        // The .bak is deleted on failure so no partial copy stays next to the
                        // target.
                        bakFile.delete()
                        false
                    }
                } catch (e: IOException) {
                    logMe(e.message)
                    bakFile.delete()
                    false
                }
            } else {
                false
            }
        }

        /**
         * copies a file from source to output
         * @param source source to copy from
         * @param out an output file
         * @return true if successful, false on failure
         */
        @JvmStatic
        fun copy(source: File, out: File): Boolean {
            if (!source.exists()) {
                return false
            } else if (out.exists() || mkdir(out.parentFile)) {
                try {
                    val fisSrc = FileInputStream(source)
                    val channelSrc = fisSrc.channel
                    try {
                        val fosOut = FileOutputStream(out)
                        val channelOut = fosOut.channel
                        try {
                            // Copies the source from offset 0 for its full size.
                            val size = channelSrc.size()
                            var pos = 0L
                            while (pos < size) {
                                val n = channelSrc.transferTo(pos, size - pos, channelOut)
                                if (n <= 0) {
                                    throw IOException("incomplete copy")
                                }
                                pos += n
                            }
                            return true
                        } catch (e: IOException) {
                            logMe(e.message)
                            // The partial output is removed when the transfer fails.
                            out.delete()
                        } finally {
                            fosOut.close()
                        }
                    } catch (e: IOException) {
                        logMe(e.message)
                    } finally {
                        fisSrc.close()
                    }
                } catch (e: IOException) {
                    logMe(e.message)
                }

                return false
            } else {
                return false
            }
        }

        /**
         * moves a file
         * @param source source file to move
         * @param target target file (including path and name) to move to
         * @param replace usage of the flag to overwrite the target file
         * @return true if succeeded, false otherwise
         */
        @JvmStatic
        fun move(source: File, target: File, replace: Boolean): Boolean {
            // check source and target, refuse replacing of target, if flag not set
            //
            if (!source.exists()) {
                logMe(".move($source, $target) - source does not exist")
                return false
            } else if (target.exists()) {
                if (!replace) {
                    logMe(".move($source, $target) - target already exists")
                    return false
                } else if (!target.delete()) {
                    logMe(".move($source, $target) - couldn't remove old target")
                    return false
                }
            }
            // ensure that path to target exists
            //
            if (!mkdir(target.parentFile)) {
                logMe(".move($source, $target) - failed to create target parent directory")
                return false
            }

            // let system move the resource
            //
            if (!source.renameTo(target)) {
                // failed, try the copy logic as fallback
                //
                if (copy(source, target)) {
                    // The source is removed only after a successful copy. The delete result is
                    // ignored, so true may be returned with the source still present.
                    deleteRecursive(source)
                } else {
                    logMe(".move($source, $target) - move to copy fallback failed")
                    return false
                }
            }
            return true
        }
        //endregion
    }
}
