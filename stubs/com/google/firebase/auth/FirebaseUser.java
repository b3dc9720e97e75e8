// Stand-in for Firebase Authentication (not served by our registries): the signed-in user,
// anonymous until a Google credential (the Google Sign-In stand-in's unsigned JWT) is linked. Its
// ID token is an unsigned JWT naming the uid; linking any other credential fails.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds at most one linked provider, and linking again replaces it, where Firebase adds each
 * provider to the user and refuses to link one that is already linked.
 */
public class FirebaseUser implements UserInfo {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final FirebaseAuth auth;
    private final String uid;
    private String displayName;
    private Uri photoUrl;
    private String token;
    private long tokenExpiresAt;
    /** The linked provider's view of the user (provider id, name, email), or null while anonymous. */
    private String[] linked;

    FirebaseUser(FirebaseAuth auth, String uid, String displayName, Uri photoUrl) {
        this.auth = auth;
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public synchronized boolean isAnonymous() {
        return linked == null;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Nullable
    @Override
    public synchronized String getDisplayName() {
        return displayName;
    }

    @Nullable
    @Override
    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    @NonNull
    public synchronized List<? extends UserInfo> getProviderData() {
        if (linked == null) {
            return Collections.singletonList(this);
        }
        final String[] info = linked;
        return Arrays.asList(this, new UserInfo() {
            @NonNull
            @Override
            public String getProviderId() {
                return info[0];
            }

            @Nullable
            @Override
            public String getDisplayName() {
                return info[1];
            }

            @Nullable
            @Override
            public Uri getPhotoUrl() {
                // Always null in this stub, where Firebase's Google entry carries the Google
                // account's photo URL when the account has one.
                return null;
            }
        });
    }

    @Nullable
    public synchronized String getEmail() {
        return linked == null ? null : linked[2];
    }

    synchronized String[] getLinked() {
        return linked;
    }

    synchronized void setLinked(String[] linked) {
        this.linked = linked;
    }

    @NonNull
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || token == null || now >= tokenExpiresAt) {
            tokenExpiresAt = now + TOKEN_LIFETIME_SECONDS;
            token = unsignedJwt(now, tokenExpiresAt);
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    @NonNull
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        String[] account = readCredential(credential);
        if (account == null) {
            return Tasks.forException(new Exception("Linking " + credential.provider + " is not available"));
        }
        setLinked(account);
        auth.save(this);
        return Tasks.forResult(new AuthResult(this));
    }

    /**
     * The provider id, name and email named by a Google credential's ID token, or null when the
     * credential is not one the Google Sign-In stand-in made.
     */
    @Nullable
    static String[] readCredential(AuthCredential credential) {
        if (!"google.com".equals(credential.provider) || credential.idToken == null) {
            return null;
        }
        String[] parts = credential.idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            // Only the decoded payload is read and its signature and expiry are not checked, where
            // Firebase verifies the Google ID token on its servers before signing in or linking.
            if (payload.optString("sub").isEmpty()) {
                return null;
            }
            return new String[]{credential.provider, payload.optString("name", null), payload.optString("email", null)};
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            if (request.photoUriSet) {
                photoUrl = request.photoUri;
            }
        }
        auth.save(this);
        return Tasks.forResult(null);
    }

    private String unsignedJwt(long issuedAt, long expiresAt) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("user_id", uid)
                    .put("sub", uid)
                    .put("provider_id", linked == null ? "anonymous" : linked[0])
                    .put("iat", issuedAt)
                    .put("exp", expiresAt);
            return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
