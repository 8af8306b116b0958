package de.welsabex.onair.phonegap.alarm

import android.app.PendingIntent

/**
 * Wrapper interface for an Alarm Manager
 */
internal interface IAlarmManagerCompat {
    /**
     * @see AlarmManager.set
     */
    operator fun set(type: Int, triggerAtMillis: Long, alertOperation: PendingIntent)

    /**
     * @see AlarmManager.set
     */
    operator fun set(
        type: Int, triggerAtMillis: Long, alertOperation: PendingIntent,
        detailOperation: PendingIntent?
    )

    /**
     * @see AlarmManager.cancel
     */
    fun cancel(operation: PendingIntent)
}
