// Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth): an ID token of the in-memory FirebaseAuth.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String mToken;
    private final long mExpiresAtMillis;

    GetTokenResult(String token, long expiresAtMillis) {
        mToken = token;
        mExpiresAtMillis = expiresAtMillis;
    }

    public String getToken() {
        return mToken;
    }

    /** Seconds since the epoch, as in the real SDK. */
    public long getExpirationTimestamp() {
        return mExpiresAtMillis / 1000;
    }
}
