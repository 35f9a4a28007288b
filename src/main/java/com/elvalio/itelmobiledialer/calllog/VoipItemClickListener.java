package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** Row tap in CallLogListFragment: toggles the checkbox in edit mode, else dials the number. */
final class VoipItemClickListener implements View.OnClickListener {
  final CallLogAdapter2 adapter;
  final String number;
  final VoipCallLogViewHolder holder;

  VoipItemClickListener(final CallLogAdapter2 adapter, final String number, final VoipCallLogViewHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public void onClick(final View v) {
    if (this.adapter.fragment.editMode) {
      this.holder.selectBox.toggle();
    } else {
      CallLogListFragment.openNumberInRoot(this.adapter.fragment, this.number);
    }
  }
}
