package de.evlator.tele.organizer

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Kept started by WatchItemManager before API 26 while a reminder alarm is pending, so the
 * process keeps a higher priority. It does no work itself.
 */
class WatchItemService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY
}
