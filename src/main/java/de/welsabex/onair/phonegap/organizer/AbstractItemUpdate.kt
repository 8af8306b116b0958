/*
 * Lists three update outcomes, UPDATE, SAME and FAILED, without attached behavior.
 */
package de.welsabex.onair.phonegap.organizer

enum class AbstractItemUpdate {
    UPDATE,
    SAME,
    FAILED
}
