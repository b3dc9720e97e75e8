// Stand-in for Google Sign-In (not served by our registries): the type of a signed-in account. The
// stand-in never signs anyone in, so no instance is made.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }

    @Nullable
    public String getIdToken() {
        return null;
    }
}
