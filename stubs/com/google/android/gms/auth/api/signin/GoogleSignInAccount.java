// Stand-in for Google Sign-In (not served by our registries): a signed-in account. The stand-in
// knows one fixed test account; its ID token is an unsigned JWT naming the account (sub, email,
// name), which the Firebase Authentication stand-in reads when the credential is used.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {

    static final String EXTRA_ID = "googleSignInAccount.id";
    static final String EXTRA_EMAIL = "googleSignInAccount.email";
    static final String EXTRA_NAME = "googleSignInAccount.name";

    /** The fixed test account the stand-in account picker signs in. */
    static final String TEST_ID = "100000000000000000001";
    static final String TEST_EMAIL = "tester@example.com";
    static final String TEST_NAME = "Test User";

    private final String id;
    private final String email;
    private final String displayName;

    private GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    @Nullable
    static GoogleSignInAccount fromIntent(@Nullable Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME));
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getIdToken() {
        String payload = "{\"sub\":\"" + id + "\",\"email\":\"" + email + "\",\"name\":\"" + displayName + "\"}";
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + ".";
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
