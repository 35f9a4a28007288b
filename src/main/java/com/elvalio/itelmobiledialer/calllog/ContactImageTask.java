/*
 * Runs on the list fragment's handler and puts a contact photo, or a placeholder when there is
 * none, into a CallLogRowHolder's image, looking up each number at most once through the
 * CallLogListAdapter's shared imageCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Retrieves the contact thumbnail image for a given phone number,
 * and puts it in the associated view holder
 *
 */
final class ContactImageTask implements Runnable {

  final CallLogListAdapter adapter;
  final CallLogRowHolder holder;
  final String number;

  ContactImageTask(final CallLogListAdapter adapter, final String number, final CallLogRowHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public void run() {
    Bitmap contactImage;
    // containsKey is used instead of a null check, so a number already known to have no photo
    // skips the lookup.
    if (this.adapter.imageCache.containsKey(this.number)) {
      contactImage = (Bitmap) this.adapter.imageCache.get(this.number);
    } else {
      contactImage = ContactUtils.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
      this.adapter.imageCache.put(this.number, contactImage);
    }

    if (contactImage == null) {
      this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
    } else {
      this.holder.contactImage.setImageBitmap(contactImage);
    }
  }

}
