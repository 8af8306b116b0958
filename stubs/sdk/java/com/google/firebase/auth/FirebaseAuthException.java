// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth), which no reachable registry serves.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
