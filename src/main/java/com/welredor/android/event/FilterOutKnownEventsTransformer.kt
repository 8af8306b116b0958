/*
 * Adapts a Single of fetched and cached event lists into a Single of new event entities by mapping
 * it through FilterOutKnownEventsMapper.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Single
import io.reactivex.SingleTransformer

internal class FilterOutKnownEventsTransformer(
    val fetcher: EventFetcher
) : SingleTransformer<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> {

    override fun apply(upstream: Single<Pair<List<GetEventResponse>, List<EventEntity>>>): Single<Sequence<EventEntity>> {
        // A new mapper is built on each apply call, and it reads fetcher back from this
        // transformer.
        return upstream.map(FilterOutKnownEventsMapper(this))
    }
}
