package com.bratelio.sticker.moudle.search;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.wastickerkit.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.api.SearchApi;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Style home's search tab (and SearchActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleSearchTest {

    private Host host;

    /** First launch to the Style home, then the search tab. */
    private List<String> searchTab() throws Exception {
        host = Host.home("");
        assertEquals(StyleActivity.class, host.current().getClass());
        host.perform("tap:Search");
        host.settle(3000);
        return host.report("search tab");
    }

    private void type(String text) throws Exception {
        host.perform("tapid:search_edit");
        // A touch focuses the field; performClick alone does not.
        host.current().findViewById(R.id.search_edit).requestFocus();
        host.settle(300);
        host.perform("type:" + text);
        host.settle(500);
    }

    /** Submits the field as the keyboard's search key does. */
    private void submit(int fieldId) throws Exception {
        EditText edit = host.current().findViewById(fieldId);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(4000);
    }


    /** One app start for all jobs, run as steps of one test to keep the budget small. */
    @Test
    public void styleSearchJobs() throws Exception {
        searchTabShowsTopWords();
        emptyQueryIsNotSubmitted();
        typingKeepsTheSuggestionsAndOffersClear();
        submittedWordShowsAllStickerPackResultsAndOpensDetail();
        submittedWordIsKeptInHistoryAndCanBeCleared();
        wordWithoutResultsShowsEmptyState();
        searchActivityShowsResults();
    }

    /** The search tab shows the server's top words. */
    private void searchTabShowsTopWords() throws Exception {
        List<String> shown = searchTab();
        assertTrue(shown.contains("Trending searches"));
        assertTrue(shown.contains("cat"));
        assertTrue(shown.contains("love"));
        // Only the shown tab is resumed: the home tab left behind is held at STARTED.
        FragmentManager fm = ((FragmentActivity) host.current()).getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.search_content).isResumed());
        assertFalse(fm.findFragmentById(R.id.style_content).isResumed());
    }

    /** A blank query starts no search. */
    private void emptyQueryIsNotSubmitted() throws Exception {
        type("   ");
        submit(R.id.search_edit);
        assertNull(host.current().findViewById(R.id.view_pager));
        assertTrue(host.report("empty").contains("Trending searches"));
        ((EditText) host.current().findViewById(R.id.search_edit)).setText("");
    }

    /** While typing, the input page keeps its suggestions and offers clear. */
    private void typingKeepsTheSuggestionsAndOffersClear() throws Exception {
        type("ca");
        List<String> shown = host.report("typed");
        assertTrue(shown.contains("ca"));
        assertTrue(shown.contains("Trending searches"));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.clear_button).getVisibility());
    }

    /** A submitted word shows All / Sticker / Pack results, and a result opens its detail. */
    private void submittedWordShowsAllStickerPackResultsAndOpensDetail() throws Exception {
        type("t");
        submit(R.id.search_edit);
        List<String> shown = host.report("results");
        assertTrue(shown.containsAll(List.of("All", "Sticker", "Pack", "Stickers", "More packs")));
        int packRows = ((RecyclerView) host.current().findViewById(R.id.pack_rv)).getAdapter().getItemCount();
        assertTrue(packRows > 1);
        RecyclerView stickers = host.current().findViewById(R.id.sticker_rv);
        assertTrue(stickers.getAdapter().getItemCount() > 0);
        Activity home = host.current();
        Host.firstClickable(stickers.getChildAt(0)).performClick();
        host.settle(3000);
        assertNotEquals(home, host.current());
        host.report("detail");
        host.perform("back");
        host.settle(2000);
        // Back on the results, onResume's report filter keeps them.
        host.report("back to results");
        assertEquals(packRows, ((RecyclerView) host.current().findViewById(R.id.pack_rv)).getAdapter().getItemCount());
    }

    /** The word is in the history, and "del" clears it. */
    private void submittedWordIsKeptInHistoryAndCanBeCleared() throws Exception {
        host.perform("tapid:back_button");
        host.settle(2000);
        assertTrue(host.report("history").contains("Recent searches"));
        assertEquals(List.of("cat"), SearchApi.getSearchHistory());
        host.perform("tapid:del");
        host.settle(1000);
        assertFalse(host.report("cleared").contains("Recent searches"));
        assertTrue(SearchApi.getSearchHistory().isEmpty());
    }

    /** A word without results shows the empty state (on the Pack tab). */
    private void wordWithoutResultsShowsEmptyState() throws Exception {
        type("zzqqxx");
        submit(R.id.search_edit);
        host.perform("tap:Pack");
        host.settle(3000);
        assertTrue(host.report("no results").contains("Nothing found"));
    }

    /** SearchActivity, as MainActivity's search menu starts it: suggestions, then results. */
    private void searchActivityShowsResults() throws Exception {
        SearchActivity.Companion.start(host.current(), "Main", "");
        host.settle(3000);
        assertEquals(SearchActivity.class, host.current().getClass());
        host.report("search activity");
        EditText input = host.current().findViewById(R.id.search_input);
        input.append("cat");
        submit(R.id.search_input);
        assertTrue(host.report("search activity results").contains("Cute Cats"));
    }

    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
