package com.bratelio.sticker.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import storage.KeyValueStore;

/**
 * Opens the app's key-value store in a process other than the main one, before that process's
 * common init reads from it.
 */
public class LiteCacheInitializer implements Initializer<KeyValueStore> {

    @NonNull
    @Override
    public KeyValueStore create(@NonNull Context context) {
        return KeyValueStore.getInstance();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
