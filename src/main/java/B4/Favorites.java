package B4;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import A4.Bookmark;
import data.ChannelRepository;

/**
 * The bookmarked channels, keyed by title. Each change is saved to the preferences that
 * util.AppSetup hands in, so bookmarks outlive a restart.
 */
public class Favorites {
    public static final String SAVED_TITLES = "favorites";
    public static final Map<String, Bookmark> favorites = new LinkedHashMap<>();
    public static SharedPreferences preferences;

    public static void setFavorite(String title, boolean on) {
        // A title missing from the loaded list is only ever removed, never added. So a bookmark
        // always points at a loaded channel.
        Bookmark bookmark = ChannelRepository.allChannels.get(title);
        if (on && bookmark != null) {
            favorites.put(title, bookmark);
        } else {
            favorites.remove(title);
        }
        if (preferences != null) {
            // The whole title set is saved on each change. A HashSet keeps no order, so
            // BookmarkManager rebuilds list order on load.
            preferences.edit().putStringSet(SAVED_TITLES, new HashSet<>(favorites.keySet())).apply();
        }
    }
}
