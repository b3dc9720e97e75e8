package com.bratelio.sticker.moudle.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.main.style.pack.StylePackCreatorActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Arrays;

import app.api.OnlinePackApi;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.StickerPackRowItem;
import db.AppContext;
import host.Host;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import storage.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pack detail, download, rating, reporting, hiding, deleting, preview, making and publishing packs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackDetailTest {
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        System.clearProperty("stubs.remoteconfig.share_action_sheet_enable");
        System.clearProperty("stubs.remoteconfig.key_is_open_collection_in_pd");
        // hidden packs and blocked authors would stay out of the lists of the tests that follow
        KeyValueStore.getInstance().remove("report_pack_ids");
        KeyValueStore.getInstance().remove("report_user_ids");
    }

    /** Calls the stand-in's API directly, as another client would. */
    static JsonObject serverPack(String id) throws Exception {
        return JsonParser.parseString(api("p/packs/" + id)).getAsJsonObject();
    }

    static String api(String path) throws Exception {
        JsonObject conf = JsonParser.parseString(System.getProperty("stubs.remoteconfig.http_apis")).getAsJsonObject();
        HttpURLConnection c = (HttpURLConnection) new URL(conf.get("host").getAsString() + "/v1/r/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void post(String path, String json) throws Exception {
        send("POST", path, json);
    }

    static void send(String method, String path, String json) throws Exception {
        JsonObject conf = JsonParser.parseString(System.getProperty("stubs.remoteconfig.http_apis")).getAsJsonObject();
        HttpURLConnection c = (HttpURLConnection) new URL(conf.get("host").getAsString() + "/v1/r/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer test");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    static long count(JsonObject pack, String field) {
        return pack.has(field) ? pack.get(field).getAsLong() : 0;
    }

    /** The home, then a tap on the server pack "Love & Hearts". */
    private StylePackDetailsActivity openLoveAndHearts() throws Exception {
        KeyValueStore.getInstance().remove("report_pack_ids");
        KeyValueStore.getInstance().remove("report_user_ids");
        host = Host.home("");
        host.perform("tap:Love & Hearts");
        host.settle(4000);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        return (StylePackDetailsActivity) host.current();
    }

    private static RecyclerView list(Activity detail) {
        return detail.findViewById(R.id.sticker_list);
    }

    private static List<Object> stickerItems(Activity detail) {
        return new ArrayList<Object>(((StylePackDetailsActivity) detail).getStickerAdapter().getItems());
    }

    /** Scrolls the operation row of this type into view and returns its view. */
    private View row(Activity detail, int type) throws Exception {
        List<Object> items = stickerItems(detail);
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof StickerPackRowItem && ((StickerPackRowItem) items.get(i)).getViewType() == type) pos = i;
        }
        assertTrue("row " + type + " in " + items, pos >= 0);
        // the sticker adapter's own header (see more) comes first in the list
        int layoutPos = pos + 1;
        list(detail).scrollToPosition(layoutPos);
        host.settle(500);
        RecyclerView.ViewHolder vh = list(detail).findViewHolderForAdapterPosition(layoutPos);
        assertNotNull("holder at " + layoutPos, vh);
        return vh.itemView;
    }

    /** The first column of the rows WhatsApp reads from the app's provider at this path. */
    static List<String> waRows(String path) throws InterruptedException {
        return ids(Host.query("content://com.wastickerkit.keyboard.stickercontentprovider/" + path));
    }

    /** The ids of the packs the keyboard's provider lists at this path (its packs, or those holding a sticker). */
    static List<String> keyboardPacks(String path, String... selectionArgs) throws InterruptedException {
        return ids(Host.query("content://com.wastickerkit.keyboard.LStickerContentProvider/" + path, selectionArgs));
    }

    private static List<String> ids(List<String[]> rows) {
        List<String> ids = new ArrayList<>();
        for (String[] row : rows == null ? new ArrayList<String[]>() : rows) ids.add(row[0]);
        return ids;
    }

    static void enableKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
    }

    /** Job: tapping a pack opens its detail page with its stickers, author, rating and related packs. */
    @Test
    public void tappingAPackOpensItsDetail() throws Exception {
        StylePackDetailsActivity detail = openLoveAndHearts();
        List<String> texts = host.report("detail");
        int stickers = 0;
        for (Object o : stickerItems(detail)) {
            if (o instanceof BaseStickerItem) stickers++;
        }
        assertEquals(3, stickers);
        assertTrue(texts.toString(), texts.contains("Love & Hearts"));
        // the header row names the author (its user card stays hidden, as the holder sets it)
        assertEquals("Alice", ((android.widget.TextView) row(detail, StickerPackRowItem.VIEW_TYPE_STYLE).findViewById(R.id.author)).getText().toString());
        View rating = row(detail, StickerPackRowItem.VIEW_TYPE_RATING);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.star_layout).getVisibility());
        RecyclerView.Adapter<?> related = ((ConcatAdapter) list(detail).getAdapter()).getAdapters().get(1);
        // related packs from the server between the adapter's header and footer
        assertTrue(related.getItemCount() > 2);
        // every row but the sticker cells spans the grid's width
        RecyclerView list = list(detail);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            host.settle(100);
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(p);
            assertNotNull("holder at " + p, vh);
            if (!(vh instanceof StickerViewHolder) && vh.itemView.getHeight() > 0) {
                assertTrue(p + " " + vh + " is " + vh.itemView.getWidth() + " of " + list.getWidth(), vh.itemView.getWidth() > list.getWidth() * 2 / 3);
            }
        }
    }

    /**
     * Job: "add" shows the progress sheet, downloads the pack from the server and adds it with its
     * stickers to the keyboard; leaving the app then reminds of the pack that WhatsApp lacks.
     */
    @Test
    public void addDownloadsThePackAndAddsItToTheKeyboard() throws Exception {
        enableKeyboard();
        long downloads = count(serverPack("pack_love"), "dCount");
        StylePackDetailsActivity detail = openLoveAndHearts();
        host.perform("tapid:add_container");
        host.settle(800);
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("simulate_dialog");
        assertNotNull("progress sheet", sheet);
        host.report("sheet");
        for (int i = 0; i < 30 && PackRepository.findPack(detail, "pack_love") == null; i++) host.settle(500);
        host.settle(3000);
        host.report("added");
        StickerPack local = PackRepository.findPack(detail, "pack_love");
        assertNotNull("downloaded into the local packs", local);
        assertEquals(3, local.getStickers().size());
        assertEquals(downloads + 1, count(serverPack("pack_love"), "dCount"));
        assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.success_area).getVisibility());
        assertEquals("added to the keyboard", Collections.singletonList("pack_love"), keyboardPacks("meta"));
        for (Sticker s : local.getStickers()) {
            assertEquals(s.getImageFileName(), Collections.singletonList("pack_love"), keyboardPacks("sticker", s.getImageFileName().replace(".webp", "")));
        }
        // WhatsApp's view of the app's provider lists the pack once, with its own stickers
        assertEquals(1, Collections.frequency(waRows("metadata"), "pack_love"));
        assertEquals(3, waRows("stickers/pack_love").size());
        host.perform("home");
        for (int i = 0; i < 30 && Host.notification(detail.getString(R.string.not_activated_to_wa_title)) == null; i++) host.settle(500);
        assertNotNull("pack reminder on leaving: " + Host.notifications(), Host.notification(detail.getString(R.string.not_activated_to_wa_title)));
        // with the keyboard chosen in the system settings, in a WhatsApp chat it has the pack's tab,
        // and its sticker goes to the message box
        android.provider.Settings.Secure.putString(detail.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
                detail.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        host.perform("chat");
        host.settle(2000);
        com.google.android.material.tabs.TabLayout tabs = host.top().findViewById(R.id.sticker_tab_layout);
        assertEquals("the collection and the pack", 2, tabs.getTabCount());
        // a finger on the pack's tab, then on the first cell of its page
        int[] at = new int[2];
        tabs.getTabAt(1).view.getLocationInWindow(at);
        host.perform("tapat:" + (at[0] + 20) + "," + (at[1] + 20));
        host.settle(1000);
        host.top().findViewById(R.id.sticker_view_pager).getLocationInWindow(at);
        host.perform("tapat:" + (at[0] + 40) + "," + (at[1] + 40));
        for (int i = 0; i < 20 && host.received().isEmpty(); i++) host.settle(500);
        assertEquals(1, host.received().size());
        assertTrue(host.received().get(0), host.received().get(0).matches("image/webp\\.wasticker content://.*/keyboard/packs/pack_love/" + local.getStickers().get(0).getImageFileName()));
    }

    /** Job: with collecting on the pack page, a sticker's bookmark collects it; the page keeps its stickers under the panel. */
    @Test
    public void collectingAStickerKeepsThePage() throws Exception {
        System.setProperty("stubs.remoteconfig.key_is_open_collection_in_pd", "1");
        StylePackDetailsActivity detail = openLoveAndHearts();
        host.perform("tap:Pack detail sticker image collection");
        host.settle(500);
        assertTrue(host.report("collected").contains("Added to collection"));
        RecyclerView list = list(detail);
        assertTrue("the sticker list is still shown", list != null && list.isShown());
        int cells = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildViewHolder(list.getChildAt(i)) instanceof StickerViewHolder) cells++;
        assertTrue("sticker cells on screen", cells > 0);
    }

    /** Job: rating a pack sends one star rating to the server (a star change alone does not). */
    @Test
    public void ratingSendsOneStarRating() throws Exception {
        StylePackDetailsActivity detail = openLoveAndHearts();
        JsonObject before = serverPack("pack_love");
        long ratings = before.has("rating") ? count(before.getAsJsonObject("rating"), "numRatings") : 0;
        View row = row(detail, StickerPackRowItem.VIEW_TYPE_RATING);
        MaterialRatingBar bar = row.findViewById(R.id.star_rating_bar);
        bar.setRating(4f);
        host.settle(1000);
        assertEquals(ratings, count(serverPack("pack_love").getAsJsonObject("rating") == null ? new JsonObject() : serverPack("pack_love").getAsJsonObject("rating"), "numRatings"));
        View submit = row.findViewById(R.id.star_rating_submit);
        assertTrue(submit.isShown() && submit.isEnabled());
        submit.performClick();
        host.settle(2500);
        JsonObject rating = serverPack("pack_love").getAsJsonObject("rating");
        assertEquals(ratings + 1, count(rating, "numRatings"));
    }

    /** Job: reporting a pack sends the report with its tag and the page closes on the report page's result. */
    @Test
    public void reportingSendsTheReportAndClosesThePage() throws Exception {
        long reports = count(serverPack("pack_love"), "rCount");
        StylePackDetailsActivity detail = openLoveAndHearts();
        row(detail, StickerPackRowItem.VIEW_TYPE_REPORT).findViewById(R.id.report_btn).performClick();
        host.settle(1000);
        assertTrue(String.valueOf(host.current()), host.current() instanceof ReportPageActivity);
        Activity report = host.current();
        host.perform("tap:Violence");
        host.perform("tapid:report_btn");
        host.settle(2000);
        assertTrue(report.isFinishing());
        assertEquals(reports + 1, count(serverPack("pack_love"), "rCount"));
        shadowOf(detail).receiveResult(new Intent(detail, ReportPageActivity.class), 222, null);
        host.settle(200);
        assertTrue(detail.isFinishing());
    }

    /** Job: hiding a pack puts it on the list the pack lists leave out; blocking adds its author and closes the page. */
    @Test
    public void hidingAndBlockingAPack() throws Exception {
        StylePackDetailsActivity detail = openLoveAndHearts();
        ViewGroup titleBar = detail.findViewById(R.id.main_title);
        ViewGroup right = (ViewGroup) titleBar.getChildAt(1);
        right.getChildAt(right.getChildCount() - 1).performClick();
        host.settle(500);
        host.perform("tap:Hide");
        host.settle(300);
        assertTrue(Arrays.asList(KeyValueStore.getInstance().getStringArray("report_pack_ids")).contains("pack_love"));
        assertFalse(detail.isFinishing());

        System.setProperty("stubs.remoteconfig.share_action_sheet_enable", "true");
        right.getChildAt(right.getChildCount() - 1).performClick();
        host.settle(500);
        host.perform("tap:Block");
        host.settle(300);
        assertTrue(Arrays.asList(KeyValueStore.getInstance().getStringArray("report_user_ids")).contains("u_alice"));
        assertTrue(detail.isFinishing());
    }

    /** Job: deleting a local pack asks first, then removes it from the local packs and closes the page. */
    @Test
    public void deletingALocalPackRemovesIt() throws Exception {
        host = Host.home("");
        StickerPack pack = app.helpers.PackHelper.createEmptyPack("Pack To Delete", "Tester", false);
        assertNotNull(pack);
        app.deeplink.ContentOpener.openPackById(host.current(), pack.getIdentifier(), "local_list");
        host.settle(3000);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        StylePackDetailsActivity detail = (StylePackDetailsActivity) host.current();
        detail.getPresenter().deletePack();
        host.settle(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();
        host.settle(1000);
        assertNull(PackRepository.findPack(detail, pack.getIdentifier()));
        assertEquals("Delete Success", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    /** Job: the preview screen pages through the pack's stickers. */
    @Test
    public void previewPagesThroughTheStickers() throws Exception {
        StylePackDetailsActivity detail = openLoveAndHearts();
        int first = -1;
        List<Object> items = stickerItems(detail);
        for (int i = 0; i < items.size() && first < 0; i++) if (items.get(i) instanceof BaseStickerItem) first = i;
        list(detail).scrollToPosition(first + 1);
        host.settle(300);
        list(detail).findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        host.settle(1500);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StickerPreviewActivity);
        Activity preview = host.current();
        host.report("preview");
        RecyclerView pager = preview.findViewById(R.id.sticker_pager_group);
        RecyclerView thumbs = preview.findViewById(R.id.sticker_gallery);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        for (int page = 1; page <= 2; page++) {
            pager.scrollBy(pager.getWidth(), 0);
            host.settle(300);
            assertEquals(page, ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
        assertEquals(3, thumbs.getAdapter().getItemCount());
    }

    /** Job: the supply-info screen rejects a name under 5 characters and saves a valid one. */
    @Test
    public void supplyInfoRejectsAShortNameAndSavesAValidOne() throws Exception {
        host = Host.home("");
        // a pack of the test's own, kept out of the lists (allowSearch 0), as a just-published private pack
        post("p/packs", "{\"identifier\":\"supply_test_pack\",\"name\":\"Tmp\",\"allowSearch\":0,\"anim\":0,"
                + "\"preview\":{\"authorId\":\"tester\",\"author\":\"Tester\"}}");
        java.util.concurrent.FutureTask<OnlineStickerPack> fetch = new java.util.concurrent.FutureTask<>(() -> OnlinePackApi.fetchPackInfo("supply_test_pack", 5000L));
        new Thread(fetch).start();
        for (int i = 0; i < 60 && !fetch.isDone(); i++) host.settle(100);
        OnlineStickerPack pack = fetch.get();
        assertNotNull(pack);
        AppContext.putObject("supply_pack_supply_test_pack", pack);
        host.current().startActivity(new Intent(host.current(), PackInfoSupplyActivity.class)
                .putExtra("supply_pack_key", "supply_pack_supply_test_pack"));
        host.settle(500);
        Activity supply = host.current();
        assertTrue(String.valueOf(supply), supply instanceof PackInfoSupplyActivity);
        EditText name = supply.findViewById(R.id.name_input);
        View submit = supply.findViewById(R.id.submit_btn);
        name.setText("Memo");
        assertFalse(submit.isEnabled());
        name.setText("Best Memes");
        assertTrue(submit.isEnabled());
        submit.performClick();
        host.settle(2500);
        assertEquals("Best Memes", serverPack("supply_test_pack").get("name").getAsString());
    }
}
