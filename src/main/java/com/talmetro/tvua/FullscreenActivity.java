/*
 * Runs the app's main screen. On start it applies the stored or system theme and, when a network
 * is present, loads channels on a background thread; it then builds the drawer, the three tabs,
 * broadcast receivers and player views on the UI thread, and calls requestConsentInfo and initAds.
 * Playback starts from the shared Playback.url, which playStream routes to StreamResolver, a
 * WebView or a freshly built ExoPlayer; player, WebView and overlay visibility is reset before
 * each start and on back presses. Named local broadcasts such as playVideo, closeVideo and
 * showProblemInfo trigger its actions, and orientation changes toggle a fullscreen layout that
 * hides the toolbar, tabs, ads and list. Tab positions 0, 1 and 2 mean all channels, genres and
 * bookmarks everywhere in the class.
 */
package com.talmetro.tvua;

import ads.InterstitialManager;

import A4.Bookmark;
import A4.Playback;
import data.ChannelRepository;

import fragments.AllChannelsFragment;
import fragments.BookmarksFragment;
import fragments.ByGenreChannelsFragment;

import app.quavilia.ui.GenreBookmarkView;
import app.quavilia.ui.TabPagerAdapter;

import util.AppSetup;
import util.BookmarkManager;
import util.ExternalApp;
import util.StreamResolver;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

/**
 * Main screen: shows the channel tabs, plays streams in ExoPlayer or a WebView, and listens for
 * player events through the Player.Listener callbacks, most of which are forwarded to its defaults
 * unchanged.
 */
