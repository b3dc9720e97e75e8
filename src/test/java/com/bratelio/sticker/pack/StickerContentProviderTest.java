/*
 * Tests the sticker content provider by going through the app's ContentResolver under Robolectric.
 * setUp clears the stored pack keys and starts the provider as if WhatsApp were calling. Each test
 * then makes or inserts a pack and reads it back through metadata, stickers and stickers_asset
 * URIs, or checks caller filtering and deletion. The context, resolver and provider fields are set
 * in setUp, and the provider field is kept so a test can change its calling package or restart it
 * to act as a new process.
 */
package com.bratelio.sticker.pack;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.bratelio.sticker.pojo.StickerPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.helpers.PackHelper;
import data.local.LocalPackRepository;
import storage.KeyValueStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WhatsApp sticker provider: WhatsApp reads the app's packs through it, and the app
 * writes its packs through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerContentProviderTest {
    /**
     * The resolver routes every uri() built here to the provider that startProvider registers
     * under this authority.
     */
    private static final String AUTHORITY = "com.wastickerkit.keyboard.stickercontentprovider";
    /** The pack columns WhatsApp reads, in its order. */
    private static final String[] PACK_COLUMNS = {
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
            "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "sticker_pack_pkg_name", "image_data_version",
            "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    private Context context;
    private ContentResolver resolver;
    /**
     * This is replaced on each restart, so later setCallingPackage calls must target the current
     * instance.
     */
    private StickerContentProvider provider;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Clearing the stored pack list gives each test an empty provider, so counts such as 1
        // after one pack or 0 after a delete hold.
        KeyValueStore.getInstance().remove("ugc_packs");
        // Each test is a fresh install with no files yet, so the start copies the default stickers again.
        KeyValueStore.getInstance().remove("default_sticker_0");
        // The provider is started only after the store is cleared, so it reads the empty state.
        provider = startProvider();
    }

    /** The provider as the system starts it, asked by WhatsApp. */
    private static StickerContentProvider startProvider() {
        StickerContentProvider p = Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        // The provider's caller check accepts this package, as onlyWhatsAppAndTheAppReadThePacks
        // shows by contrast.
        shadowOf(p).setCallingPackage("com.whatsapp");
        return p;
    }

    private static Uri uri(String... path) {
        Uri.Builder b = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
        for (String p : path) b.appendPath(p);
        return b.build();
    }

    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        // The cursor is consumed and closed here, so callers must not read it again.
        c.close();
        return values;
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** A pack the user makes (PackHelper.createEmptyPack, filled with the default stickers the start copies). */
    private StickerPack makePack(String name, boolean animated) {
        // The default sticker files must exist before the empty pack refers to them.
        PackHelper.copyDefaultStickers();
        StickerPack pack = PackHelper.createEmptyPack(name, "Tester", animated);
        assertNotNull("the provider took the pack", pack);
        return pack;
    }

    @Test
    public void metadataListsTheAppsPacksInWhatsAppsColumns() {
        StickerPack pack = makePack("Cats", false);

        Cursor all = resolver.query(uri("metadata"), null, null, null, null);
        // The column order is fixed, so the index reads below depend on it: 0 is the identifier, 3
        // the icon and 13 the animated flag.
        assertArrayEquals(PACK_COLUMNS, all.getColumnNames());
        assertTrue(all.moveToFirst());
        assertEquals(pack.getIdentifier(), all.getString(0));
        assertEquals("Cats", all.getString(1));
        assertEquals("Tester", all.getString(2));
        assertEquals("empty_sticker.png", all.getString(3));
        // For a static pack the animated flag is 0.
        assertEquals(0, all.getInt(13));
        all.close();

        // Putting a pack id after "metadata" narrows the result to that one pack.
        Cursor one = resolver.query(uri("metadata", pack.getIdentifier()), null, null, null, null);
        assertEquals(Arrays.asList(pack.getIdentifier()), column(one, "sticker_pack_identifier"));
        // The app's own "mine" list got the pack too.
        assertTrue(LocalPackRepository.getAllPackIds().contains(pack.getIdentifier()));
    }

    @Test
    public void stickersListsAPacksStickers() {
        StickerPack pack = makePack("Dogs", false);

        Cursor c = resolver.query(uri("stickers", pack.getIdentifier()), null, null, null, null);
        assertArrayEquals(new String[]{"sticker_file_name", "sticker_emoji", "is_animated_sticker"}, c.getColumnNames());
        List<String> files = new ArrayList<>();
        while (c.moveToNext()) {
            files.add(c.getString(0));
            assertEquals("a static pack's sticker is not animated", 0, c.getInt(2));
        }
        c.close();
        // The pack's stickers come back in the same order as PackHelper.emptyStickers.
        assertEquals(PackHelper.emptyStickers, files);
    }

    @Test
    public void openingAnAssetReturnsItsBytes() throws Exception {
        StickerPack pack = makePack("Birds", false);

        Uri sticker = uri("stickers_asset", pack.getIdentifier(), "empty_sticker1.webp");
        // The MIME type follows the file extension: webp here, png for the tray below.
        assertEquals("image/webp", resolver.getType(sticker));
        AssetFileDescriptor fd = resolver.openAssetFileDescriptor(sticker, "r");
        // The served bytes must match the bundled asset byte for byte.
        assertArrayEquals(read(context.getAssets().open("stickers/empty_sticker1.webp")), read(fd.createInputStream()));

        Uri tray = uri("stickers_asset", pack.getIdentifier(), pack.getTrayImageFile());
        assertEquals("image/png", resolver.getType(tray));
        byte[] png = read(resolver.openAssetFileDescriptor(tray, "r").createInputStream());
        // The tray image is served from the app's private files, not from the assets.
        assertArrayEquals(read(context.openFileInput(pack.getTrayImageFile())), png);
    }

    @Test
    public void anInsertedPackIsStoredAndListed() throws Exception {
        // An animated pack with three stickers, given as the pack_json value that insert reads.
        String json = "{\"identifier\":\"ugc_fish\",\"name\":\"Fish\",\"publisher\":\"Tester\","
                + "\"tray_image_file\":\"empty_sticker.png\",\"animated_sticker_pack\":true,\"stickers\":["
                + "{\"image_file\":\"anim_empty_sticker.webp\",\"emojis\":[\"a\"]},"
                + "{\"image_file\":\"anim_empty_sticker1.webp\",\"emojis\":[\"b\"]},"
                + "{\"image_file\":\"anim_empty_sticker2.webp\",\"emojis\":[\"c\"]}]}";
        ContentValues values = new ContentValues();
        values.put("pack_json", json);
        // A successful insert answers with the new pack's metadata URI.
        assertEquals(uri("metadata", "ugc_fish"), resolver.insert(uri("metadata"), values));

        // A new process: the provider starts again and reads the stored packs.
        provider = startProvider();
        Cursor packs = resolver.query(uri("metadata"), null, null, null, null);
        assertTrue(packs.moveToFirst());
        assertEquals("ugc_fish", packs.getString(0));
        // The animated flag from the JSON survives storage and the restart, reading 1 at index 13.
        assertEquals("an animated pack is flagged animated", 1, packs.getInt(13));
        packs.close();
        Cursor stickers = resolver.query(uri("stickers", "ugc_fish"), null, null, null, null);
        // Each of the three stickers inherits the pack's animated flag.
        assertEquals(Arrays.asList("1", "1", "1"), column(stickers, "is_animated_sticker"));
    }

    @Test
    public void onlyWhatsAppAndTheAppReadThePacks() {
        makePack("Owls", false);
        shadowOf(provider).setCallingPackage("com.example.other");
        // A caller that is neither WhatsApp nor the app gets a null cursor, not an empty one.
        assertNull(resolver.query(uri("metadata"), null, null, null, null));
        shadowOf(provider).setCallingPackage(context.getPackageName());
        Cursor c = resolver.query(uri("metadata"), null, null, null, null);
        // The count is exactly 1 because setUp cleared every earlier pack, leaving only Owls.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void deleteRemovesOnlyAStoredPack() {
        StickerPack pack = makePack("Frogs", false);
        // The selection argument carries the pack id, and an unknown id deletes nothing and
        // returns 0.
        assertEquals("no such pack", 0, resolver.delete(uri("metadata"), "ugc_none", null));
        assertEquals(1, resolver.delete(uri("metadata"), pack.getIdentifier(), null));
        Cursor c = resolver.query(uri("metadata"), null, null, null, null);
        // After the one created pack is deleted, metadata lists no packs.
        assertEquals(0, c.getCount());
        c.close();
    }
}
