// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException, which no registry here serves.
package com.google.firebase.auth;

/**
 * Sign-up or sign-in refused: an email that already has an account.
 */
public class FirebaseAuthUserCollisionException extends com.google.firebase.FirebaseException {

    public FirebaseAuthUserCollisionException(String detailMessage) {
        super(detailMessage);
    }
}
