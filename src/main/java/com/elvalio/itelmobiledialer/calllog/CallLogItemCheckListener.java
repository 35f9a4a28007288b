package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/** Row checkbox in CallHistoryFragment: adds or removes the row's _id in the fragment's checkedIds. */
final class CallLogItemCheckListener implements CompoundButton.OnCheckedChangeListener {
  final CallLogListAdapter adapter;

  CallLogItemCheckListener(final CallLogListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    // The row's holder is the tag of the row view that contains the checkbox.
    View row = buttonView;
    while (!(row.getTag() instanceof CallLogRowHolder)) {
      row = (View) row.getParent();
    }
    final Long id = ((CallLogRowHolder) row.getTag()).callId;
    this.adapter.fragment.checkedIds.remove(id);
    if (isChecked) {
      this.adapter.fragment.checkedIds.add(id);
    }
  }
}
