/*
 * Loads TV programme data from the EPG API through Bolts tasks and turns it into list models for
 * the app's screens. Methods that build screens from airings first call getAirings, which makes
 * sure a user exists and then lets fetchAirings assemble one AiringsResultSet from per-station
 * requests for one or two calendar days, joined by mergeResultSets when two days are involved.
 * Fetches are wrapped in CachedTask objects: one for the station map (60 minutes) and an LruCache
 * of per-day airing sets (15 minutes), so calls within that time share one task, even a task still
 * running. The mapping methods then filter and shape airings into DefaultBindableModel items,
 * insert ad placeholders where AdConfigurator allows, and getTopHighlights ranks current airings
 * by a weighted score whose weights come from AppConfig.
 */
package de.welsabex.onair.phonegap.daos;

import android.text.TextUtils;
import android.util.LruCache;

import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.BuildConfig;
import de.welsabex.onair.phonegap.ads.AdConfigurator;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * The injector keeps one instance, so mAllStationsTask and mCache are shared by every caller of
 * this repository and survive across screens.
 */
@Singleton
public class AiringsRepository {
    /**
     * Only stores the injected collaborators; no request is made until a fetch method is called.
     */
    @Inject
    public AiringsRepository(EpgApiV2 epgApi,  UserService userService, TextFormatHelper textFormatHelper, AppConfig appConfig) {
        this.mEpgApiV2 = epgApi;
        this.mUserManager = userService;
        this.mTextFormatHelper = textFormatHelper;
        this.mAppConfig = appConfig;
    }

    /**
     * Caps how many stations getTopHighlights looks at, and also serves as the denominator of the
     * station-position score, so changing it changes both the candidate set and the scores.
     */
    private static final int MAX_TOP_HIGHLIGHTS_CHANNELS = 12;

    private final EpgApiV2 mEpgApiV2;
    protected final UserService mUserManager;

    /**
     * Holds the last station request together with its key; it is replaced when the key differs or
     * the entry is no longer valid.
     */
    private CachedTask<Map<Long, Station>> mAllStationsTask;

    /**
     * Android's LruCache counts each entry as size 1 by default, so this keeps the two most
     * recently used day entries, which matches the at most two days one fetchAirings call needs.
     */
    private final LruCache<String, CachedTask<AiringsResultSet>> mCache = new LruCache<>(2);

