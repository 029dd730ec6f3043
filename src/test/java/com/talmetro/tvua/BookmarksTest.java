/*
 * These Robolectric tests cover bookmarking against the served channel list. Each test launches
 * the app with its lists loaded, clicks a row's bookmark button and checks the titles on the
 * Bookmarks tab. AppDriver.closeAll runs after each test and destroys what the test opened. One
 * test checks that a bookmark survives finishing and relaunching. The other bookmarks a channel
 * from a genre screen while the Bookmarks page already exists, then removes that bookmark to bring
 * back the empty message.
 */
package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.row;
import static com.talmetro.tvua.AppDriver.rows;
import static com.talmetro.tvua.AppDriver.titles;
import static com.talmetro.tvua.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @After
    public void close() {
        AppDriver.closeAll();
    }

    /**
     * Tab index 2 is the Bookmarks tab, and the wait covers the page being created after
     * selection.
     */
    private static void openBookmarksTab(FullscreenActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitUntil(() -> page("BookmarksFragment") != null);
    }

    @Test
    public void bookmarkShowsOnTheBookmarksTabAndOutlivesARestart() throws Exception {
        FullscreenActivity activity = launchLoaded();
        // row() looks the title up with indexOf, so an absent title gives -1 and get throws.
        row(page("AllChannelsFragmentView"), "Кратовий").findViewById(R.id.bookmark_button).performClick();
        // Waiting for the toast makes sure the click was handled before the tab opens.
        waitUntil(() -> "Кратовий додано в закладки".equals(ShadowToast.getTextOfLatestToast()));
        openBookmarksTab(activity);
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Кратовий")));

        // A fresh launch reloads the lists from the server, so the bookmark can come back only
        // through the titles saved in preferences.
        activity.finish();
        FullscreenActivity restarted = launchLoaded();
        openBookmarksTab(restarted);
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Кратовий")));
    }

    @Test
    public void unbookmarkingTheLastOneShowsTheEmptyMessage() throws Exception {
        FullscreenActivity activity = launchLoaded();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Selecting the genre tab also creates the Bookmarks page next to it, and four rows mean
        // the genres are listed.
        waitUntil(() -> page("BookmarksFragment") != null && rows(page("ByGenreChannelsFragment")).size() == 4);
        View empty = page("BookmarksFragment").findViewById(R.id.empty_text_view);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // Bookmarked on a genre's screen while the Bookmarks page already stands beside the genre tab.
        row(page("ByGenreChannelsFragment"), "Регіональні").performClick();
        AppDriver.open(CurrentGenreActivity.class, shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> titles(page("currentGenreView")).contains("Зниклий"));
        row(page("currentGenreView"), "Зниклий").findViewById(R.id.bookmark_button).performClick();
        tabs.getTabAt(2).select();
        // The page existed before the bookmark was added, so this passes only if showing the tab
        // refills it.
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Зниклий")));
        assertEquals(View.GONE, empty.getVisibility());

        row(page("BookmarksFragment"), "Зниклий").findViewById(R.id.bookmark_button).performClick();
        // This is checked right after the click with no wait, so the page must update at once.
        assertEquals(List.of(), titles(page("BookmarksFragment")));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
