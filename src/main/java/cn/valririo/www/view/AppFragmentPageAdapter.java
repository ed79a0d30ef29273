/*
 * Serves a fixed list of fragments as ViewPager pages by index: the pager asks getCount for the
 * number of pages and getItem for each page it creates.
 */
package cn.valririo.www.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of a ViewPager, one a fragment of the given list. */
public class AppFragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public AppFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; the others stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
