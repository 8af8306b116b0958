/*
 * Keeps one user's Firebase node synced and reads or writes its plain fields. Stations, purchases,
 * push tokens and reminders go to AccountApi instead. getSyncedUser tracks the current user id and
 * moves keepSynced from the previous node to the new one. updateUser writes the plain fields first
 * and sends stations and purchases only after that write succeeds. Reminder requests run on a
 * shared four-thread pool.
 */
package de.welsabex.onair.phonegap.daos;

import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.welsabex.onair.phonegap.Constants;
import de.welsabex.onair.phonegap.helpers.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

@Singleton
public class FirebaseDataSource {
    private static final String CHILD_USERS = "users";

    private final FirebaseDatabase mDatabase;
    private final FirebaseUserService mFirebaseUserService;
    private final AccountApi mAccountApi;
    /**
     * Id of the node currently kept synced; it stays null until the first getSyncedUser call.
     */
    private String mCurrentUserId;
    /**
     * Static, so all instances share these four threads for reminder requests.
     */
    private static final Executor QUEUE_EXECUTOR = Executors.newFixedThreadPool(4);

    @Inject
    public FirebaseDataSource(FirebaseDatabase mDatabase, AccountApi accountApi, FirebaseUserService firebaseUserService) {
        this.mDatabase = mDatabase;
        mFirebaseUserService = firebaseUserService;
        mAccountApi = accountApi;
    }

    /**
     * Moves keepSynced when the user changes. If the current id is a and b is requested, a's node
     * stops syncing, b's starts and b becomes current. Asking for the same id again changes
     * nothing.
     */
    private DatabaseReference getSyncedUser(String userId) {
        if (mCurrentUserId != null && !mCurrentUserId.equals(userId)) {
            mDatabase.getReference(CHILD_USERS).child(mCurrentUserId).keepSynced(false);
        }

        DatabaseReference userRef = mDatabase.getReference(CHILD_USERS).child(userId);
        if (mCurrentUserId == null || !mCurrentUserId.equals(userId)) {
            userRef.keepSynced(true);
            mCurrentUserId = userId;
        }
        return userRef;
    }

    Task<FireUser> loadUser(String userId) {
        final TaskCompletionSource<FireUser> tcs = new TaskCompletionSource<>();
        getSyncedUser(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FireUser user = dataSnapshot.getValue(FireUser.class);
                // A missing node gives a null value, which is replaced by an empty FireUser, so
                // callers never receive null.
                if (user == null) {
                    user = new FireUser();
                }
                // trySet is used so that a late or repeated callback cannot throw on an already
                // completed task.
                tcs.trySetResult(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.trySetError(databaseError.toException());
            }
        });
        return tcs.getTask();
    }

    Task<Void> updateUser(final FireUser user, String userId, final String countryId) {
        List<Long> stations = user.stations;
        Collection<FireUser.Purchase> purchases = user.purchases != null ? user.purchases.values() : null;
        // Reminders are only logged here and never sent, because saveUserExtras gets null for them
        // further down.
        if (user.reminders != null) {
            Log.e("FirebaseDataSource", "Updating reminder not supported!");
        }

        Map<String, Object> userMap = user.toMap();
        // updatedAt is added only when another field is present, so an empty user does not cause a
        // write holding just a timestamp.
        if (!userMap.isEmpty()) {
            userMap.put("updatedAt", Constants.FIREBASE_DATE_FORMAT.format(new Date()));
        }

        Task<Void> saveUserTask;
        if (!userMap.isEmpty()) {
            saveUserTask = save(getSyncedUser(userId), userMap);
        } else {
            // With nothing to write to Firebase, a completed task stands in, so stations and
            // purchases are still sent.
            saveUserTask = Task.forResult(null);
        }

        final List<Long> finalStations = stations;
        final Collection<FireUser.Purchase> finalPurchases = purchases;
        // onSuccessTask skips the extras when the Firebase write fails or is cancelled, and that
        // failure becomes the result.
        return saveUserTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return saveUserExtras(finalStations, finalPurchases, null, countryId);
            }
        });
    }

    Task<Void> saveStations(List<Long> stations, String countryId) {
        // The ids are sent as a text/plain array; for example, stations 3 and 7 become "[3,7]" and
        // an empty list becomes "[]".
        return mAccountApi.saveStations(countryId, RequestBody.create(MediaType.parse("text/plain"), String.format("[%s]", TextUtils.join(",", stations))));
    }

    Task<Void> savePurchases(Collection<FireUser.Purchase> purchases, String countryId) {
        return mAccountApi.savePurchases(countryId, purchases);
    }

    Task<Void> saveFCMToken(String token, String countryId) {
        return mAccountApi.saveToken(countryId, RequestBody.create(MediaType.parse("text/plain"), token));
    }

    Task<Void> addReminder(String email, final String countryId) {
        try {
            // If encoding throws, the raw email is sent instead.
            email = Tools.UrlEncode(email);
        } catch (UnsupportedEncodingException e) {
            //Just take normal
        }

        final String cEmailAdress = email;
        // An empty or null address sends nothing and returns a completed null task.
        if (!TextUtils.isEmpty(cEmailAdress)) {
            // Starting from a completed task and continuing on QUEUE_EXECUTOR moves the AccountApi
            // call off the caller's thread onto the shared pool.
            return Task.forResult(cEmailAdress).continueWithTask(new Continuation<String, Task<Void>>() {
                @Override
                public Task<Void> then(Task<String> task) {
                    return mAccountApi.addReminder(countryId, RequestBody.create(MediaType.parse("text/plain"), task.getResult()));
                }
            }, QUEUE_EXECUTOR);
        }

        return Task.forResult(null);
    }

    Task<Void> removeReminder(String email, final String countryId) {
        try {
            email = Tools.UrlEncode(email);
        } catch (UnsupportedEncodingException e) {
            //Just take normal
        }

        final String cEmailAdress = email;
        // Same path as addReminder, except that it ends in deleteReminder.
        if (!TextUtils.isEmpty(cEmailAdress)) {
            return Task.forResult(cEmailAdress).continueWithTask(new Continuation<String, Task<Void>>() {
                @Override
                public Task<Void> then(Task<String> task) {
                    return mAccountApi.deleteReminder(countryId, RequestBody.create(MediaType.parse("text/plain"), task.getResult()));
                }
            }, QUEUE_EXECUTOR);
        }

        return Task.forResult(null);
    }

    private Task<Void> saveUserExtras(List<Long> stations, Collection<FireUser.Purchase> purchases, Collection<FireUser.Reminder> reminders, String countryId) throws JSONException {
        List<Task<Void>> tasks = new ArrayList<>();
        if (stations != null) {
            tasks.add(saveStations(stations, countryId));
        }
        if (purchases != null) {
            tasks.add(savePurchases(purchases, countryId));
        }
        if (reminders != null) {
            for (FireUser.Reminder r : reminders) {
                tasks.add(addReminder(r.title, countryId));
            }
        }
        // With no extras this returns a completed task. Otherwise whenAll finishes once every
        // request has ended, and it faults if any of them failed.
        if (tasks.isEmpty()) {
            return Task.forResult(null);
        }
        return Task.whenAll(tasks);
    }

    /**
     * updateChildren changes only the keys in the map, and CompletionTask turns its Play services
     * Task into a Bolts one.
     */
    private Task<Void> save(DatabaseReference ref, Map<String, Object> map) {
        return CompletionTask.create(ref.updateChildren(map));
    }
}
