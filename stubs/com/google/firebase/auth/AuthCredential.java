// Stand-in for Firebase Auth: a credential to sign in with, here the tokens of a Google sign-in.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
