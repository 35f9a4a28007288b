/*
 * Sets the background of a RateActivity's registration status image to a drawable resource chosen
 * at construction, looking the view up by id each run.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class RateStatusRunnable implements Runnable {
    private final int backgroundRes;
    private final RateActivity activity;

    RateStatusRunnable(RateActivity activity, int backgroundRes) {
        this.activity = activity;
        this.backgroundRes = backgroundRes;
    }

    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.backgroundRes);
    }
}
