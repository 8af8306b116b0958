// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth): an account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth mAuth;
    private final String mUid;
    // Guarded by mAuth.
    String mEmail;
    String mPassword;
    boolean mAnonymous;
    String mIdToken;
    long mIdTokenExpiresAt;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        mAuth = auth;
        mUid = uid;
        mAnonymous = anonymous;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        synchronized (mAuth) {
            return mEmail;
        }
    }

    public boolean isAnonymous() {
        synchronized (mAuth) {
            return mAnonymous;
        }
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return mAuth.getIdToken(this, forceRefresh);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return mAuth.link(this, credential);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return mAuth.reauthenticate(this, credential);
    }

    public Task<Void> updateEmail(String email) {
        return mAuth.updateEmail(this, email);
    }
}
