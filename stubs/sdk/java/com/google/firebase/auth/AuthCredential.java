// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth): an e-mail/password credential of the in-memory FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    final String mEmail;
    final String mPassword;

    AuthCredential(String email, String password) {
        mEmail = email;
        mPassword = password;
    }
}
