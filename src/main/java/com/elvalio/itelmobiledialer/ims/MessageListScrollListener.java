package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Loads the next older page when the top of a full chat is reached, and pauses thumbnail
 * loading while the list flings.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    MessageListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.thumbLoader.setPaused(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && visibleItemCount > 0 && SendMessageActivity.requestLoad(activity)
                && totalItemCount == activity.currentCount * activity.pageSize) {
            activity.currentCount++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }
}
