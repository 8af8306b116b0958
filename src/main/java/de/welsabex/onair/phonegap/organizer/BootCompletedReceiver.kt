/*
 * Refreshes watch items through WatchItemManager once booting completes and logs any other action
 * as an error.
 */
package de.welsabex.onair.phonegap.organizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Ignores case; a null action does not match and is logged.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.action, true)) {
            WatchItemManager.refresh(context, true)
        } else {
            Log.e(TAG, "onReceive with action = " + intent.action)
        }
    }

    companion object {

        private const val TAG = "BootCompletedReceiver"
    }
}
