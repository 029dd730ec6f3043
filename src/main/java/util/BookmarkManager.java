package util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import A4.Bookmark;
import B4.Favorites;
import data.ChannelRepository;

/**
 * The Bookmarks tab's map, which is Favorites' own: what the tab lists and what is bookmarked are
 * one map.
 */
public class BookmarkManager {
    /**
     * This is the same object as Favorites.favorites. Clearing or filling it here changes the
     * bookmarks too.
     */
    public static final Map<String, Bookmark> bookmarks = Favorites.favorites;
    private final Context context;

    public BookmarkManager(Context context) {
        this.context = context;
    }

    /** Fills the map from the saved titles in list order, once the channel list has loaded. */
    public void loadBookmarks() {
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(Favorites.SAVED_TITLES, Collections.emptySet());
        bookmarks.clear();
        // Walks the channel list instead of the saved set, so order follows the list and titles no
        // longer served drop out.
        for (Bookmark bookmark : ChannelRepository.allChannels.values()) {
            if (saved.contains(bookmark.getTitle())) {
                bookmarks.put(bookmark.getTitle(), bookmark);
            }
        }
    }
}
