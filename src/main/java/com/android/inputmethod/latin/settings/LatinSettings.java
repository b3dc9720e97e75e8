package com.android.inputmethod.latin.settings;

import android.content.Context;

import androidx.room.Room;

import com.android.inputmethod.sticker.StickerPackDatabase;

import app.sticker2.StickerPack2;

/**
 * The keyboard's settings and storage: the Room database of the packs shown in the keyboard.
 * {@link #init(Context)} binds it to the application (the keyboard service and the keyboard's
 * content provider call it); the database opens on first use.
 */
public final class LatinSettings {
    private static final String DB_NAME = "keyboard_sticker_packs.db";
    private static final LatinSettings sInstance = new LatinSettings();

    private Context mContext;
    private StickerPackDatabase mDatabase;
    private final StickerPrefs mStickerPrefs = new StickerPrefs();
    private final PackStore mPackStore = new PackStore();

    private LatinSettings() {
    }

    public static LatinSettings getInstance() {
        return sInstance;
    }

    /** Binds the settings to the application of this context; another application reopens the database. */
    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sInstance) {
            if (sInstance.mContext != app) {
                sInstance.mContext = app;
                sInstance.mDatabase = null;
            }
        }
    }

    public synchronized StickerPackDatabase getDatabase() {
        if (mDatabase == null) {
            if (mContext == null) {
                throw new IllegalStateException("LatinSettings.init was not called");
            }
            mDatabase = Room.databaseBuilder(mContext, StickerPackDatabase.class, DB_NAME).build();
        }
        return mDatabase;
    }

    public StickerPackDatabase getStickerPackDatabase() {
        return getDatabase();
    }

    public StickerPackDatabase getStickerPackDatabase(Context context) {
        if (mContext == null) init(context);
        return getDatabase();
    }

    /** The current settings values. */
    public LatinSettings getCurrent() {
        return this;
    }

    public StickerPrefs getStickerPrefs() {
        return mStickerPrefs;
    }

    /** The keyboard's storage. */
    public LatinSettings getStorage() {
        return this;
    }

    public PackStore getPackStore() {
        return mPackStore;
    }

    /** The packs the user keeps in the keyboard. */
    public final class StickerPrefs {
        public void removePack(StickerPack2 pack) {
            getDatabase().stickerPackDao().deletePack(pack);
        }
    }

    /** Saves packs into the keyboard's database. */
    public final class PackStore {
        public void save(StickerPack2 pack) {
            getDatabase().stickerPackDao().insertPack(pack);
        }
    }
}
