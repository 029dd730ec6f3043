package com.talmetro.tvua;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.quavilia.ui.SettingsFragment;

/** The settings screen: the theme choice, which applies from the next start. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
