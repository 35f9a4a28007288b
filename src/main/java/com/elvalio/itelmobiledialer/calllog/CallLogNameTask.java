/*
 * Runs on the fragment's handler to fill a row's name and number texts, resolving each number
 * through the adapter's nameCache, so a contact lookup happens at most once per number.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Retrieves the contact name for a given phone number, and
 * puts it in the associated view holder
 *
 */
final class CallLogNameTask implements Runnable {

  final CallLogAdapter adapter;
  final CallLogItemHolder holder;
  final String number;

  CallLogNameTask(final CallLogAdapter adapter, final String number, final CallLogItemHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public void run() {
    String contactName;
    // containsKey is used instead of a null check, so a cached null or empty name is reused
    // without another lookup.
    if (this.adapter.nameCache.containsKey(this.number)) {
      contactName = (String) this.adapter.nameCache.get(this.number);
    } else {
      contactName = ContactUtils.getContactName(this.adapter.fragment.getActivity(), this.number);
      this.adapter.nameCache.put(this.number, contactName);
    }

    // With a name, the name goes on top and the number below it; without one, the number goes on
    // top and the "unknown" label below it.
    if (contactName != null && !contactName.equals("")) {
      this.holder.nameText.setText(contactName);
      this.holder.numberText.setText(this.number);
    } else {
      this.holder.nameText.setText(this.number);
      this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
    }
  }

}
