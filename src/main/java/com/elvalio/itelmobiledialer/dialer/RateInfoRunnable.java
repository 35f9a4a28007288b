/*
 * Sets the info text view of a RateActivity to text captured at construction; the view is looked
 * up by id on every run.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class RateInfoRunnable implements Runnable {
    private final CharSequence text;
    private final RateActivity activity;

    RateInfoRunnable(RateActivity activity, CharSequence info) {
        this.activity = activity;
        this.text = info;
    }

    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
