package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Makes a row of CallLogFragment or CallHistoryFragment long-clickable and leaves the long press
 * unconsumed, so the list's context menu (delete_item) opens for that row.
 */
final class CallLogItemLongClickListener implements View.OnLongClickListener {

  CallLogItemLongClickListener(final CallLogAdapter adapter) {
  }

  CallLogItemLongClickListener(final CallLogListAdapter adapter) {
  }

  @Override
  public boolean onLongClick(final View v) {
    return false;
  }
}
