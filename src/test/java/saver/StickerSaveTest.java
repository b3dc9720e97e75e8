/*
 * Tests saving a sticker to the gallery in two ways. It calls StickerWrapper.loadFiles directly
 * and decodes the saved file to check one pixel for the watermark, and it taps end to end through
 * Host in the preview page and the share sheet. setUp clears the stored unlocked items and loads a
 * bundled webp asset as the reference bytes. close shuts the Host and clears the remote-config
 * system properties that a test set. Since the savers answer off the main thread, save blocks on a
 * latch, while galleryFile and the toast loop poll in real time between host.settle calls.
 */
package saver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.WASticker;

import org.junit.After;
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
import host.Host;
import storage.KeyValueStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Saving a sticker to the gallery: a locked sticker is saved with the app's watermark,
 * an unlocked one as it is; the preview page's download and the sticker page's share-sheet download save it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSaveTest {
    private Context context;
    /**
     * The asset's raw bytes, used for byte-for-byte comparison with unwatermarked saves.
     */
    private byte[] sticker;
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        // System properties are JVM-wide, so clearing them keeps one test's config out of the next
        // test in the same JVM.
        System.clearProperty("stubs.remoteconfig.share_action_sheet_enable");
        System.clearProperty("stubs.remoteconfig.ad_pos_conf");
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Removing the recorded unlocks makes every sticker start locked; the first test later
        // relies on this to see its own unlock recorded.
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
            // A failed save stores null, which assertNotNull then reports as "saved".
            files.set(ok ? new java.util.ArrayList<>(saved) : null);
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        // Waits at most 10 seconds; a callback that never fires fails here instead of hanging the
        // test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull("saved", files.get());
        assertEquals(1, files.get().size());
        return files.get().get(0);
    }

    private static void assertWatermarked(File saved, boolean watermarked) {
        // decodeFile returns null for a file it cannot decode, which fails the next assertion.
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(b);
        // The watermark (white) is drawn at x 10, y 20; the sticker itself is one colour.
        assertEquals(watermarked ? Color.WHITE : b.getPixel(300, 300), b.getPixel(30, 40));
        int body = b.getPixel(300, 300);
        // Each channel may be off by at most 3 after re-encoding: a red of 76 passes, and 78
        // fails.
        assertTrue("the sticker's own colour (74,144,217), within re-encoding loss",
                Math.abs(Color.red(body) - 74) < 4 && Math.abs(Color.green(body) - 144) < 4 && Math.abs(Color.blue(body) - 217) < 4);
    }

    @Test
    public void aLockedStickerIsSavedWithTheWatermarkAnUnlockedOneAsItIs() throws Exception {
        // An online sticker the app has cached (StickerFiles.cacheSticker keeps it as <id>.webp).
        Files.write(context.getFileStreamPath("sticker_save_1.webp").toPath(), sticker);
        OnlineSticker online = new OnlineSticker();
        // The id matches the cached file name written above, which is how the saver finds the
        // sticker's bytes.
        online.setId("sticker_save_1");

        File locked = save(StickerWrapper.wrapWithFlag(online, Boolean.TRUE));
        assertEquals("sticker_save_1.webp", locked.getName());
        assertTrue(locked.getPath().contains("Pictures"));
        assertWatermarked(locked, true);

        // An unlocked save must equal the cached bytes exactly, so it is copied without being
        // re-encoded.
        File unlocked = save(StickerWrapper.wrap(online).unlock());
        assertArrayEquals(sticker, Files.readAllBytes(unlocked.toPath()));
        assertTrue("the unlock is kept", StickerWrapper.Factory.isUnlockedItem("sticker_save_1"));
    }

    @Test
    public void aWhatsAppStickerOutsideTheAppsFilesIsWatermarkedToo() throws Exception {
        File inWhatsApp = new File(context.getExternalCacheDir(), "wa_stickers/sticker_wa_feed.webp");
        // mkdirs returns false when the folder already exists, so isDirectory covers a folder left
        // by an earlier run.
        assertTrue(inWhatsApp.getParentFile().mkdirs() || inWhatsApp.getParentFile().isDirectory());
        Files.write(inWhatsApp.toPath(), sticker);
        WASticker wa = new WASticker();
        wa.setPath(inWhatsApp.getPath());
        wa.setInternalFileName("sticker_wa_feed.webp");

        assertWatermarked(save(StickerWrapper.wrap(wa)), true);
    }

    /** The file the gallery's folder holds for this sticker, waited for in real time (the savers run off the main thread). */
    private File galleryFile(String id) throws Exception {
        // The path is Pictures, then the gallery folder name with all whitespace removed, then id
        // plus ".webp"; a name "My Stickers" would give the folder "MyStickers".
        File file = new File(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                context.getString(com.wastickerkit.keyboard.R.string.gallery_folder_name).replaceAll("\\s", "")), id + ".webp");
        // Polls for up to 20 seconds of wall time; length() is 0 both while the file is missing
        // and while it is empty.
        for (long end = System.currentTimeMillis() + 20000; file.length() == 0 && System.currentTimeMillis() < end; ) host.settle(300);
        assertTrue(file.getPath(), file.length() > 0);
        return file;
    }

    /** Job: the preview page's download button (its operation bar) saves the sticker to the gallery with the watermark. */
    @Test
    public void previewDownloadSavesTheStickerWithTheWatermark() throws Exception {
        host = Host.home("");
        host.perform("tap:Love & Hearts");
        host.settle(4000);
        com.bratelio.sticker.moudle.detail.StylePackDetailsActivity detail = (com.bratelio.sticker.moudle.detail.StylePackDetailsActivity) host.current();
        int first = 0;
        while (!(detail.getStickerAdapter().getItems().get(first) instanceof app.sticker.list.BaseStickerItem)) first++;
        androidx.recyclerview.widget.RecyclerView list = detail.findViewById(com.wastickerkit.keyboard.R.id.sticker_list);
        // Scrolling first binds the row, because findViewHolderForAdapterPosition returns null for
        // a position with no view.
        list.scrollToPosition(first + 1);
        host.settle(300);
        list.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        host.settle(1500);
        assertTrue(String.valueOf(host.current()), host.current() instanceof com.bratelio.sticker.moudle.detail.StickerPreviewActivity);
        host.perform("tapid:normal_download_btn");
        host.settle(1000);
        // String.valueOf turns a missing toast into "null", so startsWith can be called before any
        // toast exists.
        String toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (long end = System.currentTimeMillis() + 10000; !toast.startsWith("Saved: ") && System.currentTimeMillis() < end; ) {
            host.settle(300);
            toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        assertTrue(toast, toast.startsWith("Saved: "));
        // The toast text after "Saved: " is taken as the saved file's path.
        File saved = new File(toast.substring("Saved: ".length()));
        assertTrue(saved.getPath(), saved.getPath().contains("Pictures") && saved.length() > 0);
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.WHITE, b.getPixel(30, 40));
        // (90, 90) lies beside the watermark and should still hold the sticker's own colour.
        assertTrue("the sticker's own colour beside it", b.getPixel(90, 90) != Color.WHITE);
    }

    /** Job: the sticker page's share-sheet "Download", after the rewarded ad, saves the sticker to the gallery without the watermark. */
    @Test
    public void shareSheetDownloadAfterTheRewardSavesTheStickerAsItIs() throws Exception {
        // Turns on the share action sheet through the stubbed remote config, which is read from
        // system properties.
        System.setProperty("stubs.remoteconfig.share_action_sheet_enable", "true");
        // the server's config places a rewarded ad at the no-watermark unlock ("pdr1")
        System.setProperty("stubs.remoteconfig.ad_pos_conf", "{\"pdr1\":[{\"id\":\"A:R:ca-app-pub-0/0\",\"preload\":true,\"timeout\":20000}]}");
        host = Host.coldStart("http://shortlink.example/s/sticker_cats_1");
        // For up to about 40 seconds, it taps through whichever start screen shows, one tap per
        // second, until the sticker page opens from the link.
        for (int i = 0; i < 40 && !(host.current() instanceof com.bratelio.sticker.moudle.stickers.detail.ZalteLinActivity); i++) {
            host.settle(1000);
            List<String> shown = new java.util.ArrayList<>();
            Host.texts(host.top(), shown);
            for (String step : new String[]{"Skip", "Later", "Enable the sticker keyboard"}) {
                if (shown.contains(step)) {
                    host.perform("tap:" + step);
                    break;
                }
            }
        }
        host.settle(4000);
        android.view.ViewGroup bar = host.current().findViewById(com.wastickerkit.keyboard.R.id.title_bar);
        ((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
        host.settle(1500);
        host.perform("tap:Download");
        // The rewarded ad's activity is given up to about 10 seconds to appear after "Download".
        for (int i = 0; i < 20 && !(host.current() instanceof com.google.android.gms.ads.AdActivity); i++) host.settle(500);
        assertTrue("the rewarded ad shows", host.current() instanceof com.google.android.gms.ads.AdActivity);
        host.perform("tap:Close");
        File saved = galleryFile("sticker_cats_1");
        // The saved file must match, byte for byte, the sticker the app cached under its id in its
        // files directory.
        assertArrayEquals("as the server has it", Files.readAllBytes(context.getFileStreamPath("sticker_cats_1.webp").toPath()), Files.readAllBytes(saved.toPath()));
    }
}
