/*
 * Serves positions 0 to size minus 1 straight from the caller's list, which it keeps rather than
 * copies, so changing that list changes the pages; an index past the end throws from
 * ArrayList.get.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, in list order.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {
    final ArrayList<Fragment> fragments;

    TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
