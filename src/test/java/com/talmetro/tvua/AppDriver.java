package com.talmetro.tvua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import A4.Playback;

/**
 * Starts the stand-in channel server (stubs/channel_server.py) on the port of the app's own list
 * setting, launches FullscreenActivity as the launcher does and drives its looper; shared by the
 * tests and the README's start (StartApp).
 */
final class AppDriver {
    /**
     * Keeps open order, so that closeAll can destroy the newest activity first.
     */
    private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<>();
    private AppDriver() {
    }

    static synchronized void startChannelServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port comes from the app's own list URL, so the app and the server always agree on
        // it.
        int port = Uri.parse(context.getString(R.string.channel_list_url)).getPort();
        // A server already listening is reused instead of being started a second time.
        if (!listening(port)) {
            Process server = new ProcessBuilder("python3", new File("stubs/channel_server.py").getAbsolutePath(),
                    String.valueOf(port)).inheritIO().start();
            // Killed when the JVM exits; between tests it keeps running.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        // Waits up to about 100 × 50 ms = 5 s for the port. It does not fail if the port never
        // opens; waitUntil catches that later.
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(50);
        }
    }

    /** Each Robolectric sandbox has its own AppDriver, so the server is found by its command line. */
    static void stopChannelServer() {
        ProcessHandle.allProcesses()
                .filter(process -> process.info().commandLine().orElse("").contains("channel_server.py"))
                .forEach(process -> {
                    process.destroy();
                    // Waiting for exit makes sure a restart right after doesn't find the old
                    // server still listening.
                    process.onExit().join();
                });
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // The 200 ms timeout keeps each probe short.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        CONTROLLERS.add(controller);
        return controller.setup().get();
    }

    /** Destroys what a test opened, so that no stale activity is recreated when a later start sets the night mode. */
    static void closeAll() {
        // Newest first, so an activity opened from another is destroyed before its opener.
        for (int i = CONTROLLERS.size() - 1; i >= 0; i--) {
            try {
                CONTROLLERS.get(i).destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        CONTROLLERS.clear();
    }

    /** Starts the app from its launcher intent, without waiting for the lists. */
    static FullscreenActivity launch() throws Exception {
        startChannelServer();
        // These statics outlive a test within the sandbox. Resetting them keeps a Referer or page
        // view from an earlier test out.
        Playback.referer = "";
        FullscreenActivity.fragmentViews.clear();
        Context context = RuntimeEnvironment.getApplication();
        return open(FullscreenActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the app and waits until the every-channel tab lists the channels. */
    static FullscreenActivity launchLoaded() throws Exception {
        FullscreenActivity activity = launch();
        waitUntil(() -> !titles(page("AllChannelsFragmentView")).isEmpty());
        return activity;
    }

    /** Runs the main looper in fake-time steps, letting background threads work between them. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 steps, which is 60 s of fake time and about 6 s of real sleep.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more so a condition met on the last step still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static View page(String key) {
        return (View) FullscreenActivity.fragmentViews.get(key);
    }

    /** The rows of a page's list (every other child is a divider). */
    static List<ViewGroup> rows(View page) {
        List<ViewGroup> rows = new ArrayList<>();
        ViewGroup list = page == null ? null : page.findViewById(R.id.linearLayout);
        // Stepping by 2 skips the dividers. A missing page or list yields no rows.
        for (int i = 0; list != null && i < list.getChildCount(); i += 2) {
            rows.add((ViewGroup) list.getChildAt(i));
        }
        return rows;
    }

    /** Each row's texts: a channel's title and subtitle, or a genre and its count. */
    static List<String> texts(ViewGroup row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                // Recurses so that texts nested in inner layouts count, in child order.
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }

    static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup row : rows(page)) {
            titles.add(texts(row).get(0));
        }
        return titles;
    }

    static ViewGroup row(View page, String title) {
        // indexOf gives -1 for a missing title, so get throws and the test fails right there.
        return rows(page).get(titles(page).indexOf(title));
    }
}
