// Stand-in for Firebase Auth's AuthCredential, which no registry here serves: an email and a password.
package com.google.firebase.auth;

/**
 * An email and password pair for FirebaseUser.reauthenticate.
 */
public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
