/*
 * WatchItem holds one airing on a watch list: id, title, start and end times, channel, image URL,
 * and whether full details were looked up. It can be built from an AiringDetail, from the older
 * keyed JSONObject, or from the positional array form, read through the JSONArray constructor or
 * the streaming read. toJSONArray and write both emit that array in one fixed slot order. Equality
 * and hashing use only the id, while ordering uses start then end time. update merges a newer copy
 * of the same id into this instance and reports whether anything changed.
 */
package de.welsabex.onair.phonegap.organizer

import android.text.TextUtils
import de.evlator.jsonx.JsonException
import de.evlator.jsonx.JsonReader
import de.evlator.jsonx.JsonUtils
import de.evlator.jsonx.JsonWriter
import de.welsabex.onair.phonegap.daos.AiringDetail
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class WatchItem(
        val id: Long,
        var name: String? = null,
        var startTime: Int = 0,
        var endTime: Int = 0,
        var channelId: Long = 0L,
        var channelName: String? = null,
        var imageUrl: String? = null,
        var isFullLookedUp: Boolean = false) : Comparable<WatchItem> {
    
    /**
     * Cache behind nameClean: filled on the first read, and refreshed by update when the name
     * changes.
     */
    private var mTmpNameClean: String? = null
    
    /**
     * Unlike the primary default of 0, this gives channelId -1; the JSON constructors delegate
     * here and then overwrite channelId, with 0 when the value is absent.
     */
    constructor(id: Long) : this(id, channelId = -1L) {
    }
    
    @Throws(JSONException::class)
    constructor(o: JSONObject) : this(o.getLong(PROP_ID)) {
        // Only the id is required, since getLong throws without it; missing strings become null
        // and missing numbers 0, and isFullLookedUp stays false.
        name = JsonUtils.optString(o, PROP_TITLE, null)
        startTime = o.optInt(PROP_START_TIME)
        channelId = o.optLong(PROP_CHANNEL_ID)
        channelName = JsonUtils.optString(o, PROP_CHANNEL_NAME, null)
        endTime = o.optInt(PROP_END_TIME)
        imageUrl = JsonUtils.optString(o, PROP_IMAGE_URL, null)
    }
    
    @Throws(JSONException::class)
    constructor(a: JSONArray) : this(a.getLong(0)) {
        name = a.optString(1, null)
        startTime = a.optInt(2)
        endTime = a.optInt(3)
        channelId = a.optLong(4)
        channelName = a.optString(5, null)
        imageUrl = a.optString(6, null)
        // Set to true whatever slot 7 holds, so every item rebuilt this way counts as fully looked
        // up.
        isFullLookedUp = true
    }
    
    val nameClean: String?
        get() {
            if (mTmpNameClean == null) {
                // Soft hyphen sequences are stripped and the result interned, so equal cleaned
                // names share one String; a null name stays null and is recomputed on each read.
                mTmpNameClean = name?.replace(Helper.SOFT_HYPHEN_SEQ, "")?.intern()
            }
            return mTmpNameClean
        }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WatchItem) {
            return false
        }
        return id == other.id
    }
    
    override fun hashCode(): Int {
        return id.hashCode()
    }
    
    /**
     * Two different ids with identical start and end times compare as 0 here, even though equals
     * returns false for them.
     */
    override fun compareTo(other: WatchItem): Int {
        if (startTime < other.startTime) return -1
        if (startTime > other.startTime) return 1
        if (endTime < other.endTime) return -1
        return if (endTime > other.endTime) 1 else 0
    }
    
    fun update(item: WatchItem): AbstractItemUpdate {
        // Merges only when the argument's class equals or extends this class and the ids match;
        // otherwise this item is left untouched and FAILED is returned.
        if (javaClass.isAssignableFrom(item.javaClass) && id == item.id) {
            var update = AbstractItemUpdate.SAME
            if (name != item.name) {
                if (name == null || name.isNullOrBlank() || !(name as CharSequence).equals(item.name)) {
                    name = item.name
                    // The cache is recomputed together with the name so nameClean never returns
                    // the old title.
                    mTmpNameClean = item.name?.replace(Helper.SOFT_HYPHEN_SEQ, "")?.intern()
                    update = AbstractItemUpdate.UPDATE
                }
            }
            if (startTime != item.startTime) {
                startTime = item.startTime
                update = AbstractItemUpdate.UPDATE
            }
            if (channelId != item.channelId) {
                channelId = item.channelId
                update = AbstractItemUpdate.UPDATE
            }
            // Kotlin's String?.equals accepts a null receiver, so two null channel names count as
            // equal.
            if (!channelName.equals(item.channelName)) {
                channelName = item.channelName
                update = AbstractItemUpdate.UPDATE
            }
            if (endTime != item.endTime) {
                endTime = item.endTime
                update = AbstractItemUpdate.UPDATE
            }
            // The image URL and lookup flag come only from fully looked-up items, so a partial
            // update never clears an image. Example: this item is not looked up, and the incoming
            // one is, with the same URL; the flag is set and UPDATE is returned. Both early
            // returns come after every other field has been merged.
            if (item.isFullLookedUp) {
                if (!TextUtils.equals(imageUrl, item.imageUrl)) {
                    imageUrl = item.imageUrl
                    isFullLookedUp = true
                    return AbstractItemUpdate.UPDATE
                }
                if (!isFullLookedUp) {
                    isFullLookedUp = true
                    return AbstractItemUpdate.UPDATE
                }
            }
            return update
        }
        return AbstractItemUpdate.FAILED
    }
    
    /**
     * Slot order is id, name, start, end, channelId, channelName, imageUrl, then the flag as 1 or
     * 0. read and the JSONArray constructor depend on this order.
     */
    fun toJSONArray(): JSONArray {
        return JSONArray()
                .put(id)
                .put(name)
                .put(startTime)
                .put(endTime)
                .put(channelId)
                .put(channelName)
                .put(imageUrl)
                .put(if (isFullLookedUp) 1 else 0)
    }
    
    @Deprecated(message = "old local saving, used for conversion from old saves")
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        // Writes neither the image URL nor the lookup flag.
        return JSONObject()
                .put(PROP_ID, id)
                .put(PROP_TITLE, name)
                .put(PROP_START_TIME, startTime)
                .put(PROP_END_TIME, endTime)
                .put(PROP_CHANNEL_ID, channelId)
                .put(PROP_CHANNEL_NAME, channelName)
    }
    
    @Throws(IOException::class, JsonException::class)
    fun write(writer: JsonWriter) {
        // Streams the same eight-slot layout as toJSONArray.
        writer
                .beginArray()
                .value(id)
                .value(name)
                .value(startTime)
                .value(endTime)
                .value(channelId)
                .value(channelName)
                .value(imageUrl)
                .value(if (isFullLookedUp) 1 else 0)
                .endArray()
    }
    
    companion object {
        
        private const val PROP_ID = "id"
        private const val PROP_TITLE = "title"
        private const val PROP_START_TIME = "startTime"
        private const val PROP_END_TIME = "endTime"
        private const val PROP_CHANNEL_ID = "channelId"
        private const val PROP_CHANNEL_NAME = "channelName"
        private const val PROP_IMAGE_URL = "imageUrl"
        
        /**
         * Shared zero-length array, usable wherever an empty item list is needed.
         */
        val EMPTY = arrayOf<WatchItem>()
        const val TAG = "WatchItem"
        
        @JvmStatic
        fun fromArray(array: JSONArray?): WatchItem? {
            return try {
                // A null argument fails at !! and is caught like a missing id, so the result is
                // null rather than an exception.
                WatchItem(array!!)
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }
        
        @JvmStatic
        fun fromObject(obj: JSONObject?): WatchItem? {
            return try {
                WatchItem(obj!!)
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }
        
        @JvmStatic
        fun findItemPosition(id: Long, items: Array<WatchItem>?): Int {
            if (items != null) {
                for (i in items.indices) {
                    if (items[i].id == id) {
                        return i
                    }
                }
            }
            return -1
        }
        
        @JvmStatic
        fun findItem(id: Long, items: Array<WatchItem>): WatchItem? {
            val pos = findItemPosition(id, items)
            return if (pos != -1) items[pos] else null
        }
        
        @JvmStatic
        fun fromBroadcast(broadcast: AiringDetail): WatchItem {
            val station = broadcast.station()
            var imageUrl: String? = null
            // The first non-null, non-blank image wins; the station logo is used only when none
            // qualifies.
            broadcast.images()?.apply {
                for (url in this) {
                    if (url != null && !url.isBlank()) {
                        imageUrl = url
                        break
                    }
                }
            }
            if (imageUrl.isNullOrBlank()) {
                imageUrl = station.logo()
            }
            // Epoch seconds are narrowed with toInt, so values beyond the Int range wrap around.
            return WatchItem(
                broadcast.id(),
                broadcast.title(),
                broadcast.start().toEpochSecond().toInt(),
                broadcast.end().toEpochSecond().toInt(),
                broadcast.station().id(),
                broadcast.station().title(),
                imageUrl,
                true)
        }
        
        // Reads the positional array written by write()
        @Throws(IOException::class, JsonException::class)
        fun read(reader: JsonReader): WatchItem? {
            // Returns null without reading further when optBeginArray returns false.
            if (!reader.optBeginArray()) return null
            var id: Long = -1L
            var name: String? = null
            var startTime: Int = -1
            var endTime: Int = -1
            var channelId: Long = -1L
            var channelName: String? = null
            var imageUrl: String? = null
            var isFullLookedUp: Boolean = false
            var i = 0
            while (reader.hasNext()) {
                // The slot index drives the field choice; slots past index 7 are skipped so longer
                // arrays still parse.
                when (i++) {
                    0 -> id = reader.optLong(-1L)
                    1 -> name = reader.optString(null)
                    2 -> startTime = reader.optInt(-1)
                    3 -> endTime = reader.optInt(-1)
                    4 -> channelId = reader.optLong(-1L)
                    5 -> channelName = reader.optString(null)
                    6 -> imageUrl = reader.optString(null)
                    7 -> isFullLookedUp = reader.optBoolean(false)
                    else -> reader.skipValue()
                }
            }
            // The array is closed even when the item is rejected, which leaves the reader after
            // this element for the next read.
            reader.endArray()
            // Needs at least seven slots, a non-default id and non-negative times. For example, a
            // six-slot array ends with i at 6 and yields null, while a seven-slot array lacking
            // the flag yields isFullLookedUp false.
            return if (i >= 7 && id != -1L && startTime >= 0 && endTime >= 0) WatchItem(
                id,
                name,
                startTime,
                endTime,
                channelId,
                channelName,
                imageUrl,
                isFullLookedUp) else null
        }
    }
}
