// Stand-in for com.google.firebase.FirebaseException (firebase-common), which no reachable registry serves.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
