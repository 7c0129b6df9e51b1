/*
 * Supplies the fragment navigator with four tab fragments chosen by position. TABS gives both the
 * title passed to each fragment and the tag for that position. The tab count is the length of
 * TABS.
 */
package com.galtavik.paction.fragmentnavigator;

import androidx.fragment.app.Fragment;

import com.galtavik.paction.badges.BadgesFragment;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.rewards.RewardsFragment;
import com.galtavik.paction.search.SearchFragment;

public class FragmentAdapter implements FragmentNavigatorAdapter {

    /**
     * Array order sets the positions: 0 Search, 1 Rewards, 2 Home, 3 Badges.
     */
    private static final String[] TABS = new String[]{"Search", "Rewards", "Home", "Badges"};

    @Override
    public Fragment onCreateFragment(int position) {
        switch (position){
            case 2: return DashBoardFragment.newInstance(TABS[position]);
            case 1: return RewardsFragment.Companion.newInstance(TABS[position]);
            case 0: return SearchFragment.newInstance(TABS[position], null);
            case 3: return BadgesFragment.Companion.newInstance(TABS[position]);
            // Any other position gets a Home dashboard built with the tab 2 title.
            default:    return DashBoardFragment.newInstance(TABS[2]);
        }
    }

    @Override
    public String getTag(int position) {
        return TABS[position];
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
