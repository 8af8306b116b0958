package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import bolts.Task;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class GridViewLoader extends DefaultLoader<AiringsResultSet> {
    private static String AUTHORITY = "com.onair";

    private static final int FETCH_AIRINGS = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "airings", FETCH_AIRINGS);
    }

    private AiringsRepository mAiringsRepository;

    public GridViewLoader(AiringsRepository airingsRepository, Context context, Uri uri) {
        super(context, uri, 100);
        mAiringsRepository = airingsRepository;
    }

    @Override
    public Task<AiringsResultSet> loadInBackground() {
        // start holds epoch seconds, so start=3600 becomes one hour after the epoch in UTC. A
        // missing start makes Long.parseLong throw NumberFormatException.
        switch (URI_MATCHER.match(mUri)) {
            case FETCH_AIRINGS:
                return mAiringsRepository
                        .getAirings(ZonedDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(mUri.getQueryParameter("start"))), ZoneId.of("UTC")));
        }
        // Any other URI yields null rather than a Task.
        return null;
    }
}
