/*
 * For one user/session input, fetches events, third-party data, lookalike data, connectivity and
 * the cache limit together, then applies them to the engine on the engine scheduler. The Boolean
 * from UserChangeDetector picks both the fetch path and whether the engine gets a full user update
 * or only a session update. Each source contributes only its first value, so at most one tuple is
 * emitted per input. Both branches end by writing events to the DAO and recording the latest
 * fetched event time.
 */
package com.welredor.android.event

import arrow.core.Tuple7
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.EngineScheduler
import com.welredor.android.engine.EventSyncEngineStateTracker
import com.welredor.android.event.db.model.mapToEvent
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.metrics.Metric
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Function5

// Fetches the user's events together with the data the engine needs, then
// updates the engine for a changed user or for a new session of the same user
internal class UserSyncMapper(
    private val fetcher: EventFetcher,
    private val engineScheduler: EngineScheduler,
    private val engine: EventSyncEngineStateTracker
) : Function<Pair<UserIdAndSessionId, Boolean>, ObservableSource<Tuple7<UserIdAndSessionId, Boolean, EventFetcher.UserEvents, Map<String, List<String>>, LookalikeData, Boolean, Int>>> {

    override fun apply(pair: Pair<UserIdAndSessionId, Boolean>): ObservableSource<Tuple7<UserIdAndSessionId, Boolean, EventFetcher.UserEvents, Map<String, List<String>>, LookalikeData, Boolean, Int>> {
        val (pairId, isNewUser) = pair

        val events = if (isNewUser) {
            fetcher.fetchEventsForNewUser(pairId.userId, true)
        } else {
            fetcher.fetchEventsForExistingUser(pairId.userId, true)
        }

        // firstOrError turns each stream into a Single of its first value; a stream that completes
        // empty fails the zip with NoSuchElementException.
        val thirdPartyData = fetcher.thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError()

        val lookalikeData = fetcher.lookalikeProvider.lookalikeData().firstOrError()

        // Connectivity is read once here and is used only for the initialisation metric in the
        // full-processing branch.
        val isOnline = fetcher.networkConnectivityProvider.observable.firstOrError()
            .map(ConnectedStatusMapper)

        // The limit is read once and passed to both the engine user update and every DAO insert
        // below.
        val cacheLimit = fetcher.configProvider.configuration.firstOrError()
            .map(CacheSizeLimitMapper)

        // Zip waits for all five Singles and packs their values with the input id and flag; if any
        // one of them fails, the whole result fails.
        return Single.zip(
            events,
            thirdPartyData,
            lookalikeData,
            isOnline,
            cacheLimit,
            Function5 { e, t, l, o, c -> Tuple7(pairId, isNewUser, e, t, l, o, c) }
        )
            .toObservable()
            .distinctUntilChanged()
            .observeOn(engineScheduler.engineScheduler())
            .doOnNext {
                val (userIdAndSession, shouldDoFullProcessing, userEvents, tPData, lData, connected, eventsCacheSizeLimit) = it
                val cachedEvents = userEvents.cached
                val unprocessedEvents = userEvents.unprocessed

                // True means the user id changed (previous 'a', next 'b'), so state is rebuilt
                // from all cached events; false means the same user has a new session, so only
                // newly fetched events are applied.
                if (shouldDoFullProcessing) {
                    // Segment processing of the cached events runs before the segment state is
                    // read inside the timed block below.
                    fetcher.segmentEventProcessor.processEvents(userIdAndSession.userId, cachedEvents.asSequence())

                    // The events are converted once to a list, so the logged size and the list
                    // handed to the engine match.
                    val cached = cachedEvents.asSequence()
                        .map(EventEntityToEvent).toList()

                    fetcher.logger.d { "EventFetcher - update user (total cached events - ${cached.size})" }

                    // Only the segment lookup and engine.updateUser are timed, and the elapsed
                    // time is reported as the update-user metric.
                    fetcher.metricTracker.trackTime(
                        {
                            // blockingFirst waits for the first segment state. A null state, or a
                            // state for another user, yields an empty set; for example, state
                            // ('b', {s1}) for user 'a' gives {}.
                            val segmentIds = fetcher
                                .segmentEventProcessor
                                .segmentStateObservable()
                                .blockingFirst()
                                .toOption()
                                .filter { userIdAndSession.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() }

                            engine.updateUser(
                                userIdAndSession.userId,
                                userIdAndSession.sessionId,
                                cached,
                                tPData,
                                segmentIds,
                                lData,
                                eventsCacheSizeLimit
                            )
                        },
                        { time -> Metric.timeToUpdateUser(time) }
                    )
                    // Memory and initialisation metrics are recorded after the engine update, with
                    // connected taken from the zipped connectivity flag.
                    fetcher.metricTracker.trackMemory()
                    fetcher.metricTracker.trackMetric(Metric.initialisation(connected))

                    // Cached and fetched entities go into one insert with the configured limit,
                    // and the spread passes the combined array as varargs.
                    fetcher.eventDao.insertEvents(eventsCacheSizeLimit, *(cachedEvents + unprocessedEvents).toTypedArray())
                    // The latest event time is saved only after the insert, keyed by this user and
                    // taken from the fetch result.
                    fetcher.latestFetchedEventTimeRepository.setLatestEventTime(userIdAndSession.userId, userEvents.latestFetchedEventTime)
                } else {
                    fetcher.logger.d { "EventFetcher - update session" }
                    // Only the newly fetched events reach the segment processor, the engine
                    // session update and the DAO, while cached events are not touched.
                    fetcher.segmentEventProcessor.processEvents(userIdAndSession.userId, unprocessedEvents.asSequence())

                    val mappedUnprocessed = unprocessedEvents.map { entity -> entity.mapToEvent() }
                    engine.updateSession(userIdAndSession.userId, userIdAndSession.sessionId, mappedUnprocessed)
                    fetcher.eventDao.insertEvents(eventsCacheSizeLimit, *unprocessedEvents.toTypedArray())
                    fetcher.latestFetchedEventTimeRepository.setLatestEventTime(userIdAndSession.userId, userEvents.latestFetchedEventTime)
                }
            }
    }
}
