package de.welsabex.onair.phonegap.util

import android.content.Context

import de.welsabex.onair.phonegap.OnAirApplication

object Helper {

    @JvmField
    val EMPTY_INT_ARRAY = IntArray(0)

    /**
     * Image loading needs no set-up at start: Glide configures itself through OnAirGlideModule.
     */
    @JvmStatic
    fun picassoInit(context: Context) {
    }

    /**
     * True while one of the app's activities is resumed.
     */
    @JvmStatic
    fun isInForeground(): Boolean = OnAirApplication.getCurrentActivity() != null

    /**
     * A copy of the array with the new size, padded with 0 or cut.
     */
    @JvmStatic
    fun resize(array: IntArray, newSize: Int): IntArray = array.copyOf(newSize)

    @JvmStatic
    fun max(vararg values: Int): Int = values.maxOrNull() ?: Int.MIN_VALUE
}
