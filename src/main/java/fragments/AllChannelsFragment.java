/*
 * The every-channel tab fills its page from ChannelRepository.allChannels, in list order, under
 * the AllChannelsFragmentView key.
 */
package fragments;

import android.view.View;

import app.quavilia.ui.GenreBookmarkView;
import data.ChannelRepository;

/** Every channel of the list. */
public class AllChannelsFragment extends ChannelListFragment {
    public AllChannelsFragment() {
        super("AllChannelsFragmentView");
    }

    @Override
    void fill(GenreBookmarkView genreBookmarkView, View root) {
        genreBookmarkView.showBookmarks(root, ChannelRepository.allChannels);
    }
}
