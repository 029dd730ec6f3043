/*
 * These Robolectric tests cover the main screen. They check its three tab titles and full load
 * progress, and search filtering on the channel and genre tabs. They also check the drawer's about
 * dialog and settings screen, and dark backgrounds from a chosen theme or from the system night
 * mode. The last test checks the player's double tap to full screen and the two-step back. Each
 * test launches the app with loaded lists, and AppDriver.closeAll destroys the opened activities
 * afterwards.
 */
package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.row;
import static com.talmetro.tvua.AppDriver.titles;
import static com.talmetro.tvua.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    @After
    public void close() {
        AppDriver.closeAll();
    }

    @Test
    public void launcherStartShowsThreeTabsOverTheServedList() throws Exception {
        FullscreenActivity activity = launchLoaded();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The tab indexes used across the tests follow this order: 0 is all channels, 1 is by
        // genre, 2 is bookmarks.
        assertEquals(List.of("ВСІ КАНАЛИ", "ЗА ЖАНРОМ", "ЗАКЛАДКИ"), titles);
        // showProgress posts (i + 1) * 100 / length for each item, so the ninth of nine gives 9 *
        // 100 / 9 = 100.
        assertEquals(100, FullscreenActivity.loadingProgressBar.getProgress());
    }

    @Test
    public void searchLeavesOnlyMatchingChannelsAndGenres() throws Exception {
        FullscreenActivity activity = launchLoaded();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // A lowercase query matches titles that hold a capitalised Спорт, so matching ignores
        // case. The result is read without waiting, so this tab filters at once.
        search.setQuery("спорт", false);
        assertEquals(List.of("Сторінка Спорту", "Спорт у браузері"), titles(page("AllChannelsFragmentView")));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitUntil(() -> titles(page("ByGenreChannelsFragment")).size() == 4);
        // The uppercase НОВИ still leaves Новини, so genre names also match regardless of case,
        // but this tab is checked only after waiting.
        search.setQuery("НОВИ", false);
        waitUntil(() -> titles(page("ByGenreChannelsFragment")).equals(List.of("Новини")));
    }

    @Test
    public void drawerOpensAboutAndSettings() throws Exception {
        FullscreenActivity activity = launchLoaded();
        NavigationView drawer = activity.findViewById(R.id.top_menu);
        // performIdentifierAction runs the drawer item's handler as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.menu_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_project_text), shadowOf(about).getMessage().toString());

        drawer.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings screen is opened from the recorded intent, and its first fragment must hold
        // both theme preferences.
        SettingsActivity screen = AppDriver.open(SettingsActivity.class, settings);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(fragment.findPreference("IF_THEME_SET_MANUALLY"));
        assertNotNull(fragment.findPreference("current_theme"));
    }

    @Test
    public void chosenDarkThemeStartsWithDarkBackgrounds() throws Exception {
        // The manual dark choice is stored before launch, so it must take effect at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IF_THEME_SET_MANUALLY", true).putString("current_theme", "dark").commit();
        assertDarkBackgrounds();
    }

    @Test
    @Config(qualifiers = "night")
    public void systemNightModeStartsInTheDarkTheme() throws Exception {
        // No theme is stored in this test, so the dark backgrounds must come from the night
        // qualifier alone.
        assertDarkBackgrounds();
    }

    private static void assertDarkBackgrounds() throws Exception {
        FullscreenActivity activity = launchLoaded();
        int dark = ContextCompat.getColor(activity, R.color.darkBackground);
        // The pager and the drawer use darkBackground, while the channel list itself is black.
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.viewPager).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.top_menu).getBackground()).getColor());
        View list = page("AllChannelsFragmentView").findViewById(R.id.linearLayout);
        assertEquals(ContextCompat.getColor(activity, R.color.black), ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void doubleTapGoesFullScreenAndBackClosesTheStream() throws Exception {
        FullscreenActivity activity = launchLoaded();
        // Clicking the first channel row plays it in the page's own player view, which the wait
        // then expects to be visible.
        row(page("AllChannelsFragmentView"), "Перший Тестовий").performClick();
        View content = page("AllChannelsFragmentView").findViewById(R.id.content_layout);
        View player = content.findViewById(R.id.player_view);
        waitUntil(() -> player.getVisibility() == View.VISIBLE);
        // Both press-and-release pairs carry event time 0, so together they form a double tap. The
        // check before the second tap shows that the first tap alone leaves the orientation
        // unchanged.
        for (int tap = 0; tap < 2; tap++) {
            // A single tap, press and release, keeps the portrait list.
            assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Going full screen also hides the toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        // The first back closes the stream, so both the content view and the player view go GONE.
        activity.onBackPressed();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        // On the list, a first back only warns; a second one would end the process.
        activity.onBackPressed();
        assertEquals("Натисніть ще раз для закриття програми", ShadowToast.getTextOfLatestToast());
    }
}