public class FullscreenActivity extends AppCompatActivity implements Player.Listener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreateOptionsMenu; closeSearch collapses it whenever searchView is expanded, so it
     * is assigned together with searchView.
     */
    private static MenuItem searchMenuItem;
    /**
     * Shared lookup of fragment root views by string key; getCurrentView, filterByQuery and
     * refreshCurrentList read AllChannelsFragmentView, ByGenreChannelsFragment, BookmarksFragment
     * and currentGenreView, and a missing key yields null.
     */
    public static Map fragmentViews = new HashMap<>();
    /**
     * True from showInterstitialBeforeBrowser until openInExternalBrowser or playStream clears it;
     * while it is true, resetPlayerViews will not reopen a hidden content layout.
     */
    public static boolean browserRedirectPending;
    /**
     * Assigned and made visible in initItemsAndStart just before the channel loader thread starts.
     */
    public static NumberProgressBar loadingProgressBar;
    /**
     * Set to true by playStream and back to false by every onBackPressed.
     */
    static boolean videoPlaybackActive;
    private PlayerView playerView;
    private LinearLayout mainLayout;
    private LinearLayout contentLayout;
    private LinearLayout initialLayout;
    private NestedScrollView scrollView;
    private WebView webView;
    private View overlayView;
    private ImageView logoImageView;
    private ImageView errorImageView;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button retryButton;
    private AdView adView;
    /**
     * Opens a 2000 ms window in onBackPressed during which a second back press exits the app.
     */
    private boolean exitPending;
    /**
     * Becomes true in onItemsLoaded; before that onBackPressed neither offers exit nor hides the
     * content layout.
     */
    private boolean itemsLoaded;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    ChannelRepository channelRepository;
    /**
     * Layout params of the current tab's progress bar, captured by setupPlayerViews;
     * setProgressMargins mutates and reapplies them.
     */
    private ViewGroup.MarginLayoutParams progressMarginParams;
    /**
     * Layout params of the ViewPager, captured at the end of setupToolbarAndTabs; until then
     * setToolbarBehavior does nothing.
     */
    private CoordinatorLayout.LayoutParams toolbarBehaviorParams;
    private StreamResolver streamResolver;
    private ExoPlayer player;
    private BroadcastReceiver playVideoReceiver;
    private BroadcastReceiver closeVideoReceiver;
    private BroadcastReceiver openInBrowserReceiver;
    private BroadcastReceiver playInWebViewReceiver;
    private BroadcastReceiver problemInfoReceiver;
    private BroadcastReceiver interstitialBeforeBrowserReceiver;
    private BroadcastReceiver interstitialReceiver;
    private BroadcastReceiver backPressedReceiver;
    private BroadcastReceiver configurationReceiver;
    /**
     * Resource string of the applied theme; the color helpers compare it by value against
     * theme_dark and theme_day, and a value matching neither changes no colors.
     */
    private String currentTheme;
    private SearchView searchView;
    private int screenWidth;
    private int screenHeight;
    private InterstitialManager interstitialManager;
    private BookmarkManager bookmarkManager;
    /**
     * Only assigned when playWithExoPlayer needs a custom user agent or a Referer header;
     * otherwise the previous factory stays in the field unused.
     */
    private DataSource.Factory httpDataSourceFactory;
    private d4.c_2 consentInformation;
    /**
     * Set by the first tap on the player and cleared 1500 ms later; a second tap while it is true
     * switches orientation.
     */
    private boolean touchPending = false;
    /**
     * Counts consecutive 503 replays in onPlayerError; reset by any other error and when playback
     * reaches STATE_READY.
     */
    private int serviceUnavailableRetries = 0;


    // Впроваджуємо поточну тему
    private void applyTheme() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String stringDarkTheme = getString(R.string.theme_dark);
        String stringDayTheme = getString(R.string.theme_day);

        // The default follows the system night flag, so a device in dark mode yields theme_dark
        // and any other mode yields theme_day.
        String valueDefaultTheme =
                (getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ?
                        stringDarkTheme :
                        stringDayTheme;
        currentTheme = valueDefaultTheme;

        boolean isThemeManuallySet =
                sharedPreferences.getBoolean("IF_THEME_SET_MANUALLY", false);

        // Only a manual choice lets the stored theme override the system default; without the flag
        // the stored value is ignored and overwritten below.
        if (isThemeManuallySet) {
            currentTheme = sharedPreferences.getString("current_theme", valueDefaultTheme);
        }

        // The chosen value is written back, so current_theme always holds the theme this launch
        // applied.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_theme", currentTheme);
        editor.apply();

        // A stored value matching neither string skips both branches, leaving the manifest theme
        // and the night mode unchanged.
        if (currentTheme.equals(stringDarkTheme)) {
            setTheme(R.style.ThemeDark_NoActionBar);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (currentTheme.equals(stringDayTheme)) {
            setTheme(R.style.ThemeDay_NoActionBar);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    // Повноекранний режим
    private void hideSystemUi() {
        // The window flag and the decor flag both hide the status bar; this runs when entering
        // fullscreen and when setupPlayerViews finds a landscape screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The navigation bar is hidden only when hasNavigationBar reports that the framework shows
        // one.
        if (hasNavigationBar(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    // Подвійне натискання на плеєр вмикає повноекранний режим
    private void handleScreenTap() {
        // Double-tap detection: taps at 0 ms and 900 ms switch orientation, while taps at 0 ms and
        // 1600 ms only arm the flag again, because the reset posted at 1500 ms has already cleared
        // it.
        if (touchPending) {
            switchOrientation();
        } else {
            touchPending = true;
            new Handler().postDelayed(() -> touchPending = false, 1500);
        }
    }

    // Впроваджуємо кольори поточну тему
    private void applyThemeColors() {
        // Requires drawerLayout to be found already, and assigns viewPager, which
        // setupToolbarAndTabs uses next; onItemsLoaded keeps that order.
        RelativeLayout relativeLayoutContainer =
                findViewById(R.id.relative_layout_container);

        NavigationView navigationView =
                findViewById(R.id.top_menu);

        LinearLayout navHeaderLayout =
                findViewById(R.id.nav_header_layout);

        viewPager = findViewById(R.id.viewPager);

        // Only the dark theme repaints these containers; the day theme keeps the colors from the
        // layout.
        if (currentTheme.equals(getString(R.string.theme_dark))) {
            relativeLayoutContainer.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.darkBackground)
            );
            drawerLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.darkBackground)
            );
            navigationView.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.darkBackground)
            );
            viewPager.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.darkBackground)
            );

            // findViewById returns null when the drawer header is not in the hierarchy yet, so the
            // header background is set only if it is found.
            if (navHeaderLayout != null) {
                navHeaderLayout.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.header_dark));
            }

        } else if (currentTheme.equals(getString(R.string.theme_day))) {
        }
    }

    // Впроваджуємо кольори фону для контент-лейауту
    private void applyContentBackground() {
        // Restores the themed background after enterFullscreen painted the content black; nothing
        // happens until setupPlayerViews has found contentLayout.
        if (contentLayout != null) {

            if (currentTheme.equals(getString(R.string.theme_dark))) {
                // Темна тема
                contentLayout.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.darkBackground)
                );

            }  else if (currentTheme.equals(getString(R.string.theme_day))) {
                // Світла тема
                contentLayout.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.lightBackground)
                );
            }
        }
    }


    // Встановлюємо відступи для ProgressBar
    private void setProgressMargins(int margin) {
        // Applies the same margin on all four sides; skipped until setupPlayerViews has captured
        // the progress bar's params.
        if (progressBar != null && progressMarginParams != null) {
            progressMarginParams.setMargins(
                    margin,
                    margin,
                    margin,
                    margin
            );
            progressBar.setLayoutParams(progressMarginParams);
        }
    }

    // Встановлюємо поведінку Toolbar залежно від орієнтації
    private void setToolbarBehavior(CoordinatorLayout.Behavior behavior) {
        // A null behavior detaches the ViewPager from app-bar scrolling for fullscreen, while
        // ScrollingViewBehavior lays it out below the app bar again; requestLayout makes the
        // change take effect.
        if (toolbarBehaviorParams != null) {
            toolbarBehaviorParams.setBehavior(behavior);
            viewPager.requestLayout();
        }
    }

    // Налаштовуємо ViewPager і адаптер для TabLayout
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
        ByGenreChannelsFragment nestedByGenreChannelsFragment = new ByGenreChannelsFragment();
        BookmarksFragment bookmarksFragment = new BookmarksFragment();

        // Insertion order fixes tab positions 0, 1 and 2, which filterByQuery, getCurrentView,
        // refreshCurrentList, the tab listener and both menus rely on.
        adapter.addFragment(allChannelsFragment, "ВСІ КАНАЛИ");
        adapter.addFragment(nestedByGenreChannelsFragment, "ЗА ЖАНРОМ");
        adapter.addFragment(bookmarksFragment, "ЗАКЛАДКИ");

        adapter.notifyDataSetChanged();

        viewPager.setAdapter(adapter);
    }

    // Показуємо основні елементи (рекламу, скрол і т.д.)
    private void showMainViews(boolean isGenreChannelsFragment) {
        // The banner stays hidden on the genre tab, matching onTabSelected.
        if (adView != null && !isGenreChannelsFragment) {
            adView.setVisibility(View.VISIBLE);
        }

        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        applyContentBackground();

        // The overlay returns only while a player is showing and the network is up, the same
        // condition under which enterFullscreen hid it.
        if (isPlayerVisible() && isNetworkAvailable()) {
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }

        // Offline, the logo view is shown again, undoing what enterFullscreen hid.
        if (!isNetworkAvailable()) {
            if (logoImageView != null) {
                logoImageView.setVisibility(View.VISIBLE);
            }
        }

        // Toolbar and tabs come back only in portrait; in landscape they stay hidden and the pager
        // keeps its fullscreen behavior.
        if (!isLandscape()) {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            setToolbarBehavior(new AppBarLayout.ScrollingViewBehavior());
        }

        // A YouTube URL turns the wide viewport off for the windowed embed; enterFullscreen turns
        // it back on.
        String url = Playback.url;
        if (url != null && url.contains("youtube")) {
            webView.getSettings().setUseWideViewPort(false);
        }
    }

    // Початкові налаштування екрану
    private void initViews() {
        // Fills screenWidth and screenHeight, which initItemsAndStart later uses to size the logo.
        updateScreenSize();

        logoImageView = this.findViewById(R.id.logoImageView);

        statusText = this.findViewById(R.id.statusText);
        retryButton = this.findViewById(R.id.retryButton);
        // The retry button is selected and focused up front, so it holds focus when the no-network
        // message appears.
        retryButton.setSelected(true);
        retryButton.requestFocus();
        TextView aboutText = this.findViewById(R.id.aboutText);

        // Dark theme colors the start screen and its text; the day theme keeps the layout's
        // colors.
        if (currentTheme.equals(getString(R.string.theme_dark))) {
            initialLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.darkBackground)
            );
            aboutText.setTextColor(
                    ContextCompat.getColor(this, R.color.lightBackground)
            );
        } else if (currentTheme.equals(getString(R.string.theme_day))) {
        }

        // Without a network only the status text and the retry button appear, and nothing else is
        // set up until initItemsAndStart succeeds.
        if (isNetworkAvailable()) {
            initItemsAndStart(initialLayout);
        } else {
            statusText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    // Функція пошуку
    private void filterByQuery(String query) {
        // Searches only the list of the selected tab; a position outside 0 to 2, such as -1 with
        // no tab selected, filters nothing.
        int position = tabLayout.getSelectedTabPosition();

        switch (position) {
            case 0:
                showFilteredChannels(
                        query,
                        ChannelRepository.allChannels,
                        (View) fragmentViews.get("AllChannelsFragmentView")
                );
                break;

            case 1:
                showFilteredGenres(
                        query,
                        (View) fragmentViews.get("ByGenreChannelsFragment")
                );
                break;

            case 2:
                showFilteredChannels(
                        query,
                        BookmarkManager.bookmarks,
                        (View) fragmentViews.get("BookmarksFragment")
                );
                break;
        }
    }

    // Показати відфільтровані канали
    private void showFilteredChannels(String query, Map channelsMap, View listView) {
        // A null source map leaves the shown list unchanged.
        if (channelsMap != null) {
            // Filters a copy, so the shared channel or bookmark map keeps every entry; the copy
            // keeps the source's iteration order.
            Map filteredChannelList = new LinkedHashMap(channelsMap);

            for (Bookmark channel : (Collection<Bookmark>) channelsMap.values()) {
                String name = channel.getTitle();
                // Case-insensitive substring match on the title: the query ne keeps News 24 and
                // drops Sport, and an empty query keeps everything. Removal uses the title as the
                // key.
                if (!name.toLowerCase().contains(query.toLowerCase())) {
                    filteredChannelList.remove(name);
                }
            }

            new GenreBookmarkView(FullscreenActivity.this).populateBookmarks(
                    new ArrayList<>(filteredChannelList.values()),
                    listView
            );
        }
    }

    // Показати відфільтровані жанри
    private void showFilteredGenres(String query, View view) {
        // TreeMap keeps the matching genres sorted by name.
        Map filteredGenreList = new TreeMap();
        for (String genre : ChannelRepository.channelsByGenre.keySet()) {
            // Matches on the genre name, not on channel titles; a genre whose set is null is left
            // out.
            if (genre.toLowerCase().contains(query.toLowerCase()) &&
                    ChannelRepository.channelsByGenre.containsKey(genre)) {

                Set set = ChannelRepository.channelsByGenre.get(genre);
                if (set != null) {
                    filteredGenreList.put(genre, set);
                }
            }
        }
        new GenreBookmarkView(FullscreenActivity.this).showGenres(
                view,
                filteredGenreList
        );
    }

    // Показ інтерстеціальної реклами
    private void showInterstitialAd() {
        // Stops whatever is playing before the ad or the new stream starts.
        resetPlayerViews();

        if (interstitialManager != null) {
            Y2.a_2 interstitialAd =
                    interstitialManager.interstitialAd;

            // With a loaded ad the activity is passed to interstitialAd.e and playStream is not
            // called here; with no manager or no ad the stream starts at once.
            if (interstitialAd != null) {
                interstitialAd.e(FullscreenActivity.this);
            } else {
                playStream();
            }
        } else {
            playStream();
        }
    }

    // Реклама перед переходом у браузер
    private void showInterstitialBeforeBrowser() {
        // Set before branching, so resetPlayerViews, which both paths reach, keeps the content
        // layout closed.
        browserRedirectPending = true;

        // Without a manager or ad the browser opens directly; with one, both players are stopped
        // and the activity is passed to interstitialAd.e.
        if (interstitialManager != null &&
                interstitialManager.interstitialAd != null) {

            resetPlayerViews();
            stopWebView();

            interstitialManager.interstitialAd.e(FullscreenActivity.this);
        } else {
            openInExternalBrowser();
        }
    }

    // Показує повідомлення про проблему при трансляції
    private void showProblemInfo() {
        // Posted to the UI thread so it can be called from any thread; it relies on
        // setupPlayerViews having found progressBar, webView, playerView and errorImageView.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);
            errorImageView.setVisibility(View.VISIBLE);

            String problemMessage =
                    "Цей канал зараз не доступний, спробуйте пізніше";

            showToast(problemMessage);
        });
    }

    // Виходимо із програми
    private void exitApp() {
        // Finishes every activity of this task, then ends the process.
        finishAffinity();
        System.exit(0);
    }

    // Закриття пошуку при переході на іншу вкладку
    private void closeSearch() {
        // Runs only while the search field is expanded: the query is cleared without submitting
        // and the action view collapses.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();
        }
    }

    // Отримуємо позицію поточної вкладки
    private int getSelectedTabPosition() {
        // Falls back to 0 before setupToolbarAndTabs has created tabLayout.
        return tabLayout != null
                ? tabLayout.getSelectedTabPosition()
                : 0;
    }

    // Визначаємо назву поточної активності
    private String getTopActivityName() {
        // Any failure leaves the empty string, which makes isInCurrentGenreActivity return false.
        String topActivityName = "";
        try {
            ActivityManager activityManager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // Takes the class name of the top activity of the most recent task.
            topActivityName =
                    activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topActivityName;
    }

    // Перемикаємо орієнтацію і входимо в повноекранийний режим
    private void switchOrientation() {
        // When the genre activity is on top it is asked by broadcast to go fullscreen, instead of
        // this activity being forced to landscape; enterFullscreen runs in both cases.
        if (isInCurrentGenreActivity()) {
            Intent intent = new Intent("setFullScreenInCurrentGenreActivity");
            sendBroadcast(intent);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        enterFullscreen();
    }

    // Повертаємо відповідний елемент (список каналів, жанри, закладки), над яким працюємо
    private View getCurrentView() {
        // Maps the tab position to its fragment view; an unknown position falls back to the
        // all-channels view.
        int position = getSelectedTabPosition();

        View currentView;

        switch (position) {
            case 0:
                currentView = (View) fragmentViews.get("AllChannelsFragmentView");
                break;
            case 1:
                currentView = (View) fragmentViews.get("ByGenreChannelsFragment");
                break;
            case 2:
                currentView = (View) fragmentViews.get("BookmarksFragment");
                break;
            default:
                currentView = (View) fragmentViews.get("AllChannelsFragmentView");
        }

        // The genre activity's view overrides the tab choice whenever that activity is on top.
        if (isInCurrentGenreActivity()) {
            currentView = (View) fragmentViews.get("currentGenreView");
        }

        return currentView;
    }

    // Повертаємо висоту екрану
    private int getScreenHeight() {
        // Re-reads the display on every call, so the values follow rotation.
        updateScreenSize();
        return screenHeight;
    }

    // Повертаємо ширину екрану
    private int getScreenWidth() {
        updateScreenSize();
        return screenWidth;
    }

    // Оновлюємо розміри екрану
    private void updateScreenSize() {
        // Display size in pixels; isLandscape compares these two values and setupPlayerViews
        // derives margins from the height.
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    // Повноекранний режим
    private void enterFullscreen() {
        hideSystemUi();

        // Offline, the logo view is hidden as well.
        if (!isNetworkAvailable()) {
            if (logoImageView != null) {
                logoImageView.setVisibility(View.GONE);
            }
        }

        // List, ads and overlay are hidden only while something is playing and the network is up,
        // and the area behind the video turns black.
        if (isPlayerVisible() && isNetworkAvailable()) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(Color.BLACK);
            }
        }

        // With a null behavior the pager fills the space left by the hidden toolbar and tabs.
        hideToolbar();
        hideTabLayout();
        setToolbarBehavior(null);

        // YouTube embeds get a wide viewport in fullscreen; showMainViews turns it off again.
        String url = Playback.url;
        if (url != null && url.contains("youtube")) {
            if (webView != null) {
                webView.getSettings().setUseWideViewPort(true);
            }
        }
    }

    // Приховуємо TabLayout
    private void hideTabLayout() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    // Приховуємо Toolbar
    private void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    // Зупиняємо роботу WebView
    private void stopWebView() {
        // Hides the whole content area, blanks the page only if the WebView is showing, and
        // releases ExoPlayer as well.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
        releasePlayer();
    }

    // Ініціалізація реклами
    private void initAds() {
        // All steps share one try, so a failure before the last line leaves interstitialManager
        // null, and both interstitial paths then fall back to direct playback or the browser.
        // adView comes from setupPlayerViews, which runs before this.
        try {
            MobileAds.a(this, initializationStatus -> {
            });
            L2.g_2 adRequest = new L2.g_2.a_2().g();

            adView.setVisibility(View.VISIBLE);
            adView.b(adRequest);

            interstitialManager = new InterstitialManager(FullscreenActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Налаштування Toolbar та TabLayout
    private void setupToolbarAndTabs() {
        // The toolbar becomes the action bar, so onCreateOptionsMenu inflates the search menu into
        // it.
        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        // viewPager was assigned in applyThemeColors, which onItemsLoaded calls first.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabLayout);
        // Tabs take their titles from the adapter's three fragments.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The genre tab (position 1) hides the banner, every other tab shows it;
                // showMainViews then restores the rest of the normal layout.
                int position = tab.getPosition();
                boolean isGenreChannelsFragment = position == 1;
                if (isGenreChannelsFragment) {
                    adView.setVisibility(View.GONE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                }
                showMainViews(isGenreChannelsFragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab stops playback and closes the content and overlay, because
                // setupPlayerViews binds the player views inside the tab's own view.
                resetPlayerViews();
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                closeSearch();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                closeSearch();
            }
        });

        // The drawer toggle puts its icon on the toolbar and keeps it in sync with the drawer
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView =
                findViewById(R.id.top_menu);
        navigationView.setNavigationItemSelectedListener(
                FullscreenActivity.this);

        tabLayout.setVisibility(View.VISIBLE);

        // Captured last, so setToolbarBehavior does nothing until the tabs exist; the cast
        // requires the pager's parent to be a CoordinatorLayout.
        toolbarBehaviorParams =
                (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
    }

    // Виконуємо задачі після завантаження списків
    private void onItemsLoaded() {
        // Runs on the UI thread once channels are loaded. drawerLayout must be found before
        // applyThemeColors, which sets viewPager for setupToolbarAndTabs, and setupPlayerViews
        // must run before initAds, which uses the adView found there.
        itemsLoaded = true;
        initialLayout.setVisibility(View.GONE);

        drawerLayout = findViewById(R.id.drawer_layout);

        applyThemeColors();

        bookmarkManager.loadBookmarks(); // Завантажуємо закладки

        setupToolbarAndTabs();

        // Receivers are registered only after loading, so broadcasts sent earlier are not
        // received.
        registerReceivers();

        setupPlayerViews();

        requestConsentInfo();

        initAds();
    }

    // Налаштування компонентів плеєра
    private void setupPlayerViews() {
        // Rebinds the playback views to the currently shown list view on every call, so playStream
        // and playInWebView act on the visible tab; when no view is found the previous references
        // stay.
        View currentView = getCurrentView();

        if (currentView != null) {
            mainLayout = currentView.findViewById(R.id.main_layout);
            contentLayout = currentView.findViewById(R.id.content_layout);
            scrollView = currentView.findViewById(R.id.scroll_view);
            errorImageView = currentView.findViewById(R.id.error_image_view);
            progressBar = currentView.findViewById(R.id.video_progress_bar);
            webView = currentView.findViewById(R.id.web_view);
            overlayView = currentView.findViewById(R.id.overlay_view);
            playerView = currentView.findViewById(R.id.player_view);
        }

        if (currentTheme.equals(getString(R.string.theme_dark))) {
            mainLayout.setBackgroundColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.darkBackground)
            );
        }

        // The banner is looked up on the activity, not inside the tab view.
        adView = findViewById(R.id.adView);

        if (contentLayout != null) {
            // Focus highlight: accent color while focused and the light background otherwise,
            // whatever the theme.
            contentLayout.setOnFocusChangeListener(
                    (view, hasFocus) -> {
                        if (hasFocus) {
                            view.setBackgroundColor(
                                    ContextCompat.getColor(
                                            FullscreenActivity.this,
                                            R.color.colorAccent
                                    )
                            );
                        } else {
                            view.setBackgroundColor(
                                    ContextCompat.getColor(
                                            FullscreenActivity.this,
                                            R.color.lightBackground
                                    )
                            );
                        }
                    }
            );
        }

        if (progressBar != null) {
            progressMarginParams =
                    (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        }

        // JavaScript and the Chrome client are needed for the players embedded in web pages; the
        // wide viewport with overview mode fits the page to the view.
        if (webView != null) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new android.webkit.WebChromeClient());

            if (currentTheme.equals(getString(R.string.theme_dark))) {
                webView.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.darkBackground)
                );
            } else if (currentTheme.equals(getString(R.string.theme_day))) {
                webView.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.lightBackground)
                );
            }
        }

        if (playerView != null) {
            // performClick keeps accessibility click handling, only ACTION_UP counts as a tap, and
            // returning false leaves the event to the player view's own handling.
            playerView.setOnTouchListener((v, event) -> {
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleScreenTap();
                }
                return false;
            });
        }

        // In landscape the bars are hidden at once and the progress margin is a sixth of the
        // height, so 1080 px gives 180; portrait uses a seventh, so 1920 px gives 274 by integer
        // division.
        if (isLandscape()) {
            hideSystemUi();
            setToolbarBehavior(new AppBarLayout.ScrollingViewBehavior());
            hideToolbar();
            hideTabLayout();

            setProgressMargins(getScreenHeight() / 6);

        } else {
            setProgressMargins(getScreenHeight() / 7);
        }
    }

    // Перевіряємо, чи знаходимось у CurrentGenreActivity
    private boolean isInCurrentGenreActivity() {
        // Substring match on the top activity's class name, false whenever getTopActivityName
        // fails.
        return getTopActivityName().contains("CurrentGenreActivity");
    }

    // Перевіряємо, чи є навігаційна панель
    private boolean hasNavigationBar(Resources resources) {
        int id;
        boolean showNavigationBar;
        try {
            // getIdentifier returns 0 when config_showNavigationBar is absent, and getBoolean on 0
            // throws, which lands in the catch and yields false.
            id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            showNavigationBar = resources.getBoolean(id);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return id > 0 && showNavigationBar;
    }

    // Перевіряємо доступність мережі
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork =
                cm != null ? cm.getActiveNetworkInfo() : null;
        // A null service or no active network means offline; a network still connecting already
        // counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    // Визначаємо, чи пристрій у ландшафтному режимі
    private boolean isLandscape() {
        // Pure size comparison: 1920x1080 is landscape, and a square display counts as portrait.
        return getScreenWidth() > getScreenHeight();
    }

    // Перевіряємо, чи видимий плеєр (WebView або ExoPlayer)
    private boolean isPlayerVisible() {
        return (webView != null && webView.getVisibility() == View.VISIBLE) ||
                (playerView != null && playerView.getVisibility() == View.VISIBLE);
    }

    // Показуємо Toast-повідомлення
    private void showToast(String message) {
        // Posted to the UI thread, so callers off the main thread may use it too.
        runOnUiThread(() -> Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show());
    }

    // Відкриваємо поточний потік у браузері
    private void openInExternalBrowser() {
        // Stops both players before leaving; any exception while starting the browser is only
        // logged, and the pending flag is cleared either way.
        runOnUiThread(() -> {
            resetPlayerViews();
            stopWebView();
            try {
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(Playback.url)
                );
                startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            browserRedirectPending = false;
        });
    }

    // Відтворюємо URL у WebView
    private void playInWebView(final String url) {
        // Rebinds the views first so the WebView used belongs to the visible list.
        setupPlayerViews();

        runOnUiThread(() -> {
            // YouTube URLs are wrapped in an embed iframe filling the page. The id is the text
            // between the first and second '=', so watch?v=abc gives abc; the URL must therefore
            // contain '='.
            if (url.contains("youtube.com")) {
                webView.getSettings().setUseWideViewPort(false);
                String webUrl = "<html><head><style>" +
                        "iframe { position:fixed; top:0px; left:0px; bottom:0px; " +
                        "right:0px; width:100%; height:100%; border:none; margin:0; " +
                        "padding:0; overflow:hidden; z-index:999999;}" +
                        "</style></head>" +
                        "<body>" +
                        "<iframe class=\"youtube-player\" type=\"text/html\" " +
                        "src=\"https://www.youtube.com/embed/" +
                        TextUtils.htmlEncode(url.split("=")[1]) +
                        "?autoplay=1&fs=0&rel=0&" +
                        "enablejsapi=1\"" +
                        "frameborder=\"0\" " +
                        "allowfullscreen></iframe>" +
                        "</body>" +
                        "</html>";

                // The HTML is passed as a string and rendered directly, without a request for the
                // wrapper page.
                webView.loadData(webUrl, "text/html", "utf-8");
            } else {
                webView.loadUrl(url);
            }

            // The spinner is hidden as soon as loading is requested, not when the page finishes.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        });
    }

    // Запускаємо програвання потоку через ExoPlayer або WebView
    private void playStream() {
        // Rebinds and resets the views so the spinner shows and any previous player is released
        // before the new source starts.
        setupPlayerViews();
        resetPlayerViews();
        browserRedirectPending = false;
        videoPlaybackActive = true;

        // Branches are tested in order and the first match wins: youtube is resolved off the UI
        // thread, rivne1 without m3u8 and channels.php? go to StreamResolver on the calling
        // thread, broadcast.tv/player opens in the WebView, and anything else goes straight to
        // ExoPlayer. A rivne1 URL containing m3u8 therefore reaches ExoPlayer.
        String url = Playback.url;
        if (url != null) {
            if (url.contains("youtube")) {
                AsyncTask.execute(() -> streamResolver.resolveYoutube(url));
            } else if (url.contains("rivne1") && !url.contains("m3u8")) {
                streamResolver.resolveRivne(url);
            } else if (url.contains("channels.php?")) {
                streamResolver.resolveChannelPage(url);
            } else if (url.contains("broadcast.tv/player")) {
                playInWebView(url);
            } else {
                playWithExoPlayer(url);
            }
        } else {
            // With no URL the problem message shows instead.
            showProblemInfo();
        }
    }

    // Програвання потоку через ExoPlayer
    private void playWithExoPlayer(final String urlString) {
        // The old player is released before a new one is built, so the field never holds two
        // players at once.
        releasePlayer();

        runOnUiThread(() -> {
            if (player != null && player.isPlaying()) {
                player.stop();
            }

            try {
                // With no Referer, only URLs containing kratu/chunks.m3u8 get an HLS source with a
                // browser-like user agent, and all others use the default builder; with a Referer,
                // every request carries it plus the same user agent through
                // DefaultMediaSourceFactory.
                if (Playback.referer.isEmpty()) {
                    if (urlString.contains("kratu/chunks.m3u8")) {
                        httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("Mozilla/5.0");
                        player = new ExoPlayer.Builder(this)
                                .setMediaSourceFactory(new HlsMediaSource.Factory(httpDataSourceFactory))
                                .build();
                    } else {
                        player = new ExoPlayer.Builder(this).build();
                    }
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", Playback.referer);

                    httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                            .setUserAgent("Mozilla/5.0")
                            .setDefaultRequestProperties(headers);

                    player = new ExoPlayer.Builder(this)
                            .setMediaSourceFactory(new DefaultMediaSourceFactory(httpDataSourceFactory))
                            .build();
                }

                // The activity listens so that onPlayerStateChanged can reveal playerView at
                // STATE_READY and onPlayerError can retry or report.
                player.addListener(this);
                playerView.setPlayer(player);

                MediaItem psVideo = MediaItem.fromUri(urlString);
                player.setMediaItem(psVideo);
                // playerView stays hidden after prepare; only the READY state makes it visible.
                player.prepare();
                player.play();

            } catch (Exception e) {
                // Any exception while building or starting the player shows the problem message.
                showProblemInfo();
                e.printStackTrace();
            }
        });
    }

    // Після зміни орієнтації переробляємо список з врахуванням поведінки плеєра
    private void refreshCurrentList() {
        // Rebuilds the selected tab's list from the full shared maps, so an active search filter
        // is dropped after rotation.
        int position = getSelectedTabPosition();

        if (position == 0) {
            GenreBookmarkView genreBookmarkView = new GenreBookmarkView(this);
            genreBookmarkView.showBookmarks(getCurrentView(), ChannelRepository.allChannels);
        } else if (position == 1) {
            GenreBookmarkView genreBookmarkView = new GenreBookmarkView(this);
            genreBookmarkView.showGenres(getCurrentView(), ChannelRepository.channelsByGenre);
        } else if (position == 2) {
            GenreBookmarkView genreBookmarkView = new GenreBookmarkView(this);
            genreBookmarkView.showBookmarks(getCurrentView(), BookmarkManager.bookmarks);
        }
    }

    // Реєструємо BroadcastReceivers
    private void registerReceivers() {
        // Every receiver is registered as not exported, so only broadcasts from this app reach it;
        // each action string must match the one its sender uses.
        playVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playStream();
            }
        };
        IntentFilter playVideoFilter = new IntentFilter("playVideo");
        ContextCompat.registerReceiver(
                this,
                playVideoReceiver,
                playVideoFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        closeVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                releasePlayer();
            }
        };
        IntentFilter closeVideoFilter = new IntentFilter("closeVideo");
        ContextCompat.registerReceiver(
                this,
                closeVideoReceiver,
                closeVideoFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        playInWebViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The URL comes from the videoUrl extra rather than from Playback.url.
                String url = intent.getStringExtra("videoUrl");
                playInWebView(url);
            }
        };
        IntentFilter playInWebViewFilter = new IntentFilter("playInWebView");
        ContextCompat.registerReceiver(
                this,
                playInWebViewReceiver,
                playInWebViewFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        problemInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showProblemInfo();
            }
        };
        IntentFilter problemInfoFilter = new IntentFilter("showProblemInfo");
        ContextCompat.registerReceiver(
                this,
                problemInfoReceiver,
                problemInfoFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        interstitialBeforeBrowserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showInterstitialBeforeBrowser();
            }
        };
        IntentFilter interstitialBeforeBrowserFilter = new IntentFilter("showInterstitialAdBeforeBrowser");
        ContextCompat.registerReceiver(
                this,
                interstitialBeforeBrowserReceiver,
                interstitialBeforeBrowserFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        openInBrowserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openInExternalBrowser();
            }
        };
        IntentFilter openInBrowserFilter = new IntentFilter("openInBrowser");
        ContextCompat.registerReceiver(
                this,
                openInBrowserReceiver,
                openInBrowserFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        interstitialReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showInterstitialAd();
            }
        };
        IntentFilter interstitialFilter = new IntentFilter("showInterstitialAd");
        ContextCompat.registerReceiver(
                this,
                interstitialReceiver,
                interstitialFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        backPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lets another screen run this activity's back handling.
                onBackPressed();
            }
        };
        IntentFilter backPressedFilter = new IntentFilter("onBackPressed");
        ContextCompat.registerReceiver(
                this,
                backPressedReceiver,
                backPressedFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        configurationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to false, so a broadcast without it restores the portrait
                // layout.
                boolean isOrientationLandscape =
                        intent.getBooleanExtra("isOrientationLandscape", false);

                if (isOrientationLandscape) {
                    enterFullscreen();
                } else {
                    showMainViews(false);
                }
            }
        };
        IntentFilter configurationFilter =
                new IntentFilter("onConfigurationChangedCurrentGenreActivity");
        ContextCompat.registerReceiver(
                this,
                configurationReceiver,
                configurationFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    // Вивільняємо плеєр
    private void releasePlayer() {
        // A null player is skipped, so repeated calls do nothing; nulling the field is what lets
        // onResume see that a restart is needed.
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Скидаємо компоненти до початкового стану
    private void resetPlayerViews() {
        // Returns the playback area to its loading state: error hidden, spinner shown, players
        // stopped, overlay shown, and playerView hidden until STATE_READY.
        if (errorImageView != null) {
            errorImageView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // A hidden content area is reopened only while no browser redirect is pending.
        if (contentLayout != null && contentLayout.getVisibility() == View.GONE) {
            if (!browserRedirectPending) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

        releasePlayer();

        if (webView != null) {
            webView.stopLoading();
            // Loading about:blank unloads the page that was showing.
            webView.loadUrl("about:blank");
        }

        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
    }

    // Запитуємо інформацію про згоду користувача
    private void requestConsentInfo() {
        // Both outcome callbacks below only log two fields of the error object they receive under
        // the tag INFO, formatted as first: second; nothing else in the class waits on the result.
        d4.d_2 params = new d4.d_2.a_2()
                .b(false)
                .a();

        consentInformation = d4.f_2.a(this);
        consentInformation.a(
                this,
                params,
                () -> d4.f_2.b(FullscreenActivity.this, loadAndShowError -> {
                    if (loadAndShowError != null) {
                        Log.w(
                                "INFO",
                                String.format("%s: %s",
                                        loadAndShowError.a(),
                                        loadAndShowError.b()
                                )
                        );
                    }
                }),
                requestConsentError -> Log.w(
                        "INFO",
                        String.format("%s: %s",
                                requestConsentError.a(),
                                requestConsentError.b()
                        )
                )
        );
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    /**
     * Empty body: shuffle changes are ignored instead of forwarded to the default.
     */
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onEvents(Player source, Player.Events events) {
        Player.Listener.super.onEvents(source, events);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    /**
     * Left empty, unlike onIsLoadingChanged, which forwards to the default.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    // Обробка помилок відтворення
    @Override
    public void onPlayerError(PlaybackException error) {
        // Works on the cause's string; a null error or cause gives an empty string that matches no
        // case below.
        String exoPlayerError = error != null && error.getCause() != null ? error.getCause().toString() : "";

        // A 503 replays the stream up to three times in a row: counts 0, 1 and 2 pass and
        // increment, and the fourth 503 sees 3, fails the test and falls through.
        if (exoPlayerError.contains("Response code: 503") && serviceUnavailableRetries++ < 3) {
            playStream();
            return;
        }
        // Reset here, so the next failure sequence starts from zero.
        serviceUnavailableRetries = 0;

        // Only these known failures show the message; any other error just stops the spinner.
        if (exoPlayerError.contains("Response code: 503") ||
                exoPlayerError.contains("Response code: 403") ||
                exoPlayerError.contains("Response code: 404") ||
                exoPlayerError.contains("Failed to parse the playlist") ||
                exoPlayerError.contains("Source error") ||
                exoPlayerError.contains("Loader$UnexpectedLoaderException") ||
                exoPlayerError.contains("IOException")) {

            showProblemInfo();
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Потік готовий, показуємо плеєр
        if (playbackState == Player.STATE_READY) {
            // Reaching READY ends a retry sequence before the spinner is swapped for the video.
            serviceUnavailableRetries = 0;
            progressBar.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    // Завантажуємо списки після успішного з'єднання з мережею
    public void initItemsAndStart(View view) {
        // The network is rechecked on every call; without it nothing happens.
        if (this.isNetworkAvailable()) {
            logoImageView.setImageBitmap(
                    BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.ic_launcher_foreground_svgrepo_com
                    )
            );

            // The logo becomes a square a fifth of the screen height, so 1920 px gives 384 px;
            // screenHeight was filled by initViews.
            logoImageView.getLayoutParams().height = screenHeight / 5;
            logoImageView.getLayoutParams().width = screenHeight / 5;
            statusText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

            loadingProgressBar = findViewById(R.id.progress_bar_loading_list);
            loadingProgressBar.setVisibility(View.VISIBLE);

            // Helpers are created before loading starts, because the loader thread reads
            // channelRepository as soon as it runs.
            streamResolver = new StreamResolver(this);
            ExternalApp.packageName =
                    getResources().getString(R.string.package_name_ukr_sport_x);
            AppSetup.init(this);

            channelRepository = new ChannelRepository(this);
            bookmarkManager = new BookmarkManager(this);
            // The pool task starts the loader thread and blocks on join, so onItemsLoaded is
            // posted to the UI thread only after loadChannels returns; an interrupt skips
            // onItemsLoaded entirely.
            AsyncTask.execute(() -> {
                Thread thread = new ChannelLoaderThread(this);
                thread.start();
                try {
                    thread.join();
                    runOnUiThread(this::onItemsLoaded);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    // Обробник вибору елементів у NavigationView
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each item is matched by id; an unmatched id still closes the drawer and reports the
        // event as handled.
        int id = menuItem.getItemId();

        if (id == R.id.menu_highest_settings) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            // requireNonNull throws if the first tab does not exist.
            Objects.requireNonNull(tab).select();
        } else if (id == R.id.menu_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Заціни крутий додаток для перегляду TV: https://play.google.com/store/apps/details?id=" + getPackageName()
            );
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.menu_play_market) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                // If no app handles the market URI, the store's web page opens instead.
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.menu_email) {
            String uriText = "mailto:" + "feedback@mail.example" +
                    "?subject=" + Uri.encode("Додаток " + getResources().getString(R.string.app_name)) +
                    "&body=" + Uri.encode("");
            Uri uri = Uri.parse(uriText);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // A chooser lets the user pick the mail app for the mailto URI.
            startActivity(Intent.createChooser(sendIntent, "Надіслати листа..."));
        } else if (id == R.id.menu_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.about_project_text)
                    .setPositiveButton("OK", (dialog, which) -> {
                    })
                    .setTitle(R.string.about);
            builder.create();
            builder.show();
        } else if (id == R.id.menu_policy) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://policy.example/privacy")
            ));
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_exit) {
            exitApp();
        }

        // The drawer closes after every item.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onBackPressed() {
        // Playback is marked inactive on every back press, whichever branch follows.
        videoPlaybackActive = false;

        // Exit is offered only when no stream area is open, loading is done, the drawer is closed
        // and the genre activity is not on top.
        if (contentLayout != null &&
                contentLayout.getVisibility() == View.GONE &&
                itemsLoaded) {

            if (drawerLayout != null &&
                    !drawerLayout.isDrawerOpen(GravityCompat.START) &&
                    !isInCurrentGenreActivity()) {

                // A second press within 2000 ms exits; the first press arms exitPending and shows
                // a hint.
                if (exitPending) {
                    super.onBackPressed();
                    exitApp();
                    return;
                } else {
                    exitPending = true;
                    new Handler().postDelayed(() -> exitPending = false, 2000);
                    Toast.makeText(
                            this,
                            "Натисніть ще раз для закриття програми",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // resetPlayerViews releases the players but also shows the spinner and overlay and may
        // reopen the content area, so those are hidden again below.
        resetPlayerViews();

        applyContentBackground();

        if (adView != null && getSelectedTabPosition() != 1) {
            adView.setVisibility(View.VISIBLE);
        }

        if (errorImageView != null) {
            errorImageView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        // The content area is closed only after loading has completed.
        if (itemsLoaded) {
            contentLayout.setVisibility(View.GONE);
        }

        // Unlocks the landscape orientation that switchOrientation may have forced.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Reattaches the pager below the app bar after any fullscreen layout.
        setToolbarBehavior(new AppBarLayout.ScrollingViewBehavior());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Landscape goes fullscreen; portrait restores the bars, clears the fullscreen flag and
        // replaces the hiding system UI flags. Both rebuild the list for the new size.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
            refreshCurrentList();

        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showMainViews(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            refreshCurrentList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and the theme are set before super.onCreate and setContentView so they
        // apply to the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        applyTheme();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        // initViews needs initialLayout, which it colors and from which loading may start.
        initialLayout = findViewById(R.id.initialLayout);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);
        searchView =
                (SearchView) searchMenuItem.getActionView();

        // Filters on every keystroke as well as on submit; returning false keeps the SearchView's
        // default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                filterByQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterByQuery(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered in its own try so one failure does not skip the rest; all
        // are null when onItemsLoaded never ran.
        try {
            if (playVideoReceiver != null) {
                unregisterReceiver(playVideoReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (closeVideoReceiver != null) {
                unregisterReceiver(closeVideoReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (playInWebViewReceiver != null) {
                unregisterReceiver(playInWebViewReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (problemInfoReceiver != null) {
                unregisterReceiver(problemInfoReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (interstitialBeforeBrowserReceiver != null) {
                unregisterReceiver(interstitialBeforeBrowserReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (openInBrowserReceiver != null) {
                unregisterReceiver(openInBrowserReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (interstitialReceiver != null) {
                unregisterReceiver(interstitialReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (backPressedReceiver != null) {
                unregisterReceiver(backPressedReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (configurationReceiver != null) {
                unregisterReceiver(configurationReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.bookmarksMenuItem) {
            // Tab 2 is the bookmarks tab added last in setupViewPager.
            tabLayout.getTabAt(2).select();
            return true;
        }

        if (id == R.id.exitMenuItem) {
            exitApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here and in onStop leaves player null, which onResume checks to restart the
        // stream.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable()) {
            // Restarts only when a stream area is open, a URL is set and no player exists, for
            // example after returning from another app.
            if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE &&
                    Playback.url != null && player == null) {
                playStream();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }
}
