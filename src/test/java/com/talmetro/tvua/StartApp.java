/*
 * Launches the loaded app and waits until the first channel row's logo has a drawable, so the
 * output reflects the drawn list. It then prints the tabs, one line each, with the selected tab in
 * brackets, followed by each row's texts joined with " | ". Finally it renders the window's decor
 * view into a bitmap and writes that bitmap as a PNG.
 */
package com.talmetro.tvua;

import static com.talmetro.tvua.AppDriver.launchLoaded;
import static com.talmetro.tvua.AppDriver.page;
import static com.talmetro.tvua.AppDriver.rows;
import static com.talmetro.tvua.AppDriver.texts;
import static com.talmetro.tvua.AppDriver.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: serves the stand-in channel list, launches FullscreenActivity as the launcher
 * does, prints what the screen shows and saves target/screenshot.png. Not a test: its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FullscreenActivity activity = launchLoaded();
        ImageView logo = rows(page("AllChannelsFragmentView")).get(0).findViewById(R.id.image_view);
        // Without this wait the screenshot could be taken before the first row's image is set.
        waitUntil(() -> logo.getDrawable() != null);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Example: with tabs A, B and C and B selected, the lines read " A ", "[B]" and " C ".
            System.out.println((i == tabs.getSelectedTabPosition() ? "[" : " ") + tabs.getTabAt(i).getText()
                    + (i == tabs.getSelectedTabPosition() ? "]" : " "));
        }
        for (ViewGroup row : rows(page("AllChannelsFragmentView"))) {
            System.out.println("  " + String.join(" | ", texts(row)));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out width and height. The quality of 100
        // given to compress has no effect for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. The target directory must
        // already exist, or the FileOutputStream constructor fails.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
