/*
 * Lists the outcomes of adding or removing a watch item that IWatchItemModifyTaskListener
 * callbacks receive.
 */
package de.welsabex.onair.phonegap.organizer

enum class ModificationResult {
    FAILURE,
    LIMIT_REACHED,
    NOTHING,
    CHANGED,
    REMOVED,
    ADDED,
    INVALID
}
