package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/** Row checkbox in CallLogFragment: adds or removes the row's _id in the fragment's selectedIds. */
final class CallLogCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  final CallLogAdapter adapter;

  CallLogCheckedChangeListener(final CallLogAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    // The row's holder is the tag of the row view that contains the checkbox.
    View row = buttonView;
    while (!(row.getTag() instanceof CallLogItemHolder)) {
      row = (View) row.getParent();
    }
    final Long id = ((CallLogItemHolder) row.getTag()).id;
    this.adapter.fragment.selectedIds.remove(id);
    if (isChecked) {
      this.adapter.fragment.selectedIds.add(id);
    }
  }
}
