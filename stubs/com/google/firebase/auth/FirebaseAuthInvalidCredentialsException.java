// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, which no registry here serves.
package com.google.firebase.auth;

/**
 * Sign-up or sign-in refused: a bad email address or a wrong password.
 */
public class FirebaseAuthInvalidCredentialsException extends com.google.firebase.FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
