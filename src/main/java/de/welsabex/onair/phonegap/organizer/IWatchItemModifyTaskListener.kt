package de.welsabex.onair.phonegap.organizer

/**
 * The interface for Listener of task for adding or removing watch item.
 */
interface IWatchItemModifyTaskListener {

    /**
     * Is called, when the task has started.
     * @param id The ID of WatchItem for adding or removing from watch item list.
     */
    fun onWatchItemModifyTaskStarted(id: Long) {}

    /**
     * Is called, when the adding or removing was successful
     * @param result The result of operation
     * @param id The ID of WatchItem for adding or removing from watch item list.
     */
    fun onWatchItemModifyTaskSuccess(result: ModificationResult, id: Long)

    /**
     * Is called, when an error has occurred during the adding or removing.
     * @param errorCode The code of error
     * @param errorMsg The text of error
     * @param result The result of operation
     * @param id The ID of WatchItem for adding or removing from watch item list.
     */
    fun onWatchItemModifyTaskFailure(errorCode: Int, errorMsg: String?, result: ModificationResult, id: Long)
}
