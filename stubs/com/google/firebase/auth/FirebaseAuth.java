// Stand-in for Firebase Authentication (not served by our registries): signs in an anonymous user
// with a locally generated uid, kept in SharedPreferences so it survives restarts. A Google
// credential from the Google Sign-In stand-in signs in (or links) its fixed test account; other
// credentials fail.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * One process-wide instance, built on the first getInstance, reads the saved user back from
 * SharedPreferences; each sign-in method returns a task that is already complete, where Firebase
 * completes these tasks later, after a call to its servers.
 */
public class FirebaseAuth {

    private static final String PREFS = "stubs_firebase_auth";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
        SharedPreferences prefs = prefs();
        String uid = prefs == null ? null : prefs.getString("uid", null);
        if (uid != null) {
            String photo = prefs.getString("photo_url", null);
            currentUser = new FirebaseUser(this, uid, prefs.getString("display_name", null),
                    photo == null ? null : Uri.parse(photo));
            String provider = prefs.getString("provider", null);
            if (provider != null) {
                currentUser.setLinked(new String[]{provider, prefs.getString("provider_name", null),
                        prefs.getString("provider_email", null)});
            }
        }
    }

    /**
     * Never throws, unlike Firebase's getInstance, which fails with IllegalStateException when the
     * default FirebaseApp has not been initialized in the process.
     */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(this, newUid(), null, null);
                save(currentUser);
            }
            user = currentUser;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String[] account = FirebaseUser.readCredential(credential);
        if (account == null) {
            return Tasks.forException(new Exception("Sign-in with " + credential.provider + " is not available"));
        }
        // A fresh random uid on every Google sign-in, where Firebase gives the same Google account
        // the same uid each time.
        FirebaseUser user = new FirebaseUser(this, newUid(), null, null);
        user.setLinked(account);
        synchronized (this) {
            currentUser = user;
            save(user);
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    synchronized void save(FirebaseUser user) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString("uid", user.getUid())
                .putString("display_name", user.getDisplayName())
                .putString("photo_url", user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString())
                .putString("provider", user.getLinked() == null ? null : user.getLinked()[0])
                .putString("provider_name", user.getLinked() == null ? null : user.getLinked()[1])
                .putString("provider_email", user.getLinked() == null ? null : user.getLinked()[2])
                .apply();
    }

    private static String newUid() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    @Nullable
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
