/*
 * Supplies fragments to the selection pager: positions 0 to 15 get a SelectionFragment for that
 * page, and position 16 gets the last page. The page count is PAGES_N. FragmentStatePagerAdapter
 * may drop off-screen pages and rebuild them through getItem.
 */
package com.obtanix.coloringprincess.selection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SelectionPagerAdapter extends FragmentStatePagerAdapter {
    public SelectionPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {

        // 16 is PAGES_N - 1, the last position.
        if(position == 16){
            return SelectionFragmentLast.newInstance();
        }
        else {
            return SelectionFragment.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        return SelectionActivity.PAGES_N;
    }
}
