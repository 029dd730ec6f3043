package util;

import android.content.Context;
import android.preference.PreferenceManager;

import B4.Favorites;

/** The set-up that the lists need before they load: where Favorites saves to. */
public class AppSetup {
    public static void init(Context context) {
        // The application context is used so that the static preferences never hold an activity
        // alive.
        Favorites.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
