/*
 * Defines the reminder options for a watch item. Each option pairs a view id, a string resource
 * and a German fallback text with a flag for whether the item is kept and a lead time in minutes.
 * A lead time of -1 means no alarm, which alert exposes. The lookups map ids, texts or minutes
 * back to an option and fall back to RememberWithoutNotification when nothing matches.
 */
package de.welsabex.onair.phonegap.organizer

import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.R

enum class RememberType private constructor(internal val id: Int, private val textRes: Int, internal val text: String, internal val remember: Boolean, val minutes: Int) {

    DontRemember(
        R.id.remember_type_none,
        R.string.remember_type_text_dont_remember,
        "nicht merken",
        false,
        -1
    ),
    RememberWithoutNotification(
        R.id.remember_type_no_alarm,
        R.string.remember_type_text_remember_without_notification,
        "ohne Erinnerung",
        true,
        -1
    ),
    RememberWithNotificationAtBegin(
        R.id.remember_type_alarm_at_begin,
        R.string.remember_type_text_remember_with_notification_at_begin,
        "Erinnerung bei Beginn",
        true,
        0
    ),
    RememberWithNotification5MinutesBeforeBegin(
        R.id.remember_type_alarm_before_5_min,
        R.string.remember_type_text_remember_with_notification_5_minutes_before_begin,
        "5 min vorher",
        true,
        5
    ),
    RememberWithNotification15minutesBeforeBegin(
        R.id.remember_type_alarm_before_15_min,
        R.string.remember_type_text_remember_with_notification_15_minutes_before_begin,
        "15 min vorher",
        true,
        15
    ),
    RememberWithNotification30MinutesBeforeBegin(
        R.id.remember_type_alarm_before_30_min,
        R.string.remember_type_text_remember_with_notification_30_minutes_before_begin,
        "30 min vorher",
        true,
        30
    ),
    RememberWithNotification60MinutesBeforeBegin(
        R.id.remember_type_alarm_before_60_min,
        R.string.remember_type_text_remember_with_notification_60_minutes_before_begin,
        "1 Stunde vorher",
        true,
        60
    ),
    /**
     * The lead time is 60 * 24 = 1440 minutes.
     */
    RememberWithNotification24HoursBeforeBegin(
        R.id.remember_type_alarm_before_24_hour,
        R.string.remember_type_text_remember_with_notification_24_hours_before_begin,
        "24 Stunden vorher",
        true,
        60 * 24
    );

    val alert: Boolean
        get() = minutes != -1

    override fun toString(): String {
        // Uses the localized resource, read through ContextProvider.getAnyContext(), and the
        // built-in text only when textRes is 0.
        return if (textRes != 0) ContextProvider.getAnyContext().getString(textRes) else text
    }

    companion object {

        /**
         * Only options with remember set to true count, so -1 matches RememberWithoutNotification
         * rather than DontRemember; 15 gives the 15-minute option, and 10 gives the fallback.
         */
        fun valueByMinutes(minutes: Int, valueIfNotFound: RememberType = RememberWithoutNotification): RememberType {
            return RememberType.entries.firstOrNull { it.remember && it.minutes == minutes } ?: valueIfNotFound
        }

        /**
         * Compares with the built-in text, not with the localized toString result.
         */
        fun valueByText(text: String, valueIfNotFound: RememberType = RememberWithoutNotification): RememberType {
            return RememberType.entries.firstOrNull { it.text == text } ?: valueIfNotFound
        }

        /**
         * Compares with the R.id value stored in each option.
         */
        fun valueById(id: Int, valueIfNotFound: RememberType = RememberWithoutNotification): RememberType {
            return RememberType.entries.firstOrNull { it.id == id } ?: valueIfNotFound
        }
    }
}
