/*
 * Adds email sign-up and email login on top of the inherited user handling by chaining Bolts
 * tasks. With onSuccessTask, each step runs only after the step before it succeeds, and any
 * failure or cancellation goes straight to the caller. Both flows end the same way: the inherited
 * current-user task is cancelled and the user is then obtained again through ensureCurrentUser.
 * Sign-up needs an existing current user, because the new profile record is written under that
 * user's id and region.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import dagger.Lazy;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserService extends OnAirUserService {
    @Inject
    public UserService(Context context, FirebaseUserService firebaseUserService, Lazy<AiringsRepository> airingsRepositoryLazy, FirebaseDataSource dataSource) {
        super(context, firebaseUserService, airingsRepositoryLazy, dataSource);
    }

    public Task<OnAirUser> signUp(String email, String password) {
        // Reads the held result without waiting for it; if there is no user, sign-up stops here
        // with a failed task and no account is created.
        final OnAirUser user = mCurrentUserTask.getResult();
        if (user == null) {
            return Task.forError(new IllegalStateException("No current user"));
        }
        return mFirebaseUserService.signUp(email, password)
                .onSuccessTask(new Continuation<UserAuth, Task<OnAirUser>>() {
                    @Override
                    public Task<OnAirUser> then(Task<UserAuth> task) {
                        UserAuth userAuth = task.getResult();
                        // Only the email is set on the record passed to updateUser.
                        FireUser fireUser = new FireUser();
                        fireUser.email = userAuth.email;
                        return mDataSource.updateUser(fireUser, user.getUserId(), user.getRegion().getCountryId())
                                .onSuccessTask(new Continuation<Void, Task<OnAirUser>>() {
                                    @Override
                                    public Task<OnAirUser> then(Task<Void> task) {
                                        mCurrentUserTask.cancel();
                                        return ensureCurrentUser();
                                    }
                                });
                    }
                });
    }

    public Task<OnAirUser> loginWithEmail(String email, String password) {
        return mFirebaseUserService.login(email, password)
                .onSuccessTask(new Continuation<UserAuth, Task<OnAirUser>>() {
                    @Override
                    public Task<OnAirUser> then(Task<UserAuth> task) {
                        mCurrentUserTask.cancel();
                        return ensureCurrentUser();
                    }
                });
    }
}
