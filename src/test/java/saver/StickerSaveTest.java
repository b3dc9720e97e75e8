package saver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.WASticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.sticker.item.StickerWrapper;
import storage.KeyValueStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Saving a sticker to the gallery (issue 9): a locked sticker is saved with the app's watermark,
 * an unlocked one as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSaveTest {
    private Context context;
    private byte[] sticker;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        KeyValueStore.getInstance().remove("key_unlock_water_mark_items");
        try (InputStream in = context.getAssets().open("stickers/sticker_wa_00caaa99d2d2a000.webp")) {
            sticker = in.readAllBytes();
        }
    }

    /** Runs the saver and waits for its answer (it answers off the main thread). */
    private static File save(StickerWrapper<?> wrapper) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<List<File>> files = new AtomicReference<>();
        wrapper.loadFiles((ok, saved) -> {
            files.set(ok ? new java.util.ArrayList<>(saved) : null);
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull("saved", files.get());
        assertEquals(1, files.get().size());
        return files.get().get(0);
    }

    private static void assertWatermarked(File saved, boolean watermarked) {
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(b);
        // The watermark (white) is drawn at x 10, y 20; the sticker itself is one colour.
        assertEquals(watermarked ? Color.WHITE : b.getPixel(300, 300), b.getPixel(30, 40));
        int body = b.getPixel(300, 300);
        assertTrue("the sticker's own colour (74,144,217), within re-encoding loss",
                Math.abs(Color.red(body) - 74) < 4 && Math.abs(Color.green(body) - 144) < 4 && Math.abs(Color.blue(body) - 217) < 4);
    }

    @Test
    public void aLockedStickerIsSavedWithTheWatermarkAnUnlockedOneAsItIs() throws Exception {
        // An online sticker the app has cached (StickerFiles.cacheSticker keeps it as <id>.webp).
        Files.write(context.getFileStreamPath("sticker_save_1.webp").toPath(), sticker);
        OnlineSticker online = new OnlineSticker();
        online.setId("sticker_save_1");

        File locked = save(StickerWrapper.wrapWithFlag(online, Boolean.TRUE));
        assertEquals("sticker_save_1.webp", locked.getName());
        assertTrue(locked.getPath().contains("Pictures"));
        assertWatermarked(locked, true);

        File unlocked = save(StickerWrapper.wrap(online).unlock());
        assertArrayEquals(sticker, Files.readAllBytes(unlocked.toPath()));
        assertTrue("the unlock is kept", StickerWrapper.Factory.isUnlockedItem("sticker_save_1"));
    }

    @Test
    public void aWhatsAppStickerOutsideTheAppsFilesIsWatermarkedToo() throws Exception {
        File inWhatsApp = new File(context.getExternalCacheDir(), "wa_stickers/sticker_wa_feed.webp");
        assertTrue(inWhatsApp.getParentFile().mkdirs() || inWhatsApp.getParentFile().isDirectory());
        Files.write(inWhatsApp.toPath(), sticker);
        WASticker wa = new WASticker();
        wa.setPath(inWhatsApp.getPath());
        wa.setInternalFileName("sticker_wa_feed.webp");

        assertWatermarked(save(StickerWrapper.wrap(wa)), true);
    }
}
