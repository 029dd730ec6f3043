/*
 * The Bookmarks tab lists the map it shares with Favorites, and refills the page each time the tab
 * becomes visible.
 */
package fragments;

import android.view.View;

import app.quavilia.ui.GenreBookmarkView;
import util.BookmarkManager;

/** The bookmarked channels, listed anew each time the tab is opened. */
public class BookmarksFragment extends ChannelListFragment {
    public BookmarksFragment() {
        super("BookmarksFragment");
    }

    @Override
    void fill(GenreBookmarkView genreBookmarkView, View root) {
        root.setTag("bookmarks_page");
        genreBookmarkView.showBookmarks(root, BookmarkManager.bookmarks);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before onCreateView, and there the first fill already runs.
        if (isVisibleToUser && getView() != null) {
            fill(new GenreBookmarkView(requireActivity()), getView());
        }
    }
}
