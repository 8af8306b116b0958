/*
 * Holds the three data services and hands each new loader the one it reads from. Search loaders
 * get SearchDataService, detail loaders get AiringDetailDataService, and the data, edit-stations
 * and grid loaders all share one AiringsRepository. Each call builds a new loader for the given
 * Context and Uri, and nothing is cached between calls.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

public class LoaderFactory {
    private AiringsRepository mAiringsRepository;
    private AiringDetailDataService mDetailDataService;
    private SearchDataService mSearchDataService;

    @Inject
    public LoaderFactory(AiringsRepository airingsRepository,
                         AiringDetailDataService detailDataService,
                         SearchDataService searchDataService) {
        mAiringsRepository = airingsRepository;
        mDetailDataService = detailDataService;
        mSearchDataService = searchDataService;
    }

    public SearchLoader createSearchLoader(Context context, Uri uri) {
        return new SearchLoader(mSearchDataService, context, uri);
    }

    public OnAirDataLoader createDataLoader(Context context, Uri uri) {
        return new OnAirDataLoader(mAiringsRepository, context, uri);
    }

    public EditStationsLoader createEditStationsLoader(Context context, Uri uri) {
        return new EditStationsLoader(mAiringsRepository, context, uri);
    }

    public GridViewLoader createGridViewLoader(Context context, Uri uri) {
        return new GridViewLoader(mAiringsRepository, context, uri);
    }

    public AiringDetailsLoader createDetailsLoader(Context context, Uri uri) {
        return new AiringDetailsLoader(mDetailDataService, context, uri);
    }
}
