package de.welsabex.onair.phonegap.organizer

/**
 * Outcome of updating one item: changed, unchanged or failed.
 */
internal enum class AbstractItemUpdate {
    UPDATE,
    SAME,
    FAILED
}
