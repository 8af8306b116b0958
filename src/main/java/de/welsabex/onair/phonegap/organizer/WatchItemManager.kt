/*
 * Keeps the user's watch list of broadcasts in memory and on disk, and schedules and posts
 * reminder notifications for it. The state is shared by all callers: the sorted items array of
 * WatchItem records and the times map from broadcast id to reminder minutes, where a negative
 * value marks a reminder already shown or missed. initialize runs first: it migrates the
 * preferences to version 5, loads both structures from JSON files, reads the flag bits and cancels
 * the AlarmReceiver alarm. setWatchItem, removeWatchItem, setNotificationEnabled and
 * showNotifications change that state, hand snapshots to SaveTask on one background thread, call
 * refresh to prune entries and arm or cancel the single reminder alarm, and then notify the
 * registered observers.
 */
package de.welsabex.onair.phonegap.organizer

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Observable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.collection.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import de.evlator.httpx.HttpClient
import de.evlator.jsonx.JsonReader
import de.evlator.jsonx.JsonStreamWriter
import de.evlator.tele.organizer.WatchItemService
import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity
import de.welsabex.onair.phonegap.activities.MainActivity
import de.welsabex.onair.phonegap.activities.OnAirActivity
import de.welsabex.onair.phonegap.alarm.AlarmManagerCompat
import de.welsabex.onair.phonegap.alarm.IAlarmManagerCompat
import de.welsabex.onair.phonegap.daos.AiringDetail
import de.welsabex.onair.phonegap.util.FileManager
import de.welsabex.onair.phonegap.util.IntSet
import de.welsabex.onair.phonegap.util.LongSparseIntArray
import de.welsabex.onair.phonegap.util.TextFormatHelper
import de.welsabex.onair.phonegap.util.TimeUtil
import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
object WatchItemManager {
	/**
	 * Observer list for watch list changes. Every access to mObservers holds its lock, so
	 * registering, unregistering and notifying from different threads do not interleave.
	 */
	class WatchItemObservable : Observable<IWatchItemObserver>() {
		fun notifyChanged() {
			// Observers are called backwards while the lock is held. An observer that unregisters
			// itself in its callback runs on the same thread and re-enters the lock. Removing it
			// only shifts entries that were already called, so no other observer is skipped.
			synchronized(mObservers) {
				var i = mObservers.size
				while (0 <= --i) {
					mObservers[i].onWatchItemsChanged()
				}
			}
		}

		/**
		 * Unlike the base Observable, which throws on null or on an observer registered twice,
		 * this version ignores both cases.
		 */
		override fun registerObserver(observer: IWatchItemObserver?) {
			synchronized(mObservers) {
				if (observer != null && !mObservers.contains(observer)) {
					mObservers.add(observer)
				}
			}
		}

		/**
		 * A null observer, or one that is not registered, is ignored instead of raising the
		 * exception the base class would throw.
		 */
		override fun unregisterObserver(observer: IWatchItemObserver?) {
			synchronized(mObservers) {
				if (observer != null) {
					mObservers.remove(observer)
				}
			}
		}
	}

	private const val TAG = "WatchItemManager"
	private const val DEBUG_LOG = false

	/**
	 * Minimum gap in milliseconds between two exact alarm permission dialogs.
	 * checkScheduleExactAlarmPermission compares it against lastScheduleExactAlarmDialogCallTime.
	 */
	private const val DIALOG_INTERVAL_MIN = 1000L

	private const val PREFERENCES = "watchlist"

	// Version 2
	private const val PREFERENCES_ITEMS = "items"
	/**
	 * Boolean that is only ever written as true or removed. initialize turns it into
	 * FLAG_NOTIFICATION_ENABLED, and each migration step carries it over.
	 */
	private const val PREFERENCES_NOTIFICATION_ENABLED = "alarmsEnabled"

	/**
	 * getPreferences reads this layout number, with 1 as the default when it is absent, and runs
	 * each conversion step from there up to PREFERENCES_VERSION_CURRENT.
	 */
	private const val PREFERENCES_VERSION = "version"
	private const val PREFERENCES_VERSION_CURRENT = 5
	/**
	 * Number of times the exact alarm dialog has been shown. needScheduleExactAlarmPermission
	 * stops asking once it reaches 3.
	 */
	private const val PREFERENCES_SCHEDULE_EXACT_ALARM_SHOW_COUNT =
		"pit_property_remember_schedule_exact_alarm_show_count"

	fun getScheduleExactAlarmShowCount(): Int {
		val prefs = de.welsabex.onair.phonegap.ContextProvider.getAnyContext()
			.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
		// A missing key reads as 0, the same value that setScheduleExactAlarmShowCount writes by
		// removing the key.
		return prefs.getInt(PREFERENCES_SCHEDULE_EXACT_ALARM_SHOW_COUNT, 0)
	}

	fun setScheduleExactAlarmShowCount(value: Int) {
		val pref = de.welsabex.onair.phonegap.ContextProvider.getAnyContext()
			.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
			.edit()
		// Zero or negative counts remove the key instead of storing it, so the getter then falls
		// back to 0.
		if (value > 0) {
			pref.putInt(PREFERENCES_SCHEDULE_EXACT_ALARM_SHOW_COUNT, value)
		} else {
			pref.remove(PREFERENCES_SCHEDULE_EXACT_ALARM_SHOW_COUNT)
		}
		pref.apply()
	}

	/**
	 * Private app files used since layout version 5. The items file holds a JSON array of
	 * WatchItem records. The times file holds a flat array of alternating broadcast id and
	 * minutes, for example [42, 15, 77, -1].
	 */
	private const val FILENAME_ITEMS = "watchlist-items-v4.json"
	private const val FILENAME_TIMES = "watchlist-times-v4.json"

	/**
	 * Bits of the flags field. FLAG_INITIALIZED is set last in initialize. The other bits come
	 * from the stored preference and from boolean resources.
	 */
	private const val FLAG_INITIALIZED = 0x0001
	private const val FLAG_USE_ALARM_CLOCK = 0x0002
	private const val FLAG_NOTIFICATION_ENABLED = 0x0004
	private const val FLAG_USE_BIG_PICTURE_NOTIFICATION = 0x0008
	private const val FLAG_USE_LARGER_ICON_BIG_PICTURE_NOTIFICATION = 0x0010
	private const val FLAG_USE_USE_ONLINE_TIMES = 0x0020

	/**
	 * Message codes for the main-thread handler. Both expect a Context in msg.obj and call refresh
	 * with observer notification on. MSG_REFRESH_UNSTALL calls clearStall first.
	 */
	private const val MSG_REFRESH = 0
	private const val MSG_REFRESH_UNSTALL = 1

	private val ForegroundHandlerCallback = object : Handler.Callback {
		override fun handleMessage(msg: Message): Boolean {
			when (msg.what) {
				MSG_REFRESH_UNSTALL -> {
					clearStall(true)
					refresh(msg.obj as Context, true)
					return true
				}

				MSG_REFRESH -> {
					refresh(msg.obj as Context, true)
					return true
				}
			}
			return false
		}
	}

