/*
 * Defers the API fetch for one user until the callable is called, then converts every returned
 * response to an entity via NewUserEventsMapper.
 */
package com.welredor.android.event

import com.welredor.android.event.db.model.EventEntity
import io.reactivex.SingleSource
import java.util.concurrent.Callable

internal class NewUserEventsCallable(
    val fetcher: EventFetcher,
    private val userId: String,
    private val retry: Boolean
) : Callable<SingleSource<List<EventEntity>>> {
    override fun call() =
        fetcher.apiEvents(userId, retry)
            .map(NewUserEventsMapper(this))
}
