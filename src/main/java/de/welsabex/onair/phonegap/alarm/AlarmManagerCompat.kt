/*
 * Schedules and cancels PendingIntent alarms through the system AlarmManager, choosing the
 * scheduling call by platform level. newInstance picks a subclass from the running SDK and the
 * alarm-clock flag. Each subclass shares the base's nullable AlarmManager lookup and its cancel,
 * and overrides only the four-argument set. The three-argument set forwards with a null detail
 * intent, so callers may use either overload. When the system service cannot be obtained, every
 * call does nothing.
 */
package de.welsabex.onair.phonegap.alarm

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.AlarmManager.AlarmClockInfo
import android.app.PendingIntent
import android.content.Context
import android.os.Build

internal class AlarmManagerCompat {
    companion object {
        /**
         * Creates an specific instance of an Alarm Manager Wrapper for the current platform
         *
         * @param context The current context
         * @return an Alarm Manager
         */
        @JvmStatic
        internal fun newInstance(context: Context): IAlarmManagerCompat {
            // Defaults to plain exact alarms rather than the alarm-clock API.
            return newInstance(context, false)
        }

        /**
         * Creates an specific instance of an Alarm Manager Wrapper for the current platform
         *
         * @param context       The current context
         * @param useAlarmClock true, to use the alarm clock api, otherweise false
         * @return an Alarm Manager
         */
        @JvmStatic
        internal fun newInstance(context: Context, useAlarmClock: Boolean): IAlarmManagerCompat {
            // On API 23 or newer, for example SDK_INT 23 or 34, the Marshmallow variant is used;
            // any SDK_INT below 23 gets the Lollipop variant.
            return if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                AlarmManagerCompatMarshmallow(context, useAlarmClock)
            } else {
                AlarmManagerCompatLollipop(context, useAlarmClock)
            }
        }

        private open class AlarmManagerCompatBase(context: Context) : IAlarmManagerCompat {
            /**
             * Null when the safe cast fails, that is, when the lookup returned null or another
             * type; each method checks it before use.
             */
            protected var alarmManager: AlarmManager?

            init {
                alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            override fun set(
                type: Int,
                triggerAtMillis: Long,
                alertOperation: PendingIntent
            ) {
                set(type, triggerAtMillis, alertOperation, null)
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            override fun set(
                type: Int,
                triggerAtMillis: Long,
                alertOperation: PendingIntent,
                detailOperation: PendingIntent?
            ) {
                if (alarmManager != null) {
                    // Indexed assignment calls AlarmManager.set(type, triggerAtMillis, operation),
                    // which the platform may batch rather than fire exactly; detailOperation is
                    // not used here.
                    alarmManager!![type, triggerAtMillis] = alertOperation
                }
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            public override fun cancel(operation: PendingIntent) {
                if (alarmManager != null) {
                    alarmManager!!.cancel(operation)
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private class AlarmManagerCompatKitKat
        /**
         * Default Constructor
         *
         * @param context    The current context
         */
        (context: Context) : AlarmManagerCompatBase(context) {
            // Replaces the base's set with setExact so the alarm fires at the given time; the
            // detail intent is still not used.
            override fun set(
                type: Int,
                triggerAtMillis: Long,
                alertOperation: PendingIntent,
                detailOperation: PendingIntent?
            ) {
                if (alarmManager != null) {
                    alarmManager!!.setExact(type, triggerAtMillis, alertOperation)
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private class AlarmManagerCompatLollipop
        /**
         * Default Constructor
         *
         * @param context The current context
         */
            (context: Context, val useAlarmClock: Boolean) :
            AlarmManagerCompatBase(context) {
            override fun set(
                type: Int,
                triggerAtMillis: Long,
                alertOperation: PendingIntent,
                detailOperation: PendingIntent?
            ) {
                if (alarmManager != null) {
                    // The alarm-clock path ignores type. AlarmClockInfo takes triggerAtMillis as
                    // wall-clock time, and detailOperation becomes the intent the system may show
                    // for the upcoming alarm.
                    if (useAlarmClock) {
                        alarmManager!!.setAlarmClock(
                            AlarmClockInfo(
                                triggerAtMillis,
                                detailOperation
                            ), alertOperation
                        )
                    } else {
                        // Without the alarm-clock flag, the requested type and exact time are
                        // passed through.
                        alarmManager!!.setExact(type, triggerAtMillis, alertOperation)
                    }
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        private class AlarmManagerCompatMarshmallow
        /**
         * Default Constructor
         *
         * @param context The current context
         */
            (context: Context, val useAlarmClock: Boolean) :
            AlarmManagerCompatBase(context) {
            override fun set(
                type: Int,
                triggerAtMillis: Long,
                alertOperation: PendingIntent,
                detailOperation: PendingIntent?
            ) {
                if (alarmManager != null) {
                    // Same alarm-clock path as the Lollipop variant, with type again unused.
                    if (useAlarmClock) {
                        alarmManager!!.setAlarmClock(
                            AlarmClockInfo(
                                triggerAtMillis,
                                detailOperation
                            ), alertOperation
                        )
                    } else {
                        // setExactAndAllowWhileIdle lets the exact alarm fire while the device is
                        // in Doze idle, which plain setExact does not guarantee.
                        alarmManager!!.setExactAndAllowWhileIdle(
                            type,
                            triggerAtMillis,
                            alertOperation
                        )
                    }
                }
            }
        }
    }
}
