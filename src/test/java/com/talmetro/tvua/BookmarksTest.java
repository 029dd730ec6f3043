package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.row;
import static com.talmetro.tvua.AppDriver.titles;
import static com.talmetro.tvua.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private static void openBookmarksTab(FullscreenActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitUntil(() -> page("BookmarksFragment") != null);
    }

    @Test
    public void bookmarkShowsOnTheBookmarksTabAndOutlivesARestart() throws Exception {
        FullscreenActivity activity = launchLoaded();
        row(page("AllChannelsFragmentView"), "Кратовий").findViewById(R.id.bookmark_button).performClick();
        waitUntil(() -> "Кратовий додано в закладки".equals(ShadowToast.getTextOfLatestToast()));
        openBookmarksTab(activity);
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Кратовий")));

        activity.finish();
        FullscreenActivity restarted = launchLoaded();
        openBookmarksTab(restarted);
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Кратовий")));
    }

    @Test
    public void unbookmarkingTheLastOneShowsTheEmptyMessage() throws Exception {
        FullscreenActivity activity = launchLoaded();
        row(page("AllChannelsFragmentView"), "Зниклий").findViewById(R.id.bookmark_button).performClick();
        openBookmarksTab(activity);
        waitUntil(() -> titles(page("BookmarksFragment")).equals(List.of("Зниклий")));
        View empty = page("BookmarksFragment").findViewById(R.id.empty_text_view);
        assertEquals(View.GONE, empty.getVisibility());

        row(page("BookmarksFragment"), "Зниклий").findViewById(R.id.bookmark_button).performClick();
        assertEquals(List.of(), titles(page("BookmarksFragment")));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
