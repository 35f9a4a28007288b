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

    // A page kept from the pager of an earlier view of the owner (Back from the details rebuilds
    // it) still has its view there; detaching and attaching it again makes its view in this one.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        if (page.getView() != null && page.getView().getParent() != container)
            page.getFragmentManager().beginTransaction().detach(page).attach(page).commitAllowingStateLoss();
        return page;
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
