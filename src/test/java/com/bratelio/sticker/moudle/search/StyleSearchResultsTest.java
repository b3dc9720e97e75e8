package com.bratelio.sticker.moudle.search;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.detail.StylePackDetailsActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinActivity;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Style search tab's suggest page: it lists the server's top words beside its
 * Animated / Static / Pack lists, and a top word starts the search; a result in each results tab
 * opens its detail page; a word without results offers meme rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleSearchResultsTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void suggestPageShowsTopWordsAndATopWordSearches() throws Exception {
        host = Host.home("");
        assertEquals(StyleActivity.class, host.current().getClass());
        host.perform("tap:Search");
        host.settle(3000);
        host.report("search input");

        // Back from the input page goes to the suggest page, which lists the top words.
        host.perform("tapid:back_button");
        host.settle(2000);
        List<String> suggest = host.report("suggest page");
        assertTrue(suggest.toString(), suggest.containsAll(List.of("Static", "Pack", "cat", "love")));
        host.perform("tap:cat");
        host.settle(4000);
        assertTrue(host.report("cat results").containsAll(List.of("All", "Sticker", "Pack", "More packs")));

        // Each tab's result opens its detail page, as a user taps it (the All tab's sticker is
        // StyleSearchTest's path): All's pack, Sticker's sticker, Pack's pack.
        assertEquals("pack_cats", ((StylePackDetailsActivity) tapFirst(R.id.pack_rv, StylePackDetailsActivity.class))
                .getPresenter().getOnlinePack().getIdentifier());
        tab("Sticker");
        String sticker = tapFirst(R.id.recycler_view, ZalteLinActivity.class).getIntent().getStringExtra("sticker");
        assertTrue(sticker, sticker.startsWith("sticker_cats_"));
        tab("Pack");
        assertEquals("pack_cats", ((StylePackDetailsActivity) tapFirst(R.id.container_rv, StylePackDetailsActivity.class))
                .getPresenter().getOnlinePack().getIdentifier());
    }

    /**
     * A word without sticker results is offered as memes: the server's text templates with the
     * word written over them (StickerSearchAdapter's meme rows); a tapped meme is saved and opens
     * in the sticker detail.
     */
    @Test
    public void wordWithoutResultsOffersMemeRows() throws Exception {
        host = Host.home("");
        host.perform("tap:Search");
        host.settle(3000);
        host.perform("tapid:search_edit");
        host.current().findViewById(R.id.search_edit).requestFocus();
        host.perform("type:zzqqxx");
        ((EditText) host.current().findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(4000);
        tab("Sticker");
        RecyclerView list = Host.shown(host.current(), R.id.recycler_view);
        View meme = list.getChildAt(0);
        TextView text = meme.findViewById(R.id.meme_input);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("zzqqxx", text.getText().toString());
        // Taps take once the template's image has loaded.
        for (long end = System.currentTimeMillis() + 10_000; !meme.hasOnClickListeners() && System.currentTimeMillis() < end; ) {
            host.settle(200);
        }
        meme.performClick();
        Activity detail = null;
        for (long end = System.currentTimeMillis() + 10_000; !(detail instanceof ZalteLinActivity) && System.currentTimeMillis() < end; ) {
            host.settle(200);
            detail = host.current();
        }
        host.report("meme detail");
        assertEquals(ZalteLinActivity.class, detail.getClass());
        assertEquals("sticker_cats_3", detail.getIntent().getStringExtra("templateId"));
        assertTrue(new File(detail.getIntent().getStringExtra("sticker")).isFile());
    }

    /** Taps a results tab; the report draws the screen, which runs the pager's scroll to the page. */
    private void tab(String name) throws Exception {
        host.perform("tap:" + name);
        host.settle(2000);
        host.report(name + " tab");
    }

    /** Taps the first row of the shown list, checks the detail page it opens, and comes back. */
    private Activity tapFirst(int listId, Class<? extends Activity> detail) throws Exception {
        RecyclerView list = Host.shown(host.current(), listId);
        assertNotNull(list);
        // Scrolled to as a user would: on the small screen the All tab's header fills it.
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && row == null; i++) {
            list.scrollToPosition(i);
            host.settle(100);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.hasOnClickListeners()) row = h;
        }
        assertNotNull(row);
        row.itemView.performClick();
        host.settle(3000);
        Activity opened = host.current();
        host.report("opened " + opened.getClass().getSimpleName());
        assertEquals(detail, opened.getClass());
        host.perform("back");
        host.settle(2000);
        return opened;
    }
}
