package com.android.inputmethod.latin;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.LatinSettings;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.helpers.KeyboardHelper;
import app.sticker2.Sticker2;
import app.sticker2.StickerPack2;
import app.sticker2.StickerPackDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker keyboard: the IME service, its palette, sending a sticker and the in-keyboard search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatinIMETest {

    private ServiceController<LatinIME> service;
    private ActivityController<Activity> window;
    private LatinIME ime;
    private View inputView;
    private StickerPackDao dao;
    private final List<InputContentInfo> committed = new ArrayList<>();
    private final List<String> committedTypes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first application it served; each test has its own files dir.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        LatinSettings.init(app);
        dao = LatinSettings.getInstance().getDatabase().stickerPackDao();
        io(() -> {
            for (StickerPack2 p : dao.getAllPacks()) dao.deletePack(p);
            return null;
        });
        // A pack added to the keyboard, with its files where the app's provider copies them.
        StickerPack2 pack = new StickerPack2("pack_a", "Pack A", "tray.webp", "1", false, "Sticker Keyboard", "", "00",
                new ArrayList<>(List.of(new Sticker2("a1.webp", "", ""), new Sticker2("a2.webp", "", ""))),
                System.currentTimeMillis(), 0L, System.currentTimeMillis());
        for (String f : new String[]{"tray.webp", "a1.webp", "a2.webp"}) write(new File(app.getFilesDir(), "keyboard/packs/pack_a/" + f));
        io(() -> {
            dao.insertPack(pack);
            return null;
        });
        // A pack whose stickers are all gone is left out; a fresh, empty history pack is kept.
        io(() -> {
            dao.insertPack(new StickerPack2("pack_empty", "Empty", "tray.webp", "1", false, "Sticker Keyboard", "", "00",
                    new ArrayList<>(), 1L, 0L, 1L));
            dao.insertPack(new StickerPack2("_history_keyboard", "MyHistory", "", "1", false, "SticKeyboard", "", "",
                    new ArrayList<>(), 2L, 0L, 2L));
            return null;
        });
    }

    @After
    public void tearDown() {
        if (window != null) window.pause().stop().destroy();
        if (service != null) service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread; the test reads and writes the keyboard's database off it. */
    private static <T> T io(Callable<T> work) {
        try {
            return IO.submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    private static void waitUntil(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the service, opens its input view in a window and starts input into an editor that takes the given types. */
    private void startKeyboard(String editorPackage, String... mimeTypes) throws Exception {
        service = Robolectric.buildService(LatinIME.class).create();
        ime = service.get();
        waitUntil("the collection pack", () -> io(() -> dao.getPackById("_collection_keyboard")) != null);
        EditorInfo editor = new EditorInfo();
        editor.packageName = editorPackage;
        EditorInfoCompat.setContentMimeTypes(editor, mimeTypes);
        InputConnection editorConnection = new BaseInputConnection(new View(RuntimeEnvironment.getApplication()), false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                committed.add(info);
                committedTypes.add(info.getDescription().getMimeType(0));
                return true;
            }
        };
        ReflectionHelpers.setField(ime, "mStartedInputConnection", editorConnection);
        ReflectionHelpers.setField(ime, "mInputEditorInfo", editor);
        inputView = ime.onCreateInputView();
        window = Robolectric.buildActivity(Activity.class).setup();
        window.get().setContentView(inputView);
        ime.onStartInputView(editor, false);
        waitUntil("the palette's tabs", () -> tabs().getTabCount() > 0);
    }

    private TabLayout tabs() {
        return inputView.findViewById(R.id.sticker_tab_layout);
    }

    /** The page the pager shows now (pages sit side by side, the shown one at the pager's scroll). */
    private RecyclerView currentPage() {
        ViewPager pager = inputView.findViewById(R.id.sticker_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pager.getWidth() > 0 && child.getLeft() == pager.getScrollX()) return child.findViewById(R.id.M0);
        }
        return null;
    }

    private void selectTab(int index) throws Exception {
        ViewPager pager = inputView.findViewById(R.id.sticker_view_pager);
        // As a swipe or a tab tap does, without the smooth scroll (it needs drawn frames).
        pager.setCurrentItem(index, false);
        waitUntil("page " + index, () -> pager.getCurrentItem() == index && pager.getScrollX() == index * pager.getWidth()
                && currentPage() != null && currentPage().getChildCount() > 0);
    }

    /** The service starts, its input view is the palette: history first, then the collection, then the packs added. */
    @Test
    public void paletteShowsHistoryCollectionAndAddedPacks() throws Exception {
        startKeyboard("com.example.notes", "image/png");
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.sticker_tab_layout).getVisibility());
        // History (empty once its placeholder is dropped), collection, pack_a; the pack without stickers is left out.
        assertEquals(3, tabs().getTabCount());
        selectTab(0);
        assertEquals("only the pack header", 1, currentPage().getAdapter().getItemCount());
        selectTab(2);
        assertEquals("two stickers and the pack header", 3, currentPage().getAdapter().getItemCount());
    }

    /** A tap on a sticker commits it to the editor with the type the editor takes best, and records it in history, which its tab then shows. */
    @Test
    public void tappingAStickerCommitsItAndRecordsHistory() throws Exception {
        startKeyboard("com.example.notes", "image/png", "image/webp");
        selectTab(2);
        RecyclerView grid = currentPage();
        grid.getChildAt(0).findViewById(R.id.L0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, committed.size());
        assertEquals("image/webp", committedTypes.get(0));
        Uri uri = committed.get(0).getContentUri();
        assertEquals("content", uri.getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileProvider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("keyboard/packs/pack_a/a1.webp"));
        waitUntil("the history record", () -> {
            StickerPack2 history = io(() -> dao.getPackById("_history_keyboard"));
            return history != null && history.getStickers().get(0).getFileName().equals("a1.webp");
        });
        assertEquals("pack_a", io(() -> dao.getPackById("_history_keyboard")).getStickers().get(0).getParentPackId());

        // Back on the history tab, its page is bound again with the sticker, in place of the old grid.
        selectTab(0);
        waitUntil("the history page with the sticker", () -> currentPage().getAdapter().getItemCount() == 2);
        assertEquals(1, ((ViewGroup) currentPage().getParent().getParent()).getChildCount());
    }

    /** An editor that takes no sticker type gets nothing. */
    @Test
    public void editorWithoutImageTypesGetsNoSticker() throws Exception {
        startKeyboard("com.example.notes", "text/plain");
        selectTab(2);
        currentPage().getChildAt(0).findViewById(R.id.L0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(committed.isEmpty());
    }

    /** The search tab opens the search bar; typed text goes into its field and the search pages results from the server. */
    @Test
    public void searchBarPagesResultsFromTheServer() throws Exception {
        startKeyboard("com.whatsapp", "image/webp.wasticker", "image/webp");
        inputView.findViewById(R.id.item_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = inputView.findViewById(R.id.l0);
        assertEquals(View.VISIBLE, ((View) bar.getParent().getParent()).getVisibility());
        assertEquals(View.GONE, findPalette().getVisibility());
        // While the bar is open, the keyboard's input goes into the bar's field, not the editor.
        ime.getCurrentInputConnection().commitText("cat", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cat", ((EditText) bar).getText().toString());
        inputView.findViewById(R.id.b0).performClick();
        RecyclerView results = inputView.findViewById(R.id.j0);
        waitUntil("search results", () -> results.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, ((View) results.getParent().getParent()).getVisibility());
        assertEquals(4, results.getAdapter().getItemCount());
        // Back from the bar: first the results close, then the palette returns.
        inputView.findViewById(R.id.M).performClick();
        inputView.findViewById(R.id.M).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, findPalette().getVisibility());
        assertTrue(committed.isEmpty());
    }

    /** A pack the app adds to the keyboard (KeyboardHelper, through the keyboard's provider) shows in the palette. */
    @Test
    public void packAddedFromTheAppAppearsInThePalette() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bratelio.sticker.pojo.StickerPack pack = com.bratelio.sticker.pojo.StickerPack.fromJson(new org.json.JSONObject(
                "{\"identifier\":\"pack_app\",\"name\":\"From App\",\"publisher\":\"me\",\"tray_image_file\":\"tray.png\","
                        + "\"image_data_version\":\"1\",\"stickers\":[{\"image_file\":\"s1.webp\"},{\"image_file\":\"s2.webp\"},{\"image_file\":\"s3.webp\"}]}"));
        // The app keeps the pack it made or downloaded; then the user adds it to the keyboard.
        com.bratelio.sticker.pack.PackRepository.save(app, pack);
        // On a device the app's own calls reach its sticker provider with the app as caller (which the
        // provider checks); Robolectric calls providers directly, so the test names the caller.
        android.content.ContentProvider waProvider = app.getContentResolver()
                .acquireContentProviderClient(app.getPackageName() + ".stickercontentprovider").getLocalContentProvider();
        ReflectionHelpers.callInstanceMethod(android.content.ContentProvider.class, waProvider, "setCallingAttributionSource",
                ReflectionHelpers.ClassParameter.from(android.content.AttributionSource.class, app.getAttributionSource()));
        ActivityController<androidx.fragment.app.FragmentActivity> detail =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        try {
            assertTrue(KeyboardHelper.addStickerPackToKeyboard(detail.get(), pack, "Detail"));
            waitUntil("the pack in the keyboard", () -> io(() -> dao.getPackById("pack_app")) != null);
        } finally {
            detail.pause().stop().destroy();
        }
        assertEquals(3, io(() -> dao.getPackById("pack_app")).getStickers().size());
        startKeyboard("com.example.notes", "image/png");
        // History, collection, and the two packs (the newest first).
        assertEquals(4, tabs().getTabCount());
        selectTab(2);
        assertEquals("three stickers and the pack header", 4, currentPage().getAdapter().getItemCount());
    }

    private View findPalette() {
        View v = inputView.findViewById(R.id.sticker_tab_layout);
        while (!(v instanceof com.android.inputmethod.keyboard.sticker.StickerPalettesView)) v = (View) v.getParent();
        return v;
    }
}
