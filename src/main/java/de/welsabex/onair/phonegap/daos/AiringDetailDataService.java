/*
 * Loads the details of a single airing for the current user's country. It first makes sure a user
 * exists, then reads the country id from that user's region and asks AiringsRepository for the
 * details of the given station and airing.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.Task;

import javax.inject.Inject;

public class AiringDetailDataService {
	protected final UserService mUserManager;
	protected final AiringsRepository mAiringsRepository;

	@Inject
	public AiringDetailDataService(AiringsRepository airingsRepository, UserService userManager) {
		mAiringsRepository = airingsRepository;
		mUserManager = userManager;
	}

	public Task<AiringDetail> loadDetails(long airingId, long stationId) {
		// Both ids must be positive. Otherwise a finished Task with a null result is returned at
		// once, so callers must handle null.
		if (stationId > 0 && airingId > 0) {
			// onSuccessTask runs only if ensureCurrentUser succeeds; a failed or cancelled user
			// task passes straight through to the caller.
			return mUserManager.ensureCurrentUser().onSuccessTask(task -> {
				final OnAirUser user = (OnAirUser) task.getResult();
				String countryId = user.getRegion().getCountryId();
				return mAiringsRepository.fetchAiringDetails(stationId, airingId, countryId);
			});
		} else {
			return Task.forResult(null);
		}
	}
}
