/*
 * Keeps the signed-in user as a cached, cancelable task and keeps it in step with the
 * Firebase-backed data source, the airings repository and a paired wearable. ensureCurrentUser
 * builds that task. It uses the existing authenticated account when one is available, or creates
 * an anonymous one. Then it loads the stored record and repairs it in createValidUser. The other
 * user calls read the cached result and return a failed task when it is null. Saving stations or
 * changing region writes remotely and updates the in-memory user, and stations are pushed to the
 * wearable data layer. Logout, refresh and a failed email change cancel the cached task.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import bolts.Task;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.messaging.FirebaseMessaging;

import dagger.Lazy;

import de.welsabex.onair.phonegap.Constants;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.helpers.Countries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OnAirUserService {
    /**
     * Age after which ensureCurrentUser treats a completed user as stale: 30 minutes, i.e.
     * 1,800,000 ms, compared against the user's getRefreshedAt() timestamp.
     */
    private static final long refresh_interval = TimeUnit.MINUTES.toMillis(30L);
    protected FirebaseDataSource mDataSource;
    protected FirebaseUserService mFirebaseUserService;
    /**
     * Shared cache of the current user. ensureCurrentUser replaces it with a new instance on each
     * reload, and the other methods read its result and treat null as "no user".
     */
    protected CancelableTask<OnAirUser> mCurrentUserTask = new CancelableTask<>();
    private final Context mContext;
    /**
     * Dagger Lazy: the repository is only built on the first get(), not when this service is
     * constructed.
     */
    private final Lazy<AiringsRepository> mRepository;

    public OnAirUserService(Context context, FirebaseUserService service, Lazy<AiringsRepository> repository, FirebaseDataSource dataSource) {
        mContext = context;
        mFirebaseUserService = service;
        mRepository = repository;
        mDataSource = dataSource;
    }

    /**
     * Synchronized with ensureCurrentUser, so it never reads the field while a reload is swapping
     * in a new task.
     */
    public synchronized @Nullable
    OnAirUser getCurrentUser() {
        return mCurrentUserTask.getResult();
    }

    /**
     * Signs out of Firebase first, then cancels the cached user task.
     */
    public void logout() {
        mFirebaseUserService.logout();
        mCurrentUserTask.cancel();
    }

    /**
     * Stores one purchase under the current user's country, stamped with platform "android" and
     * the current time in the Firebase date format. It fails at once with IllegalStateException
     * when no user has loaded.
     */
    public Task<Void> savePurchase(final String purchaseId, final double price, final String receipt) {
        final OnAirUser user = mCurrentUserTask.getResult();
        if (user == null)
            return Task.forError(new IllegalStateException("No current user"));
        return mDataSource.savePurchases(
                Collections.singletonList(new FireUser.Purchase(
                        purchaseId,
                        price,
                        "android",
                        receipt,
                        Constants.FIREBASE_DATE_FORMAT.format(new Date()))),
                user.getRegion().getCountryId());
    }

    public Task<Void> saveStations(final List<Long> stationIds) {
        final OnAirUser user = mCurrentUserTask.getResult();
        if (user == null)
            return Task.forError(new IllegalStateException("No current user"));
        // Resolves the ids to stations for the user's country and region. The saved list holds the
        // ids of the stations that came back, not the input list. The in-memory user and the
        // wearable are only updated after the remote save succeeds.
        return mRepository.get().getStationData(stationIds, user.getRegion().getCountryId(), user.getRegion().getRegionId())
                .onSuccessTask(task -> {
                    final List<Station> stations = task.getResult();
                    final List<Long> stationsIds = new ArrayList<>(stations.size());
                    for (int i = 0, size = stations.size(); i < size; i++)
                        stationsIds.add(stations.get(i).id());
                    return mDataSource.saveStations(stationsIds, user.getRegion().getCountryId())
                            .onSuccess(task16 -> {
                                user.setUserStations(stations);
                                syncStationsToWearable(stations);
                                return null;
                            });
                });
    }

    /**
     * Writes the station ids as a long array under key "stationids" at data path "/userstations".
     * The write task is not awaited.
     */
    private void syncStationsToWearable(List<Station> stations) {
        final long[] stationsToSync = new long[stations.size()];
        for (int i = 0, size = stations.size(); i < size; i++)
            stationsToSync[i] = stations.get(i).id();
        PutDataMapRequest dataMap = PutDataMapRequest.create("/userstations");
        dataMap.getDataMap().putLongArray("stationids", stationsToSync);
        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.getDataClient(mContext).putDataItem(request);
    }

    /**
     * Regions are compared by region id only; an unchanged id returns a completed task without
     * writing anything.
     */
    public Task<Void> changeRegion(final Countries.Region region, boolean saveToRemote) {
        final OnAirUser user = mCurrentUserTask.getResult();
        if (user == null)
            return Task.forError(new IllegalStateException("No current user"));
        if (user.getRegion().getRegionId() != region.getRegionId()) {
            final FireUser data = new FireUser();
            data.country = region.getCountryId();
            data.region = region.getRegionId();
            data.db = region.getDbId();
            // The region is applied to the user and as the current country before any remote
            // write, so local state has already changed if the write then fails.
            user.setRegion(region);
            Countries.setCurrentCountry(user.getRegion());
            // With saveToRemote false, only country, region and db are written. With true, the
            // repository is also queried with an empty id list for the new region. The returned
            // stations replace the user's list and their ids are written with the region.
            if (!saveToRemote) {
                return mDataSource.updateUser(data, user.getUserId(), user.getRegion().getCountryId());
            } else {
                return mRepository.get().getStationData(new ArrayList<>(), region.getCountryId(), region.getRegionId())
                        .onSuccessTask(task -> {
                            final List<Station> stations = task.getResult();
                            final List<Long> stationsIds = new ArrayList<>(stations.size());
                            for (int i = 0, size = stations.size(); i < size; i++)
                                stationsIds.add(stations.get(i).id());
                            user.setUserStations(stations);
                            data.stations = stationsIds;
                            return mDataSource.updateUser(
                                    data,
                                    user.getUserId(),
                                    user.getRegion().getCountryId());
                        });
            }
        }
        return Task.forResult(null);
    }

    /**
     * Reuses the cached task unless it is faulty, or completed and older than refresh_interval;
     * otherwise it starts a new load. Synchronized so concurrent callers do not start two loads.
     */
    public synchronized Task<OnAirUser> ensureCurrentUser() {
        Task<OnAirUser> task = mCurrentUserTask.getTaskIfNotFaulty();
        // reload the user once the cached one is older than the refresh interval
        if (task != null && task.isCompleted() &&
                mCurrentUserTask.getResult().getRefreshedAt() < (System.currentTimeMillis() - refresh_interval))
            task = null;
        if (task != null)
            return task;
        // The new CancelableTask is installed before the chain is built, so the continuations
        // below bind to its cancellation token.
        mCurrentUserTask = new CancelableTask<>();
        // Known account: fetch the auth data, load the stored record by its id, then repair it.
        if (mFirebaseUserService.isUserAvailable())
            task = mFirebaseUserService.getCurrentUser()
                    .onSuccessTask(task1 -> {
                        final UserAuth userAuth = task1.getResult();
                        return mDataSource.loadUser(userAuth.id)
                                .onSuccessTask(task12 -> {
                                    final FireUser fireUser = task12.getResult();
                                    return createValidUser(userAuth, fireUser);
                                }, mCurrentUserTask.getCancellationToken());
                    });
        // With no available account, an anonymous user is created and repaired from an empty
        // record.
        if (task == null)
            task = mFirebaseUserService.createAnonymousUser()
                    .onSuccessTask(task1 -> {
                        final UserAuth userAuth = task1.getResult();
                        return createValidUser(userAuth, new FireUser());
                    }, mCurrentUserTask.getCancellationToken());
        // On success it sets the current country, identifies the user for analytics and syncs
        // stations to the wearable. It also requests the FCM token asynchronously and saves it
        // only if the request succeeds with a non-empty token, which may happen after this task
        // has completed.
        mCurrentUserTask.setTask(
                task.onSuccess(task13 -> {
                    final OnAirUser result = task13.getResult();
                    Countries.setCurrentCountry(result.getRegion());
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task14 -> {
                        if (task14.isSuccessful() && !TextUtils.isEmpty(task14.getResult()))
                            saveFCMToken(task14.getResult(), result);
                    });
                    AppAnalytics.instance(mContext)
                            .identifyUser(result);
                    syncStationsToWearable(result.getStations());
                    return result;
                }, mCurrentUserTask.getCancellationToken()));
        return mCurrentUserTask.getTask();
    }

    public void refresh() {
        if (mCurrentUserTask != null)
            mCurrentUserTask.cancel();
    }

    /**
     * Falls back to the cached user when none is passed, and does nothing if there is still no
     * user or the token is empty.
     */
    public void saveFCMToken(String token, @Nullable OnAirUser user) {
        if (user == null)
            user = mCurrentUserTask.getResult();
        if (user != null && !TextUtils.isEmpty(token))
            mDataSource.saveFCMToken(token, user.getRegion().getCountryId());
    }

    public Task<Void> requestPasswordResetEmail(String email) {
        return mFirebaseUserService.requestPasswordReset(email);
    }

    /**
     * Logs in with the given credentials when no auth user comes back, otherwise reauthenticates,
     * then updates the email. Any failure cancels the cached user task and rethrows. On success
     * only the cached user's email field is patched; nothing is reloaded.
     */
    public Task<Void> changeEmail(String email, String password, String newEmail) {
        return mFirebaseUserService.getCurrentUser()
                .onSuccessTask(task -> {
                    if (task.getResult() == null)
                        return mFirebaseUserService.login(email, password);
                    return mFirebaseUserService.reauthenticate(email, password);
                })
                .onSuccessTask(task -> mFirebaseUserService.updateEmail(newEmail))
                .continueWith(task -> {
                    if (task.isFaulted()) {
                        mCurrentUserTask.cancel();
                        throw task.getError();
                    } else {
                        if (getCurrentUser() != null)
                            getCurrentUser().mEmail = newEmail;
                    }
                    return null;
                });
    }

    /**
     * Builds mergedUser as a patch holding only fields that need fixing: createdAt when missing,
     * country/region/db when any is missing or region is negative, and email when it differs from
     * the auth email.
     */
    private Task<OnAirUser> createValidUser(final UserAuth userAuth, final FireUser fireUser) {
        final FireUser mergedUser = new FireUser();
        if (TextUtils.isEmpty(fireUser.createdAt))
            mergedUser.createdAt = Constants.FIREBASE_DATE_FORMAT.format(new Date());
        // A null stored region is passed to the lookup as -1. The region found here also drives
        // the station query and the country used for the write.
        final Countries.Region region = Countries.getRegionById(fireUser.country, fireUser.region != null ? fireUser.region : -1);
        if (fireUser.region == null ||
                fireUser.region < 0 ||
                TextUtils.isEmpty(fireUser.country) ||
                TextUtils.isEmpty(fireUser.db)) {
            mergedUser.country = region.getCountryId();
            mergedUser.region = region.getRegionId();
            mergedUser.db = region.getDbId();
        }
        if (!TextUtils.equals(fireUser.email, userAuth.email))
            mergedUser.email = userAuth.email;
        // Filled from the repository result and handed to the OnAirUser as its stations, whether
        // or not the record gets rewritten.
        final List<Station> stations = new ArrayList<>();
        return mRepository.get().getStationData(fireUser.stations, region.getCountryId(), region.getRegionId())
                .onSuccessTask(task -> {
                    if (task.getResult() != null) {
                        stations.addAll(task.getResult());
                        // Stored ids with duplicates are rewritten de-duplicated in their original
                        // order, e.g. [5, 7, 5] becomes [5, 7]. With no stored ids, the ids of
                        // whatever stations the repository returned are saved as the user's list.
                        if (fireUser.stations != null && !fireUser.stations.isEmpty()) {
                            final Set<Long> ids = new LinkedHashSet<>(fireUser.stations);
                            if (fireUser.stations.size() != ids.size())
                                mergedUser.stations = new ArrayList<>(ids);
                        } else {
                            mergedUser.stations = new ArrayList<>(stations.size());
                            for (int i = 0, size = stations.size(); i < size; i++)
                                mergedUser.stations.add(stations.get(i).id());
                        }
                    }
                    // With no station change and an empty patch map, the stored record is used as
                    // is. Otherwise the patch is written and the record reloaded, so the steps
                    // below read the written values.
                    if (mergedUser.stations == null && mergedUser.toMap().size() <= 0)
                        return Task.forResult(fireUser);
                    else
                        return mDataSource.updateUser(mergedUser, userAuth.id, region.getCountryId())
                                .onSuccessTask(task14 ->
                                        mDataSource.loadUser(userAuth.id));
                })
                .onSuccess(task -> {
                    // Copies profile fields, reminder titles and purchase iap ids from the record,
                    // and looks the region up again from the record's country and region.
                    final FireUser result = task.getResult();
                    final OnAirUser onAirUser = new OnAirUser(userAuth);
                    onAirUser.mBirthYear = result.birthYear;
                    onAirUser.mFirstname = result.firstname;
                    onAirUser.mLastname = result.lastname;
                    if (result.reminders != null) {
                        for (final FireUser.Reminder reminder : result.reminders.values())
                            onAirUser.mReminders.add(reminder.title);
                    }
                    if (result.purchases != null) {
                        for (final FireUser.Purchase purchase : result.purchases.values())
                            onAirUser.mPurchases.add(purchase.iapId);
                    }
                    onAirUser.mRegion = Countries.getRegionById(result.country, result.region);
                    onAirUser.mGender = result.gender;
                    onAirUser.mStations = stations;
                    return onAirUser;
                });
    }
}
