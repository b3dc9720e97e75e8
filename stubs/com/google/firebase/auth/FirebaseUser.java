// Stand-in for Firebase Authentication (not served by our registries): the signed-in anonymous
// user. Its ID token is an unsigned JWT naming the uid; linking a credential fails.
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
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final FirebaseAuth auth;
    private final String uid;
    private String displayName;
    private Uri photoUrl;
    private String token;
    private long tokenExpiresAt;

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

    public boolean isAnonymous() {
        return true;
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
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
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
        return Tasks.forException(new Exception("Linking " + credential.provider + " is not available"));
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
                    .put("provider_id", "anonymous")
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
