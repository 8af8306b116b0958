/*
 * Wraps the entity-to-event conversion in a plain Kotlin function object so sequence map calls can
 * take it directly.
 */
package com.welredor.android.event

import com.welredor.android.engine.model.Event
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.db.model.mapToEvent

internal object EventEntityToEvent : (EventEntity) -> Event {
    override fun invoke(entity: EventEntity): Event = entity.mapToEvent()
}
