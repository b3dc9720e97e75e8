/*
 * Mounts each WhatsApp list fragment in a minimal ListHost activity over a sticker folder written
 * under the shadow external-storage root. Each test clicks the list's scan button and waits for
 * the RecyclerView adapter to fill. setUp grants storage read, clears the stored connect state and
 * writes one bundled webp asset to five files. settle advances the main looper with short real
 * sleeps so background scans can post. StickerListFragment2 and WaPackListFragment read the folder
 * directly; WaDocListFragment goes through the folder-picker result and the ExternalStorageDocs
 * provider.
 */
package app.sticker.wa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.packs.WaPackListFragment;
import app.sticker.ImageLoader;
import app.sticker.list.LinkItem;
import app.sticker.list.WhatsAppStickerItem;
import app.stickerlist.StickerListFragment2;
import storage.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local WhatsApp lists: each shows the stickers found in WhatsApp's sticker folder
 * of the test device once the user connects it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhatsAppListsTest {
    /**
     * Set by show and torn down after each test; it stays null when a test never shows a list.
     */
    private ActivityController<ListHost> controller;

    /** Hosts one list as the app's tab screens do, handing activity results on to it. */
    public static class ListHost extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_StickerKeyboard);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A fixed id for the container the fragment is added to; show and the tests use it to
            // find the fragment's views.
            root.setId(android.R.id.content + 1);
            setContentView(root);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results delivered to the activity, as receiveResult does, reach every attached
            // fragment; this is how the doc list learns which tree was picked.
            for (Fragment f : getSupportFragmentManager().getFragments()) f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The start (FlashActivity) sets up the image loader the list cells use.
        ImageLoader.init(RuntimeEnvironment.getApplication());
        // Storage read is granted up front, so the direct folder scans are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the stored enable and grant flags and the cached names, so each list starts
        // unconnected and shows its connect view.
        KeyValueStore.getInstance().remove("G_Sticker_Local_Enable");
        KeyValueStore.getInstance().remove("G_Pack_Local_Enable");
        KeyValueStore.getInstance().remove("pre_saf_wa_granted");
        KeyValueStore.getInstance().remove("wasticker_doc_cache_names");
        // WhatsApp's sticker folder: two stickers of its own and a sub-folder of three.
        File wa = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers");
        File cats = new File(wa, "Cats");
        // mkdirs returns false when the folder is left from an earlier test, so an existing
        // directory is accepted too.
        assertTrue(cats.mkdirs() || cats.isDirectory());
        byte[] webp;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("stickers/sticker_wa_00caaa99d2d2a000.webp")) {
            webp = in.readAllBytes();
        }
        // All five files hold the same bytes, read from the app's bundled sticker asset.
        for (String name : new String[]{"STK-1.webp", "STK-2.webp"}) Files.write(new File(wa, name).toPath(), webp);
        for (String name : new String[]{"STK-3.webp", "STK-4.webp", "STK-5.webp"}) Files.write(new File(cats, name).toPath(), webp);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity show(Fragment fragment) {
        // setup takes the activity through create, start and resume before the fragment is added.
        controller = Robolectric.buildActivity(ListHost.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
        // A done check that is never true runs the full 300 ms, six 50 ms steps, so the fragment's
        // first load can finish.
        settle(() -> false, 300);
        return controller.get();
    }

    /** Runs the main looper (and lets background threads post) until done, at most millis. */
    private static void settle(BooleanSupplier done, long millis) {
        // millis counts looper time, not wall time. The real 5 ms sleep per step only gives
        // background threads a chance to post to the looper.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<Object> items(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // The adapter is expected to be a FeedHeaderFooterItems; its items are copied, so later
        // updates don't change the list being checked.
        return new ArrayList<>(((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems());
    }

    private static <T> List<T> of(List<Object> items, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Keeps only items of the given class, dropping headers, footers and other rows.
        for (Object o : items) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    @Test
    public void stickerListShowsWhatsAppsStickers() {
        Activity activity = show(new StickerListFragment2());
        View root = activity.findViewById(android.R.id.content + 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.connect_container).getVisibility());

        root.findViewById(R.id.scan_btn).performClick();
        // Waits up to 5 s for the connect view to hide and for all five stickers to appear: two in
        // the top folder and three in Cats.
        settle(() -> root.findViewById(R.id.connect_container).getVisibility() == View.GONE
                && of(items(root, R.id.sticker_list), WhatsAppStickerItem.class).size() == 5, 5000);

        List<String> names = new ArrayList<>();
        for (WhatsAppStickerItem item : of(items(root, R.id.sticker_list), WhatsAppStickerItem.class)) {
            names.add(new File(item.getId()).getName());
        }
        // Sorted by file name, because only which stickers appear is checked, not their order in
        // the list.
        Collections.sort(names);
        assertEquals(List.of("STK-1.webp", "STK-2.webp", "STK-3.webp", "STK-4.webp", "STK-5.webp"), names);
        assertEquals(View.GONE, root.findViewById(R.id.connect_container).getVisibility());
    }

    @Test
    public void packListShowsWhatsAppsFolders() {
        Activity activity = show(new WaPackListFragment());
        View root = activity.findViewById(android.R.id.content + 1);

        root.findViewById(R.id.scan_btn).performClick();
        settle(() -> of(items(root, R.id.sticker_pack_list), LinkItem.class).size() == 2, 5000);

        List<String> packs = new ArrayList<>();
        for (LinkItem item : of(items(root, R.id.sticker_pack_list), LinkItem.class)) {
            packs.add(item.getPack().getName() + ":" + item.getPack().getStickers().size());
        }
        // The order is checked too: first the top folder's own two files as a pack named after it,
        // then the Cats sub-folder with three.
        assertEquals(List.of("WhatsApp Stickers:2", "Cats:3"), packs);
    }

    @Test
    public void docListShowsTheStickersOfTheGrantedFolder() {
        // Registered before the fragment starts, so document uris resolve to the shadow storage
        // files.
        Robolectric.setupContentProvider(ExternalStorageDocs.class, ExternalStorageDocs.AUTHORITY);

        Activity activity = show(new WaDocListFragment());
        View root = activity.findViewById(android.R.id.content + 1);
        assertEquals("nothing granted yet", View.VISIBLE, root.findViewById(R.id.connect_container).getVisibility());

        root.findViewById(R.id.scan_btn).performClick();
        // Scanning without a grant opens the system folder picker instead of reading the folder
        // directly.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The user picks Android/media, the folder the picker opens at.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        RecyclerView list = root.findViewById(R.id.main_list);
        // Two items are expected: only the STK files directly in WhatsApp Stickers count, not the
        // ones in Cats.
        settle(() -> list.getAdapter().getItemCount() == 2, 5000);

        assertEquals("the two STK files of the WhatsApp Stickers folder", 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.connect_container).getVisibility());
    }
}
