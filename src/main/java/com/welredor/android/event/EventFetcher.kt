/*
 * Fetches a user's events from the API and packages them as UserEvents for the event sync engine.
 * `monitor` watches session ids and treats a session as a new user when its userId differs from
 * the previous session's userId. For a new user every fetched event is returned as cached. For an
 * existing user the API events are compared with the stored processed events, and only the unknown
 * ones come back as unprocessed. `apiEvents` throttles requests per user through the last-fetch
 * repository, sends the latest event time as a cursor, and turns every failure into an empty list.
 * The two time repositories are the state shared between fetches.
 */
package com.welredor.android.event

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.NamedRepositoryAdapter
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.pairWithPrevious
import com.welredor.android.common.printDeveloperMessageOnError
import com.welredor.android.common.printDeveloperMessageOnSuccess
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.EngineScheduler
import com.welredor.android.engine.EventSyncEngineStateTracker
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.lookalike.LookalikeDataProvider
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.ThirdPartyDataProcessor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import java.util.Date

class EventFetcher(
    private val sessionIdProvider: SessionIdProvider,
    internal val eventDao: EventDao,
    private val api: EventApi,
    private val lastFetchedTimeRepository: NamedRepositoryAdapter<Pair<String, Long>>,
    internal val latestFetchedEventTimeRepository: LatestEventTimeRepository,
    internal val configProvider: ConfigProvider,
    internal val lookalikeProvider: LookalikeDataProvider,
    internal val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    internal val segmentEventProcessor: SegmentEventProcessor,
    internal val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    internal val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    internal val logger: Logger,
    private val timeFunc: () -> Long
) {
    /**
     * `persistCachedEvents` is true only on the new-user path. There, `cached` holds the API
     * events and `unprocessed` is empty. On the existing-user path, `cached` holds the stored
     * processed events.
     */
    data class UserEvents(
        val persistCachedEvents: Boolean,
        val cached: List<EventEntity>,
        val unprocessed: List<EventEntity>,
        val latestFetchedEventTime: Date?
    )

    // Starts with the persisted latest event time and keeps the newest of it and the mapped event times
    private fun <T> List<T>.reduceToLatestEventTime(userId: String, mapper: (T) -> Date): Date? =
        asSequence()
            .map(mapper)
            .fold(latestFetchedEventTimeRepository.getLatestEventTime(userId)) { latest, date ->
                if (latest == null || latest < date) date else latest
            }

    /**
     * Because the fold starts from the persisted time, the result is never older than that time,
     * even when the API returns nothing.
     */
    internal fun fetchEventsForNewUser(userId: String, retry: Boolean): Single<UserEvents> =
        Single
            .defer { apiEvents(userId, retry).map { events -> events.map { it.mapToEventEntity() } } }
            .map { events -> UserEvents(true, events, emptyList(), events.reduceToLatestEventTime(userId) { it.time }) }
            .subscribeOn(Schedulers.io())

    /**
     * Example: the stored events carry welredorIds a and b, and the API returns a and c, so
     * unprocessed is [c]. The latest time is still taken over all API events, known ones included.
     */
    internal fun fetchEventsForExistingUser(userId: String, retry: Boolean): Single<UserEvents> =
        eventDao
            .processedEventsForUser(userId)
            .flatMap { daoEvents ->
                apiEvents(userId, retry).map { it to daoEvents }
            }
            .subscribeOn(Schedulers.io())
            .flatMap { pair ->
                Single.just(pair)
                    .compose(filterOutKnownEvents())
                    .map { events ->
                        UserEvents(
                            persistCachedEvents = false,
                            cached = pair.second,
                            unprocessed = events.toList(),
                            latestFetchedEventTime = pair.first.reduceToLatestEventTime(userId) { it.time }
                        )
                    }
            }

    /**
     * The completable only finishes when the session observable does. It emits no values.
     */
    internal fun monitor(engine: EventSyncEngineStateTracker, engineScheduler: EngineScheduler): Completable =
        sessionIdProvider.sessionIdObservable()
            .pairWithPrevious()
            .map { (previous, current) -> current.userId to (previous?.userId != current.userId) }
            .switchMap { (userId, isNewUser) ->
                val fetch = if (isNewUser) {
                    // A null previous session makes the comparison true, so the first emitted
                    // session always takes this branch.
                    fetchEventsForNewUser(userId, retry = true)
                } else {
                    fetchEventsForExistingUser(userId, retry = true)
                }
                // switchMap drops an unfinished fetch when a new session arrives, so a stale
                // user's events never reach the engine. The engine is updated on its own
                // scheduler.
                fetch
                    .observeOn(engineScheduler.engineScheduler())
                    .doOnSuccess { userEvents -> engine.updateEvents(userId, userEvents) }
                    .toObservable()
            }
            .ignoreElements()

    /**
     * Seconds from config are converted to milliseconds here, so 30 becomes 30000. Example: the
     * last fetch for this user was at 1000 and timeFunc returns 20000, so 31000 < 20000 is false
     * and no request is made. The trailing onErrorReturn means callers never see an error,
     * including a failed config read.
     */
    internal fun apiEvents(userId: String, retry: Boolean): Single<List<GetEventResponse>> =
        configProvider.configuration
            .firstOrError()
            .map { it.syncEventsWaitInSeconds }
            .subscribeOn(Schedulers.io())
            .flatMap { syncEventsWaitInSeconds ->
                if (shouldMakeEventsRequest(userId, syncEventsWaitInSeconds * 1000L)) {
                    // The cursor is null when no latest time is stored for the user.
                    val request = api.getEvents(
                        userId,
                        latestFetchedEventTimeRepository.getLatestEventTime(userId)?.let { DateAdapter.toDateString(it) }
                    )
                        .compose(networkErrorHandler.logError { "Error retrieving events for user $userId" })
                        .printDeveloperMessageOnError(logger, "fetching events")
                        .printDeveloperMessageOnSuccess(logger) { "Fetched events (${it.size})" }
                        .doOnSuccess { updateLastFetchTime(userId) }
                    // Retry wraps the whole request, so the last fetch time is stored only after
                    // an attempt succeeds. A failed attempt does not start the wait period.
                    if (retry) request.compose(networkErrorHandler.retryWhenConnected()) else request
                } else {
                    // A skipped request leaves the last fetch time untouched.
                    Single.just(emptyList())
                }
            }
            .onErrorReturn { emptyList() }

    // Only requests again once the configured wait time has passed since the last fetch for this user
    private fun shouldMakeEventsRequest(userId: String, syncEventsWaitTimeInMillis: Long): Boolean =
        lastFetchedTimeRepository.get()
            .toOption()
            .filter { it.first == userId }
            .map { it.second + syncEventsWaitTimeInMillis < timeFunc() }
            .getOrElse { true }

    private fun updateLastFetchTime(userId: String) {
        try {
            // A storage failure is reported and swallowed, so the fetched events are still
            // delivered. The next call may then request again without waiting.
            lastFetchedTimeRepository.store(userId to timeFunc())
        } catch (e: Exception) {
            errorReporter.report("Unable to persist last event fetch time", e)
        }
    }

    /**
     * Stored events with a null welredorId never match, so they filter out no API event.
     */
    private fun filterOutKnownEvents(): SingleTransformer<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> =
        SingleTransformer { upstream ->
            upstream.map { (apiEvents, daoEvents) ->
                val knownIds = daoEvents.mapNotNull { it.welredorId }.toSet()
                // The known ids are collected into a set for lookup. The lazy sequence is only
                // evaluated when the caller calls toList.
                apiEvents
                    .asSequence()
                    .filter { it.id !in knownIds }
                    .map { it.mapToEventEntity() }
            }
        }

    /**
     * The API id becomes `welredorId`, which is the value `filterOutKnownEvents` matches on later.
     * Missing segments and properties become empty collections.
     */
    internal fun GetEventResponse.mapToEventEntity() =
        EventEntity(
            userId = userId,
            name = name,
            time = time,
            sessionId = sessionId,
            viewId = viewId,
            segments = segments ?: emptyList(),
            properties = properties ?: emptyMap(),
            welredorId = id
        )
}
