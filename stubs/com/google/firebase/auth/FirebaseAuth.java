// Stand-in for Firebase Auth, which no registry here serves: accounts live in this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Email and password accounts held in memory. A new account is signed in at once.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails with FirebaseAuthInvalidCredentialsException for an unknown email or a wrong password.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }

    /**
     * Refuses an address without '@', a password under 6 characters and a taken email.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.contains("@")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException(
                    "The given password is invalid."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email, password);
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }

    /**
     * Succeeds only for a known address; no mail leaves the process.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException(
                    "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    synchronized boolean checkPassword(FirebaseUser user, String email, String password) {
        return accounts.get(email) == user && user.password.equals(password);
    }

    synchronized void removeAccount(FirebaseUser user) {
        accounts.remove(user.getEmail());
    }
}
