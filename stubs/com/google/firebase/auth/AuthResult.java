// Stand-in for Firebase Auth's AuthResult, which no registry here serves: the result of a sign-in.
package com.google.firebase.auth;

/**
 * The result of a successful sign-in or sign-up; the app reads nothing from it.
 */
public interface AuthResult {
}
