// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which no reachable registry serves.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
