/*
 * Turns epoch times into German display text: relative day words (Gestern through Übermorgen) or a
 * weekday abbreviation plus a "d.M." date, optionally followed by an hours:minutes time.
 * formatDate and formatDateTime take seconds and build on formatDay, while formatDayDate and
 * formatTime write digits straight into caller-owned char buffers without allocating strings.
 */
package de.welsabex.onair.phonegap.util

import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.R
import java.util.Calendar

object TextFormatHelper {
    private const val STRING_DATE_FORMAT_DAY_MONTH = "d.M."
    private const val STRING_TIME_FORMAT_FORMAT_HOUR_MINUTES = "kk:mm"

    private var dateSpanTime: Any? = null

    fun formatDate(timeInSeconds: Int): CharSequence {
        // Multiplying by 1000L widens to Long first; a seconds value such as 1,700,000,000 times
        // 1000 would overflow Int.
        val timeInMillis = timeInSeconds * 1000L
        val text = SpannableStringBuilder()
        formatDay(text, timeInMillis)
        return text
    }

    fun formatDay(builder: SpannableStringBuilder, timeInMillis: Long) {
        val now = TimeUtil.localCalendarInstance
        val date = TimeUtil.localCalendarInstance
        date.timeInMillis = timeInMillis
        // Only a difference of -1 to 2 days gets a word; any other distance, past or future, falls
        // through to the weekday plus date form.
        val diff = TimeUtil.daysDiff(now, date)
        if (diff == -1) {
            builder.append("Gestern")
        } else if (diff == 0) {
            builder.append("Heute")
        } else if (diff == 1) {
            builder.append("Morgen")
        } else if (diff == 2) {
            builder.append("Übermorgen")
        } else {
            val stringDateArray =
                ContextProvider.getAnyContext().getResources().getStringArray(R.array.dateDayShort)
            // The weekday value from TimeUtil indexes the dateDayShort resource array directly, so
            // that array's order must match what getDayOfWeekStartingMonday returns.
            val dayOfWeekId = TimeUtil.getDayOfWeekStartingMonday(timeInMillis)
            val dayOfWeek = stringDateArray[dayOfWeekId]

            builder.append(dayOfWeek)
            builder.append(' ')
            // The "d.M." pattern has no leading zeros, so 5 March renders as "5.3.".
            builder.append(DateFormat.format(STRING_DATE_FORMAT_DAY_MONTH, date))
        }
    }

    /**
     * Fills only slots 0-1 (weekday), 3-4 (day) and 6-7 (month); slots 2 and 5 are left untouched
     * for caller-set separators, so buf needs at least 8 chars.
     */
    fun formatDayDate(buf: CharArray, calendar: Calendar) {
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        when (dayOfWeek) {
            Calendar.MONDAY -> {
                buf[0] = 'M'
                buf[1] = 'O'
            }
            Calendar.TUESDAY -> {
                buf[0] = 'D'
                buf[1] = 'I'
            }
            Calendar.WEDNESDAY -> {
                buf[0] = 'M'
                buf[1] = 'I'
            }
            Calendar.THURSDAY -> {
                buf[0] = 'D'
                buf[1] = 'O'
            }
            Calendar.FRIDAY -> {
                buf[0] = 'F'
                buf[1] = 'R'
            }
            Calendar.SATURDAY -> {
                buf[0] = 'S'
                buf[1] = 'A'
            }
            Calendar.SUNDAY -> {
                buf[0] = 'S'
                buf[1] = 'O'
            }
        }

        val day = calendar.get(Calendar.DAY_OF_MONTH)
        buf[3] = ('0'.toInt() + day / 10).toChar()
        buf[4] = ('0'.toInt() + day % 10).toChar()
        // Calendar.MONTH is zero-based, hence +1; 7 March writes '0','7' at 3-4 and '0','3' at
        // 6-7.
        val month = calendar.get(Calendar.MONTH) + 1
        buf[6] = ('0'.toInt() + month / 10).toChar()
        buf[7] = ('0'.toInt() + month % 10).toChar()
    }

    /**
     * Writes a two-digit 0-23 hour into slots 0-1 and minutes into 3-4, leaving slot 2 for the
     * caller; 9:05 becomes '0','9',?,'0','5'.
     */
    fun formatTime(buf: CharArray, calendar: Calendar) {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        buf[0] = ('0'.toInt() + hour / 10).toChar()
        buf[1] = ('0'.toInt() + hour % 10).toChar()
        val minute = calendar.get(Calendar.MINUTE)
        buf[3] = ('0'.toInt() + minute / 10).toChar()
        buf[4] = ('0'.toInt() + minute % 10).toChar()
    }

    fun formatDateTime(timeInSeconds: Int): CharSequence {
        val timeInMillis = timeInSeconds * 1000L
        val text = SpannableStringBuilder()
        formatDay(text, timeInMillis)

        val timeText = DateFormat.format(
            STRING_TIME_FORMAT_FORMAT_HOUR_MINUTES, timeInMillis
        )
        text.append(' ')
        text.append(timeText)
        return text
    }
}
