// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which no reachable registry serves: an in-memory
// account store (anonymous, e-mail/password and custom-token accounts) that issues ID tokens valid for one hour.
// Stand-in-only members: verifyIdToken (server-side check, named like the Admin SDK's) and getPasswordResetRequests.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final long TOKEN_REFRESH_MARGIN_MS = 5 * 60 * 1000L;
    private static FirebaseAuth sInstance;

    private final Map<String, FirebaseUser> mUsersByUid = new HashMap<>();
    private final Map<String, FirebaseUser> mUsersByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> mTokenUsers = new HashMap<>();
    private final Map<String, Long> mTokenExpiry = new HashMap<>();
    private final List<String> mPasswordResetRequests = new ArrayList<>();
    /**
     * This is kept in memory only, so the signed-in user is lost with the process, unlike
     * Firebase, which persists it.
     */
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) sInstance = new FirebaseAuth();
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    /**
     * Each call makes a new anonymous account, unlike Firebase, which returns the signed-in
     * anonymous user if there is one.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        return signIn(newUser(UUID.randomUUID().toString().replace("-", ""), true));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final FirebaseUser user = mUsersByEmail.get(key(email));
        if (user == null) return Tasks.forException(userNotFound());
        if (password == null || !password.equals(user.mPassword)) return Tasks.forException(wrongPassword());
        return signIn(user);
    }

    /** The custom token is taken as the uid it was minted for; an unknown uid gets a new account, as in Firebase. */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        final FirebaseUser user = mUsersByUid.get(token);
        return signIn(user != null ? user : newUser(token, false));
    }

    /**
     * The e-mail is not checked for format here, whereas Firebase rejects a malformed address with
     * FirebaseAuthInvalidCredentialsException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        final FirebaseAuthException error = checkNewAccount(null, email, password);
        if (error != null) return Tasks.forException(error);
        final FirebaseUser user = newUser(UUID.randomUUID().toString().replace("-", ""), false);
        setEmail(user, email);
        user.mPassword = password;
        return signIn(user);
    }

    /**
     * No e-mail is sent; the request is only recorded for getPasswordResetRequests.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!mUsersByEmail.containsKey(key(email))) return Tasks.forException(userNotFound());
        mPasswordResetRequests.add(key(email));
        return Tasks.forResult(null);
    }

    /** Stand-in only: the e-mail addresses (lower case) a password reset was requested for, oldest first. */
    public synchronized List<String> getPasswordResetRequests() {
        return new ArrayList<>(mPasswordResetRequests);
    }

    /** Stand-in only, like the Admin SDK's verifyIdToken: the uid of a valid, unexpired ID token, else null. */
    public synchronized String verifyIdToken(String idToken) {
        final Long expiry = idToken != null ? mTokenExpiry.get(idToken) : null;
        return expiry != null && expiry > System.currentTimeMillis() ? mTokenUsers.get(idToken).getUid() : null;
    }

    synchronized Task<GetTokenResult> getIdToken(FirebaseUser user, boolean forceRefresh) {
        final long now = System.currentTimeMillis();
        if (forceRefresh || user.mIdToken == null || user.mIdTokenExpiresAt - TOKEN_REFRESH_MARGIN_MS < now) {
            // Tokens here are two random UUIDs, not the signed JWTs Firebase issues, so only
            // verifyIdToken in this process can check them.
            user.mIdToken = UUID.randomUUID().toString() + UUID.randomUUID().toString();
            user.mIdTokenExpiresAt = now + TOKEN_LIFETIME_MS;
            mTokenUsers.put(user.mIdToken, user);
            mTokenExpiry.put(user.mIdToken, user.mIdTokenExpiresAt);
        }
        return Tasks.forResult(new GetTokenResult(user.mIdToken, user.mIdTokenExpiresAt));
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (user.mPassword != null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        }
        final FirebaseAuthException error = checkNewAccount(user, credential.mEmail, credential.mPassword);
        if (error != null) return Tasks.forException(error);
        setEmail(user, credential.mEmail);
        user.mPassword = credential.mPassword;
        user.mAnonymous = false;
        return Tasks.forResult(new AuthResult(user));
    }

    synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        final FirebaseUser owner = mUsersByEmail.get(key(credential.mEmail));
        if (owner == null) return Tasks.forException(userNotFound());
        if (owner != user) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user."));
        }
        if (credential.mPassword == null || !credential.mPassword.equals(owner.mPassword)) return Tasks.forException(wrongPassword());
        return Tasks.forResult(null);
    }

    /**
     * No recent sign-in is needed here, unlike Firebase, which can fail with
     * ERROR_REQUIRES_RECENT_LOGIN.
     */
    synchronized Task<Void> updateEmail(FirebaseUser user, String email) {
        final FirebaseUser owner = mUsersByEmail.get(key(email));
        if (owner != null && owner != user) return Tasks.forException(emailInUse());
        setEmail(user, email);
        return Tasks.forResult(null);
    }

    private FirebaseUser newUser(String uid, boolean anonymous) {
        final FirebaseUser user = new FirebaseUser(this, uid, anonymous);
        mUsersByUid.put(uid, user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private FirebaseAuthException checkNewAccount(FirebaseUser user, String email, String password) {
        final FirebaseUser owner = mUsersByEmail.get(key(email));
        if (owner != null && owner != user) return emailInUse();
        if (password == null || password.length() < 6) {
            return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        return null;
    }

    private void setEmail(FirebaseUser user, String email) {
        if (user.mEmail != null) mUsersByEmail.remove(user.mEmail);
        user.mEmail = key(email);
        mUsersByEmail.put(user.mEmail, user);
    }

    private static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthException wrongPassword() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
    }

    private static FirebaseAuthException emailInUse() {
        return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
    }
}
