package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/** Row checkbox in CallLogListFragment: adds or removes the row's _id in the fragment's selectedIds. */
final class VoipItemCheckListener implements CompoundButton.OnCheckedChangeListener {
  final CallLogAdapter2 adapter;

  VoipItemCheckListener(final CallLogAdapter2 adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    // The row's holder is the tag of the row view that contains the checkbox.
    View row = buttonView;
    while (!(row.getTag() instanceof VoipCallLogViewHolder)) {
      row = (View) row.getParent();
    }
    final Long id = ((VoipCallLogViewHolder) row.getTag()).callId;
    this.adapter.fragment.selectedIds.remove(id);
    if (isChecked) {
      this.adapter.fragment.selectedIds.add(id);
    }
  }
}
