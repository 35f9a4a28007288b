/*
 * Keeps CallLogActivity's three tab labels in step with the ViewPager, and makes one of its
 * call-log fragments leave edit mode when the pager's scroll state changes. onPageSelected gives
 * the selected page's tab its selected background and white text, and sets the other two tabs to
 * their plain backgrounds and black text. The tabs and fragments are read straight from the
 * activity's fields, so they must be set before the pager reports any event.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {

  final CallLogActivity activity;
  CallLogPageChangeListener(final CallLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageSelected(final int position) {

    // Positions 0, 1 and 2 map to allTab, voipTab and accessNumberTab. For example, position 1
    // gives voipTab the selected middle background and white text, while allTab and
    // accessNumberTab go black. Other positions change nothing.
    switch (position) {
      case 0:
        this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
        this.activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
        this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.accessNumberTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        break;
      case 1:
        this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
        this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
        this.activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
        this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.accessNumberTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        break;
      case 2:
        this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
        this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
        this.activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
        this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.accessNumberTab.setTextColor(this.activity.getResources().getColor(R.color.white));
        break;
      default:
        break;
    }
  }

  /**
   * Offsets during a swipe are ignored; only the selected page and the scroll state matter here.
   */
  @Override
  public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(final int state) {
    // The scroll state (0 idle, 1 dragging, 2 settling) picks which fragment leaves edit mode, as
    // if it were a page: 1 uses voipFragment, 2 uses historyFragment, and other values do nothing.
    // The chosen field must be non-null.
    switch (state) {
      case 0:
        // State 0 prefers allFragment and falls back to voipFragment when it is null, the same
        // target as state 1.
        if (this.activity.allFragment != null) {
          this.activity.allFragment.exitEditMode();
        } else {
          this.activity.voipFragment.exitEditMode();
        }
        break;
      case 1:
        this.activity.voipFragment.exitEditMode();
        break;
      case 2:
        this.activity.historyFragment.exitEditMode();
        break;
      default:
        break;
    }

  }
}
