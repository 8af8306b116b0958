/*
 * Loads an AiringDetail in the background for a URI whose authority is com.onair and whose path is
 * details, handing the fetch to the data service, which returns a bolts Task.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import bolts.Task;

public class AiringDetailsLoader extends DefaultLoader<AiringDetail> {

	private AiringDetailDataService mDataservice;

	/**
	 * Content identifier for a backend request resulting in an
	 * {@link AiringDetail}.
	 */
	private static String AUTHORITY = "com.onair";
	private static final int ITEM_DETAILS = 1;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "details", ITEM_DETAILS);
	}

	public AiringDetailsLoader(
			AiringDetailDataService dataService, Context context, Uri uri) {
		super(context, uri, 100);
		mDataservice = dataService;
	}

	@Override
	public Task<AiringDetail> loadInBackground() {
		// Any other URI yields null instead of a Task.
		if (URI_MATCHER.match(mUri) != ITEM_DETAILS) {
			return null;
		}

		// Both query parameters must be present and numeric, or parseLong throws
		// NumberFormatException; for example ...details?id=42&stationid=7 passes 42 and 7 to
		// loadDetails.
		long id = Long.parseLong(mUri.getQueryParameter("id"));
		long stationId = Long.parseLong(mUri.getQueryParameter("stationid"));

		return mDataservice.loadDetails(id, stationId);
	}

}
