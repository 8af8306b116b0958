// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth), which no reachable registry serves.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
