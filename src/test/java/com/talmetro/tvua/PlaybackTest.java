/*
 * Drives the app under Robolectric by tapping channels on the all-channels page, and checks where
 * each kind of channel leads: a visible player, an error image with a toast, a web view, or a
 * browser intent that follows an ad broadcast. Small helpers find views on that page, tap a row by
 * its title, wait for the player and search the broadcasts the application has recorded. Some
 * tests also read the static Playback.url and Playback.referer fields. The @After hook calls
 * AppDriver.closeAll after every test.
 */
package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.row;
import static com.talmetro.tvua.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.PlaybackException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import A4.Playback;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @After
    public void close() {
        AppDriver.closeAll();
    }

    /**
     * Every lookup goes under the view that page returns for this name, so each visibility check
     * below reads the all-channels page and no other screen.
     */
    private static View view(int id) {
        return page("AllChannelsFragmentView").findViewById(id);
    }

    /**
     * Returns the launched activity so that a test can later feed it player errors or inspect the
     * activities it started.
     */
    private static FullscreenActivity tap(String title) throws Exception {
        FullscreenActivity activity = launchLoaded();
        row(page("AllChannelsFragmentView"), title).performClick();
        return activity;
    }

    private static void waitForPlayer() throws Exception {
        // The player view turning visible is the readiness signal. Only after that is the progress
        // bar required to be gone, so a bar still showing next to a visible player fails the test.
        waitUntil(() -> view(R.id.player_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.video_progress_bar).getVisibility());
    }

    /**
     * Matches against every broadcast recorded since the last clear, so a match stays true for the
     * rest of the test unless clearBroadcastIntents runs.
     */
    private static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void tapPlaysAnHlsChannelAndShowsThePlayerWhenReady() throws Exception {
        tap("Перший Тестовий");
        waitForPlayer();
    }

    @Test
    public void fourthTapShowsTheInterstitialThenPlays() throws Exception {
        launchLoaded();
        // Stops at the first tap that triggers the interstitial, or after four taps, so the test
        // passes whichever tap brings the ad; the assertion below fails if none of the four did.
        for (int tap = 0; tap < 4 && !broadcast("showInterstitialAd"); tap++) {
            row(page("AllChannelsFragmentView"), "Кратовий").performClick();
        }
        assertTrue(broadcast("showInterstitialAd"));
        waitForPlayer();
    }

    @Test
    public void missingStreamShowsTheProblem() throws Exception {
        FullscreenActivity activity = tap("Зниклий");
        waitUntil(() -> view(R.id.error_image_view).getVisibility() == View.VISIBLE);
        assertEquals("Цей канал зараз не доступний, спробуйте пізніше", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.player_view).getVisibility());

        // A server that keeps answering 503 is asked again a few times, then shown as a problem.
        row(page("AllChannelsFragmentView"), "Перевантажений").performClick();
        // Drains the main looper so that work queued by the tap runs before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> view(R.id.error_image_view).getVisibility() == View.VISIBLE);
        // An error without a cause only ends the loading.
        activity.onPlayerError(new PlaybackException(null, null, PlaybackException.ERROR_CODE_UNSPECIFIED));
        // This is checked with no wait, so the error callback must hide the bar before it returns.
        assertEquals(View.GONE, view(R.id.video_progress_bar).getVisibility());
    }

    @Test
    public void pagesResolveToTheirStreams() throws Exception {
        tap("Рівне Один");
        waitForPlayer();
        assertTrue(Playback.url.endsWith("/hls/index.m3u8"));

        // The server refuses this stream without the page as Referer.
        row(page("AllChannelsFragmentView"), "Сторінка Спорту").performClick();
        // Waits on the shared static referer rather than on the player, because the page address
        // must be recorded before the stream check below.
        waitUntil(() -> Playback.referer.endsWith("/a/channels.php?id=4"));
        waitForPlayer();
        assertTrue(Playback.url.endsWith("/protected/index.m3u8"));
        // The next channel asks for no Referer.
        row(page("AllChannelsFragmentView"), "Перший Тестовий").performClick();
        // This is checked right after the click with no wait, so the empty Referer must already be
        // set when performClick returns.
        assertEquals("", Playback.referer);
    }

    @Test
    public void youtubePageEndsInTheEmbed() throws Exception {
        tap("Відеоканал");
        WebView webView = (WebView) view(R.id.web_view);
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        // Reads the HTML last passed to loadData, so the embed address is looked for inside that
        // markup rather than as a loaded URL.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("https://www.youtube.com/embed/Ab3_dE-fGh1?"));
    }

    @Test
    public void broadcastPageLoadsInTheWebView() throws Exception {
        tap("Мовлення");
        WebView webView = (WebView) view(R.id.web_view);
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        // Unlike the embed case, this page goes through loadUrl, so the last loaded address is
        // checked.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/broadcast.tv/player/index.html"));
    }

    @Test
    public void pageWithoutAStreamOpensInTheBrowserAfterTheAd() throws Exception {
        FullscreenActivity activity = tap("Спорт у браузері");
        // peek leaves the intent queued for getNextStartedActivity below, and taking it empties
        // the queue that the final assertNull inspects.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(broadcast("showInterstitialAdBeforeBrowser"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/b/channels.php?id=5"));

        // The redirect has ended: the next channels show their player, and the next ad is followed
        // by playback, not by the browser.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Each pass requires the player and the content layout to show, so no tap before the next
        // ad may switch away from playback.
        do {
            row(page("AllChannelsFragmentView"), "Перший Тестовий").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitForPlayer();
            assertEquals(View.VISIBLE, view(R.id.content_layout).getVisibility());
        } while (!broadcast("showInterstitialAd"));
        // Nothing was started after the browser intent was taken, so the ad that ended the loop
        // was followed by playback.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
