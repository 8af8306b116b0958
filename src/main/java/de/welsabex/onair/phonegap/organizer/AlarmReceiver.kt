/*
 * Handles an alarm broadcast by choosing a notification time and passing it to
 * WatchItemManager.showNotifications, logging instead when inputs are missing or unusable.
 */
package de.welsabex.onair.phonegap.organizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.evlator.httpx.HttpClient

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        WatchItemManager.logMe("AlarmReceiver on receive")

        if (context != null && intent != null) {
            // Takes the later of the intent's "time" extra (0 when absent) and
            // HttpClient.getServerTimeInt(), so 1000 and 1200 give 1200.
            val timestamp = Math.max(intent.getIntExtra("time", 0), HttpClient.getServerTimeInt())

            if (timestamp <= 0) {
                WatchItemManager.logMe("AlarmReceiver on receive, time = " + timestamp)
                return
            }

            WatchItemManager.showNotifications(context, timestamp)
        } else {
            WatchItemManager.logMe("AlarmReceiver on receive, context = " + context + ", intent = " + intent)
        }
    }
}
