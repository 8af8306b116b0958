/*
 * Converts, aligns, compares and formats times given as epoch seconds, in two zones: the device's
 * default zone ("local") and Europe/Berlin ("remote"). Most methods do not create calendars; they
 * load the input into one of four shared Calendar fields, change fields there and read the result
 * back. Any call can therefore overwrite what an earlier call left in those calendars, and nothing
 * guards them against use from several threads at once. Several methods treat a day as starting at
 * 05:30 rather than at midnight, so times before 05:30 count as the previous day. Some remote
 * comparisons use the server clock from HttpClient.getServerTime() as "now", while local ones use
 * the system clock.
 */
package de.welsabex.onair.phonegap.util

import android.content.Context

import de.evlator.httpx.HttpClient
import de.welsabex.onair.phonegap.R

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimeUtil {
    /**
     * Both zones are read once when the object is created, so a later change of the device's
     * default zone is only seen after update() runs.
     */
    private var REMOTE_TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin")
    private var LOCAL_TIME_ZONE = TimeZone.getDefault()

    /**
     * Scratch calendars shared by every method; each method sets their time before reading them,
     * so no value carries over between calls that a caller can rely on.
     */
    private var CALENDAR_REMOTE_1 = Calendar.getInstance(REMOTE_TIME_ZONE)
    private var CALENDAR_REMOTE_2 = Calendar.getInstance(REMOTE_TIME_ZONE)
    private var CALENDAR_LOCAL_1 = Calendar.getInstance(LOCAL_TIME_ZONE)
    private var CALENDAR_LOCAL_2 = Calendar.getInstance(LOCAL_TIME_ZONE)

    /**
     * Rebuilds the zones and all four scratch calendars, so the local methods then use the current
     * default zone.
     */
    fun update() {
        REMOTE_TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin")
        LOCAL_TIME_ZONE = TimeZone.getDefault()
        CALENDAR_REMOTE_1 = Calendar.getInstance(REMOTE_TIME_ZONE)
        CALENDAR_REMOTE_2 = Calendar.getInstance(REMOTE_TIME_ZONE)
        CALENDAR_LOCAL_1 = Calendar.getInstance(LOCAL_TIME_ZONE)
        CALENDAR_LOCAL_2 = Calendar.getInstance(LOCAL_TIME_ZONE)
    }

    /**
     * A new calendar at the current system time in the remote zone, for callers that need to keep
     * or change a calendar without touching the shared ones.
     */
    val remoteCalendarInstance: Calendar
        get() = Calendar.getInstance(REMOTE_TIME_ZONE).clone() as Calendar
    val localCalendarInstance: Calendar
        get() = Calendar.getInstance(LOCAL_TIME_ZONE).clone() as Calendar

    /**
     * Keeps the wall-clock reading and changes the zone, so the result is a different instant.
     * With a local zone of UTC, 12:00 UTC is read as 12:00 in Berlin, which in winter is 11:00
     * UTC.
     */
    fun mapTimeByFieldsFromLocalToRemote(timeInSec: Int): Int {
        CALENDAR_LOCAL_1.timeInMillis = timeInSec * 1000L
        // clear() drops the fields left by earlier use, so only the six copied fields define the
        // result and the milliseconds end at zero.
        CALENDAR_REMOTE_1.clear()
        CALENDAR_REMOTE_1[Calendar.YEAR] = CALENDAR_LOCAL_1[Calendar.YEAR]
        CALENDAR_REMOTE_1[Calendar.MONTH] = CALENDAR_LOCAL_1[Calendar.MONTH]
        CALENDAR_REMOTE_1[Calendar.DAY_OF_MONTH] = CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH]
        CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] = CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY]
        CALENDAR_REMOTE_1[Calendar.MINUTE] = CALENDAR_LOCAL_1[Calendar.MINUTE]
        CALENDAR_REMOTE_1[Calendar.SECOND] = CALENDAR_LOCAL_1[Calendar.SECOND]
        return (CALENDAR_REMOTE_1.timeInMillis / 1000L).toInt()
    }

    /**
     * The reverse mapping: reads the Berlin wall-clock fields and rebuilds the same reading in the
     * local zone.
     */
    fun mapTimeByFieldsFromRemoteToLocal(timeInSeconds: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = timeInSeconds * 1000L
        CALENDAR_LOCAL_1.clear()
        CALENDAR_LOCAL_1[Calendar.YEAR] = CALENDAR_REMOTE_1[Calendar.YEAR]
        CALENDAR_LOCAL_1[Calendar.MONTH] = CALENDAR_REMOTE_1[Calendar.MONTH]
        CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH] = CALENDAR_REMOTE_1[Calendar.DAY_OF_MONTH]
        CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY] = CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY]
        CALENDAR_LOCAL_1[Calendar.MINUTE] = CALENDAR_REMOTE_1[Calendar.MINUTE]
        CALENDAR_LOCAL_1[Calendar.SECOND] = CALENDAR_REMOTE_1[Calendar.SECOND]
        return (CALENDAR_LOCAL_1.timeInMillis / 1000L).toInt()
    }

    /**
     * Moves a time to 05:30 local on the day it belongs to. A time of 03:00 is before 05:30, so it
     * goes to 05:30 on the previous date; 14:00 goes to 05:30 on the same date.
     */
    fun alignLocalDay(dateInSeconds: Int): Int {
        CALENDAR_LOCAL_1.timeInMillis = dateInSeconds * 1000L
        CALENDAR_LOCAL_1[Calendar.SECOND] = 0
        if (CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_LOCAL_1[Calendar.MINUTE] < 30) {
            CALENDAR_LOCAL_1.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_LOCAL_1[Calendar.MINUTE] = 30
        return (CALENDAR_LOCAL_1.timeInMillis / 1000L).toInt()
    }

    /**
     * Remote version of alignLocalDay. If dateInMillis is positive it is used in place of
     * dateInSeconds; if neither value is positive the result is -1.
     */
    fun alignRemoteDay(dateInSeconds: Int = -1, dateInMillis: Long = -1): Int {
        if (dateInSeconds <= 0L && dateInMillis <= 0L) {
            return -1
        }
        CALENDAR_REMOTE_1.timeInMillis = if (dateInMillis > 0) dateInMillis else dateInSeconds * 1000L
        CALENDAR_REMOTE_1[Calendar.SECOND] = 0
        if (CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_1[Calendar.MINUTE] < 30) {
            CALENDAR_REMOTE_1.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_1[Calendar.MINUTE] = 30
        return (CALENDAR_REMOTE_1.timeInMillis / 1000L).toInt()
    }

    /**
     * Aligns to the 05:30 day start and then adds days. For 03:00 with days = 2, daysFixed is 1,
     * so the result is 05:30 one date later. That is two days after the day 03:00 belongs to,
     * which began the date before.
     */
    fun addRemoteDayAligned(remoteTimeInSeconds: Int, days: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSeconds * 1000L
        val daysFixed: Int
        daysFixed = if (CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_1[Calendar.MINUTE] < 30) {
            days - 1
        } else {
            days
        }
        CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_1[Calendar.MINUTE] = 30
        CALENDAR_REMOTE_1[Calendar.SECOND] = 0
        CALENDAR_REMOTE_1.add(Calendar.DAY_OF_YEAR, daysFixed)
        return (CALENDAR_REMOTE_1.timeInMillis / 1000L).toInt()
    }

    /**
     * Returns the input's calendar day minus today's calendar day in Berlin, using the server
     * clock: tomorrow gives 1 and yesterday gives -1. Days here start at midnight, not at 05:30.
     */
    fun getRemoteDayDiff(remoteTimeInSeconds: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSeconds * 1000L
        CALENDAR_REMOTE_2.timeInMillis = HttpClient.getServerTime()
        return daysDiff(CALENDAR_REMOTE_2, CALENDAR_REMOTE_1)
    }

    /**
     * Returns the right value's Berlin calendar day minus the left value's.
     */
    fun getRemoteDayDiff(remoteTimeInSecondsLeft: Int, remoteTimeInSecondsRight: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSecondsRight * 1000L
        CALENDAR_REMOTE_2.timeInMillis = remoteTimeInSecondsLeft * 1000L
        return daysDiff(CALENDAR_REMOTE_2, CALENDAR_REMOTE_1)
    }

    /**
     * Aligns both the input and the server's current time to their 05:30 day starts before taking
     * the difference. So 02:00 after midnight still counts as the same day as 23:00 the evening
     * before, and the result is 0.
     */
    fun getRemoteDayDiffAligned(remoteTimeInSeconds: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSeconds * 1000L
        if (CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_1[Calendar.MINUTE] < 30) {
            CALENDAR_REMOTE_1.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_1[Calendar.MINUTE] = 30
        CALENDAR_REMOTE_1[Calendar.SECOND] = 0
        CALENDAR_REMOTE_2.timeInMillis = HttpClient.getServerTime()
        if (CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_2[Calendar.MINUTE] < 30) {
            CALENDAR_REMOTE_2.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_2[Calendar.MINUTE] = 30
        CALENDAR_REMOTE_2[Calendar.SECOND] = 0
        CALENDAR_REMOTE_2[Calendar.MILLISECOND] = 0
        return daysDiff(CALENDAR_REMOTE_2, CALENDAR_REMOTE_1)
    }

    /**
     * If right is not positive, the server's current time is used in its place. The result is
     * left's aligned day minus right's aligned day, because daysDiff receives right first.
     */
    fun getRemoteDayDiffAligned(remoteTimeInSecondsLeft: Int, remoteTimeInSecondsRight: Int = -1): Int {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSecondsLeft * 1000L
        if (CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_1[Calendar.MINUTE] < 30) {
            CALENDAR_REMOTE_1.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_REMOTE_1[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_1[Calendar.MINUTE] = 30
        CALENDAR_REMOTE_1[Calendar.SECOND] = 0
        CALENDAR_REMOTE_2.timeInMillis = if (remoteTimeInSecondsRight > 0) remoteTimeInSecondsRight * 1000L else HttpClient.getServerTime()
        if (CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] < 5 || CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] == 5 && CALENDAR_REMOTE_2[Calendar.MINUTE] < 30) {
            CALENDAR_REMOTE_2.add(Calendar.DAY_OF_YEAR, -1)
        }
        CALENDAR_REMOTE_2[Calendar.HOUR_OF_DAY] = 5
        CALENDAR_REMOTE_2[Calendar.MINUTE] = 30
        CALENDAR_REMOTE_2[Calendar.SECOND] = 0
        CALENDAR_REMOTE_2[Calendar.MILLISECOND] = 0
        return daysDiff(CALENDAR_REMOTE_2, CALENDAR_REMOTE_1)
    }

    /**
     * Compares only hour and minute in Berlin and ignores the date. A left time of 08:15 and a
     * right time of 09:00 on any other date give true. Seconds are not compared, and equal hour
     * and minute give true only when equalTimeAllowed is set.
     */
    fun isRemoteRelativeHourMinBefore(remoteTimeInSecondsLeft: Int, remoteTimeInSecondsRight: Int, equalTimeAllowed: Boolean = true): Boolean {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSecondsRight * 1000L
        CALENDAR_REMOTE_2.timeInMillis = remoteTimeInSecondsLeft * 1000L
        if (CALENDAR_REMOTE_2.get(Calendar.HOUR_OF_DAY) < CALENDAR_REMOTE_1.get(Calendar.HOUR_OF_DAY)) {
            return true
        } else if (CALENDAR_REMOTE_2.get(Calendar.HOUR_OF_DAY) == CALENDAR_REMOTE_1.get(Calendar.HOUR_OF_DAY)) {
            if (equalTimeAllowed && CALENDAR_REMOTE_2.get(Calendar.MINUTE) <= CALENDAR_REMOTE_1.get(Calendar.MINUTE)) {
                return true
            } else if (CALENDAR_REMOTE_2.get(Calendar.MINUTE) < CALENDAR_REMOTE_1.get(Calendar.MINUTE)) {
                return true
            }
        }
        return false
    }

    /**
     * Mirror of the before check, using greater-than in place of less-than; equal hour and minute
     * again count only with equalTimeAllowed.
     */
    fun isRemoteRelativeHourMinAfter(remoteTimeInSecondsLeft: Int, remoteTimeInSecondsRight: Int, equalTimeAllowed: Boolean = true): Boolean {
        CALENDAR_REMOTE_1.timeInMillis = remoteTimeInSecondsRight * 1000L
        CALENDAR_REMOTE_2.timeInMillis = remoteTimeInSecondsLeft * 1000L
        if (CALENDAR_REMOTE_2.get(Calendar.HOUR_OF_DAY) > CALENDAR_REMOTE_1.get(Calendar.HOUR_OF_DAY)) {
            return true
        } else if (CALENDAR_REMOTE_2.get(Calendar.HOUR_OF_DAY) == CALENDAR_REMOTE_1.get(Calendar.HOUR_OF_DAY)) {
            if (equalTimeAllowed && CALENDAR_REMOTE_2.get(Calendar.MINUTE) >= CALENDAR_REMOTE_1.get(Calendar.MINUTE)) {
                return true
            } else if (CALENDAR_REMOTE_2.get(Calendar.MINUTE) > CALENDAR_REMOTE_1.get(Calendar.MINUTE)) {
                return true
            }
        }
        return false
    }

    /**
     * Hours from the given time to the same wall-clock time one day later in Berlin. This is 24 on
     * most days, and 23 or 25 on days when the clocks change for daylight saving.
     */
    fun getRemoteHoursOfDay(dateInSeconds: Int): Int {
        CALENDAR_REMOTE_1.timeInMillis = dateInSeconds * 1000L
        CALENDAR_REMOTE_1.add(Calendar.DAY_OF_YEAR, 1)
        return ((CALENDAR_REMOTE_1.timeInMillis / 1000 - dateInSeconds.toLong()) / 3600).toInt()
    }

    fun getLocalHoursOfDay(dateInSeconds: Int): Int {
        CALENDAR_LOCAL_1.timeInMillis = dateInSeconds * 1000L
        CALENDAR_LOCAL_1.add(Calendar.DAY_OF_YEAR, 1)
        return ((CALENDAR_LOCAL_1.timeInMillis / 1000 - dateInSeconds.toLong()) / 3600).toInt()
    }

    /**
     * Returns local midnight of the given time's date, in epoch seconds.
     */
    fun getLocalDay(timeInSeconds: Int): Int {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY] = 0
        CALENDAR_LOCAL_1[Calendar.MINUTE] = 0
        CALENDAR_LOCAL_1[Calendar.SECOND] = 0
        CALENDAR_LOCAL_1[Calendar.MILLISECOND] = 0
        return (CALENDAR_LOCAL_1.timeInMillis / 1000L).toInt()
    }

    /**
     * Returns today's local day minus the given time's local day, so a time yesterday gives 1. The
     * sign is the reverse of getRemoteDayDiff.
     */
    fun getLocalDayDiff(timeInSeconds: Int): Int {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        CALENDAR_LOCAL_2.timeInMillis = System.currentTimeMillis()
        return daysDiff(CALENDAR_LOCAL_1, CALENDAR_LOCAL_2)
    }

    /**
     * Returns left's local day minus right's local day.
     */
    fun getLocalDayDiff(localTimeInSecondsLeft: Int, localTimeInSecondsRight: Int = -1): Int {
        CALENDAR_LOCAL_1.timeInMillis = localTimeInSecondsRight * 1000L
        CALENDAR_LOCAL_2.timeInMillis = localTimeInSecondsLeft * 1000L
        return daysDiff(CALENDAR_LOCAL_1, CALENDAR_LOCAL_2)
    }

    /**
     * The result is right's day minus left's day, so it is positive when right is later and
     * negative when it is earlier. Across year boundaries, the lengths of the years passed are
     * added. Day 364 of a 365-day year to day 2 of the next gives 2 - 364 + 365 = 3.
     */
    fun daysDiff(left: Calendar, right: Calendar): Int {
        // When left is in a later year, the arguments are swapped and the sign is flipped, so the
        // loop below only ever counts forward.
        return if (left[Calendar.YEAR] > right[Calendar.YEAR]) {
            -daysDiff(right, left)
        } else if (left[Calendar.YEAR] < right[Calendar.YEAR]) {
            // A clone is stepped through the years, so neither argument is changed.
            val clone = left.clone() as Calendar
            var days = right[Calendar.DAY_OF_YEAR] - left[Calendar.DAY_OF_YEAR]
            while (clone[Calendar.YEAR] < right[Calendar.YEAR]) {
                // The actual number of days in the clone's current year, 365 or 366, is added once
                // for each year between the two calendars.
                days += clone.getActualMaximum(Calendar.DAY_OF_YEAR)
                clone.add(Calendar.YEAR, 1)
            }
            days
        } else {
            right[Calendar.DAY_OF_YEAR] - left[Calendar.DAY_OF_YEAR]
        }
    }

    /**
     * Counts how many whole years can be added to right before it passes left. One day short of
     * the third anniversary gives 2, and the anniversary itself gives 3. If right is already after
     * left, the loop never runs and the result is -1.
     */
    fun yearsDiff(left: Calendar, right: Calendar): Int {
        val clone = right.clone() as Calendar
        var res = -1
        while (!clone.after(left)) {
            clone.add(Calendar.YEAR, 1)
            res++
        }
        return res
    }

    /**
     * Used as the array size, so that DAY_OF_WEEK can be indexed directly by Calendar's day
     * constants, which run from SUNDAY = 1 to SATURDAY = 7.
     */
    private val max: Int = Helper.max(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY) + 1

    // Maps Calendar.DAY_OF_WEEK to an index with Monday = 0 and Sunday = 6
    val DAY_OF_WEEK = IntArray(max)

    /**
     * Calendar numbers Monday to Saturday as 2 to 7, so subtracting 2 gives 0 to 5. Sunday is 1
     * and is set to 6 by hand. Index 0 is never set.
     */
    init {
        DAY_OF_WEEK[Calendar.MONDAY] = Calendar.MONDAY - 2
        DAY_OF_WEEK[Calendar.TUESDAY] = Calendar.TUESDAY - 2
        DAY_OF_WEEK[Calendar.WEDNESDAY] = Calendar.WEDNESDAY - 2
        DAY_OF_WEEK[Calendar.THURSDAY] = Calendar.THURSDAY - 2
        DAY_OF_WEEK[Calendar.FRIDAY] = Calendar.FRIDAY - 2
        DAY_OF_WEEK[Calendar.SATURDAY] = Calendar.SATURDAY - 2
        DAY_OF_WEEK[Calendar.SUNDAY] = 6
    }

    /**
     * Unlike most methods here, this one takes milliseconds and reads the day in the local zone.
     */
    fun getDayOfWeekStartingMonday(timeInMilliseconds: Long): Int {
        CALENDAR_LOCAL_1.timeInMillis = timeInMilliseconds
        return DAY_OF_WEEK[CALENDAR_LOCAL_1[Calendar.DAY_OF_WEEK]]
    }

    val currentSystemTimeInMillis: Long
        get() = System.currentTimeMillis()
    val currentSystemTimeInSeconds: Int
        get() = (System.currentTimeMillis() / 1000L).toInt()
    val currentSystemTimeInSecondsCleaned: Int
        get() = getTimeInSecondsCleaned(currentSystemTimeInMillis)

    /**
     * A positive millisecond value takes priority, then a positive second value, then the current
     * system time. The result is rounded down to a whole minute: 125 seconds becomes 120.
     */
    fun getTimeInSecondsCleaned(timeInMillis: Long = -1L, timeInSeconds: Int = -1): Int {
        var timeInSeconds = timeInSeconds
        if (0 < timeInMillis) {
            timeInSeconds = (timeInMillis / 1000L).toInt()
        } else if (timeInSeconds <= 0) {
            timeInSeconds = currentSystemTimeInSeconds
        }
        return timeInSeconds - timeInSeconds % 60
    }

    /**
     * The index is Monday-based, from DAY_OF_WEEK, into the dateDayShort string array.
     */
    fun getStringDayShortFromCalendar(context: Context, calendar: Calendar): String {
        return context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[calendar[Calendar.DAY_OF_WEEK]]]
    }

    /**
     * Builds the short day name, a comma, then day.month.year with zero padding. One is added to
     * the month because Calendar.MONTH counts from 0.
     */
    fun formatDayDate(context: Context, timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(
            Locale.GERMAN, "%s, %02d.%02d.%04d", context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[CALENDAR_LOCAL_1[Calendar.DAY_OF_WEEK]]], CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH], CALENDAR_LOCAL_1[Calendar.MONTH] + 1, CALENDAR_LOCAL_1[Calendar.YEAR]
        )
    }

    fun formatDate(timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(Locale.GERMAN, "%02d.%02d.%04d", CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH], CALENDAR_LOCAL_1[Calendar.MONTH] + 1, CALENDAR_LOCAL_1[Calendar.YEAR])
    }

    /**
     * Same as formatDayDate but with a period after the day name and 24-hour hour:minute appended.
     */
    fun formatDayDateTime(context: Context, timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(
            Locale.GERMAN, "%s. %02d.%02d.%04d %02d:%02d", context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[CALENDAR_LOCAL_1[Calendar.DAY_OF_WEEK]]], CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH], CALENDAR_LOCAL_1[Calendar.MONTH] + 1, CALENDAR_LOCAL_1[Calendar.YEAR], CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_1[Calendar.MINUTE]
        )
    }

    /**
     * Leaves the year out and puts fixed spaces in its place before the time.
     */
    fun formatDayDateTimeNoYear(context: Context, timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(
            Locale.GERMAN, "%s. %02d.%02d.    %02d:%02d", context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[CALENDAR_LOCAL_1[Calendar.DAY_OF_WEEK]]], CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH], CALENDAR_LOCAL_1[Calendar.MONTH] + 1, CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_1[Calendar.MINUTE]
        )
    }

    fun formatDayDateNoYear(context: Context, timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(
            Locale.GERMAN, "%s. %02d.%02d.", context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[CALENDAR_LOCAL_1[Calendar.DAY_OF_WEEK]]], CALENDAR_LOCAL_1[Calendar.DAY_OF_MONTH], CALENDAR_LOCAL_1[Calendar.MONTH] + 1
        )
    }

    fun formatTimeHourMin(timeInSeconds: Int): String {
        CALENDAR_LOCAL_1.timeInMillis = timeInSeconds * 1000L
        return String.format(Locale.GERMAN, "%02d:%02d", CALENDAR_LOCAL_1[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_1[Calendar.MINUTE])
    }

    /**
     * Chooses a label from the local day difference, which is the target's day minus today's day.
     * A time tomorrow gives 1 and is shown as "Morgen" plus the time. Differences outside -1 to 2
     * fall back to the day name and date.
     */
    fun formatDayTimeByTimeHint(context: Context, timeInSeconds: Int, daysInFuture: Int = 2): String {
        val timeNow = localCalendarInstance
        CALENDAR_LOCAL_2.timeInMillis = timeInSeconds * 1000L
        when (daysDiff(timeNow, CALENDAR_LOCAL_2)) {
            0 -> { // Today
                return String.format(Locale.GERMAN, "Heute %02d:%02d", CALENDAR_LOCAL_2[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_2[Calendar.MINUTE])
            }

            1 -> { // Tomorrow
                return String.format(Locale.GERMAN, "Morgen %02d:%02d", CALENDAR_LOCAL_2[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_2[Calendar.MINUTE])
            }

            -1 -> { // yesterday
                return String.format(Locale.GERMAN, "Gestern %02d:%02d", CALENDAR_LOCAL_2[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_2[Calendar.MINUTE])
            }

            // "Übermorgen" is used only when daysInFuture is above 1; otherwise two days ahead
            // also falls back to the day name and date.
            2 -> {
                if (1 < daysInFuture) {
                    return String.format(Locale.GERMAN, "Übermorgen %02d:%02d", CALENDAR_LOCAL_2[Calendar.HOUR_OF_DAY], CALENDAR_LOCAL_2[Calendar.MINUTE])
                } else {
                    return formatDayTimeByTimeHintDoElse(context, CALENDAR_LOCAL_2)
                }
            }

            else -> {
                return formatDayTimeByTimeHintDoElse(context, CALENDAR_LOCAL_2)
            }
        }
    }

    /**
     * Reads the calendar passed in, which is CALENDAR_LOCAL_2 as set by formatDayTimeByTimeHint,
     * so nothing may change that calendar in between.
     */
    private fun formatDayTimeByTimeHintDoElse(context: Context, calendar: Calendar): String = String.format(
        Locale.GERMAN,
        "%s %02d.%02d. %02d:%02d",
        context.resources.getStringArray(R.array.dateDayShort)[DAY_OF_WEEK[calendar[Calendar.DAY_OF_WEEK]]],
        calendar[Calendar.DAY_OF_MONTH],
        calendar[Calendar.MONTH] + 1,
        calendar[Calendar.HOUR_OF_DAY],
        calendar[Calendar.MINUTE],
    )

    /**
     * Returns false unless each side has a positive seconds or milliseconds value; where both are
     * given, milliseconds win.
     */
    fun isSameDay(timeInSecLeft: Int = -1, timeInSecRight: Int = -1, timeInMillisLeft: Long = -1, timeInMillisRight: Long = -1): Boolean {
        if (timeInSecLeft <= 0 && 0 >= timeInMillisLeft || timeInSecRight <= 0 && 0 >= timeInMillisRight) {
            return false
        }

        // Each side is aligned to its 05:30 Berlin day start, so 01:00 on one date and 23:00 on
        // the date before count as the same day. Separate calendars hold the two results, because
        // alignRemoteDay reuses CALENDAR_REMOTE_1.
        val calL = remoteCalendarInstance
        calL.timeInMillis = (if (0 < timeInMillisLeft) alignRemoteDay(-1, timeInMillisLeft) else alignRemoteDay(timeInSecLeft)) * 1000L
        val calR = remoteCalendarInstance
        calR.timeInMillis = (if (0 < timeInMillisRight) alignRemoteDay(-1, timeInMillisRight) else alignRemoteDay(timeInSecRight)) * 1000L

        return calL[Calendar.DAY_OF_MONTH] == calR[Calendar.DAY_OF_MONTH] &&
                calL[Calendar.MONTH] == calR[Calendar.MONTH] &&
                calL[Calendar.YEAR] == calR[Calendar.YEAR]
    }
}
