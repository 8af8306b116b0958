/*
 * Converts between wall-clock fields and epoch seconds in the fixed Europe/Berlin zone, and
 * formats epoch seconds as HH:mm for that zone. Every conversion reuses the one shared
 * CALENDAR_REMOTE_1, resetting it first, so each call overwrites the state the previous call left.
 * Debug output goes through logMe.
 */
package de.welsabex.onair.phonegap.organizer

import android.util.Log
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.threeten.bp.ZonedDateTime

internal object Helper {
    const val SOFT_HYPHEN = '\u00AD'
    const val ELLIPSIS = '…'
    val HYPHEN_SEQ = "-".intern()
    val SOFT_HYPHEN_SEQ = SOFT_HYPHEN.toString().intern()
    val ELLIPSIS_SEQ = ELLIPSIS.toString().intern()
    private val HYPHEN_NEWLINE_SEQ_TEST = (HYPHEN_SEQ + '\u200B').intern()
    private val HYPHEN_NEWLINE_SEQ = (HYPHEN_SEQ + '\n').intern()

    private const val DEBUG_LOG = false
    private const val TAG = "ORGANIZER_HELPER"

    private var REMOTE_TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin")
    private var LOCAL_TIME_ZONE = TimeZone.getDefault()
    private var CALENDAR_REMOTE_1 = Calendar.getInstance(REMOTE_TIME_ZONE)
    private var CALENDAR_REMOTE_2 = Calendar.getInstance(REMOTE_TIME_ZONE)
    private var CALENDAR_LOCAL_1 = Calendar.getInstance(LOCAL_TIME_ZONE)
    private var CALENDAR_LOCAL_2 = Calendar.getInstance(LOCAL_TIME_ZONE)

    private fun zoneDateTimeToString(time: ZonedDateTime): String {
        return "day = " + time.dayOfMonth + ", month = " + time.monthValue + ", year = " + time.year + ", hours = " + time.hour + ", min = " + time.minute
    }

    private fun calendarToString(calendar: Calendar): String {
        return "day = " + calendar.get(Calendar.DAY_OF_MONTH) + ", month = " + (calendar.get(Calendar.MONTH) + 1) + ", year = " + calendar.get(Calendar.YEAR) + ", hours = " + calendar.get(Calendar.HOUR_OF_DAY) + ", min = " + calendar.get(Calendar.MINUTE)
    }

    /**
     * Reads the year, month, day, hour and minute as Berlin wall-clock time, ignoring the value's
     * own zone, and returns the epoch seconds; 20:15 on a January day gives the instant 19:15 UTC.
     */
    fun utcFromZoneTimeSec(time: ZonedDateTime): Int {
        logMe("utcFromZoneTime(), zoneTime = " + zoneDateTimeToString(time))
        val calendar = CALENDAR_REMOTE_1
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.MILLISECOND, -(REMOTE_TIME_ZONE.rawOffset + REMOTE_TIME_ZONE.dstSavings))
        logMe("utcFromZoneTime(), currentTimeMillis = " + System.currentTimeMillis())
        logMe("utcFromZoneTime(), RemoteTimeZoneOffset = " + (REMOTE_TIME_ZONE.rawOffset + REMOTE_TIME_ZONE.dstSavings))
        logMe("utcFromZoneTime(), remoteCalendar new = " + calendarToString(calendar))
        calendar.set(time.year, time.monthValue - 1, time.dayOfMonth, time.hour, time.minute, 0)
        // set() keeps the millisecond left over from the current time, so it is cleared here to
        // get whole seconds.
        calendar[Calendar.MILLISECOND] = 0
        logMe("utcFromZoneTime(), remoteCalendar set from zoneTime = " + calendarToString(calendar))
        return (calendar.timeInMillis / 1000).toInt()
    }

    /**
     * Reads the fields as Berlin time, then adds Berlin's offset for that date, giving the epoch
     * seconds of the same fields read as UTC; 20:15 in January is 19:15 UTC, and adding 3600 s
     * gives 20:15 UTC.
     */
    fun localFromZoneTimeSec(time: ZonedDateTime): Int {
        logMe("localFromZoneTime(), utcZoneTime = " + zoneDateTimeToString(time))
        val calendar = CALENDAR_REMOTE_1
        calendar.timeInMillis = System.currentTimeMillis()
        logMe("localFromZoneTime(), currentTimeMillis = " + System.currentTimeMillis())
        logMe("localFromZoneTime(), localCalendar new = " + calendarToString(calendar))
        logMe("localFromZoneTime(), RemoteTimeZoneOffset = " + (REMOTE_TIME_ZONE.rawOffset + calendar[Calendar.DST_OFFSET]))
        calendar.set(time.year, time.monthValue - 1, time.dayOfMonth, time.hour, time.minute, 0)
        calendar[Calendar.MILLISECOND] = 0

        // DST_OFFSET is read after set(), so it applies to the target date, not today.
        calendar.add(Calendar.MILLISECOND, REMOTE_TIME_ZONE.rawOffset + calendar[Calendar.DST_OFFSET])
        logMe("localFromZoneTime(), localCalendar set from zoneTime = " + calendar.timeInMillis / 1000)
        logMe("localFromZoneTime(), localCalendar set from zoneTime = " + calendarToString(calendar))
        val result = (calendar.timeInMillis / 1000)

        return result.toInt()
    }

    @JvmStatic
    fun getNormalizedTimeString(timeInSec: Int): String {
        logMe("getNormalizedTimeString(), timeInSec = $timeInSec")
        val calendar = CALENDAR_REMOTE_1
        // Multiplying by 1000L widens to Long first, so values above about 24 days do not overflow
        // Int.
        calendar.timeInMillis = timeInSec * 1000L
        // 72900 seconds is 20:15 UTC from the epoch start and formats as "21:15" at Berlin's
        // one-hour winter offset.
        val result = String.format(Locale.GERMAN, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)).intern()
        logMe("getNormalizedTimeString(), result = $result")
        return result
    }

    /**
     * DEBUG_LOG is a constant false, so nothing is logged, though callers still build their
     * message strings.
     */
    private fun logMe(text: String) {
        if (DEBUG_LOG) {
            Log.i(TAG, text)
        }
    }
}
