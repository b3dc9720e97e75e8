/*
 * Checks the online sticker API against the server after signing in. It covers tab, search,
 * repository and tag listings, download counting, file and record upload with a later update,
 * id-based related, author and group lists, and search keyword logging. Asynchronous listings are
 * collected through ApiTests.load, and blocking calls run in ApiTests.offMain. Effects the server
 * records later are polled until they appear or a deadline passes.
 */
package app.api;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.pojo.SearchSuggest;
import com.calrolin.usercenter.UserCenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerApiTest {
    @Before
    public void signIn() throws Exception {
        assertNotNull(ApiTests.signIn());
    }

    @Test
    public void tabsSearchAndTagsAnswerTheServersItems() throws Exception {
        List<OnlineSticker> news = ApiTests.load(cb -> OnlineStickerApi.loadOnlineStickerListNoTags(
                "test_news", null, "/r/s/tabs/news", false, null, null, 0, false, true, false, cb));
        assertFalse(news.isEmpty());
        // The id is the assertion message, so a failure names the sticker that broke the prefix
        // rule.
        for (OnlineSticker s : news) assertTrue(s.getId(), s.getId().startsWith("sticker_"));

        List<OnlineSticker> cats = ApiTests.load(cb -> SearchApi.searchStickers("test_search", true, "cat", false, cb));
        assertFalse(cats.isEmpty());
        // Every hit for "cat" must carry the cats prefix, so a single unrelated match fails.
        for (OnlineSticker s : cats) assertTrue(s.getId(), s.getId().startsWith("sticker_cats"));

        // The repository call blocks, so it runs directly inside offMain without a callback.
        List<OnlineSticker> tops = ApiTests.offMain(() -> StickerListRepo.INSTANCE.fetchStickers(StickerListType.TOP, null, true, "test_top"));
        assertFalse(tops.isEmpty());
        for (OnlineSticker s : tops) assertTrue(s.getId(), s.getId().startsWith("sticker_"));

        List<OnlineTag> tags = ApiTests.load(cb -> TagApi.loadTagList("test_tags", true, false, cb));
        List<String> names = new ArrayList<>();
        for (OnlineTag t : tags) names.add(t.getName());
        assertTrue(names.toString(), names.contains("cat"));
    }

    @Test
    public void downloadRaisesTheCountDetailAnswers() throws Exception {
        OnlineSticker sticker = ApiTests.offMain(() -> OnlineStickerApi.fetchStickerInfoBlocking("sticker_food_1", false, 20000));
        assertEquals("sticker_food_1", sticker.getId());
        long before = sticker.getdCount();
        // Recording the download does not wait for the server, so the count is polled below.
        OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.OperationType.DOWNLOAD);
        long after = ApiTests.offMain(() -> {
            // Polls up to 50 times, 100 ms apart, for a changed download count. On timeout it
            // falls back to before, which fails the before + 1 check.
            for (int i = 0; i < 50; i++) {
                long n = OnlineStickerApi.fetchStickerInfoBlocking("sticker_food_1", false, 20000).getdCount();
                if (n != before) return n;
                Thread.sleep(100);
            }
            return before;
        });
        assertEquals(before + 1, after);
    }

    @Test
    public void uploadedStickerFileAndStickerThenUpdateReachDetail() throws Exception {
        // nanoTime makes each run's id unique, so repeated runs do not collide with stickers
        // stored earlier.
        String id = "sticker_test_" + System.nanoTime();
        File img = File.createTempFile("sticker", ".webp");
        // Eight bytes starting with the RIFF marker are enough for this upload to succeed.
        Files.write(img.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
        Result file = ApiTests.result(cb -> OnlineStickerApi.uploadStickerFile(img, id, 20000, cb));
        assertTrue(file.getMsg(), file.isSuccess());

        OnlineSticker sticker = new OnlineSticker();
        sticker.setId(id);
        sticker.setAuthorId(UserCenter.getInstance().getUserId());
        // The anonymous StickerCallback forwards both page and result callbacks to load's
        // callback, so load collects the created sticker list.
        List<OnlineSticker> created = ApiTests.load(cb -> OnlineStickerApi.uploadSticker(sticker, "test", null, null, null,
                true, "md5", "download", new app.callback.StickerCallback<OnlineSticker>() {
                    @Override
                    public void onPageLoaded(boolean refresh, boolean hasMore, List<OnlineSticker> data) {
                        cb.onPageLoaded(refresh, hasMore, data);
                    }

                    @Override
                    public void onLoadResult(List<OnlineSticker> data, String message) {
                        cb.onLoadResult(data, message);
                    }
                }));
        assertEquals(id, created.get(0).getId());
        // The server builds the original URL from the uploaded file's name. The URL is also the
        // assertion message.
        assertTrue(created.get(0).getOriginal(), created.get(0).getOriginal().endsWith("/" + img.getName()));

        // Only shareLink is sent. The blocking re-fetch confirms the server stored it.
        Result updated = ApiTests.result(cb -> OnlineStickerApi.updateSticker(id, Map.of("shareLink", "https://s.example/" + id), cb));
        assertTrue(updated.getMsg(), updated.isSuccess());
        OnlineSticker served = ApiTests.offMain(() -> OnlineStickerApi.fetchStickerInfoBlocking(id, false, 20000));
        assertEquals("https://s.example/" + id, served.getShareLink());
    }

    @Test
    public void relatedUserAndGroupListsAnswerTheirStickers() throws Exception {
        // Related stickers for sticker_cats_1 must not include sticker_cats_1 itself.
        List<OnlineSticker> related = ApiTests.load(cb -> OnlineStickerApi.loadOnlineStickerListById(
                "test_related", null, 4, "sticker_cats_1", true, 0, 20000, false, false, cb));
        assertFalse(related.isEmpty());
        for (OnlineSticker s : related) assertTrue(s.getId(), !s.getId().equals("sticker_cats_1"));

        List<OnlineSticker> alice = ApiTests.load(cb -> OnlineStickerApi.loadOnlineStickerListById(
                "test_user", null, 6, "u_alice", true, 0, 20000, false, false, cb));
        assertFalse(alice.isEmpty());
        // Every sticker in u_alice's list must have u_alice as its author.
        for (OnlineSticker s : alice) assertEquals("u_alice", s.getAuthorId());

        List<OnlineSticker> group = ApiTests.load(cb -> OnlineStickerApi.loadOnlineStickerListById(
                "test_group", null, 3, "g1", true, 0, 20000, false, false, cb));
        assertFalse(group.isEmpty());
    }

    @Test
    public void loggedSearchKeywordJoinsHistoryAndSuggestions() throws Exception {
        // History keeps the keyword exactly as typed, trailing space included, at index 0. The
        // suggestions loop below waits for the trimmed form "Zebra".
        SearchApi.recordSearchKeyword("Zebra ");
        assertEquals("Zebra ", SearchApi.getSearchHistory().get(0));
        List<String> keys = new ArrayList<>();
        // The log is fire and forget: wait up to 15 s for the server to have it.
        for (long end = System.currentTimeMillis() + 15000; !keys.contains("Zebra") && System.currentTimeMillis() < end; ) {
            // Sleeps only after a poll that returned keys, so the first pass, and any pass after
            // an empty answer, runs again at once.
            if (!keys.isEmpty()) Thread.sleep(100);
            keys.clear();
            // The suggestions are cached once loaded: a poll that beat the log would stick.
            com.bratelio.sticker.http.HttpApiHelper.clearHttpCache();
            for (SearchSuggest s : ApiTests.<SearchSuggest>load(cb -> SearchApi.loadSearchSuggest(false, cb))) keys.add(s.getKey());
        }
        // Suggestions must also keep the existing "cat" entry alongside the new keyword.
        assertTrue(keys.toString(), keys.containsAll(List.of("cat", "Zebra")));
    }
}
