/*
 * Applies the same select-all logic to CallLogFragment alone, reading the fragment's own
 * selectAllCheckBox instead of the clicked view.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** Select-all box of CallLogFragment: ticks every loaded row, or clears the selection. */
final class SelectAllClickListener2 implements View.OnClickListener {
  final CallLogFragment fragment;

  SelectAllClickListener2(final CallLogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final View v) {
    // Clearing first empties the selection on uncheck and avoids duplicate ids on recheck.
    this.fragment.selectedIds.clear();
    if (this.fragment.selectAllCheckBox.isChecked() && this.fragment.cursor.moveToFirst()) {
      do {
        this.fragment.selectedIds.add(this.fragment.cursor.getLong(this.fragment.cursor.getColumnIndex("_id")));
      } while (this.fragment.cursor.moveToNext());
    }
    this.fragment.adapter.notifyDataSetChanged();
  }
}
