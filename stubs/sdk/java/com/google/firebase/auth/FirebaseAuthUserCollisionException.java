// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth), which no reachable registry serves.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
