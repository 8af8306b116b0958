/*
 * Wraps FirebaseAuth sign-in, sign-up, reauthentication, logout and password calls as bolts Tasks,
 * and turns the signed-in FirebaseUser into a UserAuth after fetching its ID token. The token
 * fetch runs in createUserAuth, which keeps its task in the shared mCreateAuthTask holder so
 * repeated calls can get back the same task. Every flow that changes who is signed in cancels that
 * holder first, so the next createUserAuth builds a new token task for the new user. The lock
 * covers only the check-and-replace inside createUserAuth.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.Task;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FirebaseUserService {
    /**
     * Guards reading and replacing mCreateAuthTask in createUserAuth; the cancel calls elsewhere
     * run outside it.
     */
    private final Object mLock = new Object();
    private FirebaseAuth mFirebaseAuth;
    /**
     * Holds the latest token-to-UserAuth task and its cancellation token; it is replaced only
     * inside createUserAuth.
     */
    private CancelableTask<UserAuth> mCreateAuthTask = new CancelableTask<>();

    @Inject
    public FirebaseUserService(FirebaseAuth firebaseAuth) {
        mFirebaseAuth = firebaseAuth;
    }

    /**
     * True only while FirebaseAuth reports a signed-in user; no token is fetched.
     */
    public boolean isUserAvailable() {
        return mFirebaseAuth.getCurrentUser() != null;
    }

    public FirebaseUser getFirebaseUser() {
        return mFirebaseAuth.getCurrentUser();
    }

    /**
     * Resolves to null when nobody is signed in, otherwise to the cached or a newly built
     * UserAuth.
     */
    public Task<UserAuth> getCurrentUser() {
        return createUserAuth(mFirebaseAuth.getCurrentUser());
    }

    /**
     * A null user gives an already completed null result. A cached task that failed with
     * user-not-found or token-expired, and was not canceled, is handed back again so callers see
     * the same error. Otherwise the task from getTaskIfNotFaulty is reused when non-null, and only
     * then is a new token fetch started.
     */
    private Task<UserAuth> createUserAuth(final FirebaseUser firebaseUser) {
        synchronized (mLock) {
            if (firebaseUser == null) return Task.forResult(null);
            final Task<UserAuth> task = mCreateAuthTask.getTask();
            if (task != null && !mCreateAuthTask.isCanceled() && task.isFaulted()) {

                if (task.getError() instanceof FirebaseAuthException) {
                    // These two codes come from the mapping in the continuation below, so only
                    // errors this class rethrew are matched here.
                    switch (((FirebaseAuthException) task.getError()).getErrorCode()) {
                        case "ERROR_USER_NOT_FOUND":
                        case "ERROR_USER_TOKEN_EXPIRED":
                            return task;
                        default:
                            break;
                    }
                }
            }

            final Task<UserAuth> fixCancelRace = mCreateAuthTask.getTaskIfNotFaulty();
            if (fixCancelRace != null) {
                return fixCancelRace;
            }
            // The holder is replaced before setTask runs, so the getCancellationToken argument
            // below comes from the new holder and a later cancel() stops this continuation.
            mCreateAuthTask = new CancelableTask<>();
            mCreateAuthTask.setTask(
                    CompletionTask.create(
                            firebaseUser.getIdToken(false))
                            .continueWith(tokenTask -> {
                                if (tokenTask.isFaulted()) {
                                    if (tokenTask.getError() instanceof FirebaseException) {
                                        final String msg = tokenTask.getError().getMessage();
                                        // Turns Firebase message text into error codes; for
                                        // example a message containing "TOKEN_EXPIRED" becomes
                                        // ERROR_USER_TOKEN_EXPIRED. The expired check comes first,
                                        // so a message holding both words maps to expired.
                                        if (msg.contains("TOKEN_EXPIRED")) {
                                            throw new FirebaseAuthException("ERROR_USER_TOKEN_EXPIRED", "ERROR_USER_TOKEN_EXPIRED");
                                        } else if (msg.contains("NOT_FOUND")) {
                                            throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "ERROR_USER_NOT_FOUND");
                                        }
                                    }
                                    throw tokenTask.getError();
                                }

                                // The UserAuth fields come from the FirebaseUser passed in, not
                                // from whoever is signed in when the token arrives.
                                return new UserAuth(firebaseUser.getUid(), firebaseUser.isAnonymous(), firebaseUser.getEmail());
                            }, mCreateAuthTask.getCancellationToken()));
            return mCreateAuthTask.getTaskIfNotFaulty();
        }
    }

    public Task<UserAuth> createAnonymousUser() {
        return CompletionTask.create(
                mFirebaseAuth.signInAnonymously()
        ).onSuccessTask(task -> {
            // Cancels the previous user's cached task so createUserAuth cannot hand it back for
            // the new anonymous user.
            mCreateAuthTask.cancel();
            return createUserAuth(task.getResult().getUser());
        });
    }

    public void logout() {
        mFirebaseAuth.signOut();
        // Cancelling here keeps a later sign-in from reusing the signed-out user's cached result.
        mCreateAuthTask.cancel();
    }

    /**
     * Needs a signed-in user, because getFirebaseUser returns null when nobody is signed in.
     */
    public Task<Void> updateEmail(final String email) {
        return CompletionTask.create(
                getFirebaseUser().updateEmail(email)
        );
    }

    /**
     * The user is read once, before the call. The cache is cancelled whether reauthentication
     * succeeds or fails; a failure is passed on unchanged and a success builds a new UserAuth.
     */
    public Task<UserAuth> reauthenticate(final String email, final String password) {
        final FirebaseUser firebaseUser = getFirebaseUser();
        return CompletionTask.create(
                firebaseUser
                        .reauthenticate(
                                EmailAuthProvider
                                        .getCredential(email, password))
        ).continueWithTask(task -> {
            mCreateAuthTask.cancel();
            if (task.isFaulted()) {
                return Task.forError(task.getError());
            }

            return createUserAuth(firebaseUser);
        });
    }

    /**
     * After signing in, the same credentials are passed to reauthenticate, which reads the newly
     * signed-in user and builds the UserAuth.
     */
    public Task<UserAuth> login(String email, String password) {
        return CompletionTask.create(
                mFirebaseAuth
                        .signInWithEmailAndPassword(email, password)
        ).onSuccessTask(task -> reauthenticate(email, password));
    }

    Task<UserAuth> loginWithCustomToken(String customToken) {
        return CompletionTask.create(
                mFirebaseAuth
                        .signInWithCustomToken(customToken)
        ).onSuccessTask(task -> {
            mCreateAuthTask.cancel();
            return createUserAuth(task.getResult().getUser());
        });
    }

    public Task<Void> requestPasswordReset(String email) {
        return CompletionTask.create(
                mFirebaseAuth.sendPasswordResetEmail(email));
    }

    /**
     * With a current user, for example an anonymous one, the email credential is linked to that
     * account so its uid stays the same; otherwise a new email account is created.
     */
    public Task<UserAuth> signUp(final String email, final String password) {
        final Task<AuthResult> userAuthTask;
        if (mFirebaseAuth.getCurrentUser() != null) {
            final AuthCredential credential = EmailAuthProvider
                    .getCredential(email, password);

            userAuthTask = CompletionTask.create(mFirebaseAuth.getCurrentUser().linkWithCredential(credential));
        } else {
            userAuthTask = CompletionTask.create(mFirebaseAuth
                    .createUserWithEmailAndPassword(email, password));
        }

        return userAuthTask.onSuccessTask(task -> {
            mCreateAuthTask.cancel();
            return createUserAuth(task.getResult().getUser());
        });
    }

}
