package app.api;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        for (OnlineSticker s : news) assertTrue(s.getId(), s.getId().startsWith("sticker_"));

        List<OnlineSticker> cats = ApiTests.load(cb -> SearchApi.searchStickers("test_search", true, "cat", false, cb));
        assertFalse(cats.isEmpty());
        for (OnlineSticker s : cats) assertTrue(s.getId(), s.getId().startsWith("sticker_cats"));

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
        OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.OperationType.DOWNLOAD);
        long after = ApiTests.offMain(() -> {
            for (int i = 0; i < 50; i++) {
                long n = OnlineStickerApi.fetchStickerInfoBlocking("sticker_food_1", false, 20000).getdCount();
                if (n != before) return n;
                Thread.sleep(100);
            }
            return before;
        });
        assertEquals(before + 1, after);
    }
}
