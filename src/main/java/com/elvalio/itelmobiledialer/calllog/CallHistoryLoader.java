package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Loads the app's call log rows of call-through calls (type 3), newest first, 50 rows per page up to the
 * fragment's page counter, and hands the cursor and its row count to the fragment.
 */
final class CallHistoryLoader extends AsyncTaskLoader<Cursor> {
  final CallHistoryFragment fragment;
  // Reloads when ImsManager reports a change on the cursor's notification Uri.
  final ForceLoadContentObserver observer = new ForceLoadContentObserver();

  CallHistoryLoader(final CallHistoryFragment fragment, final Context context) {
    super(context);
    this.fragment = fragment;
  }

  @Override
  protected void onStartLoading() {
    forceLoad();
  }

  @Override
  public Cursor loadInBackground() {
    final Cursor cursor = ImsManager.getInstance(getContext()).getCallThroughLogs(this.fragment.pageSize * this.fragment.pageNumber);
    this.fragment.itemCount = cursor.getCount();
    this.fragment.cursor = cursor;
    cursor.registerContentObserver(this.observer);
    return cursor;
  }
}
