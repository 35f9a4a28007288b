package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Scroll listener of the contact-bearing lists: when a scroll comes to rest, the adapter's rows
 * are bound again so the visible rows show their current data.
 */
public final class ContactScrollListener implements AbsListView.OnScrollListener {
    final BaseAdapter adapter;

    public ContactScrollListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
