package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Marks the tab of the selected page (0 all_tab, 1 subscribed, 2 favourites, as the tab clicks
 * map them) and tells the phone book fragment.
 */
final class TabPageListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFragment fragment;

    TabPageListener(PhoneBookFragment fragment) {
        this.fragment = fragment;
    }

    private void style(TextView tab, int background, int selectedBackground, boolean selected) {
        tab.setBackgroundResource(selected ? selectedBackground : background);
        tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
    }

    @Override
    public void onPageSelected(int position) {
        // Without the subscribed page, page 1 is the one the favourites_tab click reaches.
        int tab = position == 1 && fragment.subscribedTab.getVisibility() != View.VISIBLE ? 2 : position;
        style(fragment.allTab, R.drawable.viewpager_tab_background_left,
                R.drawable.viewpager_tab_background_left_selected, tab == 0);
        style(fragment.subscribedTab, R.drawable.viewpager_tab_background_middle,
                R.drawable.viewpager_tab_background_middle_selected, tab == 1);
        style(fragment.favouritesTab, R.drawable.viewpager_tab_background_right,
                R.drawable.viewpager_tab_background_right_selected, tab == 2);
        fragment.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
