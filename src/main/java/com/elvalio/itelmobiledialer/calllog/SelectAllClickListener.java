/*
 * Serves either fragment: the constructor used leaves the other field null, and onClick takes the
 * id list and cursor from whichever is set.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * Select-all box of CallLogListFragment or CallHistoryFragment: ticks every loaded row, or
 * clears the selection.
 */
final class SelectAllClickListener implements View.OnClickListener {
  final CallLogListFragment listFragment;
  final CallHistoryFragment historyFragment;

  SelectAllClickListener(final CallLogListFragment fragment) {
    this.listFragment = fragment;
    this.historyFragment = null;
  }

  SelectAllClickListener(final CallHistoryFragment fragment) {
    this.listFragment = null;
    this.historyFragment = fragment;
  }

  @Override
  public void onClick(final View v) {
    final ArrayList ids = this.listFragment != null ? this.listFragment.selectedIds : this.historyFragment.checkedIds;
    final Cursor cursor = this.listFragment != null ? this.listFragment.cursor : this.historyFragment.cursor;
    // Clearing first makes unchecking empty the selection and keeps rechecking from adding
    // duplicate ids.
    ids.clear();
    // Only rows already in the loaded cursor, i.e. the pages fetched so far, are selected; an
    // empty cursor fails moveToFirst and leaves the list empty.
    if (((CheckBox) v).isChecked() && cursor.moveToFirst()) {
      do {
        ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
      } while (cursor.moveToNext());
    }
    if (this.listFragment != null) {
      // Redraws the rows so each checkbox matches the new id list.
      this.listFragment.adapter.notifyDataSetChanged();
    } else {
      this.historyFragment.adapter.notifyDataSetChanged();
    }
  }
}
