/*
 * The genre tab shows ChannelRepository.channelsByGenre, one row per genre in name order, each
 * with its channel count.
 */
package fragments;

import android.view.View;

import app.quavilia.ui.GenreBookmarkView;
import data.ChannelRepository;

/** The genres, each with its channel count. */
public class ByGenreChannelsFragment extends ChannelListFragment {
    public ByGenreChannelsFragment() {
        super("ByGenreChannelsFragment");
    }

    @Override
    void fill(GenreBookmarkView genreBookmarkView, View root) {
        genreBookmarkView.showGenres(root, ChannelRepository.channelsByGenre);
    }
}
