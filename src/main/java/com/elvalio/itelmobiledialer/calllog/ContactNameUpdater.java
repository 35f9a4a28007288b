/*
 * Runnable that fills a call-log row's name and number text, looking up the contact name by number
 * at most once per adapter through nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class ContactNameUpdater implements Runnable {
  final CallLogAdapter2 adapter;
  final String number;
  final VoipCallLogViewHolder holder;

  ContactNameUpdater(CallLogAdapter2 adapter, String number, VoipCallLogViewHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public final void run() {
    String displayName;
    // containsKey keeps null names cached too, so a number with no contact is not looked up again.
    if (!adapter.nameCache.containsKey(number)) {
      displayName = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
      adapter.nameCache.put(number, displayName);
    } else {
      displayName = (String) adapter.nameCache.get(number);
    }

    // Without a name, the number takes the name line and the unknown string takes the number line.
    if (displayName == null || displayName.equals("")) {
      holder.nameText.setText(number);
      holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
    } else {
      holder.nameText.setText(displayName);
      holder.numberText.setText(number);
    }
  }
}
