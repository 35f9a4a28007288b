package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pager adapter over a fixed list of fragments, one page each, in list order. */
public final class CallLogPagerAdapter extends FragmentPagerAdapter {
  private final ArrayList fragments;

  public CallLogPagerAdapter(final FragmentManager fm, final ArrayList fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(final int position) {
    return (Fragment) this.fragments.get(position);
  }

  @Override
  public int getCount() {
    return this.fragments.size();
  }
}
