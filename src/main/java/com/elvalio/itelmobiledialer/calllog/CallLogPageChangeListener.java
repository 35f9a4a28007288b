package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.db;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Keeps the three tab buttons' look in step with the pager position and takes fragments out of
 * edit mode. Only positions 0 to 2 are handled; any other value changes nothing.
 */
final class CallLogPageChangeListener implements db {

  final CallLogActivity activity;
  CallLogPageChangeListener(final CallLogActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void a(final int position) {

    // Exactly one tab gets its selected background and white text; the other two get plain
    // backgrounds and black text.
    switch (position) {
      case 0:
        this.activity.tabLeftButton.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        this.activity.tabMiddleButton.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
        this.activity.tabRightButton.setBackgroundResource(R.drawable.viewpager_tab_background_right);
        this.activity.tabLeftButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.tabMiddleButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.tabRightButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        break;
      case 1:
        this.activity.tabLeftButton.setBackgroundResource(R.drawable.viewpager_tab_background_left);
        this.activity.tabMiddleButton.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
        this.activity.tabRightButton.setBackgroundResource(R.drawable.viewpager_tab_background_right);
        this.activity.tabLeftButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.tabMiddleButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.tabRightButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        break;
      case 2:
        this.activity.tabLeftButton.setBackgroundResource(R.drawable.viewpager_tab_background_left);
        this.activity.tabMiddleButton.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
        this.activity.tabRightButton.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
        this.activity.tabLeftButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.tabMiddleButton.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.tabRightButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        break;
      default:
        break;
    }
  }

  @Override
  public void a(final int arg0, final float arg1) {
  }

  @Override
  public void b(final int arg0) {
    // The value picks which fragment leaves edit mode: 1 uses listFragment, 2 uses thirdFragment,
    // and other values do nothing. The chosen field must be non-null.
    switch (arg0) {
      case 0:
        // Page 0 prefers primaryFragment and falls back to listFragment when it is null, the same
        // target as page 1.
        if (this.activity.primaryFragment != null) {
          this.activity.primaryFragment.exitEditMode();
        } else {
          this.activity.listFragment.exitEditMode();
        }
        break;
      case 1:
        this.activity.listFragment.exitEditMode();
        break;
      case 2:
        this.activity.thirdFragment.exitEditMode();
        break;
      default:
        break;
    }

  }
}
