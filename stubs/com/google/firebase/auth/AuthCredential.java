// Stand-in for Firebase Authentication (not served by our registries): a provider credential.
// A Google credential carries the Google Sign-In stand-in's ID token (an unsigned JWT naming the
// account), which signing in or linking reads.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
