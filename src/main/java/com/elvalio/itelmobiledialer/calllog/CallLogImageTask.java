/*
 * Runs on the fragment's handler and puts a contact photo, or a placeholder when there is none,
 * into a row's image view, looking up each number's photo at most once per adapter through its
 * shared imageCache.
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
final class CallLogImageTask implements Runnable {

  final CallLogAdapter adapter;
  final CallLogItemHolder holder;
  final String number;

  CallLogImageTask(final CallLogAdapter adapter, final String number, final CallLogItemHolder holder) {
    this.adapter = adapter;
    this.number = number;
    this.holder = holder;
  }

  @Override
  public void run() {
    Bitmap contactImage;
    // containsKey is used instead of a null check, so a number already found to have no photo is
    // not looked up again.
    if (this.adapter.imageCache.containsKey(this.number)) {
      contactImage = (Bitmap) this.adapter.imageCache.get(this.number);
    } else {
      contactImage = ContactUtils.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
      this.adapter.imageCache.put(this.number, contactImage);
    }

    if (contactImage == null) {
      this.holder.imageView.setImageResource(R.drawable.pic_phonebook_no_image);
    } else {
      this.holder.imageView.setImageBitmap(contactImage);
    }
  }

}
