/*
 * Runnable that sets a call-log row's contact photo, looking it up by number at most once per
 * adapter through imageCache. A missing photo is cached as null and shown as the no-image
 * drawable.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class ContactImageUpdater implements Runnable {
  final CallLogAdapter2 adapter;
  final String number;
  final VoipCallLogViewHolder holder;

  ContactImageUpdater(CallLogAdapter2 adapter, String number, VoipCallLogViewHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public final void run() {
    Bitmap bm = null;
    // containsKey is used instead of a null check so that a cached null result is not queried
    // again.
    if (!adapter.imageCache.containsKey(number)) {
      bm = ContactUtils.getContactPhoto(adapter.fragment.getActivity(), number);
      adapter.imageCache.put(number, bm);
    } else {
      bm = (Bitmap) adapter.imageCache.get(number);
    }
    if (bm == null) {
      holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
    } else {
      holder.contactImage.setImageBitmap(bm);
    }
  }
}
