// Stand-in for Firebase Auth's FirebaseUser, which no registry here serves: an account of this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One account of the in-memory FirebaseAuth.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    final String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Removes the account; signing out stays the caller's step.
     */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().removeAccount(this);
        return Tasks.forResult(null);
    }

    /**
     * Fails with FirebaseAuthInvalidCredentialsException unless the credential is this account's
     * email and password.
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!FirebaseAuth.getInstance().checkPassword(this, credential.email, credential.password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        return Tasks.forResult(null);
    }
}
