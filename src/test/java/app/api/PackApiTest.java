/*
 * Drives the online pack API against the server after signing in. It covers tab and search
 * listings, detail fetches, likes, uploads and edits, and an unknown id. Listings go through
 * ApiTests.load, and blocking fetches run inside ApiTests.offMain. Server-side effects that arrive
 * late, such as like counts, are polled until they show. The upload test depends on order: the zip
 * file goes up first, then the pack record, then edits. Each edit is read back through
 * fetchPackInfo.
 */
package app.api;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratelio.sticker.http.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackApiTest {
    @Before
    public void signIn() throws Exception {
        assertNotNull(ApiTests.signIn());
    }

    /**
     * Reduces packs to their identifiers so listings can be compared as plain string lists.
     */
    private static List<String> ids(List<OnlineStickerPack> packs) {
        List<String> ids = new ArrayList<>();
        for (OnlineStickerPack p : packs) ids.add(p.getIdentifier());
        return ids;
    }

    @Test
    public void packTabAndSearchAnswerTheServersPacksAndDetailAnswersOne() throws Exception {
        List<OnlineStickerPack> tops = ApiTests.load(cb -> OnlinePackApi.loadOnlinePacks(
                "test_tops", "test", true, true, "/r/p/tabs/tops", null, null, 0L, false, cb));
        // containsAll allows the tab to hold extra packs, such as ones uploaded by other tests.
        assertTrue(ids(tops).containsAll(List.of("pack_cats", "pack_food", "pack_love", "pack_memes")));

        List<OnlineStickerPack> found = ApiTests.load(cb -> SearchApi.searchStickerPacks(
                "test_search", "test", true, true, "pizza", false, cb));
        // Search for "pizza" must match exactly one pack; any extra result fails the equality.
        assertEquals(List.of("pack_food"), ids(found));

        OnlineStickerPack love = ApiTests.offMain(() -> OnlinePackApi.fetchPackInfo("pack_love", false, 20000));
        assertEquals("Love & Hearts", love.getName());
    }

    @Test
    public void likeRaisesTheCountDetailAnswers() throws Exception {
        long before = ApiTests.offMain(() -> OnlinePackApi.fetchPackInfo("pack_memes", false, 20000)).getlCount();
        // The like is sent without waiting for an answer, so the count is polled below.
        OnlinePackApi.operatePack("pack_memes", OnlinePackApi.PackOperation.LIKE);
        long after = ApiTests.offMain(() -> {
            // Polls at most 50 times with 100 ms between tries, stopping at the first count that
            // differs. On timeout it returns before, so the assertion fails as before vs before +
            // 1.
            for (int i = 0; i < 50; i++) {
                long n = OnlinePackApi.fetchPackInfo("pack_memes", false, 20000).getlCount();
                if (n != before) return n;
                Thread.sleep(100);
            }
            return before;
        });
        assertEquals(before + 1, after);
    }

    /**
     * Makes uploadPack blocking. onResult collects the returned packs, and onFailed only releases
     * the latch. After a failure or a 25 second timeout the list is empty, so a caller's get(0)
     * throws.
     */
    private static List<OnlineStickerPack> upload(StickerPack pack) throws Exception {
        return ApiTests.offMain(() -> {
            List<OnlineStickerPack> out = new ArrayList<>();
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            OnlinePackApi.uploadPack("http://127.0.0.1/none.zip", pack, false, "md5", new upload.UploadCallback<OnlineStickerPack>() {
                @Override
                public void onFailed(String msg) {
                    done.countDown();
                }

                @Override
                public void onResult(boolean refresh, boolean hasMore, List<OnlineStickerPack> list) {
                    out.addAll(list);
                    done.countDown();
                }
            });
            done.await(25, java.util.concurrent.TimeUnit.SECONDS);
            return out;
        });
    }

    @Test
    public void uploadedPackFileAndEditsReachDetailAndHidingDropsItFromLists() throws Exception {
        // The pack's identifier is read back so the file upload, pack upload and every later
        // lookup use the same id.
        StickerPack pack = new StickerPack("Test Edits", "tray.webp", new ArrayList<>());
        String id = pack.getIdentifier();
        File zip = File.createTempFile("pack", ".zip");
        // Builds a small zip with one .webp entry (bytes starting with the RIFF marker) and one
        // tray.png. The later expected sticker count of 1 matches the single .webp entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1.webp"));
            out.write(new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
            out.putNextEntry(new ZipEntry("tray.png"));
            out.write(new byte[]{1, 2, 3});
        }
        // The file must be on the server before upload(pack) creates the pack record that refers
        // to it.
        Result file = ApiTests.result(cb -> OnlinePackApi.uploadPackFile(zip, id, 20000, cb));
        assertTrue(file.getMsg(), file.isSuccess());
        assertEquals(id, upload(pack).get(0).getIdentifier());
        OnlineStickerPack served = ApiTests.offMain(() -> OnlinePackApi.fetchPackInfo(id, false, 20000));
        assertEquals("Test Edits", served.getName());
        assertEquals(1, served.getStickers().size());

        // Only the name is sent in the map. The re-fetch below shows the server applied the
        // partial update.
        Result renamed = ApiTests.result(cb -> OnlinePackApi.updatePackInfo(id, Map.of("name", "Renamed"), cb));
        assertTrue(renamed.getMsg(), renamed.isSuccess());
        assertEquals("Renamed", ApiTests.offMain(() -> OnlinePackApi.fetchPackInfo(id, false, 20000)).getName());

        // The new pack first shows in the news tab. Once changeAllowSearch(false) answers with
        // allowSearch 0, the same tab no longer lists it.
        assertTrue(ids(news()).contains(id));
        assertEquals(0, ApiTests.offMain(() -> OnlinePackApi.changeAllowSearch(id, false)).getAllowSearch());
        assertFalse(ids(news()).contains(id));
    }

    private static List<OnlineStickerPack> news() throws Exception {
        return ApiTests.load(cb -> OnlinePackApi.loadOnlinePacks("test_news", "onPull", true, true, "/r/p/tabs/news", null, null, 0L, false, cb));
    }

    @Test
    public void unknownPackReachesTheFailurePath() throws Exception {
        // A pack the server does not know makes fetchPackInfo return null instead of throwing.
        assertNull(ApiTests.offMain(() -> OnlinePackApi.fetchPackInfo("no_such_pack", false, 20000)));
    }
}
