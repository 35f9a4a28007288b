package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Phone book pages, one fragment each in list order, kept in the owner's fragment manager. */
final class TabsPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    TabsPagerAdapter(Fragment owner, ArrayList<Fragment> fragments) {
        super(owner.getFragmentManager());
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // Back rebuilds the pager while the owner's fragment manager runs the pop, so the pages are
    // committed after it instead of running the manager again from inside.
    @Override
    public void finishUpdate(final ViewGroup container) {
        container.post(new Runnable() {
            @Override
            public void run() {
                TabsPagerAdapter.super.finishUpdate(container);
            }
        });
    }
}
