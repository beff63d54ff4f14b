// Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException, which no registry here serves.
package com.google.firebase.auth;

/**
 * Sign-up or sign-in refused: a password under 6 characters.
 */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
