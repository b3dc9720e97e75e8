// Stand-in for Firebase Authentication (not served by our registries): a provider credential.
// Signing in or linking with one fails in this stand-in.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
