/*
 * Runs airing searches and caches the last query's results in one mutable list. A query first goes
 * to the remote search through the repository. If that yields nothing, locally stored airings
 * matching the title are used instead, and the query is marked local. Repeats of a local query
 * then return the cached list without searching again. The same list instance is returned every
 * time and is cleared or refilled in place, so callers holding it see later changes.
 */
package de.welsabex.onair.phonegap.daos;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.threeten.bp.ZonedDateTime;

public class SearchDataService {
    private final AiringsRepository mAiringsRepository;
    private TextFormatHelper mTextFormatHelper;
    /**
     * Single shared result list returned by every call; it is never replaced, only cleared and
     * refilled.
     */
    private List<DefaultBindableModel> mResults = new ArrayList<>();
    private String mQuery = "";
    /**
     * Set once the local fallback has run for mQuery; reset whenever the query text changes.
     */
    private boolean mIsLocalSearchResult = false;

    @Inject
    public SearchDataService(AiringsRepository airingsRepository, TextFormatHelper textFormatHelper) {
        mAiringsRepository = airingsRepository;
        mTextFormatHelper = textFormatHelper;
    }


    public Task<List<DefaultBindableModel>> getSearchResults(final String query, final ZonedDateTime start) {
        // An empty or null query clears the cache and returns the empty list without searching.
        if (TextUtils.isEmpty(query)) {
            mResults.clear();
            mQuery = "";
            return Task.forResult(mResults);
        }

        // A different query drops the previous results and the local flag, so the remote search
        // runs again.
        if (!query.equals(mQuery)) {
            mResults.clear();
            mQuery = query;
            mIsLocalSearchResult = false;
        }

        if (mIsLocalSearchResult)
            return Task.forResult(mResults);

        return doSearch(query, start, new ArrayList<>())
                .continueWithTask(new Continuation<List<DefaultBindableModel>, Task<List<DefaultBindableModel>>>() {
                    @Override
                    public Task<List<DefaultBindableModel>> then(Task<List<DefaultBindableModel>> task) {
                        // Remote failure or cancellation returns the cached list unchanged: empty
                        // for a new query, or earlier results for a repeated one.
                        if (task.isCancelled() || task.isFaulted())
                            return Task.forResult(mResults);
                        final List<DefaultBindableModel> webResults = task.getResult();
                        // Non-empty remote results replace the list's contents.
                        if (webResults.size() > 0) {
                            mResults.clear();
                            mResults.addAll(webResults);
                            return Task.forResult(mResults);
                        }
                        // no remote results: fall back to searching the locally stored airings
                        return queryLocalAirings(query, start, 0).continueWith(new Continuation<List<DefaultBindableModel>, List<DefaultBindableModel>>() {
                            @Override
                            public List<DefaultBindableModel> then(Task<List<DefaultBindableModel>> task) {
                                // The flag is set even when the local query fails, so the same
                                // query is not searched again until the text changes. Local
                                // matches are appended, not swapped in.
                                mIsLocalSearchResult = true;
                                if (task.isFaulted() || task.isCancelled()) {
                                    mResults.clear();
                                    return mResults;
                                }
                                mResults.addAll(task.getResult());
                                return mResults;
                            }
                        });
                    }
                });
    }

    public Task<List<DefaultBindableModel>> queryLocalAirings(final String query, final ZonedDateTime start, final int limit) {
        return mAiringsRepository
                .queryAirings(
                        start,
                        new QueryLocalAirings(mTextFormatHelper, query, limit, start));
    }

    /**
     * Converts remote results into airing models, skipping airings that ended before start. Each
     * model takes the first non-empty image, and its subhead is the formatted start time followed
     * by the station title.
     */
    private Task<List<DefaultBindableModel>> doSearch(final String query, final ZonedDateTime start, final List<DefaultBindableModel> models) {
        return mAiringsRepository
                .fetchSearchResult(query, start)
                .onSuccessTask(new Continuation<List<AiringDetail>, Task<List<DefaultBindableModel>>>() {
                    @Override
                    public Task<List<DefaultBindableModel>> then(Task<List<AiringDetail>> task) {
                        final List<AiringDetail> searchResults = task.getResult();
                        if (searchResults.size() <= 0)
                            return Task.<List<DefaultBindableModel>>forResult(models);
                        for (int i = 0, size = searchResults.size(); i < size; i++) {
                            final AiringDetail result = searchResults.get(i);
                            if (result.end().isBefore(start))
                                continue;
                            final DefaultBindableModel.Builder builder = new DefaultBindableModel.Builder(6)
                                    .title(result.title())
                                    .subhead(String.format("%s %s", mTextFormatHelper.formatDateTime(result.start(), false), result.station().title()));
                            if (result.images() != null && result.images().size() > 0)
                                for (final String image : result.images()) {
                                    if (!TextUtils.isEmpty(image)) {
                                        builder.imageRequest(ImageRequest.createImageRequest(image));
                                        break;
                                    }
                                }
                            models.add(builder.asAiringModel(result.id(), result.start(), result.end(), result.station().id()));
                        }
                        return Task.forResult(models);
                    }
                });
    }

    /**
     * Repository filter: a case-insensitive title substring match on airings still running after
     * start. Each title is accepted once through the added set, so repeated showings of one title
     * appear once. The set belongs to the instance, which is why each search builds a new one.
     */
    private static class QueryLocalAirings extends AiringsRepository.SimpleAiringsQuery {
        private final String mQuery;
        private final int mLimit;
        private final ZonedDateTime mStart;
        final Set<String> added = new HashSet<>();

        public QueryLocalAirings(TextFormatHelper textFormatHelper, final String query, int limit, final ZonedDateTime start) {
            super(textFormatHelper);
            mQuery = query.toLowerCase();
            mLimit = limit;
            mStart = start;
        }

        @Override
        public boolean where(Airing airing) {
            if (!TextUtils.isEmpty(airing.title())
                    && !added.contains(airing.title())
                    && airing.title().toLowerCase().contains(mQuery)
                    && airing.end().isAfter(mStart)) {
                added.add(airing.title());
                return true;
            }
            return false;
        }

        @Override
        public int getLimit() {
            return mLimit;
        }
    }
}