    /**
     * The zone matters only when a ZonedDateTime is formatted: it is first moved to the device
     * zone, so the printed day is the device-local day; a LocalDate is printed as it is.
     */
    private DateTimeFormatter mLocalDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());

    private TextFormatHelper mTextFormatHelper;

    private AppConfig mAppConfig;

    /**
     * Airings carrying any of these genre names are left out of the top-highlight candidates;
     * matching is exact and case-sensitive.
     */
    private static final String[] EXCLUDED_HIGHLIGHT_GENRES = {"Nachrichten", "Magazin", "Doku & Reportage", "Talk", "Soap"};
    private static final Set<String> mExcludedHighlightGenres = new HashSet<>(Arrays.asList(EXCLUDED_HIGHLIGHT_GENRES));

    /**
     * Returns true as soon as one genre of the list is in the excluded set; a null list counts as
     * not excluded, so such airings remain candidates.
     */
    private static boolean containsExcludedGenre(List<String> genres){
        if(genres == null) return false;
        int numGenres = genres.size();
        for (int i = 0; i < numGenres; i++) {
            String genre = genres.get(i);
            if (mExcludedHighlightGenres.contains(genre)) return true;
        }
        return false;
    }

    /**
     * Builds a comparator that applies the given sort keys in order, using a later key only to
     * break ties of the earlier ones.
     */
    private static Comparator<Airing> getAiringsComparator(SortParameter... parameters) {
        return new AiringComparator(parameters);
    }

    /**
     * Chains the fetch after ensureCurrentUser, so a failed or cancelled user lookup makes the
     * returned task fail or cancel without any airing request being made.
     */
    Task<AiringsResultSet> getAirings(final ZonedDateTime time) {
        return mUserManager.ensureCurrentUser().onSuccessTask(new Continuation<OnAirUser, Task<AiringsResultSet>>() {
            @Override
            public Task<AiringsResultSet> then(Task<OnAirUser> task) throws Exception {
                return fetchAirings(time, task.getResult());
            }
        });
    }

    /**
     * The cache key is the plain concatenation of both arguments, so for example "abc" with 1 and
     * "ab" with the int "c1"-style collisions cannot happen only because the second value is
     * numeric; the same pair within 60 minutes returns the same task.
     */
    public Task<Map<Long, Station>> getAllStations(String customerIdentifier, int allTabDefault) {
        // Example: customer "abc" with allTabDefault 1 gives key "abc1"; a later call with the
        // same pair reuses the stored task while it is valid.
        String key = customerIdentifier + allTabDefault;
        if (mAllStationsTask != null && mAllStationsTask.isValid(key)) {
            return mAllStationsTask.task;
        }

        // The map is built on success only; a failed request leaves a faulted task in
        // mAllStationsTask, and isValid rejects faulted tasks, so the next call requests again.
        mAllStationsTask = new CachedTask<>(key, TimeUnit.MINUTES.toMillis(60), mEpgApiV2
                .fetchStations(customerIdentifier, allTabDefault, BuildConfig.CLIENT_ID)
                .onSuccess(new Continuation<retrofit2.Response<List<Station>>, Map<Long, Station>>() {
                    @Override
                    public Map<Long, Station> then(Task<retrofit2.Response<List<Station>>> task) throws Exception {
                        List<Station> stations = task.getResult().body();
                        // A LinkedHashMap keeps the order in which the API listed the stations,
                        // which getStationData relies on for its fallback of the first 100
                        // stations; a repeated id keeps its first position but the later Station
                        // object.
                        Map<Long, Station> idToStation = new LinkedHashMap<>(stations.size());
                        for (int i = 0, length = stations.size(); i < length; i++) {
                            Station station = stations.get(i);
                            idToStation.put(station.id(), station);
                        }
                        return idToStation;
                    }
                }));
        return mAllStationsTask.task;
    }

    /**
     * Resolves the chosen ids against the full station map; when no chosen id is known, the caller
     * still gets a non-empty default list as long as the API returned stations.
     */
    public Task<List<Station>> getStationData(final List<Long> chosenChannelIDs , String customerIdentifier , int allTabDefault) {
        return getAllStations(customerIdentifier, allTabDefault).onSuccess(new Continuation<Map<Long, Station>, List<Station>>() {
            @Override
            public List<Station> then(Task<Map<Long, Station>> task) throws Exception {
                Map<Long, Station> idToStation = task.getResult();
                List<Station> chosenStations = null;
                // A null or empty id list skips the lookup and goes straight to the fallback
                // below.
                if (chosenChannelIDs != null && !chosenChannelIDs.isEmpty()) {
                    // keeps the chosen order but drops duplicates
                    Set<Station> uniqueStations = new LinkedHashSet<>(chosenChannelIDs.size());
                    // Ids missing from the map are skipped; the Station objects come from the map,
                    // so a repeated id yields the same instance and the set drops it. Example: ids
                    // 5, 3, 5, 9 with 9 unknown give stations 5 and 3 in that order.
                    for (int i = 0, length = chosenChannelIDs.size(); i < length; i++) {
                        long stationId = chosenChannelIDs.get(i);
                        Station station = idToStation.get(stationId);
                        if (station != null) {
                            uniqueStations.add(station);
                        }
                    }
                    chosenStations = new ArrayList<>(uniqueStations);
                }
                // Falls back to the first up to 100 stations in API order when nothing was chosen
                // or none of the chosen ids exist, e.g. 40 known stations give all 40.
                return chosenStations == null || chosenStations.isEmpty()
                        ? new ArrayList<Station>(idToStation.values())
                        .subList(0, Math.min(idToStation.size(), 100))
                        : chosenStations;
            }
        });
    }

    /**
     * Joins the per-day result sets station by station using the position of each station, which
     * assumes every set lists the same stations in the same order, as fetchAirings builds them
     * from the same station list.
     */
    private AiringsResultSet mergeResultSets(LocalDate requestedDate, final List<AiringsResultSet> results) {
        // The accepted window runs from two hours before the requested day starts to five o'clock
        // on the following day, both in the device zone, so late-night airings of the previous
        // evening and the night after are kept.
        final ZonedDateTime timeStart = requestedDate.atStartOfDay(ZoneId.systemDefault()).minusHours(2);
        final ZonedDateTime timeEnd = requestedDate.plusDays(1).atTime(5,0).atZone(ZoneId.systemDefault());

        List<AiringsRecordSet> finalAirings = new ArrayList<>();
        for (AiringsResultSet current:results) {
            for (int stationIndex = 0, stationCount = current.size(); stationIndex < stationCount; stationIndex++) {
                AiringsRecordSet records = current.getByStationIndex(stationIndex);
                // The first result set creates one empty record per station position; later sets
                // reuse that record, so the output always has as many stations as the largest
                // input set.
                if(stationIndex >= finalAirings.size()){
                    finalAirings.add(new AiringsRecordSet(records.getStation(), new ArrayList<>(50)));
                }
                AiringsRecordSet finalAiringsRecordSet = finalAirings.get(stationIndex);
                // Merges into the list returned by getAirings of the new record, so the airings
                // from every day end up in that one list.
                mergeAirings(finalAiringsRecordSet.getAirings(), records.getAirings(), timeStart, timeEnd);
            }
        }
        return new AiringsResultSet(finalAirings);
    }

    /**
     * Adds to finalAirings the airings from extractData that lie before its first airing or after
     * its last one, clipped to the window, without touching the airings already present;
     * extractData is expected to be sorted by start.
     */
    private void mergeAirings(List<Airing> finalAirings, List<Airing> extractData, ZonedDateTime timeStart, ZonedDateTime timeEnd) {
        if(extractData == null || extractData.isEmpty()){
            return;
        }
        // With no airings yet, timeEnd acts as the first start, so every airing that starts before
        // timeEnd and ends after timeStart is prepended in the first pass.
        ZonedDateTime firstFinal = finalAirings.isEmpty() ? timeEnd : finalAirings.get(0).start();

        int startIdx = 0;
        int recordsBefore = 0;
        // Walks forward over extractData: airings that end before timeStart are counted and
        // skipped, and the walk stops at the first airing starting at or after the first kept
        // airing, leaving startIdx just past the block to prepend.
        for (int count = extractData.size(); startIdx < count; startIdx++) {
            Airing current = extractData.get(startIdx);
            if (current.end().isBefore(timeStart)) {
                recordsBefore++;
                continue;
            } else if (!current.start().isBefore(firstFinal)) {
                break;
            }
        }

        // Example: timeStart is the previous day at 22:00 and the first kept airing starts at
        // 06:00; airings ending at 21:30, then 22:30 to 23:30 and 23:30 to 01:00, give
        // recordsBefore 1, and the last two are inserted at the front.
        if (startIdx - recordsBefore > 0) {
            finalAirings.addAll(0, extractData.subList(recordsBefore, startIdx));
        }

        // Taken after the prepend, so the tail pass compares against the start of the last airing
        // now in the list; with an empty list it is timeEnd, and then nothing is appended because
        // no kept airing starts after timeEnd.
        ZonedDateTime lastFinal = finalAirings.isEmpty() ? timeEnd : finalAirings.get(finalAirings.size() - 1).start();
        // recordsAfter starts at the last index and is lowered for each trailing airing that
        // starts after timeEnd, so it ends up on the last airing inside the window.
        int endIdx = extractData.size() - 1, recordsAfter = endIdx;
        for (; endIdx >= 0; endIdx--) {
            Airing current = extractData.get(endIdx);
            // Airings starting after the window end are dropped from the tail.
            if (current.start().isAfter(timeEnd)) {
                recordsAfter--;
                continue;
            } else if (!current.start().isAfter(lastFinal)) {
                break;
            }
        }

        // Appends the index range from endIdx plus one through recordsAfter, i.e. airings that
        // start after the last kept airing and no later than timeEnd, keeping their order.
        if (recordsAfter - endIdx > 0) {
            finalAirings.addAll(extractData.subList(endIdx + 1, recordsAfter + 1));
        }
    }

    /**
     * Synchronized so that checking mCache and putting a new CachedTask happen as one step, which
     * lets concurrent callers for the same day share one set of requests.
     */
    private synchronized Task<AiringsResultSet> fetchAirings(final ZonedDateTime time, OnAirUser activeUser) {
        // A LinkedHashSet keeps timeDate first and collapses the two dates into one when they are
        // equal, so one or two days are requested.
        Set<LocalDate> dates = new LinkedHashSet<>(2);

        // timeDate is the day of the instant in the device zone, while time.toLocalDate uses the
        // zone carried by time; they differ when the two zones put the instant on different days,
        // e.g. 23:30 in a zone one hour ahead of the device zone.
        LocalDate timeDate = time.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        dates.add(timeDate);
        dates.add(time.toLocalDate());

        final List<Task<AiringsResultSet>> airingsTasks = new ArrayList<>();

        for (LocalDate date : dates) {
            final String formattedDate = mLocalDateFormatter.format(date);

            // The key combines the user's station ids with the day, so a changed station selection
            // never reuses airings fetched for another selection.
            String cacheKey = activeUser.getStationIds() + formattedDate;

            List<Task<AiringsRecordSet>> tasks = new ArrayList<>(activeUser.getStations().size());
            CachedTask<AiringsResultSet> cachedTask = mCache.get(cacheKey);
            // A missing, expired, cancelled or faulted entry triggers one request per station; a
            // still-running entry counts as valid and is shared.
            if (cachedTask == null || !cachedTask.isValid(cacheKey)) {
                for (int i = 0, count = activeUser.getStations().size(); i < count; i++) {
                    tasks.add(getStationAirings(activeUser.getStations().get(i), formattedDate, activeUser.getRegion().getCountryId()));
                }
                // whenAllResult keeps the order of the station tasks, so position i of the result
                // set belongs to station i of the user's list; if any station request fails, the
                // whole day task fails and is not reused.
                cachedTask = new CachedTask<>(cacheKey, TimeUnit.MINUTES.toMillis(15), Task.whenAllResult(tasks).onSuccess(new Continuation<List<AiringsRecordSet>, AiringsResultSet>() {
                    @Override
                    public AiringsResultSet then(Task<List<AiringsRecordSet>> task) throws Exception {
                        return new AiringsResultSet(task.getResult());
                    }
                }));

                // Putting a third day evicts the least recently used day from the two-entry cache.
                mCache.put(cacheKey, cachedTask);
            }
            airingsTasks.add(cachedTask.task);
        }

        return Task.whenAllResult(airingsTasks).onSuccess(new Continuation<List<AiringsResultSet>, AiringsResultSet>() {
            @Override
            public AiringsResultSet then(Task<List<AiringsResultSet>> task) throws Exception {
                // With a single day the result set is returned as fetched, without window
                // clipping; only the two-day case goes through mergeResultSets.
                if (task.getResult().size() == 1) {
                    return task.getResult().get(0);
                }

                // The merge uses timeDate as the requested day, so the window is placed around the
                // device-local day of the requested instant.
                return mergeResultSets(timeDate, task.getResult());
            }
        });
    }

    /**
     * Wraps one station's API response into a record that keeps the Station object, which later
     * code uses for header titles, logos and position lookups.
     */
    private Task<AiringsRecordSet> getStationAirings(final Station station, final String day, final String countryCode) {
        return mEpgApiV2
                .fetchAirings(countryCode, station.id(), day, BuildConfig.CLIENT_ID)
                .onSuccess(new Continuation<retrofit2.Response<List<Airing>>, AiringsRecordSet>() {
                    @Override
                    public AiringsRecordSet then(Task<retrofit2.Response<List<Airing>>> task) throws Exception {
                        return new AiringsRecordSet(station, task.getResult().body());
                    }
                });
    }

    /**
     * Searches airings in the current country; the date filter is ">" followed by the device-local
     * day of time, e.g. ">2024-01-05" style text built by mLocalDateFormatter.
     */
    public Task<List<AiringDetail>> fetchSearchResult(String query, ZonedDateTime time) {
        return mEpgApiV2
                .fetchSearchResults(Countries.currentCountry().getCountryId(),
                        query, ">" + mLocalDateFormatter.format(time), BuildConfig.CLIENT_ID)
                .onSuccess(new Continuation<retrofit2.Response<List<AiringDetail>>, List<AiringDetail>>() {
                    @Override
                    public List<AiringDetail> then(Task<retrofit2.Response<List<AiringDetail>>> task) throws Exception {

                        return task.getResult().body();
                    }
                });
    }

    /**
     * Returns the response body for one airing of one station in the given country, passing the
     * result of the request through unchanged.
     */
    public Task<AiringDetail> fetchAiringDetails(long stationId, long airingId, String countryCode) {

        return mEpgApiV2.fetchAiringDetail(countryCode, stationId,airingId, BuildConfig.CLIENT_ID).onSuccess(new Continuation<retrofit2.Response<AiringDetail>, AiringDetail>() {
            @Override
            public AiringDetail then(Task<retrofit2.Response<AiringDetail>> task) throws Exception {
                return task.getResult().body();
            }
        });
    }

    /**
     * Finds the position of a station in the list by comparing station ids, skipping null records
     * and records without a station; -1 means not found or empty input.
     */
    private static int getIdxOfStationInList(Station station, List<AiringsRecordSet> setList) {
        if(station == null || setList == null || setList.size()==0){
            return -1;
        }
        for(int i=0; i<setList.size();++i){
            AiringsRecordSet set = setList.get(i);
            if(set == null){
                continue;
            }
            Station setStation = set.getStation();
            if(setStation == null){
                continue;
            }
            if(setStation.id() == station.id()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the score of the first genre of the airing that has an entry in the map, in the
     * airing's genre order; an airing without genres scores 0.
     */
    private static double getGenreRatingForAiring(Airing airing, Map<String, Double> ratingGenreMap){
        if(airing == null || airing.genres() == null){
            return 0.0;
        }
        for (String genre : airing.genres()) {
            if(ratingGenreMap.containsKey(genre)){
                // Unboxing a null map value throws, which is caught here so the loop continues
                // with the next genre instead of failing the whole ranking.
                try{
                    return ratingGenreMap.get(genre);
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }
        }
        return 0.0;
    }


    /**
     * Ranks airings that have not yet ended on the first stations of the user's list, removes
     * repeated titles, fills slots by the genre placements from AppConfig and returns at most
     * maxNumElements models, built on a background thread.
     */
    public Task<List<DefaultBindableModel>> getTopHighlights(ZonedDateTime time, final int maxNumElements){
        return getAirings(time).onSuccessTask(new Continuation<AiringsResultSet,Task<List<DefaultBindableModel>>>(){
            @Override
            public Task<List<DefaultBindableModel>> then(final Task<AiringsResultSet> task) throws Exception{
                return Task.callInBackground(new Callable<List<DefaultBindableModel>>(){
                    @Override
                    public List<DefaultBindableModel> call() throws Exception{
                    //region fetch Data for calculation
                    List<AiringsRecordSet> airings = task.getResult().getData().subList(0, Math.min(task.getResult().size(), MAX_TOP_HIGHLIGHTS_CHANNELS));
                    // Current time in UTC truncated to whole seconds; it is the reference for both
                    // the running filter and the prime-time score below.
                    ZonedDateTime delayedTime = Instant.ofEpochSecond(System.currentTimeMillis() / 1000).atZone(ZoneId.of("UTC"));
                    // As named, this lies 30 minutes before delayedTime, so any airing ending
                    // before it also ends before delayedTime, and the filter below keeps exactly
                    // the airings that end at or after now.
                    ZonedDateTime timePlus120min = delayedTime.minusMinutes(30);

                    List<Airing> airingTop = new ArrayList<>();
                    double maxTmdbPopularity = -1.0; // start with negative one to be smaller than 0 (as the values are 0 for all entries which didnt found anything on TMDB)

                    // bring all runnning airings to a flat list and
                    // calc higestTMDBPopularity
                    for (int i = 0, numRecordSets = airings.size(); i < numRecordSets; ++i) {
                        // Flattens the station records into airingTop while keeping airings from
                        // all stations in station order; null lists and null airings are skipped.
                        AiringsRecordSet airingsRecordSet = airings.get(i);
                        List<Airing> airingsRecordSetList = airingsRecordSet.getAirings();
                        if (airingsRecordSetList == null) {
                            continue;
                        }
                        for (int j = 0, numAiringsInSet = airingsRecordSetList.size(); j < numAiringsInSet; ++j) {
                            Airing curr = airingsRecordSetList.get(j);
                            if (curr == null) {
                                continue;
                            }
                            if (curr.end().isBefore(timePlus120min) || curr.end().isBefore(delayedTime)) {
                                continue;
                            }
                            // Airings with an excluded genre are removed before scoring, so they
                            // also do not raise maxTmdbPopularity.
                            if (containsExcludedGenre(curr.genres())) {
                                continue;
                            }
                            airingTop.add(curr);
                            // prevent negative numbers (thats why >0)
                            if (curr.popularity() > 0.0f && curr.popularity() > maxTmdbPopularity) {
                                // Only positive popularities can raise the maximum, so the TMDB
                                // score below is popularity divided by the highest positive
                                // popularity among the candidates, e.g. 30 over a maximum of 60
                                // gives 0.5.
                                maxTmdbPopularity = curr.popularity();
                            }
                        }
                    }
                    //endregion

                    //region for each airing: calculate rating
                    final Map<String, Double> ratingGenreMap = mAppConfig.getRatingGenreMap();
                    // calculate rating
                    double TEST_DURATION_REF = mAppConfig.getRatingScaleDuration();

                    // Each weight is read once per ranking from AppConfig; zero or negative
                    // weights switch their score off in the sums below.
                    double RATE_FACTOR_HIGHLIGHT_FLAG  = mAppConfig.getRatingWeightHighlight();
                    double RATE_FACTOR_GENRE_INTEREST = mAppConfig.getRatingWeightGenre();
                    double RATE_FACTOR_DURATION = mAppConfig.getRatingWeightDuration();
                    double RATE_FACTOR_STATIONIDX = mAppConfig.getRatingWeightStationOrder();
                    double RATE_FACTOR_TMDB = mAppConfig.getRatingWeightTMDB();
                    double RATE_FACTOR_TIME = mAppConfig.getRatingWeightPrimeTime();

                    Set<String> airingsAllreadyUsed = new HashSet<>();
                    ArrayList<AiringRatingInfo> airingRatingInfos = new ArrayList<>();
                    // Takes today's UTC date, sets 20:15:00 and then reads that wall time in
                    // Europe/Berlin, so the reference is 20:15 Berlin time on the current UTC day.
                    ZonedDateTime reference_time = delayedTime.withMinute(15).withHour(20).withSecond(0).withZoneSameLocal(ZoneId.of("Europe/Berlin"));
                    for (Airing curr : airingTop) {
                        double totalRating = 0.0;
                        double currRatingTime = 0.0;
                        double currRatingTMDB = 0.0;
                        double currRatingStationIdx = 0.0;
                        double currRatingDuration = 0.0;
                        double currRatingHighlight = 0.0;
                        double currRatingGenre = 0.0;

                        // Absolute distance in seconds between the airing start and the 20:15
                        // reference, before or after.
                        double differenceEpochSeconds = Math.abs(curr.start().toEpochSecond() - reference_time.toEpochSecond());
                        // distance to the prime time reference, scaled by 20:15 in seconds
                        currRatingTime = 1.0 - (differenceEpochSeconds / (20*60*60 + 15*60));

                        // Uses maxTmdbPopularity from the first pass; an airing with the highest
                        // positive popularity scores 1.0 here.
                        currRatingTMDB = (curr.popularity() / maxTmdbPopularity) ;

                        // Station position counts from 1, and an airing whose station is not among
                        // the checked records gets the cap 12, which makes its station score 0.
                        int idxInRecordSetList = getIdxOfStationInList(curr.station(), airings);
                        if(idxInRecordSetList == -1){
                            idxInRecordSetList = MAX_TOP_HIGHLIGHTS_CHANNELS;
                        }else{
                            idxInRecordSetList +=1;
                        }

                        double maxStationIdx = MAX_TOP_HIGHLIGHTS_CHANNELS;
                        // Example: the first station gives 1 minus 1 over 12, about 0.917; the
                        // twelfth gives 0.
                        currRatingStationIdx = (1.0 - (idxInRecordSetList / maxStationIdx));

                        // limit the max. valid duration by TEST_DURATION_REF
                        double currDuration = -1.0;
                        if (curr.end() != null && curr.start() != null) {
                            // The seconds difference is divided as a long, so the minutes are
                            // whole minutes, e.g. 5,430 seconds become 90.
                            currDuration =(curr.end().toEpochSecond() - curr.start().toEpochSecond()) / 60;
                        }
                        // Duration score is minutes over the reference duration capped at 1.0;
                        // with a reference of 90, a 45-minute airing scores 0.5 and a 120-minute
                        // airing 1.0. Zero or unknown duration scores 0.
                        if (currDuration > 0.0) {
                            currRatingDuration = currDuration / TEST_DURATION_REF;
                            currRatingDuration = Math.min(1.0, currRatingDuration);
                        } else {
                            currRatingDuration = 0.0;
                        }

                        // The highlight flag adds the full highlight weight or nothing.
                        currRatingHighlight = (curr.highlight() == true?1.0:0.0);

                        // Genre interest comes from the AppConfig map, using the first genre of
                        // the airing that the map knows.
                        currRatingGenre = getGenreRatingForAiring(curr, ratingGenreMap);

                        // weight values
                        double weightTime =RATE_FACTOR_TIME> 0.0 ? RATE_FACTOR_TIME : 0.0;
                        // Weights are clamped so that negative config values cannot subtract from
                        // the total.
                        double weightTMDB =RATE_FACTOR_TMDB> 0.0 ? RATE_FACTOR_TMDB : 0.0;
                        double weightStationIdx = RATE_FACTOR_STATIONIDX> 0.0 ? RATE_FACTOR_STATIONIDX : 0.0;
                        double weightDuration = RATE_FACTOR_DURATION> 0.0 ? RATE_FACTOR_DURATION : 0.0;
                        double weightHighlight = RATE_FACTOR_HIGHLIGHT_FLAG> 0.0 ? RATE_FACTOR_HIGHLIGHT_FLAG : 0.0 ;
                        double weightGenre = RATE_FACTOR_GENRE_INTEREST> 0.0 ? RATE_FACTOR_GENRE_INTEREST : 0.0;
                        // calculate weighted totalRating
                        double ratingTime = (weightTime > 0.0 ? (currRatingTime * weightTime) : 0.0);
                        // Each product is only taken for a positive weight; the total is the plain
                        // sum of all six weighted scores, with no normalisation.
                        double ratingTMDB = (weightTMDB > 0.0 ? (currRatingTMDB * weightTMDB) : 0.0);
                        double ratingStationIdx =(weightStationIdx > 0.0 ? (currRatingStationIdx * weightStationIdx) : 0.0);
                        double ratingDuration = (weightDuration > 0.0 ? (currRatingDuration * weightDuration) : 0.0);
                        double ratingHighlight = (weightHighlight > 0.0 ? (currRatingHighlight * weightHighlight) : 0.0);
                        double ratingGenre = (weightGenre > 0.0 ? (currRatingGenre * weightGenre) : 0.0);
                        // calculate final rating of curr airing
                        totalRating = ratingTime + ratingTMDB + ratingStationIdx + ratingDuration + ratingHighlight + ratingGenre;
                        // add to list
                        AiringRatingInfo airingRatingEntry = AiringRatingInfo.buildFrom(curr, totalRating);
                        // Each entry keeps the airing id, which the duplicate removal below uses
                        // to find the entry again.
                        airingRatingInfos.add(airingRatingEntry);
                    }
                    //endregion

                    //region order list by descending ratings
                    Collections.sort(airingRatingInfos, new COMPARATOR_RATING());
                    //endregion
                    //region remove duplicate for variablity
                    List<Long> idxElementsToRemove = new ArrayList<>();
                    // The list is already sorted by descending rating, so the first entry of each
                    // title is the best-rated one and every later entry with that title is marked.
                    for (AiringRatingInfo item : airingRatingInfos) {
                        Airing curr = item.airing;
                        // check if title is allready in list, if so mark as remove, element else add to allready used airings-titles
                        if (airingsAllreadyUsed.contains(curr.title())) {
                            //highest rating first,so always remove 'title' collisions that comes later
                            idxElementsToRemove.add(item.id);
                        } else {
                            // Titles are compared exactly as strings, so titles differing in case
                            // or spacing count as different.
                            airingsAllreadyUsed.add(curr.title());
                        }
                    }
                    // remove marked elements
                    for (Long removeIdx : idxElementsToRemove) {
                        // Removes one entry per marked id; breaking right after the removal avoids
                        // continuing to iterate a list just changed.
                        removeloop:
                        for (AiringRatingInfo infoDel : airingRatingInfos) {
                            // The Long is unboxed for this comparison, so ids are compared by
                            // value.
                            if (infoDel.id == removeIdx) {
                                airingRatingInfos.remove(infoDel);
                                break removeloop;
                            }
                        }
                    }

                    //endregion

                    int NUM_ITEMS = maxNumElements;

                    // Capacity only; the list can end shorter than maxNumElements when too few
                    // candidates remain, and a maxNumElements of 0 yields an empty list.
                    List<DefaultBindableModel> resultList = new ArrayList<DefaultBindableModel>(NUM_ITEMS);

                    // Each placement entry fills one slot in order: an empty entry takes the best
                    // remaining airing, a genre name takes the best remaining airing with that
                    // genre, and a genre without a match leaves no slot filled.
                    List<String> listGenreOrder = mAppConfig.getRatingGenrePlacements();
                    List<AiringRatingInfo> airingsBest = new ArrayList<>();
                    // Example: placements "", G, "" with five slots take the best airing, the best
                    // airing of genre G, the next best airing, and the loop below adds two more
                    // from the top.
                    for (String genre : listGenreOrder) {
                        if (airingRatingInfos.size() == 0) {
                            break;
                        }
                        if (airingsBest.size() == NUM_ITEMS) {
                            break;
                        }
                        // The list is sorted, so index 0 is always the best remaining airing.
                        if (TextUtils.isEmpty(genre)) {
                            airingsBest.add(airingRatingInfos.remove(0));
                        } else {
                            // Stops at the first matching entry, which is the best-rated one with
                            // that genre, and breaks right after removing it from the list being
                            // iterated.
                            for (AiringRatingInfo  infoEntry : airingRatingInfos) {
                                List<String> genresOfAiring = infoEntry.airing.genres();
                                if (genresOfAiring != null && genresOfAiring.contains(genre)) {
                                    airingRatingInfos.remove(infoEntry);
                                    airingsBest.add(infoEntry);
                                    break;
                                }
                            }
                        }
                    }

                    AiringRatingInfo currBest;
                    // Fills the slots left after the placements with the highest-rated remaining
                    // airings.
                    while (airingsBest.size() < NUM_ITEMS && airingRatingInfos.size() > 0) {
                        currBest = airingRatingInfos.remove(0);
                        airingsBest.add(currBest);
                    }
                    for (AiringRatingInfo airingRatingInfo : airingsBest) {
                        Airing airing = airingRatingInfo.airing;
                        // The subhead shows the formatted start time followed by the station
                        // title.
                        String description = String.format("%s %s", mTextFormatHelper.formatTime(airing.start()), airing.station().title());

                        // View type 6 is the same type used elsewhere for full airing cards; the
                        // airing image is primary and the station logo the alternative.
                        DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(6).title(airing.title()).subhead(description);

                        resultModel.imageRequest(ImageRequest.createImageRequest(airing.image()));
                        resultModel.alternativeImageRequest(ImageRequest.createLogoRequest(airing.station().logo()));
                        resultList.add(resultModel.asAiringModel(airing.id(), airing.start(), airing.end(), airing.station().id()));
                    }
                    return resultList;
                    }
                });
            }
        });
    }

    /**
     * Writes each ranked entry's score breakdown at error level under the TopHighlights tag,
     * framed by start and end lines that include the reference time.
     */
    private void logTopHighlights( ArrayList<AiringRatingInfo> airToLog , ZonedDateTime delayedTime  ){

            Timber.tag("TopHighlights").e("----- TOP HIGHLIGHTS START -----");
            Timber.tag("TopHighlights").e("Time: %s", delayedTime.toString());

            for(AiringRatingInfo infoFinal: airToLog){
                Timber.tag("TopHighlights").e(infoFinal.toString());
            }
            Timber.tag("TopHighlights").e("----- TOP HIGHLIGHTS END -----");
    }
    /**
     * Writes one line per airing with title, highlight flag, popularity, start and station id, or
     * "NO ELEMENTS" for a null or empty list.
     */
    private void logList(List<Airing> toLog){
        Timber.tag("AIRINGS").e("---------  AIRINGS START -------");
        if(toLog == null || toLog.size()==0){
            Timber.tag("AIRINGS").e("NO ELEMENTS");
        }else{
            StringBuilder outBuilder = new StringBuilder();
            for (int i = 0; i < toLog.size(); ++i){
                Airing curr = toLog.get(i);
                if(curr == null){
                    Timber.tag("AIRINGS").e("ELEMENT " + (i+1) + ": NULL");
                }else{
                    // The builder is cleared and reused for each element instead of creating a new
                    // one per line.
                    outBuilder.setLength(0);
                    outBuilder.append("ELEMENT ");
                    outBuilder.append(i+1);
                    outBuilder.append(" title: ");
                    outBuilder.append(curr.title());
                    outBuilder.append(" isTipp: ");
                    outBuilder.append(curr.highlight());
                    outBuilder.append(" rating: ");
                    outBuilder.append(curr.popularity());
                    outBuilder.append(" start: ");
                    outBuilder.append(curr.start());
                    outBuilder.append(" stationId: ");
                    outBuilder.append(curr.station().id());
                    Timber.tag("AIRINGS").e(outBuilder.toString());
                }
            }
        }
        Timber.tag("AIRINGS").e("---------  AIRINGS END -------");
    }

    /**
     * Builds the station grid: for each station a header, then airings without overlap from
     * startSearchTime on, with ad slots placed by a counter that runs across all stations.
     */
    private List<DefaultBindableModel> mapRunningAiringsAt(AiringsResultSet airings, ZonedDateTime startSearchTime, int rows, boolean addRunning) {
        List<DefaultBindableModel> items = new ArrayList<DefaultBindableModel>();
        int adCount = 0;
        for (int i = 0, stationCount = airings.size(); i < stationCount; i++) {
            // Ads are numbered by adCount across the whole list, and the model id 15 plus the ad
            // index gives each ad slot its own view type.
            if (AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(1, adCount)) {
                items.add(new DefaultBindableModel.Builder(15 + adCount).asAdModel(1, adCount));
                adCount++;
            }

            AiringsRecordSet airing = airings.getData().get(i);
            // A header with type 14 is added for every station, even when it has no airings to
            // show.
            items.add(new DefaultBindableModel.Builder(14).title(airing.getStation().title()).asStationModel(airing.getStation().id()));

            List<Airing> airingList = airing.getAirings();
            if (airingList == null || airingList.isEmpty()) {
                continue;
            }

            // lastEndTime moves forward to the end of each shown airing, so later airings that
            // overlap a shown one are skipped.
            ZonedDateTime lastEndTime = startSearchTime;
            int added = 0;
            int shown = 0;

            for (int j = 0, count = airingList.size(); j < count; j++) {
                Airing data = airingList.get(j);
                // With addRunning, the first shown airing may be one still running at the search
                // time; after that, and always without addRunning, only airings starting at or
                // after the previous shown end qualify.
                if ((added == 0 && addRunning && data.end().isAfter(lastEndTime)) || data.start().compareTo(lastEndTime) >= 0 || (added > 0 && data.start().compareTo(lastEndTime) >= 0)) {
                    lastEndTime = data.end();
                    // Airings longer than 15 minutes become full cards and count toward rows;
                    // shorter ones become compact type 12 items that count only as shown.
                    if (Duration.between(data.start(), data.end()).toMinutes() > 15) {
                        added++;
                        DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(6).title(data.title());
                        String description = String.format("%s %s", mTextFormatHelper.formatTime(data.start()), data.genres() != null ? TextUtils.join(" , ", data.genres()) : null);
                        resultModel.subhead(description);

                        if (!TextUtils.isEmpty(data.image())) {
                            resultModel.imageRequest(ImageRequest.createImageRequest(data.image()));
                            resultModel.alternativeImageRequest(ImageRequest.createLogoRequest(data.station().logo()));
                        } else {
                            resultModel.imageRequest(ImageRequest.createLogoRequest(data.station().logo()));
                        }
                        items.add(resultModel.asAiringModel(data.id(), data.start(), data.end(), data.station().id()));
                    } else {
                        // Compact items carry only the title, without subhead or image.
                        DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(12).title(data.title());
                        items.add(resultModel.asAiringModel(data.id(), data.start(), data.end(), data.station().id()));
                    }
                    // Every shown airing also advances the ad counter, so ad positions depend on
                    // how many airings came before across stations.
                    shown++;

                    // Display Ad here
                    int nextAdIndex = ++adCount;
                    // When the advanced index has a placement, an ad follows this airing and the
                    // counter advances once more.
                    if (AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(1, nextAdIndex)) {
                        items.add(new DefaultBindableModel.Builder(15 + nextAdIndex).asAdModel(1, nextAdIndex));
                        adCount++;
                    }

                    // Stops a station after rows full cards or after more than rows items; with
                    // rows 3 the station ends at the third long airing or the fourth item of any
                    // length.
                    if (added >= rows || shown > rows) {
                        break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Maps the shared airings set for the given time without extra threading; the mapping runs in
     * the continuation.
     */
    public Task<List<DefaultBindableModel>> getRunningAirings(final ZonedDateTime time, final boolean addRunning, final int maxRows) {
        return getAirings(time).onSuccess(new Continuation<AiringsResultSet, List<DefaultBindableModel>>() {
            @Override
            public List<DefaultBindableModel> then(Task<AiringsResultSet> task) throws Exception {
                return mapRunningAiringsAt(task.getResult(), time, maxRows, addRunning);
            }
        });
    }

    /**
     * The names "Highlights" and "Favoriten" are matched without case and choose special queries;
     * any other text must equal a genre of the airing exactly.
     */
    public Task<List<DefaultBindableModel>> getGenreAirings(final ZonedDateTime time, final String genre) {
        if (genre.equalsIgnoreCase("Highlights")) {
            return getHighlightAirings(time);
        } else if (genre.equalsIgnoreCase("Favoriten")) {
            return getFavoriteAirings(time);
        } else {
            // Each anonymous query supplies only the filter and inherits no limit, start-time
            // ordering and the card with date and station.
            return queryAirings(time, new GenreAiringsQuery(mTextFormatHelper) {
                @Override
                public boolean where(Airing elem) {
                    return elem.genres() != null && elem.genres().contains(genre);
                }
            });
        }
    }

    /**
     * Keeps every airing flagged as a highlight from the requested time on.
     */
    private Task<List<DefaultBindableModel>> getHighlightAirings(final ZonedDateTime time) {
        return queryAirings(time, new GenreAiringsQuery(mTextFormatHelper) {
            @Override
            public boolean where(Airing elem) {
                return elem.highlight();
            }
        });
    }

    /**
     * Reads the reminders once, when the task is created; with no current user nothing matches, so
     * the result holds only what the query adds besides airings.
     */
    private Task<List<DefaultBindableModel>> getFavoriteAirings(final ZonedDateTime time) {
        final OnAirUser user = mUserManager.getCurrentUser();
        final Set<String> reminder = user != null ? user.getReminders() : null;
        return queryAirings(time, new GenreAiringsQuery(mTextFormatHelper) {
            @Override
            public boolean where(Airing elem) {
                return reminder != null && reminder.contains(elem.title());
            }
        });
    }

    /**
     * Runs the query on a background thread: collects matching airings that start at or after time
     * across all stations, sorts them, converts each and inserts ad slots.
     */
    public Task<List<DefaultBindableModel>> queryAirings(final ZonedDateTime time, final IAiringsQuery<DefaultBindableModel> provider) {
        return getAirings(time).onSuccessTask(new Continuation<AiringsResultSet, Task<List<DefaultBindableModel>>>() {
            @Override
            public Task<List<DefaultBindableModel>> then(final Task<AiringsResultSet> task) throws Exception {
                return Task.callInBackground(new Callable<List<DefaultBindableModel>>() {
                    @Override
                    public List<DefaultBindableModel> call() {
                        final AiringsResultSet airings = task.getResult();
                        final List<Airing> matchedAirings = new ArrayList<>();
                        // Stations are scanned in result-set order, so when a limit is set the
                        // earliest stations fill it first.
                        for (int i = 0, count = airings.getData().size(); i < count; i++) {
                            AiringsRecordSet record = airings.getData().get(i);
                            if (record.getAirings() == null) {
                                continue;
                            }

                            for (int j = 0, airingSize = record.getAirings().size(); j < airingSize; j++) {
                                Airing currentAiring = record.getAirings().get(j);
                                // A limit of 0 or less means no limit; a positive limit stops both
                                // the inner and the outer loop as soon as it is reached.
                                if (provider.getLimit() > 0 && matchedAirings.size() >= provider.getLimit()) {
                                    break;
                                }
                                // Airings already running at time are left out, because their
                                // start lies before time.
                                if (currentAiring.start().compareTo(time) >= 0 && provider.where(currentAiring)) {
                                    matchedAirings.add(currentAiring);
                                }

                            }

                            if (provider.getLimit() > 0 && matchedAirings.size() >= provider.getLimit()) {
                                break;
                            }
                        }

                        // Sorting happens after the limit is applied, so the limit picks by
                        // station order and the sort only orders what was picked.
                        Comparator<Airing> comparator = provider.orderBy();
                        if (comparator != null) {
                            Collections.sort(matchedAirings, comparator);
                        }

                        List<DefaultBindableModel> result = new ArrayList<>();
                        for (int j = 0, count = matchedAirings.size(); j < count; j++) {
                            DefaultBindableModel item = provider.select(matchedAirings.get(j));
                            if (item != null) {
                                // The ad index is the current size of the result, which already
                                // includes earlier ads, so placements refer to list positions.
                                if (AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(1, result.size())) {
                                    result.add(new DefaultBindableModel.Builder(15 + result.size()).asAdModel(1, result.size()));
                                }
                                result.add(item);
                            }
                        }
                        return result;
                    }
                });
            }
        });
    }

    /**
     * Lists one station's airings that have not ended by time, picking full or compact cards by
     * length, and builds them on the background executor.
     */
    public Task<List<DefaultBindableModel>> getStationAirings(final ZonedDateTime time, final int stationId) {
        return getAirings(time).onSuccessTask(new Continuation<AiringsResultSet, Task<List<DefaultBindableModel>>>() {
            @Override
            public Task<List<DefaultBindableModel>> then(final Task<AiringsResultSet> task) throws Exception {
                // Task.call with the background executor keeps the mapping off the thread that
                // completes the fetch.
                return Task.call(new Callable<List<DefaultBindableModel>>() {
                    @Override
                    public List<DefaultBindableModel> call() {
                        final AiringsResultSet airings = task.getResult();
                        final List<DefaultBindableModel> result = new ArrayList<>();
                        AiringsRecordSet record = airings.getByStationId(stationId);
                        if (record == null || record.getAirings() == null) {
                            return result;
                        }
                        for (int j = 0, airingSize = record.getAirings().size(); j < airingSize; j++) {
                            Airing data = record.getAirings().get(j);
                            // An airing ending exactly at time is still included.
                            if (data.end().compareTo(time) >= 0) {
                                // Airings longer than 15 minutes get type 6, others type 12, the
                                // same split mapRunningAiringsAt uses; here both kinds get subhead
                                // and images.
                                DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(Duration.between(data.start(), data.end()).toMinutes() > 15 ? 6 : 12).title(data.title());
                                String description = String.format("%s %s", mTextFormatHelper.formatTime(data.start()), data.genres() != null ? TextUtils.join(" , ", data.genres()) : null);
                                resultModel.subhead(description);

                                if (!TextUtils.isEmpty(data.image())) {
                                    resultModel.imageRequest(ImageRequest.createImageRequest(data.image()));
                                    resultModel.alternativeImageRequest(ImageRequest.createLogoRequest(data.station().logo()));
                                } else {
                                    resultModel.imageRequest(ImageRequest.createLogoRequest(data.station().logo()));
                                }
                                result.add(resultModel.asAiringModel(data.id(), data.start(), data.end(), data.station().id()));

                            }

                        }
                        return result;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            }
        });
    }

    /**
     * Builds the category screen: a Highlights link, a Favoriten link when the user has reminders,
     * a Genres header, then one link per genre found in airings that have not ended by time.
     */
    public Task<List<DefaultBindableModel>> getCategories(final ZonedDateTime time) {

        return getAirings(time).onSuccessTask(new Continuation<AiringsResultSet, Task<List<DefaultBindableModel>>>() {
            @Override
            public Task<List<DefaultBindableModel>> then(final Task<AiringsResultSet> task) throws Exception {
                return Task.callInBackground(new Callable<List<DefaultBindableModel>>() {
                    @Override
                    public List<DefaultBindableModel> call() {
                        final AiringsResultSet airings = task.getResult();
                        HashSet<String> categories = new HashSet<>();
                        // Genres go into a HashSet, so each name appears once whatever number of
                        // airings carry it.
                        for (int i = 0, count = airings.getData().size(); i < count; i++) {
                            AiringsRecordSet record = airings.getData().get(i);
                            if (record == null || record.getAirings() == null) {
                                continue;
                            }
                            for (int j = 0, airingSize = record.getAirings().size(); j < airingSize; j++) {
                                Airing data = record.getAirings().get(j);
                                if (data.end().compareTo(time) >= 0 && data.genres() != null) {
                                    categories.addAll(data.genres());
                                }
                            }
                        }
                        // An empty genre name would produce a blank link, so it is dropped before
                        // sorting.
                        categories.remove("");
                        String[] items = new String[categories.size()];
                        categories.toArray(items);

                        // Sorted by natural String order, which is case-sensitive, e.g. "Sport"
                        // sorts before "doku".
                        Arrays.sort(items);
                        List<DefaultBindableModel> models = new ArrayList<>();
                        // Type 13 link models carry the name that getGenreAirings later matches
                        // against.
                        DefaultBindableModel highlightsModel = new DefaultBindableModel.Builder(13).title("Highlights").asLinkModel("Highlights");
                        models.add(highlightsModel);

                        // The Favoriten link appears only when there is at least one reminder,
                        // matching getFavoriteAirings, which would otherwise find nothing.
                        if (mUserManager.getCurrentUser().getReminders().size() > 0) {
                            DefaultBindableModel favoritesModel = new DefaultBindableModel.Builder(13).title("Favoriten").asLinkModel("Favoriten");
                            models.add(favoritesModel);
                        }
                        // Type 10 header separating the fixed links from the genre links.
                        DefaultBindableModel headerModel = new DefaultBindableModel.Builder(10).title("Genres").asDefaultModel();
                        models.add(headerModel);
                        for (String current : items) {
                            DefaultBindableModel m = new DefaultBindableModel.Builder(13).title(current).asLinkModel(current);
                            models.add(m);
                        }

                        return models;
                    }
                });
            }
        });
    }

    /**
     * Sort keys for AiringComparator; each key has an ascending and a descending form, applied in
     * the order given.
     */
    private enum SortParameter {
        NUMBER_OF_RATINGS_ASC,
        NUMBER_OF_RATINGS_DESC,
        IS_HIGHLIGHT_ASC,
        IS_HIGHLIGHT_DESC,
        START_ASC,
        START_DESC,
        STATION_ID_ASC,
        STATION_ID_DESC
    }

    /**
     * Query base whose card shows the start time and the airing's genres joined by " , ";
     * subclasses supply only the filter.
     */
    public static abstract class SimpleAiringsQuery implements IAiringsQuery<DefaultBindableModel> {
        private final TextFormatHelper mTextFormatHelper;

        SimpleAiringsQuery(TextFormatHelper textFormatHelper) {
            this.mTextFormatHelper = textFormatHelper;
        }

        /**
         * Decides which airings queryAirings keeps; start time is already checked by queryAirings.
         */
        public abstract boolean where(Airing elem);

        /**
         * 0 means unlimited to queryAirings.
         */
        @Override
        public int getLimit() {
            return 0;
        }

        /**
         * Orders matches by start time ascending.
         */
        @Override
        public Comparator<Airing> orderBy() {
            return getAiringsComparator(SortParameter.START_ASC);
        }

        @Override
        public DefaultBindableModel select(Airing data) {
            // A null genre list makes the subhead end in "null", since String.format prints the
            // null argument.
            DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(6).title(data.title());
            String description = String.format("%s %s", mTextFormatHelper.formatTime(data.start()), data.genres() != null ? TextUtils.join(" , ", data.genres()) : null);
            resultModel.subhead(description);

            if (!TextUtils.isEmpty(data.image())) {
                resultModel.imageRequest(ImageRequest.createImageRequest(data.image()));
                resultModel.alternativeImageRequest(ImageRequest.createLogoRequest(data.station().logo()));
            } else {
                resultModel.imageRequest(ImageRequest.createLogoRequest(data.station().logo()));
            }
            return resultModel.asAiringModel(data.id(), data.start(), data.end(), data.station().id());
        }
    }

    /**
     * Query base used by the genre, highlight and favourite screens; it differs from
     * SimpleAiringsQuery only in the subhead, which shows date and time and the station title.
     */
    public static abstract class GenreAiringsQuery implements IAiringsQuery<DefaultBindableModel> {
        private final TextFormatHelper mTextFormatHelper;

        GenreAiringsQuery(TextFormatHelper textFormatHelper) {
            mTextFormatHelper = textFormatHelper;
        }

        /**
         * The filter that getGenreAirings and its helpers fill in.
         */
        public abstract boolean where(Airing airing);

        @Override
        public int getLimit() {
            return 0;
        }

        @Override
        public Comparator<Airing> orderBy() {
            return getAiringsComparator(SortParameter.START_ASC);
        }

        @Override
        public DefaultBindableModel select(Airing elem) {
            DefaultBindableModel.Builder resultModel = new DefaultBindableModel.Builder(6).title(elem.title());
            // The second argument of formatDateTime is passed as false here; the subhead is the
            // formatted start followed by the station title.
            String description = String.format("%s %s", mTextFormatHelper.formatDateTime(elem.start(), false), elem.station().title());
            resultModel.subhead(description);

            if (!TextUtils.isEmpty(elem.image())) {
                resultModel.imageRequest(ImageRequest.createImageRequest(elem.image()));
                resultModel.alternativeImageRequest(ImageRequest.createLogoRequest(elem.station().logo()));
            } else {
                resultModel.imageRequest(ImageRequest.createLogoRequest(elem.station().logo()));
            }
            return resultModel.asAiringModel(elem.id(), elem.start(), elem.end(), elem.station().id());
        }
    }

    /**
     * Contract used by queryAirings: where filters, select turns a kept airing into a list item,
     * getLimit caps the matches when positive and orderBy sorts them.
     */
    interface IAiringsQuery<T> {
        boolean where(Airing toCheck);

        /**
         * A null result makes queryAirings skip the airing without inserting an ad for it.
         */
        T select(Airing toTransform);

        /**
         * Values of 0 or less mean no cap.
         */
        int getLimit();

        /**
         * null when no specific order is needed.
         */
        Comparator<Airing> orderBy();
    }

    /**
     * Pairs a task with the key and time it was created for, so a cache entry can be reused only
     * for the same key and within its lifetime.
     */
    private static class CachedTask<T> {
        /**
         * Set when the wrapper is built, which is when the request starts, so the lifetime is
         * measured from the request and not from its completion.
         */
        private final Instant created = Instant.now();
        public final String key;
        public final Task<T> task;

        /**
         * Lifetime in milliseconds: 60 minutes for stations and 15 minutes for airings in this
         * class.
         */
        private final long ttl;

        CachedTask(String key, long millis, Task<T> task) {
            this.key = key;
            ttl = millis;
            this.task = task;
        }

        /**
         * A running task counts as valid, so callers share it; a cancelled or faulted task,
         * another key or an age at or past ttl makes the caller start a new request.
         */
        boolean isValid(String expectedKey) {
            return (!task.isCompleted() || !task.isCancelled()) && !task.isFaulted()
                    && key.equals(expectedKey)
                    && Duration.between(created, Instant.now()).toMillis() < ttl;
        }
    }

    /**
     * Sorts ratings from highest to lowest by returning -1 when the first rating is larger.
     */
    private static class COMPARATOR_RATING implements Comparator<AiringRatingInfo> {
        @Override
        public int compare(AiringRatingInfo o1, AiringRatingInfo o2) {
            // Works on the difference rather than subtracting to an int, so small fractional
            // differences such as 0.01 still order the entries.
            double res = (o1.overallRating - o2.overallRating);
            return (res > 0.0 ? -1 : (res < 0.0 ? 1 : 0));
        }
    }

    /**
     * Ties a candidate airing to its overall score for ranking, duplicate removal and optional
     * logging.
     */
    private static class AiringRatingInfo {
        /**
         * Copied from the airing id; the duplicate removal finds entries by this value.
         */
        long id;
        Airing airing;
        /**
         * buildFrom sets only overallRating; the other score and weight fields stay 0.0 unless
         * setRatings and setWeights are called, and toString reports them as they are.
         */
        double overallRating,  primeTimeRating ,  tmdbRating,  stationIdxRating,  durationRating,  highlightRating,  genreRating;
        double  weightTime, weightTmdb, weightStationIdx, weightDuration, weightHighlight, weightGenre;
        AiringRatingInfo() {
            overallRating = primeTimeRating = tmdbRating = stationIdxRating = durationRating = highlightRating = genreRating = 0.0;
            weightTime =   weightTmdb =  weightStationIdx =  weightDuration = weightHighlight = weightGenre = 0.0;
        }
        /**
         * Creates the entry from the airing and its summed score.
         */
        static AiringRatingInfo buildFrom(Airing toWrap, double totalRating) {
            AiringRatingInfo now = new AiringRatingInfo();
            now.airing = toWrap;
            now.overallRating = totalRating;
            now.id = toWrap.id();
            return now;
        }
        /**
         * Stores the six unweighted scores in the order time, TMDB, station position, duration,
         * highlight, genre.
         */
        void setRatings(double ratingTime, double ratingTMDB, double ratingStationIdx, double ratingDuration, double ratingHighlight, double ratingGenre) {
            primeTimeRating = ratingTime;
            tmdbRating = ratingTMDB;
            stationIdxRating = ratingStationIdx;
            durationRating = ratingDuration;
            highlightRating = ratingHighlight;
            genreRating = ratingGenre;
        }
        /**
         * Stores the six weights in the same order as setRatings.
         */
        void setWeights(double weightT, double weightTm, double weightSt, double weightDu, double weightH, double weightG) {
             weightTime = weightT;
             weightTmdb =  weightTm;
             weightStationIdx =   weightSt;
             weightDuration = weightDu;
             weightHighlight =  weightH;
             weightGenre = weightG;
        }
        /**
         * Recomputes the weighted scores from the stored fields with the same positive-weight rule
         * as the ranking, for a readable multi-line breakdown.
         */
        @Override
        public String toString() {
            double ratingTime =      weightTime> 0.0 ? (primeTimeRating * weightTime) : 0.0;
            double ratingTMDB       = weightTmdb > 0.0 ? (tmdbRating * weightTmdb) : 0.0;
            double ratingStationIdx = weightStationIdx > 0.0 ? (stationIdxRating *  weightStationIdx) : 0.0;
            double ratingDuration   = weightDuration > 0.0 ? (durationRating * weightDuration) : 0.0;
            double ratingHighlight  = weightHighlight> 0.0 ? (highlightRating * weightHighlight) : 0.0;
            double ratingGenre      = weightGenre> 0.0 ? (genreRating * weightGenre) : 0.0;

            return    "Title: " + airing.title() + "\n" + "Id: " + airing.id() + "\n"
                    + "--- individual Ratings ---\n"
                    + "\tPrimeTime:\t" + primeTimeRating + "\n"
                    + "\tTMDB:\t\t" + tmdbRating + "\n"
                    + "\tStationIdx:\t" + stationIdxRating + "\n"
                    + "\tDuration:\t" + durationRating + "\n"
                    + "\tHighlight:\t" +highlightRating+ "\n"
                    + "\tGenre:\t\t" + genreRating + "\n"
                    + "--- WeightValues ---\n"
                    + "\tWeightPrimeTime:\t" + weightTime + "\n"
                    + "\tWeightTMDB:\t\t\t" + weightTmdb + "\n"
                    + "\tWeightStationIdx:\t" + weightStationIdx + "\n"
                    + "\tWeightDuration:\t\t" + weightDuration + "\n"
                    + "\tWeightHighlight:\t" + weightHighlight + "\n"
                    + "\tWeightGenre:\t\t" + weightGenre + "\n"
                    + "--- Weighted Ratings ---\n"
                    + "\tPrimeTime:\t" + ratingTime + "\n"
                    + "\tTMDB:\t\t" + ratingTMDB + "\n"
                    + "\tStationIdx:\t" + ratingStationIdx + "\n"
                    + "\tDuration:\t" + ratingDuration+ "\n"
                    + "\tHighlight:\t" +ratingHighlight+ "\n"
                    + "\tGenre:\t\t" + ratingGenre+ "\n"
                    + "RatingOverall: " + overallRating + "\n---\n";
        }
    }


    /**
     * Compares airings by the stored sort keys in order; the first key that finds a difference
     * decides.
     */
    private static class AiringComparator implements Comparator<Airing> {
        private SortParameter[] parameters;

        private AiringComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(Airing lhs, Airing rhs) {
            int result = 0;
            // Each case returns at once on a difference and otherwise breaks to try the next key,
            // so equal results on all keys end as 0.
            for (SortParameter p : parameters) {
                switch (p) {
                    case START_ASC: {
                        result = lhs.start().compareTo(rhs.start());
                        // Example: START_ASC then STATION_ID_ASC puts two airings with the same
                        // start in station id order.
                        if (result != 0) return result;
                    }
                    break;
                    case START_DESC: {
                        result = rhs.start().compareTo(lhs.start());
                        if (result != 0) return result;
                    }
                    break;
                    case NUMBER_OF_RATINGS_ASC: {
                        result = Float.compare(lhs.popularity(), rhs.popularity());
                        if (result != 0) return result;
                    }
                    break;
                    case NUMBER_OF_RATINGS_DESC: {
                        result = Float.compare(rhs.popularity(), lhs.popularity());
                        if (result != 0) return result;
                    }
                    break;
                    case STATION_ID_DESC: {
                        result = Long.compare(rhs.station().id(), lhs.station().id());
                        if (result != 0) return result;
                    }
                    break;
                    case STATION_ID_ASC: {
                        result = Long.compare(lhs.station().id(), rhs.station().id());
                        if (result != 0) return result;
                    }
                    break;
                    // Ascending puts airings without the highlight flag first, since a highlighted
                    // left side returns 1.
                    case IS_HIGHLIGHT_ASC:
                        result = (lhs.highlight() == rhs.highlight()
                                ? 0
                                : (lhs.highlight() ? 1 : -1));
                        if (result != 0) {
                            return result;
                        }
                        break;
                    // Descending puts highlighted airings first.
                    case IS_HIGHLIGHT_DESC:
                        result = (rhs.highlight() == lhs.highlight()
                                ? 0
                                : (rhs.highlight() ? 1 : -1));
                        if (result != 0) {
                            return result;
                        }
                        break;
                }
            }
            // Only reached when every key compared equal, or no key was given; either way the
            // result is 0.
            return result;
        }
    }

}
