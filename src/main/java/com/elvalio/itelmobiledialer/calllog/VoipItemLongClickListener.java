package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Makes a row of CallLogListFragment long-clickable and leaves the long press unconsumed, so the
 * list's context menu (delete_item) opens for that row.
 */
final class VoipItemLongClickListener implements View.OnLongClickListener {

  VoipItemLongClickListener(final CallLogAdapter2 adapter) {
  }

  @Override
  public boolean onLongClick(final View v) {
    return false;
  }
}
