/*
 * Loader for search URIs. It matches the path "search" under its fixed authority and reads the
 * query text and a start time in epoch seconds from the URI parameters. It converts the start to a
 * UTC date-time and passes both to SearchDataService, which supplies the result list.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import bolts.Task;

import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class SearchLoader extends DefaultLoader<List<DefaultBindableModel>> {
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ITEMS_SEARCH = 1;
    private static String AUTHORITY = "com.onair";

    static {
        URI_MATCHER.addURI(AUTHORITY, "search", ITEMS_SEARCH);
    }

    private SearchDataService mDataService;

    public SearchLoader(SearchDataService dataService, final Context context, final Uri uri) {
        super(context, uri, 100);
        mDataService = dataService;
    }

    @Override
    public Task<List<DefaultBindableModel>> loadInBackground() {
        switch (URI_MATCHER.match(mUri)) {
            case ITEMS_SEARCH: {
                final String query = mUri.getQueryParameter("query");
                // The "start" parameter must be present and numeric; otherwise Long.parseLong
                // throws NumberFormatException.
                final long startTime = Long.parseLong(mUri.getQueryParameter("start"));
                final ZonedDateTime start = Instant.ofEpochSecond(startTime)
                        .atZone(ZoneId.of("UTC"));

                return mDataService.getSearchResults(query, start);
            }
        }
        // Any URI that does not match the search path yields null instead of a task.
        return null;
    }
}
