/*
 * These Robolectric tests cover the three channel lists against the stub channel server. They
 * check titles and subtitles on the every-channel tab, the genre counts, and the genre screen with
 * its back handling. They also check what an unreadable list leaves behind, and reloading once the
 * network returns. The lists fill on a background thread, so each check waits through
 * AppDriver.waitUntil, which advances the main looper in fake-time steps.
 */
package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launch;
import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.row;
import static com.talmetro.tvua.AppDriver.rows;
import static com.talmetro.tvua.AppDriver.texts;
import static com.talmetro.tvua.AppDriver.titles;
import static com.talmetro.tvua.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {

    @After
    public void close() {
        AppDriver.closeAll();
    }

    @Test
    public void everyChannelTabListsTitlesAndSubtitles() throws Exception {
        launchLoaded();
        View page = page("AllChannelsFragmentView");
        // The nine channels come in the served array's order, because allChannels is a
        // LinkedHashMap filled item by item.
        assertEquals(List.of("Перший Тестовий", "Кратовий", "Рівне Один", "Сторінка Спорту", "Спорт у браузері",
                "Мовлення", "Відеоканал", "Зниклий", "Перевантажений"), titles(page));
        // A row's texts come out title first, then subtitle.
        assertEquals(List.of("Рівне Один", "Регіональний канал"), texts(row(page, "Рівне Один")));
    }

    @Test
    public void genreTabCountsChannelsAndOpensTheGenre() throws Exception {
        FullscreenActivity activity = launchLoaded();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Four genres, whose counts sum to the nine channels: 3 + 2 + 2 + 2.
        waitUntil(() -> rows(page("ByGenreChannelsFragment")).size() == 4);
        List<List<String>> genres = new ArrayList<>();
        for (ViewGroup row : rows(page("ByGenreChannelsFragment"))) {
            genres.add(texts(row));
        }
        // The genres are in name order because channelsByGenre is a TreeMap. Strings compare by
        // UTF-16 code unit: Н before Р before С, and Ре before Ро because е precedes о.
        assertEquals(List.of(List.of("Новини", "3"), List.of("Регіональні", "2"), List.of("Розважальні", "2"),
                List.of("Спорт", "2")), genres);

        row(page("ByGenreChannelsFragment"), "Спорт").performClick();
        // Robolectric only records the started intent, so the genre screen is opened by hand from
        // it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentGenreActivity.class.getName(), started.getComponent().getClassName());
        CurrentGenreActivity genre = AppDriver.open(CurrentGenreActivity.class, started);
        waitUntil(() -> rows(page("currentGenreView")).size() == 2);
        assertTrue(titles(page("currentGenreView")).containsAll(List.of("Сторінка Спорту", "Спорт у браузері")));

        // Back while a stream plays closes the player in FullscreenActivity, else this screen.
        FullscreenActivity.videoPlaybackActive = true;
        // With videoPlaybackActive set, back only broadcasts onBackPressed and the screen keeps
        // running.
        genre.onBackPressed();
        assertFalse(genre.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "onBackPressed".equals(intent.getAction())));
        // The flag is static, so it is reset before the second back.
        FullscreenActivity.videoPlaybackActive = false;
        genre.onBackPressed();
        assertTrue(genre.isFinishing());
    }

    @Test
    public void unreadableListOpensTheAppWithEmptyLists() throws Exception {
        // With the server down, download throws and loadChannels clears both maps, yet the app
        // must still reach its three tabs.
        AppDriver.stopChannelServer();
        try {
            // The activity is opened directly, because launch would start the server again first.
            FullscreenActivity activity = AppDriver.open(FullscreenActivity.class, null);
            waitUntil(() -> activity.findViewById(R.id.initialLayout).getVisibility() == View.GONE);
            assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
            waitUntil(() -> page("AllChannelsFragmentView") != null);
            assertEquals(List.of(), titles(page("AllChannelsFragmentView")));
        } finally {
            // Started again in finally, so later tests find the server.
            AppDriver.startChannelServer();
        }
    }

    @Test
    public void retryLoadsTheListsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, launch stops at the start layout with the retry button and the
        // status text shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FullscreenActivity activity = launch();
        View retry = activity.findViewById(R.id.retryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statusText).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once connected, retry must load all nine channels and hide the start layout.
        retry.performClick();
        waitUntil(() -> titles(page("AllChannelsFragmentView")).size() == 9);
        assertEquals(View.GONE, activity.findViewById(R.id.initialLayout).getVisibility());
    }
}
