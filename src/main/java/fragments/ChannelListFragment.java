package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.quavilia.ui.GenreBookmarkView;

import com.talmetro.tvua.FullscreenActivity;
import com.talmetro.tvua.R;

/**
 * A tab page: inflates the list-and-player layout, puts its root into
 * FullscreenActivity.fragmentViews under the key that FullscreenActivity reads, and fills it.
 */
abstract class ChannelListFragment extends Fragment {
    private final String viewKey;

    ChannelListFragment(String viewKey) {
        this.viewKey = viewKey;
    }

    /**
     * Called with a fresh root on create; a subclass may call it again to refill the same root.
     */
    abstract void fill(GenreBookmarkView genreBookmarkView, View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_layout, container, false);
        // Each new root replaces the previous one under this key, so FullscreenActivity always
        // reaches the live page.
        FullscreenActivity.fragmentViews.put(viewKey, root);
        fill(new GenreBookmarkView(requireActivity()), root);
        return root;
    }
}
