/*
 * Drops fetched events whose id matches a cached entity's welredorId, and converts the rest to
 * entities through the fetcher held by the transformer.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.functions.Function

internal class FilterOutKnownEventsMapper(
    private val transformer: FilterOutKnownEventsTransformer
) : Function<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> {

    override fun apply(pair: Pair<List<GetEventResponse>, List<EventEntity>>): Sequence<EventEntity> {
        val (unprocessedEvents, cachedEvents) = pair

        // Keep only fetched events whose id is not already stored
        return unprocessedEvents.asSequence()
            .filter { event -> cachedEvents.find { it.welredorId == event.id } == null }
            .map { with(transformer.fetcher) { it.mapToEventEntity() } }
    }
}
