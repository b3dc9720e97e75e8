package com.bratelio.sticker.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

/**
 * Creates the Firebase Analytics client in a process other than the main one, so events that
 * process logs have a client.
 */
public class FirebaseInitializer implements Initializer<FirebaseAnalytics> {

    @NonNull
    @Override
    public FirebaseAnalytics create(@NonNull Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
