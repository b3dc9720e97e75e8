package com.bratelio.sticker.moudle.search;

import com.bratelio.sticker.moudle.main.StyleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Style search tab's suggest page (issue 11): it lists the server's top words beside its
 * Animated / Static / Pack lists, and a top word starts the search.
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
        assertTrue(host.report("cat results").containsAll(List.of("All", "Sticker", "Pack", "Cute Cats")));
    }
}
