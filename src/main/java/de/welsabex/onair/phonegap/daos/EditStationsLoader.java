/*
 * Loader that, for a URI with authority com.onair and path allstations, fetches the map of
 * stations for the current country and region from AiringsRepository. It hands progress report id
 * 100 to DefaultLoader. Any other URI makes loadInBackground return null instead of a task.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import bolts.Task;

import de.welsabex.onair.phonegap.helpers.Countries;

import java.util.Map;

public class EditStationsLoader extends DefaultLoader<Map<Long, Station>> {
    private static String AUTHORITY = "com.onair";
    private static final int ITEMS_ALL_STATIONS = 1;
    // UriMatcher Is for getting the type and parsing parameters
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only this one path is registered, so every other URI matches NO_MATCH and falls to the
        // default branch.
        URI_MATCHER.addURI(AUTHORITY, "allstations", ITEMS_ALL_STATIONS);
    }

    private AiringsRepository mAiringsRepository;

    public EditStationsLoader(AiringsRepository airingsRepository, Context context, Uri uri) {
        super(context, uri, 100);
        this.mAiringsRepository = airingsRepository;
    }

    @Override
    public Task<Map<Long, Station>> loadInBackground() {
        // Load all stations of the current country and region
        switch (URI_MATCHER.match(mUri)) {
            case ITEMS_ALL_STATIONS: {
                // The country and region are read when the load runs, so a changed country takes
                // effect on the next load.
                return mAiringsRepository.getAllStations(Countries.currentCountry().getCountryId(), Countries.currentCountry().getRegionId());
            }
            default:
                return null;
        }
    }
}
