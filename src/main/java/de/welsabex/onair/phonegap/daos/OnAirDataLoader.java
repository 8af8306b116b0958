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

public class OnAirDataLoader extends DefaultLoader<List<DefaultBindableModel>> {

    private static String AUTHORITY = "com.onair";
    private static final int ITEMS_HIGHLIGHTS = 1;
    private static final int ITEMS_RUNNINGAIRINGS = 2;
    private static final int ITEMS_STATIONAIRINGS = 3;
    private static final int ITEMS_CATEGORIES = 4;
    private static final int ITEMS_GENREAIRINGS = 5;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "highlights", ITEMS_HIGHLIGHTS);
        URI_MATCHER.addURI(AUTHORITY, "runningairings", ITEMS_RUNNINGAIRINGS);
        URI_MATCHER.addURI(AUTHORITY, "stationairings", ITEMS_STATIONAIRINGS);
        URI_MATCHER.addURI(AUTHORITY, "categories", ITEMS_CATEGORIES);
        URI_MATCHER.addURI(AUTHORITY, "genre", ITEMS_GENREAIRINGS);
    }

    private AiringsRepository mDataservice;

    public OnAirDataLoader(AiringsRepository dataService, Context context, Uri uri) {
        super(context, uri, 100);
        mDataservice = dataService;
    }

    @Override
    public Task<List<DefaultBindableModel>> loadInBackground() {
        // A null URI completes with null instead of failing on the parse below.
        if (mUri == null) {
            return Task.forResult(null);
        }

        // Parsed before the switch, so any non-null URI without start throws NumberFormatException
        // even if its path does not match. withSecond(0) drops the seconds: start=125 gives 120
        // seconds after the epoch.
        final ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(Long
                .parseLong(mUri.getQueryParameter("start"))), ZoneId.of("UTC")).withSecond(0);

        switch (URI_MATCHER.match(mUri)) {
            case ITEMS_HIGHLIGHTS: {
                return mDataservice.getTopHighlights(zonedDateTime, 10);
            }
            case ITEMS_RUNNINGAIRINGS: {
                // An absent includerunningairings parameter counts as false.
                final boolean includeRunningairings = mUri.getBooleanQueryParameter("includerunningairings", false);
                return mDataservice.getRunningAirings(zonedDateTime, includeRunningairings, 2);
            }
            case ITEMS_STATIONAIRINGS: {
                // station must be an integer; a missing or non-numeric value makes
                // Integer.parseInt throw.
                return mDataservice.getStationAirings(zonedDateTime, Integer.parseInt
                        (mUri.getQueryParameter("station")));
            }
            case ITEMS_CATEGORIES: {
                return mDataservice.getCategories(zonedDateTime);
            }
            case ITEMS_GENREAIRINGS: {
                // The genre string is passed on as given and may be null when the parameter is
                // absent.
                return mDataservice.getGenreAirings(zonedDateTime, mUri.getQueryParameter
                        ("genre"));
            }
        }
        // Paths that match no registered pattern complete with null.
        return Task.forResult(null);
    }
}
