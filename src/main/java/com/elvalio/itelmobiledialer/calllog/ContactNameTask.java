/*
 * Runs on the list fragment's handler to fill a CallLogRowHolder's name and number texts, using
 * the CallLogListAdapter's nameCache so each number is looked up in contacts at most once.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Retrieves the contact name for a given phone number, and
 * puts it in the associated view holder
 *
 */
final class ContactNameTask implements Runnable {

  final CallLogListAdapter adapter;
  final CallLogRowHolder holder;
  final String number;

  ContactNameTask(final CallLogListAdapter adapter, final String number, final CallLogRowHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public void run() {
    String contactName;
    // containsKey is used instead of a null check, so a cached null or empty result is reused
    // without another lookup.
    if (this.adapter.nameCache.containsKey(this.number)) {
      contactName = (String) this.adapter.nameCache.get(this.number);
    } else {
      contactName = ContactUtils.getContactName(this.adapter.fragment.getActivity(), this.number);
      this.adapter.nameCache.put(this.number, contactName);
    }

    // A found name goes on top with the number below it; otherwise the number goes on top with the
    // "unknown" label below it.
    if (contactName != null && !contactName.equals("")) {
      this.holder.nameText.setText(contactName);
      this.holder.numberText.setText(this.number);
    } else {
      this.holder.nameText.setText(this.number);
      this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
    }
  }

}
