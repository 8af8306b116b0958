/*
 * Converts every fetched response to an entity, with no filtering against cached events, using the
 * owning callable's fetcher as the receiver for mapToEventEntity.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.functions.Function

internal class NewUserEventsMapper(
    private val callable: NewUserEventsCallable
) : Function<List<GetEventResponse>, List<EventEntity>> {
    override fun apply(events: List<GetEventResponse>) =
        events.map { with(callable.fetcher) { it.mapToEventEntity() } }
}
