/*
 * Shows one genre's channels, which arrive in the starting Intent as a serializable map from title
 * to Bookmark, with the genre name as the screen title. Its root view is stored in
 * FullscreenActivity.fragmentViews under currentGenreView, and the tests find this screen's rows
 * through that key. A receiver, registered in onCreate and unregistered in onDestroy, turns the
 * screen landscape when asked. Each configuration change is broadcast with a landscape flag, and
 * back is passed to the player while a stream plays.
 */
package com.talmetro.tvua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Map;

import A4.Bookmark;
import app.quavilia.ui.GenreBookmarkView;

/**
 * One genre's channels, in the same list-and-player layout as the tabs. FullscreenActivity plays
 * into this screen's views while it is on top.
 */
public class CurrentGenreActivity extends AppCompatActivity {
    /**
     * Any broadcast with the matching action forces landscape; the intent's extras are never read.
     */
    private final BroadcastReceiver fullScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        setTitle(getIntent().getStringExtra("currentGenre"));

        View root = findViewById(R.id.main_layout);
        FullscreenActivity.fragmentViews.put("currentGenreView", root);
        // The cast is unchecked, so the extra must be a map from title to Bookmark. A missing
        // extra reaches showBookmarks as null, since getSerializableExtra returns null for an
        // absent key.
        new GenreBookmarkView(this).showBookmarks(root,
                (Map<String, Bookmark>) getIntent().getSerializableExtra("currentGenreMap"));

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, fullScreenReceiver,
                new IntentFilter("setFullScreenInCurrentGenreActivity"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // This is sent on every configuration change, not only on rotation, and the extra is true
        // only for landscape.
        Intent intent = new Intent("onConfigurationChangedCurrentGenreActivity");
        intent.putExtra("isOrientationLandscape", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        sendBroadcast(intent);
    }

    /** While a stream plays, back closes the player (in FullscreenActivity); else it closes this screen. */
    @Override
    public void onBackPressed() {
        if (FullscreenActivity.videoPlaybackActive) {
            // Only the broadcast goes out, so this screen stays open under the player.
            sendBroadcast(new Intent("onBackPressed"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; a second unregister of the same receiver
        // would throw.
        unregisterReceiver(fullScreenReceiver);
        super.onDestroy();
    }
}