	/**
	 * Zero core threads, at most one thread and an unbounded queue. At most one SaveTask runs at a
	 * time, in the order they were queued, so a later save can never be overwritten by an earlier
	 * one. The idle worker thread ends after 60 seconds.
	 */
	private val executor = ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r ->
		Thread(r, "WatchItemTask")
	})

	/**
	 * Bound to the main looper, so ForegroundHandlerCallback always runs refresh on the UI thread.
	 */
	private val handler = Handler(Looper.getMainLooper(), ForegroundHandlerCallback)

	@JvmStatic
	val observable = WatchItemObservable()

	/**
	 * Broadcast id to reminder minutes before start. The value -1 marks a reminder that was posted
	 * or came too late. readTimes uses -2 only as its marker for an unreadable value, and refresh
	 * uses it for a missing entry. This map is changed in place and cloned only when it is saved.
	 */
	private val times = LongSparseIntArray()

	/**
	 * The array is replaced as a whole, never changed in place, so a caller holding an older
	 * reference keeps a stable snapshot. setWatchItem keeps it sorted, and refresh clones it
	 * before shifting entries out.
	 */
	@JvmStatic
	var items: Array<WatchItem> = WatchItem.EMPTY
		private set
	private var flags: Int = 0

	/**
	 * Cap on the watch list. setWatchItem compares it against the size of times, not of items, and
	 * answers LIMIT_REACHED at 500 entries.
	 */
	private val watchItemLimit: Int = 500

	/**
	 * The reminder moment, in server seconds, for which an alarm is currently set, or 0 when none
	 * is set. It is kept only in memory, and refresh compares against it to avoid setting the same
	 * alarm twice.
	 */
	private var alarmNotificationTime: Int = 0

	private fun getPreferences(context: Context): SharedPreferences {
		val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
		// Each case falls through the remaining conversions in order. For example, a stored
		// version 3 runs convertV3ToV4 and then convertV4ToV5. An unknown version, including one
		// above 5, wipes the preferences and stamps them as current.
		when (preferences.getInt(PREFERENCES_VERSION, 1)) {
			1 -> {
				convertV1ToV2(context, preferences)
				convertV2ToV3(preferences)
				convertV3ToV4(preferences)
				convertV4ToV5(context, preferences)
			}

			2 -> {
				convertV2ToV3(preferences)
				convertV3ToV4(preferences)
				convertV4ToV5(context, preferences)
			}

			3 -> {
				convertV3ToV4(preferences)
				convertV4ToV5(context, preferences)
			}

			4 -> {
				convertV4ToV5(context, preferences)
			}

			PREFERENCES_VERSION_CURRENT -> {}
			else -> {
				preferences.edit().clear().putInt(PREFERENCES_VERSION, PREFERENCES_VERSION_CURRENT).apply()
			}
		}
		return preferences
	}

	/**
	 * Merges the old per-user reminder preferences into one list. Only items that some registered
	 * user wanted reminders for are kept, with their minutes stored under the broadcast id. The
	 * user preference files are then cleared.
	 */
	private fun convertV1ToV2(context: Context, preferences: SharedPreferences) {
		val userPreferences = HashMap<String, SharedPreferences>()
		val v2items = LongSparseArray<WatchItem>()
		var enabled = preferences.getBoolean(PREFERENCES_NOTIFICATION_ENABLED, false)
		// The cleared editor is not applied until the end, so the reads below still see the old
		// values.
		val newPreferences = preferences.edit().clear()

		try {
			var globalPref = JSONObject(preferences.getString("global", "{}"))

			globalPref.optJSONArray("registered")?.let { jsonRegistered ->
				if (jsonRegistered.length() > 0) {
					for (i in 0 until jsonRegistered.length()) {
						val trimIt = jsonRegistered.optString(i) ?: continue
						// Trims characters with a code of 32 or less from both ends. i0 moves
						// right until the first visible character, then i2 moves left until the
						// last one. For example, "  bob " gives i0 = 2 and i2 = 4, so the result
						// is "bob". A name made only of blanks leaves i0 greater than i2, which
						// gives an empty string.
						var i0 = 0
						var i2 = trimIt.length - 1
						var ok = false
						while (i0 <= i2) {
							val index = if (!ok) i0 else i2
							val match = trimIt[index].code <= @Suppress("SpellCheckingInspection") 32
							if (!ok) {
								if (!match) {
									ok = true
								} else {
									i0++
								}
							} else if (!match) {
								break
							} else {
								i2--
							}
						}

						val user = trimIt.subSequence(i0, i2 + 1).toString()
						val userId = user.lowercase(Locale.GERMAN)
						if (userId.isEmpty()) {
							continue
						}
						// A user name that appears twice is opened only once. The duplicate check
						// uses the trimmed name as written, while the empty check uses its
						// lowercase form.
						if (userPreferences.containsKey(user)) {
							continue
						}

						userPreferences[user] = context.getSharedPreferences("user_$user", Context.MODE_PRIVATE)
					}
				}
			}

			if (userPreferences.isNotEmpty()) {
				globalPref.optJSONArray(PREFERENCES_ITEMS)?.let { items ->
					if (0 < items.length()) {
						for (i in 0 until items.length()) {
							items.optJSONObject(i)?.let { jsonItem ->
								WatchItem.fromObject(jsonItem)?.let { broadcast ->
									userPreferences.forEach { (_, userPref) ->
										val type = if (userPref.contains(broadcast.id.toString()))
											RememberType.valueByMinutes(userPref.getInt(broadcast.id.toString(), -1), RememberType.DontRemember)
										else RememberType.DontRemember
										if (type.remember) {
											v2items.put(broadcast.id, broadcast)
											newPreferences.putInt(broadcast.id.toString(), type.minutes)
										}
									}
								}
							}
						}
					}
				}

				// clear all user data / remove
				userPreferences.forEach { (_, it) -> it.edit().clear().apply() }
				userPreferences.clear()
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}

		if (v2items.size() > 0) {
			val json = JSONArray()
			for (i in 0 until v2items.size()) {
				try {
					json.put(v2items.valueAt(i).toJSONObject())
				} catch (jsonError: JSONException) {
					jsonError.printStackTrace()
				}
			}

			if (json.length() > 0) {
				newPreferences.putString(PREFERENCES_ITEMS, json.toString())
			}
		}

		if (enabled) {
			newPreferences.putBoolean(PREFERENCES_NOTIFICATION_ENABLED, true)
		}

		newPreferences.putInt(PREFERENCES_VERSION, 2).apply()
	}

	/**
	 * Changes the items from JSON objects to the array form of WatchItem.toJSONArray. It also
	 * collects the per-id minute entries into one flat "times" array of id and minutes pairs, and
	 * then rewrites the preferences from scratch.
	 */
	private fun convertV2ToV3(preferences: SharedPreferences) {

		val v2items = ArrayList<WatchItem>()
		val times = LongSparseIntArray()
		try {
			JSONArray(preferences.getString(PREFERENCES_ITEMS, "[]"))
		} catch (e: JSONException) {
			e.printStackTrace()
			null
		}?.let { json ->
			if (0 < json.length()) {
				for (i in 0 until json.length()) {

					json.optJSONObject(i)?.let {
						WatchItem.fromObject(it)
					}?.let {
						v2items.add(it)
						it.id.let { broadcastID ->
							if (preferences.contains(broadcastID.toString())) {
								times.put(broadcastID, preferences.getInt(broadcastID.toString(), -1))
							}
						}
					}
				}
			}
		}

		val notificationEnabled = preferences.getBoolean(PREFERENCES_NOTIFICATION_ENABLED, false)
		// The outer apply is Kotlin's scope function on the cleared editor. The final
		// putInt(...).apply() is the call that actually writes, so nothing is stored until the
		// whole block has run.
		preferences.edit().clear().apply {
			var json = JSONArray()
			for (wl in v2items) {
				json.put(wl.toJSONArray())
			}

			if (json.length() > 0) {
				putString(PREFERENCES_ITEMS, json.toString())
				// A fresh array is needed only after items were written into json. If no items
				// were written, json is still empty and is reused for the times.
				json = JSONArray()
			}

			for (i in 0 until times.size) {
				json.put(times.keyAt(i)).put(times.valueAt(i))
			}

			if (json.length() > 0) {
				putString("times", json.toString())
			}

			putBoolean(PREFERENCES_NOTIFICATION_ENABLED, notificationEnabled)
			putInt(PREFERENCES_VERSION, 3).apply()
		}
	}

	/**
	 * Reads each stored array item with WatchItem.fromArray and writes it back with toJSONArray,
	 * so entries the current parser rejects are dropped. The "times" entry is left untouched.
	 */
	private fun convertV3ToV4(preferences: SharedPreferences) {
		val v3items = ArrayList<WatchItem>()
		try {
			JSONArray(preferences.getString(PREFERENCES_ITEMS, "[]"))
		} catch (e: JSONException) {
			e.printStackTrace()
			null
		}?.let { json ->
			if (0 < json.length()) {
				for (i in 0 until json.length()) {
					json.optJSONArray(i)?.let {
						WatchItem.fromArray(it)
					}?.let {
						v3items.add(it)
					}
				}
			}
		}

		preferences.edit().remove(PREFERENCES_ITEMS).apply {
			val items = JSONArray()
			for (item in v3items) {
				items.put(item.toJSONArray())
			}

			if (items.length() > 0) {
				putString(PREFERENCES_ITEMS, items.toString())
			}

			putInt(PREFERENCES_VERSION, 4).apply()
		}
	}

	/**
	 * Moves items and times out of the preferences into the two JSON files. The preference keys
	 * are removed and the version set to 5 even when a file could not be written, so a failed
	 * write means those entries are lost.
	 */
	private fun convertV4ToV5(context: Context, preferences: SharedPreferences) {
		try {
			JSONArray(preferences.getString(PREFERENCES_ITEMS, "[]"))
		} catch (e: JSONException) {
			e.printStackTrace()
			null
		}?.let { json ->
			if (json.length() > 0) json else null
		}?.let { v4items ->
			val items = v4items.length()
			try {
				JsonStreamWriter(context.openFileOutput(FILENAME_ITEMS, Context.MODE_PRIVATE))
			} catch (e: Throwable) {
				e.printStackTrace()
				null
			}?.let { json ->
				var i = 0
				try {
					json.beginArray()
					// Writing stops at the first entry that WatchItem.fromArray rejects. In that
					// case i stays below items and the partly written file is deleted after
					// closing.
					while (i < items) {
						var write = false
						v4items.optJSONArray(i)?.let {
							WatchItem.fromArray(it)
						}?.let {
							it.write(json)
							write = true
						}
						if (!write) {
							break
						}
						i += 1
					}
					json.endArray()
				} catch (e: Throwable) {
					e.printStackTrace()
				} finally {
					try {
						json.close()
					} catch (e: Throwable) {
						e.printStackTrace()
						context.deleteFile(FILENAME_ITEMS)
					}
				}

				if (i < items) {
					context.deleteFile(FILENAME_ITEMS)
				}
			}
		}

		try {
			JSONArray(preferences.getString("times", "[]"))
		} catch (e: JSONException) {
			e.printStackTrace()
			null
		}?.let { json ->
			if (json.length() > 0 && 0 == json.length()%2) json else null
		}?.let { v4times ->

			val times = v4times.length()
			try {
				JsonStreamWriter(context.openFileOutput(FILENAME_TIMES, Context.MODE_PRIVATE))
			} catch (e: Throwable) {
				e.printStackTrace()
				null
			}?.let { json ->
				var i = 0
				try {
					json.beginArray()
					while (i < times) {
						// getLong and getInt throw on a value that is not a number. The catch then
						// leaves i below times, and the file is deleted.
						json.value(v4times.getLong(i)).value(v4times.getInt(i + 1))
						i += 2
					}
					json.endArray()
				} catch (e: Throwable) {
					e.printStackTrace()
				} finally {
					try {
						json.close()
					} catch (e: Throwable) {
						e.printStackTrace()
						context.deleteFile(FILENAME_TIMES)
					}
				}

				if (i < times) {
					context.deleteFile(FILENAME_TIMES)
				}
			}
		}

		preferences.edit()
			.remove(PREFERENCES_ITEMS)
			.remove("times")
			.putInt(PREFERENCES_VERSION, 5)
			.apply()
	}

	@JvmStatic
	fun initialize(context: Context) {
		logMe("initialize(), start")

		// Unlocked fast path. The check is repeated inside the lock because two threads can both
		// pass this one before either sets FLAG_INITIALIZED.
		if (0 != (FLAG_INITIALIZED and flags)) {
			logMe("initialize(), already init")
			return
		}

		// only one routine is allowed to work on this
		synchronized(WatchItemManager::class.java) {
			if (0 != (FLAG_INITIALIZED and flags)) {
				logMe("initialize(), already init")
				return
			}

			// Must run before readItems and readTimes, because the version 5 migration is what
			// creates the two files they read.
			val preferences = getPreferences(context)

			// read notification items and times
			readItems(context)
			readTimes(context)

			if (preferences.getBoolean(PREFERENCES_NOTIFICATION_ENABLED, false)) {
				flags = flags or FLAG_NOTIFICATION_ENABLED
			}

			try {
				// A missing or failing alarm clock resource only leaves that bit clear. A failure
				// while reading the big picture resources leaves the remaining picture bits clear.
				context.resources?.let { res ->
					try {
						if (res.getBoolean(R.bool.useAlarmClockForRememberNotification)) {
							flags = flags or FLAG_USE_ALARM_CLOCK
						}
					} catch (e: Throwable) {
					}

					if (res.getBoolean(R.bool.useBigPictureNotification)) {
						flags = flags or FLAG_USE_BIG_PICTURE_NOTIFICATION
						if (res.getBoolean(R.bool.useLargerIconForBigPictureNotification)) {
							flags = flags or FLAG_USE_LARGER_ICON_BIG_PICTURE_NOTIFICATION
						}
					}
				}
			} catch (e: Throwable) {
			}

			try {
				// Cancels the AlarmReceiver alarm under request code 0, the same code refresh
				// uses. alarmNotificationTime starts at 0 here, so the next refresh sets the alarm
				// again from the loaded data.
				PendingIntent.getBroadcast(
					context, 0, Intent(context, AlarmReceiver::class.java),
					PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
				)?.let { intent ->
					AlarmManagerCompat.newInstance(context, 0 != (flags and FLAG_USE_ALARM_CLOCK)).cancel(intent)
				}
			} catch (e: Throwable) {
				Log.e(TAG, "ERROR = " + e.message)
				e.printStackTrace()
			}

			logMe("initialize(), done: notificationEnabled = ${0 != flags and FLAG_NOTIFICATION_ENABLED}, " +
					"useAlarmClock = ${0 != flags and FLAG_USE_ALARM_CLOCK}")

			// Set only after all state is loaded, so callers that pass the unlocked check see
			// items, times and flags already filled in.
			flags = flags or FLAG_INITIALIZED
		}
	}

	/**
	 * A missing file leaves items unchanged. Any other open error deletes the file. A record that
	 * WatchItem.read rejects ends reading, and the records before it are kept. An exception while
	 * parsing or closing discards everything read, and an empty result deletes the file.
	 */
	private fun readItems(context: Context) {
		logMe("readItems(), start")

		var fail = false

		val json = try {
			JsonReader(context.openFileInput(FILENAME_ITEMS))
		} catch (e: FileNotFoundException) {
			return
		} catch (e: Throwable) {
			e.printStackTrace()
			context.deleteFile(FILENAME_ITEMS)
			return
		}

		// in the loop we need to validate data
		val newItems = ArrayList<WatchItem>()
		try {
			if (json.optBeginArray()) {
				while (json.hasNext()) {
					val item = WatchItem.read(json)
					if (item == null) {
						fail = true
						break
					}

					newItems.add(item)
				}

				// After a rejected record the reader is not at the end of the array, so endArray
				// is skipped.
				if (!fail) {
					json.endArray()
				}
			}
		} catch (e: Throwable) {
			e.printStackTrace()
			newItems.clear()
		} finally {
			try {
				json.close()
			} catch (e: Throwable) {
				e.printStackTrace()
				newItems.clear()
			}
		}

		if (newItems.isEmpty()) {
			context.deleteFile(FILENAME_ITEMS)
		} else {
			items = newItems.toTypedArray()
		}
	}

	/**
	 * All or nothing: any id or minutes value that cannot be read, a missing file, a parse error
	 * or a close error clears times and deletes the file. fail starts as true, so only a fully
	 * read array clears it.
	 */
	private fun readTimes(context: Context) {
		logMe("readTimes(), start")

		var fail = true

		times.clear()

		// in the loop we need to validate data
		try {
			JsonReader(context.openFileInput(FILENAME_TIMES))
		} catch (e: FileNotFoundException) {
			null
		} catch (e: Throwable) {
			e.printStackTrace()
			context.deleteFile(FILENAME_TIMES)
			null
		}?.let { json ->
			try {
				if (json.optBeginArray()) {
					var valid = true
					while (json.hasNext()) {
						val id = json.optLong(-1L)
						// -1 is a valid stored minutes value meaning already notified, so -2 is
						// used as the marker for an unreadable value instead.
						val time = json.optInt(-2)
						if (id == -1L || time == -2) {
							valid = false
							break
						}

						times.put(id, time)
					}

					if (valid) {
						json.endArray()
						fail = false
					}
				}
			} catch (e: Throwable) {
				e.printStackTrace()
				fail = true
			} finally {
				try {
					json.close()
				} catch (e: Throwable) {
					e.printStackTrace()
					fail = true
				}
			}
		}

		if (fail) {
			times.clear()
			context.deleteFile(FILENAME_TIMES)
		}
	}

	/**
	 * Clones are taken on the calling thread under the lock, so the background SaveTask writes a
	 * stable snapshot even if items or times change right after. A null snapshot tells SaveTask to
	 * leave that file alone.
	 */
	@Synchronized
	private fun save(
		context: Context,
		saveItems: Boolean = false,
		saveTimes: Boolean = false,
		saveOnlineTimes: Boolean = false)
	{
		executor.execute(SaveTask(
			context,
			if (saveItems) items.clone() else null,
			if (saveTimes) times.clone() else null,
			null))
	}

	@JvmStatic
	fun getRememberType(): RememberType = RememberType.RememberWithNotification15minutesBeforeBegin

	/**
	 * Calls initialize first so the flag reflects the stored preference even on the first call.
	 */
	@JvmStatic
	fun isNotificationEnabled(context: Context): Boolean {
		initialize(context)
		return 0 != flags and FLAG_NOTIFICATION_ENABLED
	}

	@JvmStatic
	fun setNotificationEnabled(context: Context, enabled: Boolean) {
		initialize(context)

		// Because == binds left to right, this reads as (flag currently off) == enabled. It is
		// true only when the state changes: off with enabled true, or on with enabled false.
		if (0 == flags and FLAG_NOTIFICATION_ENABLED == enabled) {
			// Clears the bit and then ORs in the new value, because and and or are infix calls
			// evaluated left to right.
			flags = flags and FLAG_NOTIFICATION_ENABLED.inv() or if (enabled) FLAG_NOTIFICATION_ENABLED else 0
			getPreferences(context).edit().apply {
				if (enabled) {
					putBoolean(PREFERENCES_NOTIFICATION_ENABLED, true)
				} else {
					remove(PREFERENCES_NOTIFICATION_ENABLED)
				}
				apply()
			}

			clearStall(true)
			// refresh sets the reminder alarm when enabling and cancels it when disabling, because
			// it checks FLAG_NOTIFICATION_ENABLED.
			refresh(context, false)
			observable.notifyChanged()
			if (enabled && context is OnAirActivity) {
				checkForNotificationPermission(context)
			}
		}
	}

	/**
	 * On API 33 and later without POST_NOTIFICATIONS, this only launches the activity's permission
	 * request and returns, so the exact alarm check is skipped on that call. Otherwise it goes
	 * straight on to checkScheduleExactAlarmPermission.
	 */
	fun checkForNotificationPermission(ctx: OnAirActivity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			logMe("checkForNotificationPermission, start on API 33+")
			if (ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				logMe("checkForNotificationPermission, no permission granted - launch permission request")
				ctx.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
				return
			} else {
				logMe("checkForNotificationPermission, permission already granted")
			}
		}
		logMe("checkForNotificationPermission, trigger checkScheduleExactAlarmPermission")
		checkScheduleExactAlarmPermission(ctx)
	}

	/**
	 * Looks up times, not items, so this reflects whether a reminder entry exists for the id.
	 */
	@JvmStatic
	fun hasItem(broadcastID: Long): Boolean = 0 <= times.indexOfKey(broadcastID)

	@Suppress("unused")
	fun getItemCount(): Int {
		return items.size
	}

	@Suppress("unused")
	fun idsToJSONArray(): JSONArray? {
		return if (items.isNotEmpty()) {
			JSONArray().apply {
				for (i in 0 until items.size) {
					put(items[i].id)
				}
			}
		} else {
			null
		}
	}

	@Suppress("unused")
	fun getItem(broadcastID: Long): WatchItem? {
		// -1 is rejected early; any other id is searched linearly in the current array.
		if (-1L == broadcastID) return null
		items.firstOrNull {
			it.id == broadcastID
		}?.let {
			return it
		}
		return null
	}

	/**
	 * Toggles or updates one broadcast on the watch list. Missing broadcast, null rememberType or
	 * a non-positive id give FAILURE. Otherwise it adds, changes or removes the entry, saves,
	 * refreshes the alarm and notifies observers. NOTHING and LIMIT_REACHED return without
	 * touching anything.
	 */
	@JvmStatic
	fun setWatchItem(
		context: Context,
		broadcast: AiringDetail?,
		rememberType: RememberType? = RememberType.RememberWithNotificationAtBegin
	): ModificationResult {
		logMe("setWatchItem by broadcast with id = ${broadcast?.id()}")
		if (broadcast != null
			&& rememberType != null
			&& 0L < broadcast.id()
		) {
			// check
			initialize(context)

			// knownItems and knownTimes only feed the debug logs. All changes go to items and
			// times directly.
			var knownItems = items
			var knownTimes = times

			logMe("setWatchItem by broadcast @ start itemCount = ${knownItems.size}, " +
					"timeCount = ${knownTimes.size}, times = $knownTimes")

			// Whether a broadcast is on the list is decided by times. The same index is used for
			// valueAt and removeAt below.
			var idx = knownTimes.indexOfKey(broadcast.id())
			if (idx < 0) {
				// add?
				if (!rememberType.remember) {
					// not found, but set to no remember
					// nothing to do here
					logMe("setWatchItem by broadcast return nothing not found nor remember")
					return ModificationResult.NOTHING
				}

				if (knownTimes.size < watchItemLimit) {

					// The new array is built from a copy and sorted before it replaces items, so
					// readers of the old array never see a half-built list.
					val newItems = knownItems.toMutableList().apply {
						add(WatchItem.fromBroadcast(broadcast))
						sort()
					}

					logMe("setWatchItem by broadcast add broadcast ${broadcast.id()}")
					items = newItems.toTypedArray()
					times.put(broadcast.id(), rememberType.minutes)

					knownItems = items
					knownTimes = times
					logMe("setWatchItem by broadcast check known itemCount = ${knownItems.size}, " +
							"timeCount = ${knownTimes.size}, times = $knownTimes")

					save(context, saveItems = true, saveTimes = true, false)
					clearStall(true)
					refresh(context, false)
					observable.notifyChanged()

					logMe("setWatchItem by broadcast return added newItemCount = ${items.size}, " +
							"newTimeCount = ${times.size}")
					return ModificationResult.ADDED
				} else {
					logMe("setWatchItem by broadcast return limit reached")
					return ModificationResult.LIMIT_REACHED
				}
			}

			if (rememberType.remember) {
				// Storing new minutes over a -1 mark makes the item eligible for a reminder again.
				// For example, a value of -1 with a new 15-minute type becomes 15 and is scheduled
				// by the following refresh.
				val time = times.valueAt(idx)
				if (rememberType.minutes == time) {
					logMe("setWatchItem by broadcast returns nothing already set")
					return ModificationResult.NOTHING
				}
				times.put(broadcast.id(), rememberType.minutes)

				// check
				knownItems = items
				knownTimes = times
				logMe("setWatchItem by broadcast check remember itemCount = ${knownItems.size}, " +
						"timeCount = ${knownTimes.size}, times = $knownTimes")

				// Only the minutes changed, so only the times file is rewritten.
				save(context, saveItems = false, saveTimes = true, false)
				clearStall(true)
				refresh(context, false)
				observable.notifyChanged()

				logMe("setWatchItem by broadcast return changed with newItemCount = ${items.size}, " +
						"newTimeCount = ${times.size}")
				return ModificationResult.CHANGED
			} else {
				val count = knownItems.size
				for (i in 0 until count) {
					val item = knownItems[i]
					if (broadcast.id() == item.id) {
						// Removes the first item with the matching id. When it was the only item,
						// the shared EMPTY array is used instead of a new empty array.
						items = if (1 != items.size) {
							items.toMutableList().apply {
								removeAt(i)
							}.toTypedArray()
						} else {
							WatchItem.EMPTY
						}
						break
					}
				}
				times.removeAt(idx)

				// check
				knownItems = items
				knownTimes = times
				logMe("setWatchItem by broadcast check remove itemCount = ${knownItems.size}, " +
						"timeCount = ${knownTimes.size}, times = $knownTimes")

				save(context, saveItems = true, saveTimes = true, false)
				clearStall(true)
				refresh(context, false)
				observable.notifyChanged()

				logMe("setWatchItem by broadcast return removed with newItemCount = ${items.size}, " +
						"newTimeCount = ${times.size}")
				return ModificationResult.REMOVED
			}
		}

		logMe("setWatchItem by broadcast failed")
		return ModificationResult.FAILURE
	}

	@JvmStatic
	fun removeWatchItem(ctx: Context, id: Long): ModificationResult {
		logMe("removeWatchItem by broadcastId with id = $id")
		if (0L >= id) {
			logMe("removeWatchItem by broadcast id failed, invalid id = $id")
			return ModificationResult.FAILURE
		}

		// check
		initialize(ctx)

		var knownItems = items
		var knownTimes = times

		logMe("removeWatchItem by broadcast id = $id, start " +
				"-> itemCount = ${knownItems.size}, " +
				"timeCount = ${knownTimes.size}, times = $knownTimes")

		var idx = knownTimes.indexOfKey(id)
		if (idx < 0) {
			logMe("removeWatchItem by broadcastId returns nothing not found nor remember")
			return ModificationResult.NOTHING
		}

		val count = knownItems.size
		for (i in 0 until count) {
			val item = knownItems[i]
			if (id != item.id) {
				continue
			}
			items = if (1 != items.size) {
				items.toMutableList().apply {
					removeAt(i)
				}.toTypedArray()
			} else {
				WatchItem.EMPTY
			}
			break
		}

		// read again
		knownTimes = times
		// knownTimes is the same object as times, so this removes the entry from the shared map.
		knownTimes.removeAt(idx)

		logMe("removeWatchItem by broadcast id = $id, end " +
				"-> itemCount = ${items.size}, " +
				"timeCount = ${knownTimes.size}, times = $knownTimes")

		save(ctx, saveItems = true, saveTimes = true, false)

		clearStall(true)
		refresh(ctx, false)
		observable.notifyChanged()

		logMe("removeWatchItem by broadcastId returns removed newItemCount=${items.size}, " +
				"newTimesCount=${knownTimes.size}")
		return ModificationResult.REMOVED
	}

	/**
	 * Prunes the list against the current time, finds the earliest upcoming reminder and sets or
	 * cancels the single AlarmReceiver alarm to match. It returns true when items or times
	 * changed, and notifies observers only if notify is true. It returns false without doing
	 * anything when no positive time is available.
	 */
	@JvmStatic
	fun refresh(context: Context, notify: Boolean): Boolean {
		logMe("refresh() start")
		initialize(context)

		val remoteTime = HttpClient.getServerTimeInt()
		val systemTime = (System.currentTimeMillis()/1000L).toInt()

		logMe("refresh(), remoteNow = $remoteTime, systemNow = $systemTime")

		logMe("refresh(), remoteNow = ${TextFormatHelper.formatDateTime(remoteTime)}, " +
				"systemNow = ${TextFormatHelper.formatDateTime(systemTime)}")

		// use systemTime as Fallback
		val now = when {
			(0 >= remoteTime && 0 < systemTime) -> {
				logMe("refresh(), use systemTime as Fallback")
				systemTime
			}

			else -> remoteTime
		}

		if (now <= 0) {
			logMe("refresh(), time missing")
			return false
		}

		var knownItems = items
		var count = knownItems.size
		val knownTimes = times

		// Device clock minus server time, in seconds, used to turn a server-time reminder into a
		// device alarm time. For example, if the server time is 1000 and the device reads 1030,
		// the difference is 30, so a reminder at 1600 triggers at device time 1630.
		val systemTimeDiff = (System.currentTimeMillis()/1000L).toInt() - now
		val dayStart = TimeUtil.alignRemoteDay(now)
		val alarmsMax = now - 19800
		// Items are dropped only when they ended before both TimeUtil.alignRemoteDay(now) and now
		// minus 19800 seconds, which is 5.5 hours. Taking the earlier of the two keeps recently
		// ended items longer.
		val usableDayStart = if (dayStart > alarmsMax) {
			alarmsMax
		} else {
			dayStart
		}

		val alarmNotificationInterval = now - 60*60 // 1 hour
		val notificationEnabled = 0 != flags and FLAG_NOTIFICATION_ENABLED
		logMe("refresh(), @start itemCount = ${knownItems.size}, timeCount = ${knownTimes.size}, times = $knownTimes")

		var changedItems = false
		var changed = false
		var nextNotify = -1

		logMe("walk over items, learn next alarm time and remove obsolete alarms and items")
		// removed items are shifted out of a private copy of the array, so the index is re-visited
		var index = -1
		// The loop sorts each item into one of four cases: ended long enough ago to drop; started
		// over an hour ago; started within the last hour; or still to come, in which case its
		// reminder moment competes for nextNotify.
		while (++index < count) {
			val item = knownItems[index]

			if (item.endTime <= usableDayStart) {
				// Copy-on-write: the first removal clones the array so items stays intact until
				// the trimmed result is assigned at the end.
				if (knownItems === items) {
					knownItems = knownItems.clone()
					changedItems = true
				}
				// Shifts the rest left and steps index back so the same slot is checked again. For
				// example, removing B from [A, B, C] gives [A, C, C] with count 2, and the next
				// pass checks C. The stale last slot is cut off later.
				System.arraycopy(knownItems, index + 1, knownItems, index, count - index - 1)
				index -= 1
				times.delete(item.id)
				logMe("refresh(), remove time for item = ${item.id}")
				count -= 1
				changed = true

				continue
			}

			if (item.startTime <= alarmNotificationInterval) {
				// item started more than one hour ago
				val idx = knownTimes.indexOfKey(item.id)
				// A started item without a reminder entry has nothing left to do and is dropped
				// from items only.
				if (idx < 0) {
					if (knownItems === items) {
						knownItems = knownItems.clone()
						changedItems = true
					}
					System.arraycopy(knownItems, index + 1, knownItems, index, count - index - 1)
					index -= 1
					count -= 1

					continue
				}

				/*
				A minus value indicates we have notified this item
				 */

				if (0 > knownTimes.valueAt(idx)) {
					continue
				}

				/*
				The item has not been notified yet, but it is too late now: mark it as notified.
				*/
				knownTimes.putValueAt(idx, -1)
				changed = true

				continue
			}

			// Started within the last hour: the item stays, but it no longer takes part in alarm
			// scheduling.
			if (item.startTime <= now) {
				continue
			}

			// check for next remember trigger
			val time = knownTimes.get(item.id, -2)
			if (time == -2) {
				// no remember time known for this item, drop it
				if (knownItems === items) {
					knownItems = knownItems.clone()
					changedItems = true
				}
				System.arraycopy(knownItems, index + 1, knownItems, index, count - index - 1)
				index -= 1
				count -= 1
				continue
			}

			// notifyStart is start minus minutes times 60. For example, start 10000 with 15
			// minutes gives 9100. Only moments still in the future count, and the smallest one
			// wins. -1 means no candidate was found yet.
			if (time >= 0) {
				val notifyStart = item.startTime - time*60
				if (notifyStart > now) {
					if (nextNotify > notifyStart || nextNotify == -1) {
						nextNotify = notifyStart
					}
				}
			}
		}

		// save items (add / remove) and times (next notification time, prevent triggers for items from past)
		if (changedItems || changed) {
			logMe("refresh(), save items")

			if (changedItems) {
				// Copies the first count entries to cut off the stale tail left by the shifting
				// above.
				if (count != knownItems.size) {
					val newItems = mutableListOf<WatchItem>().apply {
						for (i in 0 until count) {
							add(knownItems[i])
						}
					}
					knownItems = newItems.toTypedArray()
				}
				items = knownItems
			}
			// Items are saved only if the array changed, and times only if an entry was deleted or
			// marked.
			save(context, changedItems, changed, false)

			logMe("refresh(), @end itemCount = ${knownItems.size}, timeCount = ${knownTimes.size}, times = $times")

			if (notify) {
				observable.notifyChanged()
			}
		}

		logMe("refresh(), items updated, itemCount = ${knownItems.size}, timeCount = ${times.size}")

		logMe("refresh(), nextNotify = ${TextFormatHelper.formatDateTime(nextNotify)}, " +
				"remoteTime = ${TextFormatHelper.formatDateTime(now)}, notification enabled = $notificationEnabled")

		// set alarm for notification
		if (nextNotify > now && notificationEnabled) {
			logMe("refresh(), set new notifyTime = $nextNotify, currentAlarmTime = $alarmNotificationTime")
			// Nothing is done when the alarm is already set for this moment.
			if (alarmNotificationTime != nextNotify) {

				val notificationIntent = Intent(context, AlarmReceiver::class.java)
				var manager: IAlarmManagerCompat? = null

				// remove existing alarm
				if (alarmNotificationTime > 0) {
					logMe("refresh(), cancel existing alarm")
					// This PendingIntent matches the one set earlier because extras do not count
					// when intents are compared, so the cancel reaches the existing alarm.
					PendingIntent.getBroadcast(
						context,
						0,
						notificationIntent,
						PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
					)?.let { pendingIntent ->
						manager = AlarmManagerCompat.newInstance(context, 0 != (flags and FLAG_USE_ALARM_CLOCK))
						try {
							manager!!.cancel(pendingIntent)
							logMe("refresh(), alarm canceled")
						} catch(e: Throwable) {
							e.printStackTrace()
							logMe("refresh(), 1. error cancel alarm with exc = ${e.message}")
						}
					}
					alarmNotificationTime = 0
				}

				// attach the notification time as extra data
				notificationIntent.putExtra("time", nextNotify)
				val broadcastPendingIntent = PendingIntent.getBroadcast(
					context, 0,
					notificationIntent,
					PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

				// detail intent without item data
				val detailPendingIntent = PendingIntent.getActivity(context, -1,
					createDetailIntent(context, item = null),
					PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

				if (broadcastPendingIntent != null) {
					if (manager == null) {
						manager = AlarmManagerCompat.newInstance(context, 0 != (flags and FLAG_USE_ALARM_CLOCK))
					}

					// Converted to device time and then to milliseconds for the alarm manager.
					// alarmNotificationTime is updated only when set succeeds, so a failed set is
					// attempted again on the next refresh.
					val triggerTime = nextNotify + systemTimeDiff
					logMe("refresh(), set new alarm with time = $nextNotify, diff = $systemTimeDiff, triggerTime = $triggerTime")
					try {
						manager!!.set(0, triggerTime * 1000L,
							broadcastPendingIntent, detailPendingIntent)
						alarmNotificationTime = nextNotify
						logMe("refresh(), new alarm set with time = " +
								"$nextNotify, diff = $systemTimeDiff, triggerTime = $triggerTime")
					} catch (e: Throwable) {
						e.printStackTrace()
						logMe("refresh(), error set alarm with exc = ${e.message}")
					}
				}
			} else {
				logMe("refresh(), alarmTime already set, skip")
			}
		} else if (alarmNotificationTime > 0) {
			logMe("refresh(), remove alarm for old alarmTime = $alarmNotificationTime")

			var notificationIntent = Intent(context, AlarmReceiver::class.java)
			var broadcastPendingIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

			if (null != broadcastPendingIntent) {
				var manager = AlarmManagerCompat.newInstance(
					context,
					0 != (flags and FLAG_USE_ALARM_CLOCK)
				)

				try {
					manager.cancel(broadcastPendingIntent)
					logMe("refresh(), alarm canceled")
				} catch(e: Throwable) {
					e.printStackTrace()
					logMe("refresh(), 2. error cancel alarm with exc = ${e.message}")
				}
			}

			alarmNotificationTime = 0
		}

		try {
			// Before Android O, WatchItemService runs only while a reminder alarm is pending.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				if (alarmNotificationTime > 0) {
					context.startService(Intent(context, WatchItemService::class.java))
				} else {
					context.stopService(Intent(context, WatchItemService::class.java))
				}
			}
		} catch (e: Throwable) {
			e.printStackTrace()
			logMe("refresh(), error handling (stopping) WatchItemService with exc = ${e.message}")
		}

		// Reports any change to items or times. Alarm changes alone do not count.
		return changedItems || changed
	}

	@JvmStatic
	fun prepareNotificationChannel(context: Context, color: Int) {
		logMe("prepareNotificationChannel()")
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
		try {
			// Adds the channel to the NotificationManager
			(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
				.createNotificationChannel(NotificationChannel("on_air", "Erinnerungen", NotificationManager.IMPORTANCE_HIGH).apply {
					// Lights are enabled only when the color has non-zero alpha bits. For example,
					// 0xFF2196F3 turns lights on, while 0x002196F3 leaves them off.
					if (0 != (0xff_ffff.inv() and color)) {
						enableLights(true)
						lightColor = color
					}
					enableVibration(true)
					lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
				})
		} catch (ex: Throwable) {
			ex.printStackTrace()
		}
	}

	/**
	 * Posts every reminder whose moment, start minus minutes times 60, is at or before targetTime.
	 * Each is marked -1 before posting so it is never shown twice. It returns early when reminders
	 * are disabled.
	 */
	fun showNotifications(context: Context, targetTime: Int) {
		logMe("showNotifications() called with: context = $context, targetTime = $targetTime")
		initialize(context)
		if (0 == (flags and FLAG_NOTIFICATION_ENABLED)) {
			logMe("showNotifications(), notifications disabled")
			return
		}

		clearStall(false)
		// The first refresh drops old items and marks reminders that came too late, so they are
		// not posted below.
		var firedChange = refresh(context, false)

		val times = times
		val userItems = items

		var hadUpdates = false

		for (uItem in userItems) {
			val index = times.indexOfKey(uItem.id)
			if (index < 0) {
				continue
			}

			val time = times.valueAt(index)
			if (0 > time) {
				// no notification active
				continue
			}

			if (uItem.startTime - time*60 > targetTime) {
				continue
			}

			times.putValueAt(index, -1)
			hadUpdates = true

			showNotification(uItem)
		}

		if (hadUpdates) {
			save(context, false, hadUpdates, false)
			clearStall(true)
			// The second refresh runs after the posted entries are marked -1, so nextNotify moves
			// on to the next pending reminder and a new alarm is set.
			firedChange = refresh(context, false) || firedChange || hadUpdates
		}

		if (firedChange) {
			observable.notifyChanged()
		}
	}

	/**
	 * Builds the text from the name, the start time string from Helper, " Uhr" and the channel
	 * name. The tap opens the broadcast's detail screen when both channel and broadcast ids are
	 * positive, and MainActivity otherwise.
	 */
	private fun showNotification(item: WatchItem) {
		logMe("showNotifications() called with: item = ${item.id}")
		val context = de.welsabex.onair.phonegap.ContextProvider.getAnyContext()
		val channelID = item.channelId
		val title = item.name
		val id = item.id
		val time = item.let {
			val builder = StringBuilder()
			builder.append(it.name).append(' ').append(Helper.getNormalizedTimeString(it.startTime)).append(" Uhr").append(' ').append(it.channelName)
			builder.toString()
		}
		val intent = if (0L < channelID && 0L < id) {
			AiringDetailsActivity.createIntent(channelID, id, title, context).apply {
				setClass(context, AiringDetailsActivity::class.java)
			}
		} else {
			Intent(context, MainActivity::class.java)
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		// The same hash of "channel_id" serves as request code and notification id, so a second
		// reminder for one broadcast replaces the first instead of stacking.
		val pendingIntent = PendingIntent.getActivity(context, "${channelID}_$id".hashCode(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
		val notificationBuilder = NotificationCompat.Builder(context, "on_air")
			.setSmallIcon(R.drawable.ic_push)
			.setColor(ContextCompat.getColor(context, R.color.primaryColor))
			.setContentTitle(title)
			.setContentText(time)
			.setAutoCancel(true)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setContentIntent(pendingIntent)
		(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
			.notify("${channelID}_$id".hashCode(), notificationBuilder.build())
	}

	private fun clearStall(refreshInvolved: Boolean) {}

	/**
	 * For example, id 42 gives "<package name>://alarm/42".
	 */
	private fun createDetailUri(context: Context, id: Long): Uri {
		return Uri.Builder()
			.scheme(context.packageName)
			.authority("alarm")
			.path(id.toString())
			.build()
	}

	/**
	 * The data URI becomes part of intent identity, so PendingIntents for different items stay
	 * separate. With null, one shared URI without a path is used. The intent is limited to this
	 * app's own package.
	 */
	private fun createDetailIntent(context: Context, item: WatchItem?): Intent {
		@Suppress("SpellCheckingInspection")
		val action = StringBuilder(context.packageName)
			.append(".action.ALARM_BROADCAST").toString()
		return Intent(action).apply {
			if (null != item) {
				// specify a unique details intent and preserve the extra data
				data = createDetailUri(context, item.id)
				putExtra("alarmBroadcastId", item.id)
				putExtra("alarmBroadcastTime", item.startTime)
			} else {
				// use a global detail intent
				data = Uri.Builder()
					.scheme(context.packageName)
					.authority("alarm")
					.build()
			}
		}
			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			.putExtra("_startedByAlarm", true)
			.setPackage(context.packageName)
	}

	/**
	 * Returns whatever WatchItem.findItem finds for the id in the current items array, or null.
	 */
	fun getUserWatchItemById(id: Long): WatchItem? {
		var item: WatchItem? = null
		WatchItem.findItem(id, items)?.let {
			item = it
		}
		return item
	}

	fun isUserItemWatchingById(id: Long): Boolean {
		return null != getUserWatchItemById(id)
	}

	/**
	 * DEBUG_LOG is a false constant, so nothing is logged unless it is changed.
	 */
	fun logMe(msg: String) {
		if (DEBUG_LOG) {
			Log.d(TAG, msg)
		}
	}

	/**
	 * Time in milliseconds when the exact alarm dialog was last shown. -1 until it is first shown.
	 */
	private var lastScheduleExactAlarmDialogCallTime: Long = -1L

	// true if notifications are allowed, exact alarms are not and the dialog was shown less than three times
	private fun needScheduleExactAlarmPermission(): Boolean {
		// Returns false unless ContextProvider currently gives an Activity. Below API 33 the
		// notification permission counts as granted, and below API 31 exact alarms count as
		// allowed.
		val activity = ContextProvider.getContext() as? Activity ?: return false
		logMe("needScheduleExactAlarmPermission, start")

		val postNotificationsAllowed =
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
			} else {
				true
			}

		val alarmAllowed =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			ContextCompat.getSystemService(activity, AlarmManager::class.java)!!.canScheduleExactAlarms()
		} else {
			true
		}

		val dialogShowCount = getScheduleExactAlarmShowCount()

		logMe("needScheduleExactAlarmPermission, postNotificationsAllowed = $postNotificationsAllowed")
		logMe("needScheduleExactAlarmPermission, alarmAllowed = $alarmAllowed")
		logMe("needScheduleExactAlarmPermission, dialogShowCount = $dialogShowCount")

		return postNotificationsAllowed && ! alarmAllowed && dialogShowCount < 3
	}

	@JvmStatic
	fun checkScheduleExactAlarmPermission(context: Activity? = null): Boolean {
		logMe("checkScheduleExactAlarmPermission, start")
		if (System.currentTimeMillis() - DIALOG_INTERVAL_MIN < lastScheduleExactAlarmDialogCallTime) {
			logMe("checkScheduleExactAlarmPermission, called in the last $DIALOG_INTERVAL_MIN millis, end here")
			return false
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			logMe("checkScheduleExactAlarmPermission, API < 33, end here")
			return false
		}

		// The passed activity is preferred. Without one, the current context is used only if it is
		// an Activity.
		val activity = context ?: ContextProvider.getContext() as? Activity ?: return false
		val dialogShowCount = getScheduleExactAlarmShowCount()

		if (needScheduleExactAlarmPermission()) {
			logMe("checkScheduleExactAlarmPermission, show permission schedule exact alarm dialog")
			AlertDialog.Builder(ContextThemeWrapper(activity, R.style.ThemeDialog_AlertDialog))
				.setPositiveButton(activity.getString(R.string.permission_schedule_exact_alarm_btn_yes)) { dialog, _ ->
					dialog.dismiss()
					dialog.dismiss()

					Intent().apply {
						action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
						// Opens the system screen for exact alarms for this app, identified by its
						// "package:" URI.
						data = Uri.parse("package:" + activity.packageName)
					}.also {
						activity.startActivity(it)
					}
				}
				.setNegativeButton(activity.getString(R.string.permission_schedule_exact_alarm_btn_no), null)
				.setMessage(
					Html.fromHtml(activity.getString(R.string.permission_schedule_exact_alarm_message), Html.FROM_HTML_MODE_LEGACY)
				)
				.setTitle(activity.getString(R.string.permission_schedule_exact_alarm_title))
				.show()
			// The count and timestamp are updated as soon as the dialog is shown, whichever button
			// the user later picks.
			setScheduleExactAlarmShowCount(dialogShowCount + 1)
			lastScheduleExactAlarmDialogCallTime = System.currentTimeMillis()

			return true
		}
		return false
	}

	/**
	 * Runs on the executor thread. A null array or map means that file is not touched. An empty
	 * one deletes the file, which readItems and readTimes treat as an empty list.
	 */
	private class SaveTask(
		private val context: Context,
		private val items: Array<WatchItem>? = null,
		private val times: LongSparseIntArray? = null,
		private val onlineTimes: IntSet? = null
	) : Runnable {
		override fun run() {

			items?.let {

				if (it.isEmpty()) {
					context.deleteFile(FILENAME_ITEMS)
				} else {
					// atomic write operations
					val backupFile = context.getFileStreamPath("$FILENAME_ITEMS.bak")
					try {
						JsonStreamWriter(context.openFileOutput("$FILENAME_ITEMS.bak", Context.MODE_PRIVATE))
					} catch (e: Throwable) {
						e.printStackTrace()
						context.deleteFile("$FILENAME_ITEMS.bak")
						null
					}?.let { json ->
						var written = false
						try {
							json.beginArray()
							for (item in it) {
								item.write(json)
							}
							json.endArray()
							written = true
						} catch (e: Throwable) {
							e.printStackTrace()
						} finally {
							try {
								json.close()
							} catch (e : Throwable) {
								e.printStackTrace()
								written = false
							}
						}

						if (written) {
							FileManager.move(backupFile, context.getFileStreamPath(FILENAME_ITEMS), true)
						} else {
							context.deleteFile("$FILENAME_ITEMS.bak")
						}
					}
				}
			}

			times?.let {

				if (it.isEmpty) {
					context.deleteFile(FILENAME_TIMES)
				} else {
					val backupFile = context.getFileStreamPath("$FILENAME_TIMES.bak")
					try {
						JsonStreamWriter(context.openFileOutput("$FILENAME_TIMES.bak", Context.MODE_PRIVATE))
					} catch (e: Throwable) {
						e.printStackTrace()
						context.deleteFile("$FILENAME_TIMES.bak")
						null
					}?.let { json ->
						var written = false
						try {
							json.beginArray()
							for (i in 0 until it.size) {
								// The same flat id, minutes layout that readTimes expects.
								json.value(it.keyAt(i)).value(it.valueAt(i))
							}
							json.endArray()
							written = true
						} catch (e: Throwable) {
							e.printStackTrace()
						} finally {
							try {
								json.close()
							} catch (e: Throwable) {
								e.printStackTrace()
								written = false
							}
						}

						if (written) {
							FileManager.move(backupFile, context.getFileStreamPath(FILENAME_TIMES), true)
						} else {
							context.deleteFile("$FILENAME_TIMES.bak")
						}
					}
				}
			}
		}
	}
}
