package de.welsabex.onair.phonegap.organizer

/**
 * The interface for Observer that will be updated, when the watch item list has been changed
 */
interface IWatchItemObserver {

    /**
     * This method called when the watch item list has been changed.
     */
    fun onWatchItemsChanged()
}
