/*
 * Supplies a pager with fragments and tab titles kept in two parallel lists. addFragment appends
 * to both together, so one position indexes both, and the page count follows the fragment list.
 */
package app.quavilia.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List < Fragment > fragments = new ArrayList<>();
    private final List < String > titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Pages must be added before the pager queries the adapter. A position past the end makes
     * getItem and getPageTitle throw.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
