/*
 * Serves two adapters: the constructor used leaves the other adapter field null, and onClick reads
 * whichever is set. The checkbox is taken from the row holder when the listener is built.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;

/**
 * Row tap in CallLogFragment or CallHistoryFragment: in edit mode it toggles the row's
 * checkbox, otherwise it hands the number to the dialer.
 */
final class CallLogItemClickListener implements View.OnClickListener {
  final CallLogAdapter adapter;
  final CallLogListAdapter listAdapter;
  final String number;
  final CheckBox checkBox;

  CallLogItemClickListener(final CallLogAdapter adapter, final String number, final CallLogItemHolder holder) {
    this.adapter = adapter;
    // The null here is how onClick tells the two row kinds apart.
    this.listAdapter = null;
    this.number = number;
    this.checkBox = holder.selectCheckBox;
  }

  CallLogItemClickListener(final CallLogListAdapter adapter, final String number, final CallLogRowHolder holder) {
    this.adapter = null;
    this.listAdapter = adapter;
    this.number = number;
    this.checkBox = holder.selectBox;
  }

  @Override
  public void onClick(final View v) {
    // toggle goes through setChecked, so any change listener on the box does the selection
    // bookkeeping.
    if (this.adapter != null ? this.adapter.fragment.editMode : this.listAdapter.fragment.editMode) {
      this.checkBox.toggle();
    } else if (this.adapter != null) {
      CallLogFragment.openNumberInRoot(this.adapter.fragment, this.number);
    } else {
      this.listAdapter.fragment.handleNumber(this.number);
    }
  }
}
