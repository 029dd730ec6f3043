/*
 * Settings screen that fills its preference hierarchy from the settings XML resource under the
 * root key it is given.
 */
package app.quavilia.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.talmetro.tvua.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
