// Stand-in for com.google.firebase.database.DatabaseError (firebase-database). The in-memory database denies no read,
// so it never hands one out; the type exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }
}
